// Stand-in for the team platform's team form layout (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Places the controls of the parts in the columns of a container ("label", "content",
 * "wideContent", ...).
 */
public interface ITeamFormLayout {

    /** The composite the parts create their controls in. */
    Composite getContainer();

    /** Places the control (a child of the container) in the slot. */
    void add(Control control, String slot);

    /** Places the control in the slot with the given layout data. */
    void add(Control control, String slot, ITeamFormData data);
}
