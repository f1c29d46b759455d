/*
 * Builds a small label unit for form properties: a text label with an orange, bold asterisk beside
 * it that marks the property as required. The constructor puts both controls in a borderless
 * two-column container, with the asterisk hidden at first, and setRequired later shows or hides
 * it. Callers add getLayoutControl() to their form rather than the label itself, because the
 * container carries the form layout data. Text, tooltip and enabled state go only to the label,
 * while a background colour goes to all three controls.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class RequiredPropertyLabel {

    private final static RGB INDICATOR_COLOR = new RGB(232, 120, 32);

    private Composite fContainer;
    private Label fLabel;
    private Control fIndicator;

    public RequiredPropertyLabel(Composite parent, WorkItemEditorToolkit toolkit, int backgroundStyle) {
        fContainer = toolkit.createComposite(parent, SWT.NONE, backgroundStyle);
        TeamFormLayouts.setLayoutData(fContainer, ITeamFormData.LABEL);
        // Two columns of unequal width, label first and asterisk second; zero margins and spacing
        // keep the asterisk right after the text.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        fContainer.setLayout(layout);
        fLabel = toolkit.createLabel(fContainer, "", SWT.NONE, backgroundStyle); //$NON-NLS-1$
        fLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fIndicator = createIndicator(fContainer, toolkit, backgroundStyle);
        fIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        // SWT GridLayout still reserves a cell for a hidden control, so showing the asterisk later
        // does not move the label.
        fIndicator.setVisible(false);
    }

    public RequiredPropertyLabel(Composite parent, WorkItemEditorToolkit toolkit) {
        this(parent, toolkit, TeamFormToolkit.FORM_BACKGROUND);
    }

    public Label getLabel() {
        return fLabel;
    }

    public Control getLayoutControl() {
        return fContainer;
    }

    public boolean isDisposed() {
        // The label is a child of the container, so disposing the container also makes this return
        // true.
        return fLabel.isDisposed();
    }

    public void setText(String string) {
        fLabel.setText(string);
    }

    public void setTooltip(String tooltip) {
        fLabel.setToolTipText(tooltip);
    }

    public void layout() {
        // Marks the label and asterisk as changed so the parent recomputes sizes; call it after
        // setText or setRequired so new text width shows.
        fContainer.getParent().layout(new Control[] { fLabel, fIndicator });
    }

    public void setRequired(boolean required) {
        fIndicator.setVisible(required);
    }

    public void setBackground(Color color) {
        fContainer.setBackground(color);
        fLabel.setBackground(color);
        fIndicator.setBackground(color);
    }

    public void setEnabled(boolean enabled) {
        // Only the label greys out; the asterisk keeps its colour.
        fLabel.setEnabled(enabled);
    }

    public static Control createIndicator(Composite container, WorkItemEditorToolkit toolkit, int backgroundStyle) {
        Label indicator = toolkit.createLabel(container, "*", SWT.NONE, backgroundStyle); //$NON-NLS-1$
        // The manager is tied to the indicator, so the colour it creates is released when the
        // indicator is disposed.
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), indicator);
        indicator.setForeground(resourceManager.createColor(INDICATOR_COLOR));
        indicator.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return indicator;
    }

}
