/*
 * Tests an email template identified by a caller-given ID by turning the dialog's current state
 * into TemplateTestInstance objects, one for the subject and one for the body. Both factory
 * methods copy the same selected work item, recipient, relation, template ID and HTML flag. They
 * differ only in which text field supplies the template.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance;

import org.eclipse.swt.widgets.Shell;

public class SimpleTemplateTestDialog extends AbstractTemplateTestDialog {

	/**
	 * Copied unchanged into every test instance this dialog builds, so both subject and body are
	 * tested under the same template ID.
	 */
	private final String fTemplateID;

	protected SimpleTemplateTestDialog(Shell parentShell, ITeamRepository teamRepository, IProjectAreaHandle projectAreaHanlde, 
			String templateID, String templateSubject, String templateBody, boolean testHTML) {
		super(parentShell, teamRepository, projectAreaHanlde, templateSubject, templateBody, testHTML);
		fTemplateID = templateID;
	}
	
	@Override
	protected TemplateTestInstance createSubjectTestInstance() {
        TemplateTestInstance testInstance = new TemplateTestInstance();
        testInstance.setWorkItem(fSelectedWorkItem);
        testInstance.setRecipient(getSelectedRecipient());
        testInstance.setRecipientRelation(getSelectedRecipientRelation());
        testInstance.setTemplateID(fTemplateID);
        // The subject text goes through EmailTemplate.normalizeNewLineCharacter before it is set,
        // the same step the body takes below.
        testInstance.setTemplate(EmailTemplate.normalizeNewLineCharacter(fTemplateSubjectText.getText()));
        testInstance.setHTML(fTestHTML);
        return testInstance;
	}

	@Override
	protected TemplateTestInstance createBodyTestInstance() {
        TemplateTestInstance testInstance = new TemplateTestInstance();
        testInstance.setWorkItem(fSelectedWorkItem);
        testInstance.setRecipient(getSelectedRecipient());
        testInstance.setRecipientRelation(getSelectedRecipientRelation());
        testInstance.setTemplateID(fTemplateID);
        // Only this line differs from the subject instance: the template is read from the body
        // field instead of the subject field.
        testInstance.setTemplate(EmailTemplate.normalizeNewLineCharacter(fTemplateText.getText()));
        testInstance.setHTML(fTestHTML);
        return testInstance;
	}

}
