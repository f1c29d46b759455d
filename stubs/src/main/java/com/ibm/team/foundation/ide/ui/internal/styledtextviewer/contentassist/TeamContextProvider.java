// Stand-in for the team platform's team context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class TeamContextProvider {
}
