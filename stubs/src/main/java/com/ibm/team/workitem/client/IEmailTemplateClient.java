// Stand-in for the team platform's email template client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IEmailTemplateClient {

	/** Evaluates the template of the test instance for its work item and recipient, as the server does for a notification. */
	com.ibm.team.workitem.common.internal.emailtemplates.TemplateEvaluationResult generateOutputForTemplate(com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance instance,
			org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
