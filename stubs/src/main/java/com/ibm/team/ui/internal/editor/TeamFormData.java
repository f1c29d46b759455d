// Stand-in for the team platform's team form data (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * The layout data of the team form layouts. It is kept on the control (under {@link #KEY}) and
 * applied to the control as GridData, keeping the column span the layout gave it.
 */
public class TeamFormData implements ITeamFormData {

    public static final String KEY = "com.ibm.team.ui.editor.teamFormData"; //$NON-NLS-1$

    public static final ITeamFormData SINGLE_LINE_GROW = new TeamFormData(true, false, true, 0, 0);

    private final boolean fGrabHorizontal;
    private final boolean fGrabVertical;
    private final boolean fFixedHeight;
    private final int fHorizontalOffset;
    private final int fVerticalOffset;
    private int fWidthHint = SWT.DEFAULT;
    private boolean fIgnore;

    public TeamFormData(boolean grabHorizontal, boolean grabVertical, boolean fixedHeight, int horizontalOffset, int verticalOffset) {
        fGrabHorizontal = grabHorizontal;
        fGrabVertical = grabVertical;
        fFixedHeight = fixedHeight;
        fHorizontalOffset = horizontalOffset;
        fVerticalOffset = verticalOffset;
    }

    private TeamFormData copy(int horizontalOffset, int verticalOffset) {
        TeamFormData copy = new TeamFormData(fGrabHorizontal, fGrabVertical, fFixedHeight, horizontalOffset, verticalOffset);
        copy.fWidthHint = fWidthHint;
        copy.fIgnore = fIgnore;
        return copy;
    }

    public ITeamFormData setIgnore(boolean ignore) {
        TeamFormData copy = copy(fHorizontalOffset, fVerticalOffset);
        copy.fIgnore = ignore;
        return copy;
    }

    public ITeamFormData setWidthHint(int widthHint) {
        TeamFormData copy = copy(fHorizontalOffset, fVerticalOffset);
        copy.fWidthHint = widthHint;
        return copy;
    }

    public ITeamFormData addOffset(int horizontal, int vertical) {
        return copy(fHorizontalOffset + horizontal, fVerticalOffset + vertical);
    }

    public ITeamFormData maxOffset(ITeamFormData other) {
        TeamFormData o = (TeamFormData) other;
        return copy(Math.max(fHorizontalOffset, o.fHorizontalOffset), Math.max(fVerticalOffset, o.fVerticalOffset));
    }

    public ITeamFormData maxVertOffset(ITeamFormData other) {
        return copy(fHorizontalOffset, Math.max(fVerticalOffset, ((TeamFormData) other).fVerticalOffset));
    }

    public boolean isFixedHeight() {
        return fFixedHeight;
    }

    public boolean isIgnored() {
        return fIgnore;
    }

    /** The data on the control, or null when it has none. */
    public static ITeamFormData getLayoutData(Control control) {
        return (ITeamFormData) control.getData(KEY);
    }

    /** Keeps the data on the control and applies it, keeping the control's column span. */
    public static void setLayoutData(Control control, ITeamFormData data) {
        control.setData(KEY, data);
        int span = control.getLayoutData() instanceof GridData ? ((GridData) control.getLayoutData()).horizontalSpan : 1;
        control.setLayoutData(((TeamFormData) data).toGridData(span));
    }

    GridData toGridData(int span) {
        GridData gd = new GridData(fGrabHorizontal ? SWT.FILL : SWT.BEGINNING, fGrabVertical ? SWT.FILL : SWT.TOP, fGrabHorizontal, fGrabVertical, span, 1);
        gd.widthHint = fWidthHint;
        gd.horizontalIndent = fHorizontalOffset;
        gd.verticalIndent = fVerticalOffset;
        gd.exclude = fIgnore;
        return gd;
    }
}
