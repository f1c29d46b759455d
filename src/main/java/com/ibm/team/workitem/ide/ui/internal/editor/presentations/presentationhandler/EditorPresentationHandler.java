package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemEvent;

import java.util.List;

/**
 * Notifies the <code>IPresentationUpdater</code> with information 
 * given by the <code>WorkItemChangeEvent</code>. The <code>EditorPresentationHandler</code> does notify
 * all <code>IPresentationUpdater</code>s associated with an editor.
 */
public abstract class EditorPresentationHandler {
	
	/**
	 * Set once by the registry right after the handler is instantiated; null until then.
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
	 * <code>WorkItemEvent</code> for the given {@link PresentationUpdaterContext}.
	 * 
	 * @param context the <code>PresentationUpdaterContext</code> to handle
	 * @param event the event
	 */
	public abstract void handle(List<PresentationUpdaterContext> context, WorkItemEvent event);
	
	/**
	 * Returns the <code>PresentationContext</code> for the handler.
	 * 
	 * @return the <code>PresentationContext</code>
	 */
	public IPresentationContext getPresentationContext() {
		return fContext;
	}
}
