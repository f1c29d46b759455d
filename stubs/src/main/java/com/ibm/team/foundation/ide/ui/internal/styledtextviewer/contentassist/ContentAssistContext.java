// Stand-in for the team platform's content assist context (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContentAssistContext {
}
