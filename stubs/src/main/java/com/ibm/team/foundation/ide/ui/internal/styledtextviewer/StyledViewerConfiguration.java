// Stand-in for the team platform's styled viewer configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public abstract class StyledViewerConfiguration extends org.eclipse.jface.text.source.SourceViewerConfiguration {
}
