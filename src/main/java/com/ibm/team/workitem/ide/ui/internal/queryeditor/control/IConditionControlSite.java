package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionProvider;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A site for an {@link IConditionControl}. An IConditionControlSite
 * defines the site against which site context sensitive operation can be run.
 * 
 */
public interface IConditionControlSite {

	/**
	 * Gets the toolbar manager for the control
	 * 
	 * @return the toolbar manager.
	 */
	IToolBarManager getToolBarManager();
	
	/**
	 * Returns the toolkit associated with the site.
	 * 
	 * @return the toolkit associated with the site
	 */
	FormToolkit getToolkit();
	
	/**
	 * Shows a message in the sites status line.
	 * 
	 * @param message the message to show
	 */
	void showStatusText(String message);
	
	/**
	 * Allows the receiver to show a summary.
	 * 
	 * @param show <code>true</code> if the summary should be shown
	 */
	void showSummary(boolean show);
	
	/**
	 * Returns whether the site is disposed. Receivers can request the disposed
	 * state to avoid UI calls on disposed controls.
	 * 
	 * @return <code>true</code> if the site is disposed; otherwise
	 *         <code>false</code>
	 */
	boolean isDisposed();

	/**
	 * @return Returns the title of the part that displays the summary. This is
	 *         normally used in messages
	 */
	String getPartTitle();
	
	/**
	 * Called by the receiver to assigns the selection provider representing 
	 * the current selection in this control.
	 * 
	 * @param selectionProvider the currently selected provider
	 */
	public void setSelectionProvider(ConditionSelectionProvider selectionProvider); 

}
