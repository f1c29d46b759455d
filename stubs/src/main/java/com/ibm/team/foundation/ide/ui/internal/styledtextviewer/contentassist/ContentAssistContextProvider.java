// Stand-in for the team platform's content assist context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContentAssistContextProvider extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider {
}
