// Stand-in for the team platform's team form section part (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public class TeamFormSectionPart extends org.eclipse.ui.forms.AbstractFormPart {

    /*
     * Stand-in: a section of a managed form whose client holds the parts, one composite each. The
     * section and the parts' controls are created by the constructor; the managed form's input is
     * handed on to the parts, and disposing the section part disposes the parts.
     */
    private final org.eclipse.ui.forms.widgets.Section fSection;
    private final TeamFormPart[] fParts;

    public TeamFormSectionPart(org.eclipse.ui.forms.IManagedForm managedForm, int style, String title, TeamFormPart[] parts) {
        fParts = parts;
        initialize(managedForm);
        fSection = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), style);
        if (title != null) {
            fSection.setText(title);
        }
        for (TeamFormPart part : parts) {
            part.initialize(managedForm);
            part.initOnce();
        }
        fSection.setClient(createContent(managedForm));
    }

    public org.eclipse.ui.forms.widgets.Section getSection() {
        return fSection;
    }

    public TeamFormPart[] getParts() {
        return fParts;
    }

    /** Creates the section's client: by default a composite with the parts one below the other. */
    protected org.eclipse.swt.widgets.Control createContent(org.eclipse.ui.forms.IManagedForm managedForm) {
        org.eclipse.ui.forms.widgets.FormToolkit toolkit = managedForm.getToolkit();
        org.eclipse.swt.widgets.Composite container = toolkit.createComposite(fSection);
        createPartContents(container, toolkit, fParts, false, false);
        return container;
    }

    /**
     * Creates a composite for each part in the container and the part's content in it: side by
     * side when horizontal, else one below the other; equalWidth makes the columns equally wide.
     * A part's composite takes the extra space its part asks for.
     */
    protected void createPartContents(org.eclipse.swt.widgets.Composite container, org.eclipse.ui.forms.widgets.FormToolkit toolkit,
            TeamFormPart[] parts, boolean horizontal, boolean equalWidth) {
        org.eclipse.swt.layout.GridLayout layout = new org.eclipse.swt.layout.GridLayout(horizontal ? Math.max(1, parts.length) : 1, equalWidth);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        for (TeamFormPart part : parts) {
            org.eclipse.swt.widgets.Composite composite = toolkit.createComposite(container);
            composite.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL,
                    part.stretchHorizontally(), part.stretchVertically()));
            part.createContent(composite);
        }
    }

    @Override
    public boolean setFormInput(Object input) {
        for (TeamFormPart part : fParts) {
            part.setInput(input);
        }
        return true;
    }

    @Override
    public void dispose() {
        for (TeamFormPart part : fParts) {
            part.dispose();
        }
        super.dispose();
    }

    public TeamFormSectionPart(org.eclipse.ui.forms.IManagedForm managedForm, String title, TeamFormPart[] parts) {
        this(managedForm, org.eclipse.ui.forms.widgets.ExpandableComposite.TITLE_BAR, title, parts);
    }

    /** A section made in the parent (instead of the form's body). */
    public TeamFormSectionPart(org.eclipse.ui.forms.IManagedForm managedForm, org.eclipse.swt.widgets.Composite parent, int style, String title, TeamFormPart[] parts) {
        this(managedForm, managedForm.getToolkit().createSection(parent, style), title, parts);
    }

    /** A section part over the given section. */
    public TeamFormSectionPart(org.eclipse.ui.forms.IManagedForm managedForm, org.eclipse.ui.forms.widgets.Section section, String title, TeamFormPart[] parts) {
        fParts = parts;
        initialize(managedForm);
        fSection = section;
        if (title != null) {
            fSection.setText(title);
        }
        for (TeamFormPart part : parts) {
            part.initialize(managedForm);
            part.initOnce();
        }
        fSection.setClient(createContent(managedForm));
        trackFocus(fSection);
    }

    private org.eclipse.swt.widgets.Control fLastFocusControl;

    /** Remembers which control of the section last had the focus. */
    private void trackFocus(org.eclipse.swt.widgets.Control control) {
        control.addListener(org.eclipse.swt.SWT.FocusIn, event -> fLastFocusControl = (org.eclipse.swt.widgets.Control) event.widget);
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                trackFocus(child);
            }
        }
    }

    /** The control of the section that last had the focus, or null. */
    public org.eclipse.swt.widgets.Control getLastFocusControl() {
        return fLastFocusControl != null && fLastFocusControl.isDisposed() ? null : fLastFocusControl;
    }

    /** Gives the focus back to the control that last had it, else to the first part. */
    @Override
    public void setFocus() {
        org.eclipse.swt.widgets.Control control = getLastFocusControl();
        if (control != null) {
            control.setFocus();
        } else if (fParts.length > 0) {
            fParts[0].setFocus();
        }
    }
}
