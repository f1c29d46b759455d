// Stand-in for the team platform's abstract deferred content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.util;

public abstract class AbstractDeferredContentProvider implements org.eclipse.jface.viewers.ITreePathContentProvider {
}
