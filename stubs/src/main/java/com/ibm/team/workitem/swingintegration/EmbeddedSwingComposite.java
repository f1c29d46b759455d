// Stand-in for the team platform's embedded swing composite (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.swingintegration;

import org.eclipse.swt.widgets.Composite;

public abstract class EmbeddedSwingComposite extends Composite {

    public EmbeddedSwingComposite(Composite parent, int style) {
        super(parent, style);
    }
}
