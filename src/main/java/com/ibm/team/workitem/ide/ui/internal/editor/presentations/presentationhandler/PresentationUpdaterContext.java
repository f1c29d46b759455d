/*
 * Pairs a presentation descriptor with its updater and puts a proxy in front of that updater, so
 * whatever getPresentationUpdater hands out reaches the delegate only through the proxy. The proxy
 * drops required, read-only and visible settings that repeat the last value it forwarded. Events,
 * status and data always pass straight through.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class PresentationUpdaterContext {
	private PresentationDescriptor fDescriptor;
	private PresentationUpdaterProxy fProxy;
	
	public PresentationUpdaterContext(IPresentationUpdater delegate, PresentationDescriptor descriptor) {
		fProxy = new PresentationUpdaterProxy(delegate);
		fDescriptor = descriptor;
	}
	
	public IPresentationUpdater getPresentationUpdater() {
		return fProxy;
	}
	
	public PresentationDescriptor getPresentationDescriptor() {
		return fDescriptor;
	}
	
	/**
	 * Compares by identity against the wrapped delegate, not the proxy. A caller that still holds
	 * the original updater therefore finds its context, even though the proxy is never that same
	 * object.
	 */
	public boolean equalsUpdater(IPresentationUpdater updater) {
		if (fProxy.fUpdater == updater) {
			return true;
		}
		return false;
	}
	
	private static class PresentationUpdaterProxy implements IPresentationUpdater {
		private IPresentationUpdater fUpdater;
		/**
		 * Holds the last value forwarded for each flag. Null means nothing has been forwarded yet,
		 * so the first call always reaches the delegate. Example: setVisible(true) twice forwards
		 * once, and a following setVisible(false) forwards again.
		 */
		private Boolean fVisible;
		private Boolean fRequired;
		private Boolean fReadOnly;
		
		PresentationUpdaterProxy(IPresentationUpdater updater) {
			fUpdater = updater;
		}
		
		public void dependencyChanged(List<String> dependencies) {
			fUpdater.dependencyChanged(dependencies);
		}

		public void attributeChanged(WorkItemChangeEvent event) {
			fUpdater.attributeChanged(event);
		}

		public void setRequired(boolean required) {
			if (fRequired == null || fRequired.booleanValue() != required) {
				fUpdater.setRequired(required);
				fRequired = Boolean.valueOf(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			if (fReadOnly == null || fReadOnly.booleanValue() != readOnly) {
				fUpdater.setReadOnly(readOnly);
				fReadOnly = Boolean.valueOf(readOnly);
			}
		}

		public void setStatus(IStatus status) {
			fUpdater.setStatus(status);
		}

		public void setVisible(boolean visible) {
			if (fVisible == null || fVisible.booleanValue() != visible) {
				fUpdater.setVisible(visible);
				fVisible = Boolean.valueOf(visible);
			}
		}

		public void setData(Object data) {
			fUpdater.setData(data);
		}
	}
}
