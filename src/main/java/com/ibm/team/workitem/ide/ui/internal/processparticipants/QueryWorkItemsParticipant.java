/*
 * Runs as a process operation participant: when the operation's data is a process area, it builds
 * a query for work items that are owned by the logged-in contributor and that belong to that
 * area's project area. The owner and project-area attributes are looked up first, with each lookup
 * taking half of the progress. The two equality expressions are then joined in a single term and
 * wrapped in a named query. The results are opened later on the UI thread in the active workbench
 * window. If the data is not a process area or no one is logged in, the participant only closes
 * the monitor.
 */
package com.ibm.team.workitem.ide.ui.internal.processparticipants;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class QueryWorkItemsParticipant implements IOperationParticipant {

	public void run(AdvisableOperation operation, IProcessConfigurationElement element, IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 1000 units are used up by the two SubProgressMonitors of 500 below.
		monitor.beginTask(Messages.QueryWorkItemsParticipant_RUNNING_QUERY, 1000);
		try {
			Object data = operation.getOperationData();
			if (data instanceof IProcessArea) {
				IProcessArea area = (IProcessArea) data;
		
				// The origin is cast to a client-side repository, which is needed to reach the
				// logged-in user and the client libraries.
				ITeamRepository repo = (ITeamRepository) area.getOrigin();
				
				IContributor contributor = repo.loggedInContributor();
				// With no logged-in contributor there is no owner to match, so no query is built
				// or shown.
				if (contributor != null) {
					IWorkItemClient client= (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
					IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);

					IAttribute contributorAttribute = client.findAttribute(area.getProjectArea(), IWorkItem.OWNER_PROPERTY, new SubProgressMonitor(monitor, 500));
					IAttribute projectAreaAttribute = client.findAttribute(area.getProjectArea(), IWorkItem.PROJECT_AREA_PROPERTY, new SubProgressMonitor(monitor, 500));

					// Matches work items whose owner is the current contributor; the next
					// expression limits them to this project area.
					Expression contributorExpression = new AttributeExpression(auditableClient, contributorAttribute,
							AttributeOperation.EQUALS, contributor);
					Expression projectAreaExpression = new AttributeExpression(auditableClient, projectAreaAttribute,
							AttributeOperation.EQUALS, area.getProjectArea());
					final Term expression =
						new Term(0,
								new Expression[] { contributorExpression, projectAreaExpression });
					
					// The query is labelled with the localized "assigned" text and is only shown;
					// nothing here saves it.
					final Query query = new Query(repo, area.getProjectArea(), Messages.QueryWorkItemsParticipant_ASSIGNED, expression);
					
					// asyncExec queues the UI work and returns at once, so run() finishes and
					// calls done() before the results appear.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							// When no workbench window is active, for example during shutdown, the
							// results are dropped without a message.
							if(window != null) {
								QueriesUI.showQueryResults(window, query);
							}
						}
					});
				}
			}
		} finally {
			// Runs on success, on the early exits and when the lookups throw
			// TeamRepositoryException.
			monitor.done();
		}
	}
}
