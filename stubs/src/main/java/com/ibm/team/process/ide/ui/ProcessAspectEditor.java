// Stand-in for the team platform's process aspect editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

import com.ibm.team.foundation.common.util.IMemento;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ProcessAspectEditor {

	/*
	 * Stand-in host protocol (team.platform.stubs.internal.ui.ProcessConfigurationEditor): init, then
	 * restoreState with a memento of the aspect's element, then createControl. On save, saveState
	 * fills a new memento of the aspect's element; when it answers true the memento replaces the
	 * element in the specification. setDirty tells the host.
	 */
	private IProcessAspectEditorSite fSite;
	private ProcessAspect fAspect;
	private boolean fDirty;
	private final List<Runnable> fDirtyListeners = new CopyOnWriteArrayList<Runnable>();

	public void init(IProcessAspectEditorSite site, ProcessAspect aspect) {
		fSite = site;
		fAspect = aspect;
	}

	public abstract void createControl(Composite parent, FormToolkit toolkit);

	public void restoreState(IMemento memento) {
	}

	/** Writes the editor's state into the memento of the aspect's element; false leaves the element as it is. */
	protected boolean saveState(IMemento memento) {
		return false;
	}

	/** The host's way to saveState, which the editors override as protected. */
	public final boolean saveStateTo(IMemento memento) {
		return saveState(memento);
	}

	public boolean needsApplyAndRevertButtons() {
		return true;
	}

	public void revert() {
	}

	public void setFocus() {
	}

	public void dispose() {
	}

	public IProcessAspectEditorSite getSite() {
		return fSite;
	}

	public ProcessAspect getAspect() {
		return fAspect;
	}

	public void setDirty() {
		setDirty(true);
	}

	public void setDirty(boolean dirty) {
		fDirty = dirty;
		for (Runnable listener : fDirtyListeners)
			listener.run();
	}

	public boolean isDirty() {
		return fDirty;
	}

	/** The host's listener for changes of the dirty state. */
	public void addDirtyListener(Runnable listener) {
		fDirtyListeners.add(listener);
	}
}
