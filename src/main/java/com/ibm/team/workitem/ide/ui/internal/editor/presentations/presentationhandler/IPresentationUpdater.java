package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemChangeEvent;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Updates the presentation of an {@link IPresentationElement}.
 */
public interface IPresentationUpdater {

	/**
	 * Sets the visibility of the controls of the {@link IPresentationUpdater}
	 * 
	 * @param visible the visibility
	 */
	void setVisible(boolean visible);

	/**
	 * Notifies the <code>IPresentationUpdater</code> about the required state of editor controls.
	 * 
	 * @param required the required state 
	 */
	void setRequired(boolean required);

	/**
	 * Notifies the <code>IPresentationUpdater</code> about the read-only state of editor controls.
	 * 
	 * @param readOnly the read-only state
	 */
	void setReadOnly(boolean readOnly);

	/**
	 * Notifies the <code>IPresentationUpdater</code> about changes of dependencies.
	 * 
	 * @param dependencies the list of changed dependencies
	 */
	void dependencyChanged(List<String> dependencies);

	/**
	 * Notifies the <code>IPresentationUpdater</code> about the occurred <code>WorkItemChangeEvent</code>.
	 * 
	 * @param event the <code>WorkItemChangeEvent</code>
	 */
	void attributeChanged(WorkItemChangeEvent event);

	/**
	 * Updates the status.
	 * 
	 * @param status the status
	 */
	void setStatus(IStatus status);

	/**
	 * Hands data computed by a handler to the updater.
	 */
	void setData(Object data);
}
