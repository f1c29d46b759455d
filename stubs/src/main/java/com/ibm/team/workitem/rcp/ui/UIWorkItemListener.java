// Stand-in for the team platform's ui work item listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.swt.widgets.Display;

public abstract class UIWorkItemListener implements IWorkItemListener {

	// Stand-in: hands the work item change events on to its listeners in the UI thread; a listener
	// added for an attribute hears only about changes of that attribute.
	private final List<IWorkItemListener> fListeners = new CopyOnWriteArrayList<IWorkItemListener>();
	private final Map<String, List<IWorkItemListener>> fAttributeListeners = new ConcurrentHashMap<String, List<IWorkItemListener>>();

	public UIWorkItemListener() {
	}

	public UIWorkItemListener(IWorkItemListener listener) {
		fListeners.add(listener);
	}

	public void addListener(IWorkItemListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IWorkItemListener listener) {
		fListeners.remove(listener);
	}

	public void addListener(IWorkItemListener listener, String attributeId) {
		fAttributeListeners.computeIfAbsent(attributeId, id -> new CopyOnWriteArrayList<IWorkItemListener>()).add(listener);
	}

	public void removeListener(IWorkItemListener listener, String attributeId) {
		List<IWorkItemListener> listeners = fAttributeListeners.get(attributeId);
		if (listeners != null)
			listeners.remove(listener);
	}

	private List<IWorkItemListener> getListeners(WorkItemChangeEvent event) {
		List<IWorkItemListener> result = new ArrayList<IWorkItemListener>(fListeners);
		for (Map.Entry<String, List<IWorkItemListener>> entry : fAttributeListeners.entrySet()) {
			if (event.affects(entry.getKey())) {
				for (IWorkItemListener listener : entry.getValue()) {
					if (!result.contains(listener))
						result.add(listener);
				}
			}
		}
		return result;
	}

	private static void inUI(Runnable runnable) {
		if (Display.getCurrent() != null)
			runnable.run();
		else
			Display.getDefault().asyncExec(runnable);
	}

	public void workItemAttributeChanged(final WorkItemChangeEvent event) {
		inUI(() -> {
			for (IWorkItemListener listener : getListeners(event))
				listener.workItemAttributeChanged(event);
		});
	}

	public void workItemAttributeDependencyChanged(final WorkItemChangeEvent event) {
		inUI(() -> {
			for (IWorkItemListener listener : getListeners(event))
				listener.workItemAttributeDependencyChanged(event);
		});
	}
}
