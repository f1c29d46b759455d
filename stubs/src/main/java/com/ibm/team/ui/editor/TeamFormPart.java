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

    /** Creates the part's controls in the parent (a composite of its own that the container made). */
    public void createContent(org.eclipse.swt.widgets.Composite parent) {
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
}
