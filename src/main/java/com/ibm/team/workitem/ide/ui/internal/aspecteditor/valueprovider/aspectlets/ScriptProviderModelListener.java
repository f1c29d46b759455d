/*
 * Relays each change event from the script provider model to the matching handler on the
 * presenter, so the model reports script, attachment path and class name changes without referring
 * to the presenter directly.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

/**
 * Forwards script provider model events to the presenter
 */
public class ScriptProviderModelListener implements ScriptProviderPresenter.IScriptProviderModelListener {

	private ScriptProviderPresenter fPresenter;

	public ScriptProviderModelListener(ScriptProviderPresenter presenter) {
		fPresenter = presenter;
	}

	/**
	 * The model calls this only when the script text actually changes, then derives the class name
	 * from it, so a class name event may follow.
	 */
	public void fireModelScriptChangedEvent(String newScript) {
		fPresenter.onModelScriptChanged(newScript);
	}

	public void fireModelAttachmentPathChangedEvent(String newAttachmentPath) {
		fPresenter.onModelAttachmentPathChanged(newAttachmentPath);
	}

	public void fireModelClassNameChangedEvent(String newClassName) {
		fPresenter.onModelClassNameChanged(newClassName);
	}

}
