// Stand-in for the team platform's team form page (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class TeamFormPage extends FormPage {

    public TeamFormPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    public TeamFormPage(String id, String title) {
        super(id, title);
    }

    /** Adds the part to the page's managed form. */
    protected void addPart(org.eclipse.ui.forms.IFormPart part) {
        getManagedForm().addPart(part);
    }

    private boolean fNested;

    /** A page added as a nested editor (MultiPageEditorPart.addPage(IEditorPart, IEditorInput)) keeps its own site and input. */
    @Override
    public void init(org.eclipse.ui.IEditorSite site, org.eclipse.ui.IEditorInput input) {
        if (site instanceof org.eclipse.ui.part.MultiPageEditorSite) fNested = true;
        super.init(site, input);
    }

    @Override
    public boolean isEditor() {
        return fNested || super.isEditor();
    }

    /** What the page offers for the type, else what its editor offers (e.g. the editor's working copy adapter for the parts). */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        T result = super.getAdapter(adapter);
        if (result != null || getEditor() == null || fAsking) return result;
        // a nested page is its editor's active editor, which the editor asks in turn
        fAsking = true;
        try {
            return getEditor().getAdapter(adapter);
        } finally {
            fAsking = false;
        }
    }

    private boolean fAsking;
}
