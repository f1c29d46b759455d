package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import org.eclipse.ui.IEditorInput;

public interface IBackgroundLoadingListener {

    /**
     * Called when the associated editor is ready to be opened.  The listener may or may not be listening to the 
     * same item as represented in the editor input.
     * 
     * @param editorInput the input for the editor to open in place of this input.
     */
	void loadingCompleted(IEditorInput editorInput);

}
