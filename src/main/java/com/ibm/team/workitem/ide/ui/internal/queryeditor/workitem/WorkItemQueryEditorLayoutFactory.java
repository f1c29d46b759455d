/*
 * Sets up a newly created work item query so its statement root holds two child terms. The first
 * is a scope term built by QueryUtils for the descriptor's project area and the work item type
 * identifier. The second is an empty AND term.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.AbstractQueryEditorLayoutFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemQueryEditorLayoutFactory extends AbstractQueryEditorLayoutFactory {

    public void initializeNewQuery(IQueryDescriptorWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
    	// The auditable client is looked up from the query descriptor so that it matches the
    	// descriptor's repository.
    	IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(workingCopy.getQueryDescriptor(), IAuditableClient.class);
    	
    	EditableTerm scope = QueryUtils.createScopeTerm(auditableClient, workingCopy.getQueryDescriptor().getProjectArea(), "com.ibm.team.workitem.workItemType", monitor);
    	// Starts with no children. AND means all conditions placed under it must hold together.
    	EditableTerm conditions = new EditableTerm(Term.Operator.AND);
    	EditableTerm root = workingCopy.getEditableStatement().getRoot();
    	// The scope term is added before the conditions term, so it is the root's first child.
    	root.add(scope);
    	root.add(conditions);
    }
}
