// Stand-in for the team platform's text viewer decorator (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.util;

import org.eclipse.jface.text.TextViewer;

/** Adds behaviour to a text viewer while installed on it. */
public abstract class TextViewerDecorator {

    public abstract void install(TextViewer textViewer);

    public abstract void uninstall();
}
