// Stand-in for the team platform's contributor editor editor page factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public interface IContributorEditorEditorPageFactory {

	/** The input of the pages for the contributor. */
	IEditorInput createEditorInput(IContributor contributor);

	/** Pages of the contributor (user) editor (registered at team.platform.stubs.contributorEditorPages). */
	IEditorPart[] createEditors(FormEditor formEditor);
}
