// Stand-in for the team platform's gradient utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GradientUtilities {

    private static final String GRADIENT_IMAGE = "com.ibm.team.jface.GradientUtilities.image"; //$NON-NLS-1$

    /** Paints the composite's background (and its children's) with a gradient from top to bottom color, redone when it is resized. */
    public static void setVerticalGradient(final Composite composite, final Color top, final Color bottom) {
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                Image old = (Image) composite.getData(GRADIENT_IMAGE);
                if (event.type == SWT.Dispose) {
                    if (old != null)
                        old.dispose();
                    return;
                }
                Rectangle area = composite.getClientArea();
                if (area.height <= 0)
                    return;
                Image image = new Image(composite.getDisplay(), 1, area.height);
                GC gc = new GC(image);
                gc.setForeground(top);
                gc.setBackground(bottom);
                gc.fillGradientRectangle(0, 0, 1, area.height, true);
                gc.dispose();
                composite.setBackgroundImage(image);
                composite.setData(GRADIENT_IMAGE, image);
                if (old != null)
                    old.dispose();
            }
        };
        composite.addListener(SWT.Resize, listener);
        composite.addListener(SWT.Dispose, listener);
    }
}
