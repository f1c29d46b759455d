// Stand-in for the team platform's team form colors (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/** The colors of the team forms: the forms colors of the display. */
public class TeamFormColors extends FormColors {

    public TeamFormColors(Display display) {
        super(display);
    }
}
