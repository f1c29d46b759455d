// Stand-in for the team platform's email template factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class EmailTemplateFactory {

	// Stand-in: the templates of the configuration element (children <template id="..."> with
	// <subject>, <htmlBody> and <plainTextBody> children holding the texts), and the built-in ones.
	private static final String TEMPLATE = "template"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String SUBJECT = "subject"; //$NON-NLS-1$
	private static final String HTML_BODY = "htmlBody"; //$NON-NLS-1$
	private static final String PLAIN_TEXT_BODY = "plainTextBody"; //$NON-NLS-1$

	/** The notifications the server sends, each with its built-in template. */
	public enum TemplateDescription {
		WORK_ITEM_CHANGE("com.ibm.team.workitem.mail.workItemChange", "Work Item Change", //$NON-NLS-1$ //$NON-NLS-2$
				"Sent to the subscribers of a work item when it is created, changed or commented.", //$NON-NLS-1$
				"${workItem.type} ${workItem.id}: ${workItem.summary}", //$NON-NLS-1$
				"<p>${modifier.name} changed ${workItem.type} ${workItem.id}: <b>${workItem.summary}</b> (${changeEvent})</p><p>State: ${workItem.state}<br/>Owned by: ${workItem.owner}</p><p>You receive this as ${recipient.relation}.</p>", //$NON-NLS-1$
				"${modifier.name} changed ${workItem.type} ${workItem.id}: ${workItem.summary} (${changeEvent})\n\nState: ${workItem.state}\nOwned by: ${workItem.owner}\n\nYou receive this as ${recipient.relation}."), //$NON-NLS-1$
		OWNERSHIP("com.ibm.team.workitem.mail.ownership", "Work Item Assigned", //$NON-NLS-1$ //$NON-NLS-2$
				"Sent to the owner of a work item when it is assigned to them.", //$NON-NLS-1$
				"${workItem.type} ${workItem.id} is assigned to you", //$NON-NLS-1$
				"<p>Hello ${recipient.name},</p><p>${workItem.type} ${workItem.id}: <b>${workItem.summary}</b> is now owned by you.</p>", //$NON-NLS-1$
				"Hello ${recipient.name},\n\n${workItem.type} ${workItem.id}: ${workItem.summary} is now owned by you."); //$NON-NLS-1$

		private final String fId;
		private final String fName;
		private final String fDescription;
		private final String fSubject;
		private final String fHTMLBody;
		private final String fPlainTextBody;

		private TemplateDescription(String id, String name, String description, String subject, String htmlBody, String plainTextBody) {
			fId = id;
			fName = name;
			fDescription = description;
			fSubject = subject;
			fHTMLBody = htmlBody;
			fPlainTextBody = plainTextBody;
		}

		public String getId() {
			return fId;
		}

		static TemplateDescription find(String id) {
			for (TemplateDescription description : values())
				if (description.fId.equals(id))
					return description;
			return null;
		}
	}

	/** The built-in template of each notification. */
	public static java.util.List<EmailTemplate> getDefaultTemplates(com.ibm.team.workitem.common.internal.util.LocalizationContext context) {
		java.util.List<EmailTemplate> templates = new java.util.ArrayList<EmailTemplate>();
		for (TemplateDescription d : TemplateDescription.values())
			templates.add(new EmailTemplate(d.fId, d.fName, d.fDescription, d.fSubject, d.fHTMLBody, d.fPlainTextBody));
		return templates;
	}

	/** The templates configured in the element (none for a null element); texts a template leaves out are empty. */
	public static java.util.List<EmailTemplate> readTemplates(com.ibm.team.process.common.ModelElement configuration, com.ibm.team.workitem.common.internal.util.LocalizationContext context) {
		java.util.List<EmailTemplate> templates = new java.util.ArrayList<EmailTemplate>();
		if (configuration == null)
			return templates;
		for (com.ibm.team.process.common.ModelElement element : configuration.getChildElements()) {
			String id = element.getAttribute(ID);
			if (!TEMPLATE.equals(element.getName()) || id == null)
				continue;
			String subject = "", html = "", plain = ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (com.ibm.team.process.common.ModelElement text : element.getChildElements()) {
				if (SUBJECT.equals(text.getName()))
					subject = text.getCharacterData();
				else if (HTML_BODY.equals(text.getName()))
					html = text.getCharacterData();
				else if (PLAIN_TEXT_BODY.equals(text.getName()))
					plain = text.getCharacterData();
			}
			TemplateDescription d = TemplateDescription.find(id);
			templates.add(new EmailTemplate(id, d != null ? d.fName : id, d != null ? d.fDescription : "", subject, html, plain)); //$NON-NLS-1$
		}
		return templates;
	}

	/** Sorts the templates by name. */
	public static void sortTemplates(java.util.List<EmailTemplate> templates) {
		java.util.Collections.sort(templates, new java.util.Comparator<EmailTemplate>() {
			public int compare(EmailTemplate a, EmailTemplate b) {
				return java.text.Collator.getInstance().compare(a.getName(), b.getName());
			}
		});
	}

	/** Writes the templates as children of the memento, in the form readTemplates reads. */
	public static void writeTemplatesToMemento(com.ibm.team.foundation.common.util.IMemento memento, java.util.List<EmailTemplate> templates) {
		for (EmailTemplate template : templates) {
			com.ibm.team.foundation.common.util.IMemento child = memento.createChild(TEMPLATE);
			child.putString(ID, template.getID());
			child.createChild(SUBJECT).putTextData(template.getSubject() != null ? template.getSubject() : ""); //$NON-NLS-1$
			child.createChild(HTML_BODY).putTextData(template.getHTMLBody() != null ? template.getHTMLBody() : ""); //$NON-NLS-1$
			child.createChild(PLAIN_TEXT_BODY).putTextData(template.getPlainTextBody() != null ? template.getPlainTextBody() : ""); //$NON-NLS-1$
		}
	}
}
