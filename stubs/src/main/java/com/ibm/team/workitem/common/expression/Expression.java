// Stand-in for the team platform's expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class Expression {

    /** Lets the visitor check this expression (and what it holds). */
    public void accept(com.ibm.team.workitem.common.internal.query.util.ProcessTemplateCheckVisitor visitor, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        visitor.visit(this);
    }
}
