// Stand-in for the team platform's process completion proposal (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

/** A content assist proposal in the XML source of a process specification. */
public interface IProcessCompletionProposal extends org.eclipse.jface.text.contentassist.ICompletionProposal {

	/** The attribute value the proposal inserts. */
	String getValue();
}
