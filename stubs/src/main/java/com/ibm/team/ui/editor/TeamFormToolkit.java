// Stand-in for the team platform's team form toolkit (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class TeamFormToolkit extends FormToolkit {

    public TeamFormToolkit(FormColors colors) {
        super(colors);
    }

    /**
     * Background style of controls on the form's own background; any other style shows the
     * background of the parent (for example the editor header).
     */
    public static final int FORM_BACKGROUND = -1;

    public Composite createComposite(Composite parent, int style, int backgroundStyle) {
        return applyBackground(createComposite(parent, style), backgroundStyle);
    }

    public Label createLabel(Composite parent, String text, int style, int backgroundStyle) {
        return applyBackground(createLabel(parent, text, style), backgroundStyle);
    }

    /** A text that cannot be edited and draws no border. */
    public Text createReadOnlyText(Composite parent, String value, int style, int backgroundStyle) {
        Text text = createText(parent, value, style | SWT.READ_ONLY);
        text.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);
        return applyBackground(text, backgroundStyle);
    }

    public void adapt(Control control, boolean trackFocus, boolean trackKeyboard, int backgroundStyle) {
        adapt(control, trackFocus, trackKeyboard);
        applyBackground(control, backgroundStyle);
    }

    public void adapt(Control control, int backgroundStyle) {
        adapt(control, false, false, backgroundStyle);
    }

    private <C extends Control> C applyBackground(C control, int backgroundStyle) {
        if (backgroundStyle != FORM_BACKGROUND && control.getParent() != null) {
            control.setBackground(control.getParent().getBackground());
        }
        return control;
    }


    /** Adapts the text widget of the viewer. */
    public void adapt(org.eclipse.jface.text.TextViewer viewer, boolean trackFocus, boolean trackKeyboard) {
        adapt(viewer.getControl(), trackFocus, trackKeyboard);
    }


    public org.eclipse.swt.widgets.Button createButton(Composite parent, String text, int style, int backgroundStyle) {
        return applyBackground(createButton(parent, text, style), backgroundStyle);
    }
}
