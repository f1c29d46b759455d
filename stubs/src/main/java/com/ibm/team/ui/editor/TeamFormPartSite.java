// Stand-in for the team platform's team form part site (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;

/** The site of a form part: the workbench part that shows the part's managed form. */
public class TeamFormPartSite implements ITeamFormPartSite {

    private final AbstractFormPart fPart;
    private final IAdaptable fAdaptable;

    public TeamFormPartSite(AbstractFormPart part) {
        this(part, null);
    }

    public TeamFormPartSite(AbstractFormPart part, IAdaptable adaptable) {
        fPart = part;
        fAdaptable = adaptable;
    }

    private IWorkbenchPartSite getWorkbenchPartSite() {
        IManagedForm form = fPart == null ? null : fPart.getManagedForm();
        Object container = form == null ? null : form.getContainer();
        IWorkbenchPart part = container instanceof IWorkbenchPart ? (IWorkbenchPart) container : null;
        if (part == null && fAdaptable != null) {
            part = fAdaptable.getAdapter(IWorkbenchPart.class);
        }
        return part == null ? null : part.getSite();
    }

    @Override
    public String getId() {
        IWorkbenchPartSite site = getWorkbenchPartSite();
        return site == null ? null : site.getId();
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
        IWorkbenchPartSite site = getWorkbenchPartSite();
        if (site != null) {
            site.registerContextMenu(menuId, menuManager, selectionProvider);
        }
    }

    @Override
    public org.eclipse.ui.forms.widgets.FormToolkit getToolkit() {
        IManagedForm form = fPart != null ? fPart.getManagedForm() : fAdaptable != null ? fAdaptable.getAdapter(IManagedForm.class) : null;
        return form == null ? null : form.getToolkit();
    }

    @Override
    public org.eclipse.ui.IWorkbenchPage getWorkbenchPage() {
        IWorkbenchPartSite site = getWorkbenchPartSite();
        if (site != null) {
            return site.getPage();
        }
        org.eclipse.ui.IWorkbenchWindow window = org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    /** The workbench part of the form: the editor of a form page, else the form's container. */
    private IWorkbenchPart getHostPart() {
        IManagedForm form = fPart == null ? null : fPart.getManagedForm();
        Object container = form == null ? null : form.getContainer();
        if (container instanceof org.eclipse.ui.forms.editor.IFormPage) {
            return ((org.eclipse.ui.forms.editor.IFormPage) container).getEditor();
        }
        if (container instanceof IWorkbenchPart) {
            return (IWorkbenchPart) container;
        }
        return fAdaptable == null ? null : fAdaptable.getAdapter(IWorkbenchPart.class);
    }

    @Override
    public Object getAdapter(Class<?> adapter) {
        IWorkbenchPart part = getHostPart();
        Object result = part == null ? null : part.getAdapter(adapter);
        if (result == null && fAdaptable != null) {
            result = fAdaptable.getAdapter(adapter);
        }
        return result;
    }

    @Override
    public void passFocus(TeamFormPart part) {
        org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
        org.eclipse.swt.widgets.Control focus = display == null ? null : display.getFocusControl();
        if (focus != null) {
            focus.traverse(org.eclipse.swt.SWT.TRAVERSE_TAB_NEXT);
        }
    }

    @Override
    public void registerSelectionProvider(final ISelectionProvider provider, org.eclipse.swt.widgets.Control control) {
        control.addListener(org.eclipse.swt.SWT.FocusIn, event -> {
            IWorkbenchPart part = getHostPart();
            if (part != null && part.getSite() != null) {
                part.getSite().setSelectionProvider(provider);
            }
        });
    }

}
