/*
 * Forwards an attribute change event to each updater whose presentation is bound to an affected
 * attribute. Each such updater first receives the event and then that attribute's validation
 * status. Each updater call runs inside SafeRunner, so an exception from one updater is logged and
 * the loop continues with the rest.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Notifies a <code>IPresentationUpdater</code> about attribute changes and 
 * updates the status of the <code>IPresentationUpdater</code>.
 */
public class AttributeChangeHandler extends EditorPresentationHandler {

	public void handle(List<PresentationUpdaterContext> updaterContexts, WorkItemEvent event) {
		// An event of any other type throws ClassCastException here, so this handler must be
		// registered only for kinds that deliver WorkItemChangeEvent.
		final WorkItemChangeEvent wEvent = (WorkItemChangeEvent)event;

		for (final PresentationUpdaterContext c : updaterContexts) {
			
			// A presentation with no attribute id cannot be affected by an attribute change, so it
			// is skipped.
			if (c.getPresentationDescriptor().getAttributeId() == null) {
				continue;
			}
			
			final String attributeId = WorkItemAttributes.getAttributeId(c.getPresentationDescriptor().getAttributeId());
			if (wEvent.affects(attributeId)) {
				SafeRunner.run((new ISafeRunnable() {

					public void run() throws Exception {
						c.getPresentationUpdater().attributeChanged(wEvent);
						IStatus validationStatus = wEvent.getValidationStatus(attributeId);
						c.getPresentationUpdater().setStatus(validationStatus);
					}
					
					public void handleException(Throwable exception) {
						WorkItemIDEUIPlugin.getDefault().log(
								Messages.AttributeChangeHandler_EXCEPTION_NOFIFYING_PRESENTATION, exception);
					}
				}));
			}
		}
	}

}
