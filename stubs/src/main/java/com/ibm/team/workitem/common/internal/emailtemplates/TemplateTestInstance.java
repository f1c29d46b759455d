// Stand-in for the team platform's template test instance (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class TemplateTestInstance {
    public enum ChangeEventType {
        // Stand-in: the change of a work item that a notification reports.
        WORKITEM_CREATION, WORKITEM_CHANGED, WORKITEM_NEW_COMMENTS
    }

    // Stand-in: what the server needs to evaluate a template for one notification.
    private com.ibm.team.workitem.common.model.IWorkItemHandle fWorkItem;
    private com.ibm.team.repository.common.IContributorHandle fRecipient;
    private Recipient.Relation fRecipientRelation;
    private com.ibm.team.repository.common.IContributorHandle fModifier;
    private ChangeEventType fChangeEvent;
    private String fTemplateID;
    private String fTemplate;
    private boolean fHTML;

    public com.ibm.team.workitem.common.model.IWorkItemHandle getWorkItem() {
        return fWorkItem;
    }

    public void setWorkItem(com.ibm.team.workitem.common.model.IWorkItemHandle workItem) {
        fWorkItem = workItem;
    }

    public com.ibm.team.repository.common.IContributorHandle getRecipient() {
        return fRecipient;
    }

    public void setRecipient(com.ibm.team.repository.common.IContributorHandle recipient) {
        fRecipient = recipient;
    }

    public Recipient.Relation getRecipientRelation() {
        return fRecipientRelation;
    }

    public void setRecipientRelation(Recipient.Relation relation) {
        fRecipientRelation = relation;
    }

    public com.ibm.team.repository.common.IContributorHandle getModifier() {
        return fModifier;
    }

    public void setModifier(com.ibm.team.repository.common.IContributorHandle modifier) {
        fModifier = modifier;
    }

    public ChangeEventType getChangeEvent() {
        return fChangeEvent;
    }

    public void setChangeEvent(ChangeEventType changeEvent) {
        fChangeEvent = changeEvent;
    }

    public String getTemplateID() {
        return fTemplateID;
    }

    public void setTemplateID(String templateID) {
        fTemplateID = templateID;
    }

    /** The text of the template (a subject or a body). */
    public String getTemplate() {
        return fTemplate;
    }

    public void setTemplate(String template) {
        fTemplate = template;
    }

    /** Whether the template is HTML: the values are then escaped as HTML. */
    public boolean isHTML() {
        return fHTML;
    }

    public void setHTML(boolean html) {
        fHTML = html;
    }
}
