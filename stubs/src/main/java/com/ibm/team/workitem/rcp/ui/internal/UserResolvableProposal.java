// Stand-in for the team platform's user resolvable proposal (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public abstract class UserResolvableProposal extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal {
}
