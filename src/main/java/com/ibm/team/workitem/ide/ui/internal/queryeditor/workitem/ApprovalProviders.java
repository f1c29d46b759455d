/*
 * Supplies the list of approval names that a query editor control offers. The factory method
 * returns an input provider. Given a project area, it asks the auditable client library for
 * approval descriptor names, keeps the non-empty ones and returns them as an array.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApprovalProviders {

	private static class ApprovalNameInputProvider implements IInputProvider {
		/**
		 * The values argument is ignored, so the result depends only on the project area and the
		 * monitor.
		 */
		public Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
			
			IAuditableClient auditableClient = (IAuditableClient)ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
			QueryIterator<String> approvalDescriptorNames = WorkItemQueries.approvalDescriptorNames(auditableClient);
			
			ArrayList<String> input = new ArrayList<String>();
			try {
				while(approvalDescriptorNames.hasNext(monitor)) {
					String name = approvalDescriptorNames.next(monitor);
					// Null and empty names are dropped, but duplicate names are kept as the query
					// returns them.
					if (name != null && name.length() > 0) {
						input.add(name);
					}
				}
				
			} finally {
				// Closing in finally releases the query iterator even when hasNext or next throws.
				approvalDescriptorNames.close();
			}
			
			return input.toArray(); 
		}
	}

	public static IInputProvider createNameInputProvider() {
		return new ApprovalNameInputProvider();
	}
}
