// Stand-in for the team platform's tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/** Shows a tooltip for the element under the mouse in a control; subclasses map positions to elements. */
public class TooltipSupport {

    private final Control fControl;

    public TooltipSupport(Control control, boolean showOnHover, boolean followMouse) {
        fControl = control;
        if (showOnHover) {
            control.addMouseTrackListener(new MouseTrackAdapter() {
                @Override
                public void mouseHover(MouseEvent e) {
                    Object element = mapElement(e.x, e.y);
                    if (!fControl.isDisposed()) {
                        fControl.setToolTipText(element == null ? null : String.valueOf(element));
                    }
                }
            });
        }
    }

    /** The element at the position in the control, or null for none. */
    protected Object mapElement(int x, int y) {
        return null;
    }

    /** The text (plain or HTML markup) shown for the element; by default the element's text. */
    protected String getMarkup(Object element, boolean isFocus) {
        return element == null ? null : String.valueOf(element);
    }
}
