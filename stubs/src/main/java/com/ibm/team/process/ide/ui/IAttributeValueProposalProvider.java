// Stand-in for the team platform's attribute value proposal provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

/** Proposes attribute values while the XML source of a process specification is edited. */
public interface IAttributeValueProposalProvider {

	IProcessCompletionProposal[] computeProposals(com.ibm.team.process.common.IProcessArea processArea, IProcessProposalContext context, org.eclipse.core.runtime.IProgressMonitor monitor);
}
