// Stand-in for the team platform's team form part container (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public abstract class TeamFormPartContainer extends org.eclipse.ui.forms.AbstractFormPart {

    /*
     * Stand-in: a form part that holds team form parts, one composite each, in a composite that
     * setup() makes; the managed form's input is handed on to the parts.
     */
    private TeamFormPart[] fParts;

    /** Makes the container's composite in the parent and its parts' contents in it. */
    public static org.eclipse.swt.widgets.Control setup(TeamFormPartContainer container, org.eclipse.ui.forms.IManagedForm managedForm,
            org.eclipse.swt.widgets.Composite parent) {
        container.initialize(managedForm);
        org.eclipse.swt.widgets.Composite composite = managedForm.getToolkit().createComposite(parent);
        for (TeamFormPart part : container.getParts()) {
            part.initialize(managedForm);
        }
        container.createContent(composite);
        for (TeamFormPart part : container.getParts()) {
            part.initOnce();
        }
        container.trackFocus(composite);
        return composite;
    }

    /** The parts, made by createParts on first use. */
    public TeamFormPart[] getParts() {
        if (fParts == null) {
            fParts = createParts();
        }
        return fParts;
    }

    protected abstract TeamFormPart[] createParts();

    /** Lays out the parts in the container's composite (createPartContent makes each one's content). */
    public abstract void createContent(org.eclipse.swt.widgets.Composite parent);

    /** Makes a composite for the part in the parent and the part's content in it. */
    protected org.eclipse.swt.widgets.Control createPartContent(org.eclipse.swt.widgets.Composite parent, TeamFormPart part) {
        org.eclipse.swt.widgets.Composite composite = getManagedForm().getToolkit().createComposite(parent);
        part.createContent(composite);
        return composite;
    }

    @Override
    public boolean setFormInput(Object input) {
        for (TeamFormPart part : getParts()) {
            part.setInput(input);
        }
        return true;
    }

    @Override
    public void dispose() {
        if (fParts != null) {
            for (TeamFormPart part : fParts) {
                part.dispose();
            }
        }
        super.dispose();
    }


    private ITeamFormPartSite fSite;

    /** The site the container hands to its parts: the workbench part that shows its managed form. */
    public ITeamFormPartSite getSite() {
        if (fSite == null) {
            fSite = new TeamFormPartSite(this);
        }
        return fSite;
    }

    private org.eclipse.swt.widgets.Control fLastFocusControl;

    /** Remembers which control of the container last had the focus. */
    private void trackFocus(org.eclipse.swt.widgets.Control control) {
        control.addListener(org.eclipse.swt.SWT.FocusIn, event -> fLastFocusControl = (org.eclipse.swt.widgets.Control) event.widget);
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                trackFocus(child);
            }
        }
    }

    /** The control of the container that last had the focus, or null. */
    public org.eclipse.swt.widgets.Control getLastFocusControl() {
        return fLastFocusControl != null && fLastFocusControl.isDisposed() ? null : fLastFocusControl;
    }

    /** Moves the focus from the part to the next part of the container. */
    public void passFocus(TeamFormPart part) {
        TeamFormPart[] parts = getParts();
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i] == part) {
                parts[i + 1].setFocus();
                return;
            }
        }
    }
}
