package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.IFormPart;

/**
 * A tab of the work item editor laid out from the editor presentation. WorkItemEditorTabs hands it
 * the working copy, the presentation descriptors (keyed by the id of the element that holds them)
 * and its own tab descriptor before its content is created. It remembers which of its parts last
 * had the focus.
 */
public abstract class PresentationTab extends TeamFormPage {

	/**
	 * Stays null until a part added with a control gets the focus, and is cleared on dispose.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	private Map<String, List<AbstractPresentationDescriptor>> fPresentations;
	private AbstractPresentationDescriptor fDescriptor;
	private IFormPart fLastActivePart;

	public PresentationTab(String id, String title) {
		super(id, title);
	}

	/**
	 * Called by WorkItemEditorTabs before the content of the tab is created, so the getters below
	 * return null until then.
	 */
	public void initialize(WorkItemWorkingCopy workingCopy, Map<String, List<AbstractPresentationDescriptor>> presentations, AbstractPresentationDescriptor descriptor) {
		fWorkingCopy = workingCopy;
		fPresentations = presentations;
		fDescriptor = descriptor;
	}

	public WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	public Map<String, List<AbstractPresentationDescriptor>> getPresentations() {
		return fPresentations;
	}

	public AbstractPresentationDescriptor getDescriptor() {
		return fDescriptor;
	}

	/**
	 * Whether the tab would show nothing: none of its sections holds a presentation.
	 */
	public boolean isEmpty(WorkItemEditorInput input) {
		// Two-level lookup: the tab id gives its sections, and each section's element id gives the
		// presentations in it. A tab with no sections, or only empty ones, counts as empty.
		List<AbstractPresentationDescriptor> sections = fPresentations != null ? fPresentations.get(getId()) : null;
		if (sections != null) {
			for (AbstractPresentationDescriptor section : sections) {
				List<AbstractPresentationDescriptor> content = fPresentations.get(section.getElementId());
				if (content != null && !content.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Adds the part to the managed form of this tab.
	 */
	protected void addPart(IFormPart part) {
		getManagedForm().addPart(part);
	}

	/**
	 * Adds the part to the managed form of this tab; when the focus enters its control, the part
	 * becomes the last active part.
	 */
	protected void addPart(final IFormPart part, Control control) {
		addPart(part);
		if (control != null) {
			// SWT.Activate fires when the control or one of its children gets the focus, so the
			// last active part follows the user's focus.
			control.addListener(SWT.Activate, new Listener() {
				public void handleEvent(Event event) {
					fLastActivePart = part;
				}
			});
		}
	}

	/**
	 * The part that last had the focus, or null.
	 */
	public IFormPart getLastActivePart() {
		return fLastActivePart;
	}

	public void dispose() {
		// Dropped before super.dispose() so the disposed part is no longer reachable from this
		// tab.
		fLastActivePart = null;
		super.dispose();
	}
}
