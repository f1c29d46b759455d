// Stand-in for the team platform's project area editor editor page factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProjectArea;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public interface IProjectAreaEditorEditorPageFactory {

	/** A page of the project area editor (registered at team.platform.stubs.projectAreaEditorPages). */
	IEditorPart createEditor(FormEditor formEditor);

	/** The input of the page for the project area. */
	IEditorInput createEditorInput(IProjectArea projectArea);
}
