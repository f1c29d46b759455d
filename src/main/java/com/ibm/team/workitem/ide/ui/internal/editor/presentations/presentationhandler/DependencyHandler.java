package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Whenever {@link WorkItemChangeEvent}s affect attributes listed as dependency in the 
 * {@link PresentationDescriptor} of a {@link PresentationUpdaterContext} the 
 * {@link IPresentationUpdater} will notified of the dependencies that changed.
 */
public class DependencyHandler extends PresentationHandler {

	/**
	 * The cast assumes this handler is registered only for change events.
	 */
	public void handle(PresentationUpdaterContext context, WorkItemEvent workItemEvent) {
		WorkItemChangeEvent event = (WorkItemChangeEvent)workItemEvent;
		// The "attributeDependency" property holds a comma-separated list of attribute ids; if the
		// property is absent, dep is null and split throws.
		String dep = context.getPresentationDescriptor().getProperties().get("attributeDependency"); //$NON-NLS-1$
		String[] dependencies = dep.split(","); //$NON-NLS-1$
		List<String> changed = new ArrayList<String>();
		for (String dependency : dependencies) {
			if (event.affects(WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, dependency.trim())))) {
				// The trimmed name is reported, so " a, b" yields ["a", "b"].
				changed.add(dependency.trim());
			}
		}
		// The updater is called only when at least one listed dependency was affected, never with
		// an empty list.
		if (!changed.isEmpty()) {
			context.getPresentationUpdater().dependencyChanged(changed);
		}
	}

}
