/*
 * Labels viewer elements, showing attribute variables by their display name and passing all other
 * elements to a delegate label provider. The NULL sentinel is turned back into null before the
 * delegate sees it. Text and image lookups fill a blank label through the same path. Listener and
 * label-property calls go to the delegate while it exists and to the base class after it has been
 * disposed.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * An IViewerLabelProvider that handles IAttributeVariable objects in addition to the label provider
 * delegate.
 */
public class VariableAwareLabelProvider extends BaseLabelProvider implements IViewerLabelProvider, ILabelProvider {

	private IBaseLabelProvider fLabelProvider;
	private final boolean fDisposeDelegate;

	public VariableAwareLabelProvider(IBaseLabelProvider delegate) {
		this(delegate, true);
	}

	public VariableAwareLabelProvider(IBaseLabelProvider delegate, boolean disposeDelegate) {
		fLabelProvider = delegate;
		fDisposeDelegate = disposeDelegate;
	}

	public void updateLabel(ViewerLabel label, Object element) {
		if( Constants.NULL == element) {
			// The delegate is given a real null, so it never has to know about the sentinel.
			element = null;
		}
		if (element instanceof IAttributeVariable) {
			IAttributeVariable<?> variable = (IAttributeVariable<?>) element;
			// Variables get text only; the label keeps whatever image it already had.
			label.setText(variable.getDisplayName());
			return;
		} 
		// A viewer label provider is preferred because it can set the whole label; with neither
		// kind of delegate, the label is left as it was.
		if (fLabelProvider instanceof IViewerLabelProvider) {
			((IViewerLabelProvider)fLabelProvider).updateLabel(label, element);
		} else if (fLabelProvider instanceof ILabelProvider) {
			ILabelProvider lp = (ILabelProvider)fLabelProvider;
			label.setText(lp.getText(element));
			label.setImage(lp.getImage(element));
		}
	}

	public Image getImage(Object element) {
		// Starting from empty text and no image means that an element the delegate does not handle
		// yields "" and null.
		ViewerLabel label = new ViewerLabel("", null);
		updateLabel(label, element);
		return label.getImage();
	}

	public String getText(Object element) {
		ViewerLabel label = new ViewerLabel("", null);
		updateLabel(label, element);
		return label.getText();
	}

	public void addListener(ILabelProviderListener listener) {
		if (fLabelProvider != null) {
			fLabelProvider.addListener(listener);
		} else {
			super.addListener(listener);
		}
	}

	public void dispose() {
		// A shared delegate is kept alive when ownership is off, but the base class is always
		// disposed.
		if (fDisposeDelegate) {
			disposeDelegate();
		}
		super.dispose();
	}

	/**
	 * Disposes the delegate label provider if present and sets it <b>null</b>.
	 */
	public void disposeDelegate() {
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
			// The null check makes repeated calls harmless, and later calls fall back to the base
			// class.
			fLabelProvider = null;
		}
	}

	public boolean isLabelProperty(Object element, String property) {
		if (fLabelProvider != null) {
			return fLabelProvider.isLabelProperty(element, property);
		}
		return super.isLabelProperty(element, property);
	}

	public void removeListener(ILabelProviderListener listener) {
		// Removal goes to the current target, so a listener added while the delegate existed is
		// not looked up in the base class after the delegate is gone.
		if (fLabelProvider != null) {
			fLabelProvider.removeListener(listener);
		} else {
			super.removeListener(listener);
		}
	}

}
