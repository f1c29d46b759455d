// Stand-in for the team platform's completion proposal (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public abstract class CompletionProposal implements org.eclipse.jface.text.contentassist.ICompletionProposal {
}
