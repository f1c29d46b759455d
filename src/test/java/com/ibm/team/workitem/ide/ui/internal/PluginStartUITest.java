/*
 * Checks in a running workbench that the plug-in's bundle is active with its singleton set, and
 * that the perspective with the plug-in's id can be shown in the first workbench window.
 */
package com.ibm.team.workitem.ide.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Runs in the IDE: the plug-in starts, and its perspective opens there. */
public class PluginStartUITest {

    @Test
    public void pluginIsActive() {
        // Platform.getBundle gives null for an unknown id, so a missing bundle fails this test
        // with a NullPointerException rather than an assertion.
        assertEquals(Bundle.ACTIVE, Platform.getBundle(WorkItemIDEUIPlugin.PLUGIN_ID).getState());
        assertNotNull(WorkItemIDEUIPlugin.getDefault());
    }

    @Test
    public void perspectiveOpens() throws Exception {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IPerspectiveDescriptor perspective = workbench.getPerspectiveRegistry()
                .findPerspectiveWithId("com.ibm.team.workitem.ide.ui.perspective"); //$NON-NLS-1$
        assertNotNull(perspective);
        IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
        // showPerspective returns the page now showing a perspective; comparing its id confirms
        // the switch happened.
        assertEquals(perspective.getId(), workbench.showPerspective(perspective.getId(), window).getPerspective().getId());
    }
}
