// Stand-in for the team platform's team form part (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A part of a team form (not itself a form part: its container is); its site comes from init, or
 * else from the managed form its container puts it in.
 */
public abstract class TeamFormPart {

    private ITeamFormPartSite fSite;
    private IManagedForm fManagedForm;

    public void init(ITeamFormPartSite site) {
        fSite = site;
        fInitialized = true;
    }

    /** Whether init was called; the containers init the parts that their creators did not. */
    private boolean fInitialized;

    /** Inits the part with its own site unless it was given one. */
    void initOnce() {
        if (!fInitialized) {
            init(getSite());
        }
    }

    /** Called by the container that puts the part into a managed form. */
    public void initialize(IManagedForm managedForm) {
        fManagedForm = managedForm;
    }

    public IManagedForm getManagedForm() {
        return fManagedForm;
    }

    public ITeamFormPartSite getSite() {
        if (fSite == null) {
            fSite = new TeamFormPartSite((AbstractFormPart) null, new IAdaptable() {
                @Override
                public <T> T getAdapter(Class<T> adapter) {
                    Object container = fManagedForm == null ? null : fManagedForm.getContainer();
                    if (adapter == IManagedForm.class) {
                        return adapter.cast(fManagedForm);
                    }
                    return adapter == IWorkbenchPart.class && container instanceof IWorkbenchPart ? adapter.cast(container) : null;
                }
            });
        }
        return fSite;
    }

    public void dispose() {
    }

    public String getId() {
        return getSite().getId();
    }

    /**
     * Creates the part's controls in the parent (a composite of its own that the container made).
     * Parts that place their controls in a team form layout instead get a label/content layout on
     * the parent (see {@link #createContent(ITeamFormLayout)}).
     */
    public void createContent(org.eclipse.swt.widgets.Composite parent) {
        if (!fCreatingInComposite) {
            fCreatingInLayout = true;
            try {
                createContent(TeamFormLayouts.createLayout(parent, ITeamFormConfiguration.LABEL_CONTENT_CONFIGURATION));
            } finally {
                fCreatingInLayout = false;
            }
        }
    }

    /** Guards the two createContent methods, each of which defaults to the other. */
    private boolean fCreatingInLayout;
    private boolean fCreatingInComposite;

    /**
     * Places the part's controls in the layout's slots. Parts that create their controls in a
     * composite of their own get one, in a row of the layout, growing as they ask.
     */
    public void createContent(ITeamFormLayout layout) {
        if (fCreatingInLayout) {
            return;
        }
        org.eclipse.swt.widgets.Composite composite = new org.eclipse.swt.widgets.Composite(layout.getContainer(), org.eclipse.swt.SWT.NONE);
        composite.setBackground(layout.getContainer().getBackground());
        fCreatingInComposite = true;
        try {
            createContent(composite);
        } finally {
            fCreatingInComposite = false;
        }
        if (layout instanceof com.ibm.team.ui.internal.editor.TeamFormLayout) {
            ((com.ibm.team.ui.internal.editor.TeamFormLayout) layout).fill(composite, stretchHorizontally(), stretchVertically());
        }
    }

    /** Shows the input of the form (its container hands on the managed form's input). */
    public void setInput(Object input) {
    }

    /** Whether the part's composite takes the extra width of its container. */
    public boolean stretchHorizontally() {
        return false;
    }

    /** Whether the part's composite takes the extra height of its container. */
    public boolean stretchVertically() {
        return false;
    }

    /** Gives the focus to the part's main control (parts that have one override this). */
    public void setFocus() {
    }
}
