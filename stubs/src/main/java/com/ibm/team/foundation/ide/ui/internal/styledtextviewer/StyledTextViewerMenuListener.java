// Stand-in for the team platform's styled text viewer menu listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public class StyledTextViewerMenuListener {
}
