// Stand-in for the team platform's collaboration presence text decorator (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.ui.text;

import org.eclipse.jface.text.TextViewer;

import com.ibm.team.jface.internal.util.TextViewerDecorator;

/** Would mark the online presence of the people named in a text; no presence service is present, so it marks nothing. */
public class CollaborationPresenceTextDecorator extends TextViewerDecorator {

    @Override
    public void install(TextViewer textViewer) {
        // no presence information to show
    }

    @Override
    public void uninstall() {
        // nothing installed
    }
}
