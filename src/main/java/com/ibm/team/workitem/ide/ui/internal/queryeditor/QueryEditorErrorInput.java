/*
 * Wraps an item handle and an IStatus into an editor input for the query editor's error view, with
 * a fixed default name and tooltip, and it never treats another input class as equivalent.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

/**
 * Editor input for error part
 */
public class QueryEditorErrorInput extends AbstractItemEditorInput {

	private IStatus fStatus;

	public QueryEditorErrorInput(IItemHandle itemHandle, IStatus status) {
		super(itemHandle);
		fStatus = status;
	}

	protected boolean isEquivalentInputClass(Class<? extends Object> theClass) {
		return false;
	}

	public String getName() {
		return Messages.QueryEditorErrorInput_DEFAULT_QUERY_NAME;
	}

	public String getToolTipText()
	{
		return Messages.QueryEditorErrorInput_DEFAULT_QUERY_TOOLTIP;
	}

	public IStatus getStatus() {
		return fStatus;
	}

}
