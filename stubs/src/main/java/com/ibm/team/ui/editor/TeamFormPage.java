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
}
