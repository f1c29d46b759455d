// Stand-in for the team platform's hyperlink utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class HyperlinkUtils {
    /** A hyperlink that shows an item (by its label), with a context menu whose selection is the item. */
    public static class DecoratedHyperlink {

        private final com.ibm.team.jface.StandardControlLabelProvider fControlLabelProvider;
        private final org.eclipse.jface.action.MenuManager fMenuManager = new org.eclipse.jface.action.MenuManager();
        private final org.eclipse.jface.viewers.ISelectionProvider fSelectionProvider = new org.eclipse.jface.viewers.ISelectionProvider() {
            public org.eclipse.jface.viewers.ISelection getSelection() {
                Object element = fControlLabelProvider.getElement();
                return element == null ? org.eclipse.jface.viewers.StructuredSelection.EMPTY : new org.eclipse.jface.viewers.StructuredSelection(element);
            }

            public void setSelection(org.eclipse.jface.viewers.ISelection selection) {
                if (selection instanceof org.eclipse.jface.viewers.IStructuredSelection)
                    fControlLabelProvider.setElement(((org.eclipse.jface.viewers.IStructuredSelection) selection).getFirstElement());
            }

            // The listener methods ignore what they get, so setSelection changes the element
            // without telling anyone, unlike an ISelectionProvider as JFace describes it, which
            // reports selection changes to the listeners added to it.
            public void addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener listener) {
            }

            public void removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener listener) {
            }
        };

        DecoratedHyperlink(org.eclipse.ui.forms.widgets.Hyperlink hyperlink) {
            fControlLabelProvider = new com.ibm.team.jface.StandardControlLabelProvider(hyperlink);
            fControlLabelProvider.setLabelProvider(new com.ibm.team.jface.labelProviders.StandardLabelProvider(new com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl()));
            fControlLabelProvider.setTextAware(true);
            hyperlink.setMenu(fMenuManager.createContextMenu(hyperlink));
        }

        public com.ibm.team.jface.StandardControlLabelProvider getControlLabelProvider() {
            return fControlLabelProvider;
        }

        public org.eclipse.jface.action.MenuManager getMenuManager() {
            return fMenuManager;
        }

        public org.eclipse.jface.viewers.ISelectionProvider getSelectionProvider() {
            return fSelectionProvider;
        }
    }

    public static DecoratedHyperlink createDecoratedHyperlink(org.eclipse.ui.forms.widgets.Hyperlink hyperlink) {
        return new DecoratedHyperlink(hyperlink);
    }
}
