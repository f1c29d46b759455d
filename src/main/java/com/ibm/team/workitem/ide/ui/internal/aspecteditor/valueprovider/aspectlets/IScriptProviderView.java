/*
 * Setters through which a view receives its enabled state, editor content, attachment path, class
 * name and status, plus a call to mark it dirty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import org.eclipse.core.runtime.IStatus;

public interface IScriptProviderView {

	void setEnabled(boolean enabled);

	void setEditorContent(String content);

	void setAttachmentPath(String path);

	void setClassName(String className);

	void setStatus(IStatus status);

	void setDirty();

}
