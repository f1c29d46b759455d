// Stand-in for the team platform's team form layout (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A team form layout on a GridLayout. With the label/content configuration a "label" starts a row
 * and takes the first column, any other slot takes the second column, or both when the row has no
 * label; "wideContent" always spans the row. With a horizontal configuration every control gets a
 * column of its own in a single row.
 */
public class TeamFormLayout implements ITeamFormLayout {

    public static final String KEY = "com.ibm.team.ui.editor.teamFormLayout"; //$NON-NLS-1$

    private final Composite fContainer;
    private final boolean fHorizontal;
    private final GridLayout fGridLayout;
    /** Column of the next control in a label/content row: 0 or 1. */
    private int fColumn;
    private Control fLastLabel;
    private int fRows;

    public TeamFormLayout(Composite container, ITeamFormConfiguration configuration) {
        fContainer = container;
        fHorizontal = configuration.isHorizontal();
        fGridLayout = new GridLayout(fHorizontal ? 0 : 2, false);
        if (fHorizontal) {
            fGridLayout.marginWidth = 0;
            fGridLayout.marginHeight = 0;
        }
        container.setLayout(fGridLayout);
        container.setData(KEY, this);
    }

    public Composite getContainer() {
        return fContainer;
    }

    public void add(Control control, String slot) {
        add(control, slot, null);
    }

    public void add(Control control, String slot, ITeamFormData data) {
        if (data == null) {
            data = TeamFormData.getLayoutData(control);
        }
        if (data == null) {
            data = "label".equals(slot) ? ITeamFormData.LABEL : TeamFormData.SINGLE_LINE_GROW; //$NON-NLS-1$
        }
        int span = 1;
        if (fHorizontal) {
            fGridLayout.numColumns++;
        } else if ("label".equals(slot)) { //$NON-NLS-1$
            if (fColumn == 1 && fLastLabel != null) {
                // the previous label got no content: it takes its row alone
                ((GridData) fLastLabel.getLayoutData()).horizontalSpan = 2;
            }
            fLastLabel = control;
            fColumn = 1;
            fRows++;
        } else {
            span = fColumn == 0 || "wideContent".equals(slot) ? 2 : 1; //$NON-NLS-1$
            if (fColumn == 1 && span == 2) {
                ((GridData) fLastLabel.getLayoutData()).horizontalSpan = 2;
            }
            if (fColumn == 0 || span == 2) {
                fRows++;
            }
            fColumn = 0;
            fLastLabel = null;
        }
        control.setData(TeamFormData.KEY, data);
        control.setLayoutData(((TeamFormData) data).toGridData(span));
    }

    /**
     * Gives the control (the composite of a part) a row of its own, growing as the part asks.
     */
    public void fill(Control control, boolean stretchHorizontally, boolean stretchVertically) {
        GridData gd = new GridData(stretchHorizontally ? SWT.FILL : SWT.BEGINNING, stretchVertically ? SWT.FILL : SWT.TOP,
                stretchHorizontally, stretchVertically);
        if (fHorizontal) {
            fGridLayout.numColumns++;
        } else {
            gd.horizontalSpan = 2;
            fRows++;
        }
        control.setLayoutData(gd);
    }

    /** The number of rows laid out so far. */
    public int getNumberOfVerticalGuides() {
        return fHorizontal ? 1 : fRows;
    }
}
