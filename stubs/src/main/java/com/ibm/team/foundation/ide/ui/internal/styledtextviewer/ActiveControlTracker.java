// Stand-in for the team platform's active control tracker (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public class ActiveControlTracker {
}
