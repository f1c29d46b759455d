package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.text.IFindReplaceTarget;

/**
 * Interface for use-cases where only a sub set of a full target is visible.
 */
public interface IWorkItemFindReplaceTarget {

	/**
	 * Find/replace target for the visible part of the text only.
	 */
	public IFindReplaceTarget getFindReplaceTarget();
	public boolean isVisible();
	/**
	 * Character count of the text the target covers.
	 */
	public int getCharCount();
	
}
