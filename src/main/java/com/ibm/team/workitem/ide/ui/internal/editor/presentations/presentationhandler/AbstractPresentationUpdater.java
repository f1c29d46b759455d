/*
 * Implements every IPresentationUpdater callback as an empty method, so a subclass overrides only
 * the notifications it reacts to and ignores the rest.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemChangeEvent;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractPresentationUpdater implements IPresentationUpdater {

	public void setRequired(boolean required) {
	}

	public void setReadOnly(boolean readOnly) {
	}

	public void setVisible(boolean visible) {
	}

	public void dependencyChanged(List<String> dependencies) {
	}

	public void setStatus(IStatus status) {
	}

	/**
	 * When AttributeChangeHandler notifies an updater, this receives the change event just before
	 * setStatus receives the validation status.
	 */
	public void attributeChanged(WorkItemChangeEvent event) {
	}

	public void setData(Object data) {
	}
}
