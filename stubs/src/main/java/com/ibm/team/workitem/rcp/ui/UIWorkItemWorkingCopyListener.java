// Stand-in for the team platform's ui work item working copy listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.swt.widgets.Display;

public class UIWorkItemWorkingCopyListener implements com.ibm.team.workitem.client.IWorkingCopyListener {

	// Stand-in: hands the working copy events on to its listeners in the UI thread.
	private final List<IWorkingCopyListener> fListeners = new CopyOnWriteArrayList<IWorkingCopyListener>();

	public UIWorkItemWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void addListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	public void workingCopyEvent(final WorkingCopyEvent event) {
		Runnable tell = () -> {
			for (IWorkingCopyListener listener : fListeners)
				listener.workingCopyEvent(event);
		};
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (Display.getCurrent() != null)
			tell.run();
		else
			display.asyncExec(tell);
	}
}
