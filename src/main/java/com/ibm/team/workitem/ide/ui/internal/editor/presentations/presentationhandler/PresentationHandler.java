package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemEvent;

/**
 * A handler is responsible to notify the {@link IPresentationUpdater}
 * about relevant changes to the work item.
 */
public abstract class PresentationHandler {
	
	/**
	 * Set by the registry right after instantiation; null until then.
	 */
	private IPresentationContext fContext;
	
	/**
	 * Sets the context for the presentation handler.
	 * 
	 * @param context the {@link IPresentationContext}
	 */
	public void setContext(IPresentationContext context) {
		fContext = context;
	}
	
	/**
	 * Notifies the <code>IPresentationUpdater</code>s with the given 
	 * <code>WorkItemEvent</code>.
	 * 
	 * @param context the <code>PresentationUpdaterContext</code> to handle
	 * @param event the event
	 */
	public abstract void handle(PresentationUpdaterContext context, WorkItemEvent event);

	/**
	 * Returns the <code>PresentationContext</code> for the handler.
	 * 
	 * @return the <code>PresentationContext</code>
	 */
	public IPresentationContext getPresentationContext() {
		return fContext;
	}
}
