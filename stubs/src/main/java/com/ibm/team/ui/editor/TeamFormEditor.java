// Stand-in for the team platform's team form editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public abstract class TeamFormEditor extends org.eclipse.ui.forms.editor.SharedHeaderFormEditor {

    /** Commits the pages' forms; subclasses save their input after this. */
    @Override
    public void doSave(org.eclipse.core.runtime.IProgressMonitor monitor) {
        commitPages(true);
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Removes all pages (e.g. to build them again for a new input), the last first: the form
     * editor's list of pages may hold one more entry than there are pages (the null control of a
     * page added before its control exists), and removing from the end keeps each page at the index
     * of its tab, so each page is disposed once.
     */
    protected void removePages() {
        while (getPageCount() > 0) {
            removePage(getPageCount() - 1);
        }
    }

    /** Moves the focus from the part (of the header, or null) into the active page. */
    public void passFocus(TeamFormPart part) {
        org.eclipse.ui.forms.editor.IFormPage page = getActivePageInstance();
        if (page != null) {
            page.setFocus();
        }
    }

    /**
     * Adds a form page (e.g. a loading or error page) that shows the input, which is the editor's
     * input: as a form page of this editor, not as a nested editor (a nested form page would ask the
     * editor for its own selection).
     */
    public int addPage(org.eclipse.ui.forms.editor.IFormPage page, org.eclipse.ui.IEditorInput input) throws org.eclipse.ui.PartInitException {
        return addPage(page);
    }
}
