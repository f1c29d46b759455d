// Stand-in for the team platform's ui working copy adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.swt.widgets.Display;
import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;

public class UIWorkingCopyAdapter implements IWorkingCopyListener {

	// Stand-in: passes the changes of a query working copy on to its listeners on the UI thread.
	private final List<IWorkingCopyListener> fListeners = new CopyOnWriteArrayList<IWorkingCopyListener>();

	public void addListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	public void workingCopyChanged(final WorkingCopyChangeEvent event) {
		if (Display.getCurrent() != null) {
			notifyListeners(event);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					notifyListeners(event);
				}
			});
		}
	}

	private void notifyListeners(WorkingCopyChangeEvent event) {
		for (IWorkingCopyListener listener : fListeners) {
			listener.workingCopyChanged(event);
		}
	}
}
