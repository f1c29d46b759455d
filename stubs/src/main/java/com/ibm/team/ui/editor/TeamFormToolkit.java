// Stand-in for the team platform's team form toolkit (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class TeamFormToolkit extends FormToolkit {

    public TeamFormToolkit(FormColors colors) {
        super(colors);
    }
}
