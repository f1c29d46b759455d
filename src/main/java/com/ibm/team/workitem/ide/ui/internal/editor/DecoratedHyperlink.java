/*
 * Shows one element as a forms hyperlink through a label provider that holds the element, and
 * opens that element when the link is activated. The value, the selection and isSet all read the
 * element held by the label provider, so setValue and setSelection only change what it holds.
 * Activation hands the link's current text to a background job, which turns the element into a
 * hyperlink reference and opens its URI.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.StandardControlLabelProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A hyperlink showing an element, with a status decoration; activating it opens the element.
 */
public class DecoratedHyperlink extends DecoratedControl {

	private StandardControlLabelProvider fHyperlink;

	public DecoratedHyperlink(Composite parent, int style, int options) {
		super(parent, style, options);
	}

	@Override
	protected ITeamFormData createTeamFormData(int style) {
		// Used whatever the style, instead of the single-line or multi-line data the base class
		// picks.
		return ITeamFormData.HYPERLINK;
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		final Hyperlink link = new Hyperlink(parent, style);
		// Assigned while the super constructor runs createControl, so this field must keep no
		// initializer, which would run afterwards and reset it.
		fHyperlink = new StandardControlLabelProvider(link);
		fHyperlink.setTextAware(true);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The label is read when the link is activated and passed on to the job.
				open(link.getText());
			}
		});
		return link;
	}

	/** Opens the element in a job, by the hyperlink handler that links it. */
	private void open(final String label) {
		new FoundationJob(Messages.WorkItemEditorToolkit_OPEN_LINK) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				// The element is read when the job runs, not at the click; with no element, or no
				// reference made for it, the job ends with a cancel status and opens nothing.
				Object element = fHyperlink.getElement();
				URIReference reference = element == null ? null : Hyperlinks.createHyperlink(element);
				if (reference == null) {
					return Status.CANCEL_STATUS;
				}
				Hyperlinks.openHyperlink(reference.getURI(), null, label);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public StandardControlLabelProvider getHyperlink() {
		return fHyperlink;
	}

	public Object getValue() {
		return fHyperlink.getElement();
	}

	public void setValue(Object value) {
		fHyperlink.setElement(value);
	}

	@Override
	protected boolean isSet() {
		return getValue() != null;
	}

	@Override
	public ISelection getSelection() {
		return getValue() == null ? StructuredSelection.EMPTY : new StructuredSelection(getValue());
	}

	@Override
	public void setSelection(ISelection selection) {
		// Only the first element of a structured selection is kept; any other selection clears the
		// value.
		setValue(selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null);
	}
}
