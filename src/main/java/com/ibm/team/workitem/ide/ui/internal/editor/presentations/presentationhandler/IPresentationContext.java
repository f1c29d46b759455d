package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.IAuxiliaryItems;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * This interface provides objects relevant for the {@link EditorPresentationHandler}s.
 */
public interface IPresentationContext {

	/**
	 * Returns the {@link WorkItemWorkingCopy} that is associated with the <code>WorkItemEditor</code>
	 * this <code>IPresentationContext</code> is connected to.
	 * 
	 * @return the associated <code>WorkItemWorkingCopy</code>
	 */
	WorkItemWorkingCopy getWorkingCopy();

	/**
	 * Returns the associated <code>IWorkbenchWindow</code> with the <code>WorkItemEditor</code>.
	 * <code>IPresentationContext</code> is connected to
	 * 
	 * @return the associated <code>IWorkbenchWindow</code>
	 */
	IWorkbenchWindow getWorkbench();

	/**
	 * Returns the {@link IAuxiliaryItems} that are associated with the <code>WorkItemEditor</code>
	 * this <code>IPresentationContext</code> is connected to.
	 * 
	 * @return the associated <code>IAuxiliaryItems</code>
	 */
	IAuxiliaryItems getAuxiliaryItems();
}
