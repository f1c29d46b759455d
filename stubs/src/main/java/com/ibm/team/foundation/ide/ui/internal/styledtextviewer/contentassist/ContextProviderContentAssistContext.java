// Stand-in for the team platform's context provider content assist context (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContextProviderContentAssistContext extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext {
}
