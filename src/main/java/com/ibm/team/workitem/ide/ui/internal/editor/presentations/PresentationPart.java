package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;

import com.ibm.team.workitem.client.WorkItemChangeEvent;

/**
 * A part of the work item editor that shows one presentation of the editor presentation. The class
 * is contributed for a presentation kind and created by {@link PresentationsManager};
 * WorkItemEditorParts then initializes it with its {@link PresentationDescriptor}. The descriptor's
 * properties "readonly" and "labelVisible" ("true" or "false") apply to every part.
 */
public abstract class PresentationPart extends TeamFormPart {

	/**
	 * Pattern of an attribute label: {0} is the label of the presentation.
	 */
	protected static final String ATTRNAME_COLON = Messages.PresentationPart_ATTRIBUTENAME_COLON;

	/**
	 * Layout data of a read-only single line text that grows with the form; indented like the text
	 * inside a bordered field so that both line up.
	 */
	protected static final ITeamFormData SINGLE_LINE_GROW_READONLY_TEXT = TeamFormData.SINGLE_LINE_GROW.addOffset(4, 0);

	/** Background style of the parts in the editor body. */
	private static final int BODY_BACKGROUND = -1;
	/** Background style of the parts in the editor header, which shows the header's background. */
	private static final int HEADER_BACKGROUND = 1;

	private PresentationDescriptor fPresentation;
	private boolean fIsHeader;
	/** Read-only state set by the presentation handlers. */
	private boolean fReadOnly;
	/** Visibility last set by the presentation handlers through {@link #addListeners(IPresentationUpdater)}. */
	private boolean fVisible = true;
	private VisibilityTracker fTracker;

	public void initialize(PresentationDescriptor presentation) {
		fPresentation = presentation;
	}

	public PresentationDescriptor getPresentation() {
		return fPresentation;
	}

	/**
	 * The label configured for the presentation, or null.
	 */
	public String getLabel() {
		return fPresentation != null ? fPresentation.getLabel() : null;
	}

	/**
	 * The description configured for the presentation (shown as tooltip), or null.
	 */
	public String getDescription() {
		return fPresentation != null ? fPresentation.getDescription() : null;
	}

	/**
	 * Whether the part can be used with the given repository. All parts can unless they say otherwise.
	 */
	public boolean isAvailable(ITeamRepository repository) {
		return true;
	}

	/**
	 * Presentations take the width of their section.
	 */
	public boolean stretchHorizontally() {
		return true;
	}

	/**
	 * Marks the part as a part of the editor header.
	 */
	public void setIsHeader(boolean isHeader) {
		fIsHeader = isHeader;
	}

	/**
	 * The background style handed to the toolkit for the controls of this part: -1 in the body of
	 * the editor, 1 in the header.
	 */
	protected int getBackgroundStyle() {
		// The toolkit uses this style when it creates the part's controls, so it must be set
		// before they are created.
		return fIsHeader ? HEADER_BACKGROUND : BODY_BACKGROUND;
	}

	/**
	 * The label is shown unless the presentation property "labelVisible" is "false".
	 */
	protected boolean isLabelVisible() {
		String value = getProperty("labelVisible"); //$NON-NLS-1$
		// Only "false", in any case, hides the label; a missing property or any other value shows
		// it.
		return value == null || !"false".equalsIgnoreCase(value); //$NON-NLS-1$
	}

	/**
	 * Read only when a presentation handler made it read only, or when the presentation property
	 * "readonly" is "true".
	 */
	protected boolean isReadOnly() {
		// The property "readonly" makes the part read only whatever the handlers say; the handlers
		// cannot make such a part editable.
		return fReadOnly || "true".equalsIgnoreCase(getProperty("readonly")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the read-only state given by the presentation handlers and updates the controls.
	 */
	protected void updateReadOnly(boolean readOnly) {
		fReadOnly = readOnly;
		// Subclasses receive the combined state, not only the value from the handlers.
		doUpdateReadOnly(isReadOnly());
	}

	/**
	 * Enables or disables the editing controls of the part; parts that cannot be edited have
	 * nothing to do.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
	}

	/**
	 * Whether the part holds a change that is not saved.
	 */
	protected abstract boolean isDirty();

	/**
	 * The id of the value set provider that offers the values of this presentation, or null for
	 * the provider of the attribute itself. A presentation names one with its property
	 * "valueSetProvider".
	 */
	protected String getValueSetProviderId() {
		return getProperty("valueSetProvider"); //$NON-NLS-1$
	}

	/**
	 * Whether the presentation handlers left the part visible.
	 */
	public boolean isVisible() {
		// Reflects only the calls that go through the tracker; it starts as true.
		return fVisible;
	}

	/**
	 * Gives the control the label of the part as its accessible name.
	 */
	protected void initAccessible(Control control) {
		initAccessible(control, null);
	}

	/**
	 * Gives the control an accessible name: the label of the part followed by the given name (for
	 * example the tooltip of a tool bar), or the label alone when name is null.
	 */
	protected void initAccessible(Control control, final String name) {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				String label = getLabel();
				// Without a label the name alone is used, which can be null. Without a name the
				// label alone is used.
				if (label == null) {
					e.result = name;
				} else if (name == null) {
					e.result = label;
				} else {
					e.result = NLS.bind(Messages.PresentationPart_LABEL_VALUE, label, new Object[] { name });
				}
			}
		});
	}

	/**
	 * Registers the updater with the presentation handlers of the editor, for the presentation of
	 * this part.
	 */
	protected void addListeners(IPresentationUpdater updater) {
		PresentationHandlerManager mgr = getPresentationHandlerManager();
		if (mgr != null) {
			// The handlers see the tracker, not the updater. The updater must therefore be removed
			// through removeListeners, which knows the tracker.
			fTracker = new VisibilityTracker(updater);
			mgr.addPresentationUpdater(fTracker, getPresentation());
		}
	}

	protected void removeListeners(IPresentationUpdater updater) {
		PresentationHandlerManager mgr = getPresentationHandlerManager();
		// Removes the registration only for the updater that is tracked; any other updater is
		// ignored.
		if (mgr != null && fTracker != null && fTracker.fDelegate == updater) {
			mgr.removePresentationUpdater(fTracker);
			fTracker = null;
		}
	}

	private PresentationHandlerManager getPresentationHandlerManager() {
		if (getSite() == null) {
			return null;
		}
		return (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
	}

	private String getProperty(String key) {
		if (fPresentation == null || fPresentation.getProperties() == null) {
			return null;
		}
		// Presentation properties are expected to hold string values.
		return (String) fPresentation.getProperties().get(key);
	}

	/**
	 * Passes the handlers' calls on to the part's updater and remembers the visibility.
	 */
	private class VisibilityTracker implements IPresentationUpdater {
		private final IPresentationUpdater fDelegate;

		VisibilityTracker(IPresentationUpdater delegate) {
			fDelegate = delegate;
		}

		public void setVisible(boolean visible) {
			// The visibility is recorded before the delegate runs, so isVisible already agrees
			// while the delegate handles the change.
			fVisible = visible;
			fDelegate.setVisible(visible);
		}

		public void setRequired(boolean required) {
			fDelegate.setRequired(required);
		}

		public void setReadOnly(boolean readOnly) {
			fDelegate.setReadOnly(readOnly);
		}

		public void dependencyChanged(List<String> dependencies) {
			fDelegate.dependencyChanged(dependencies);
		}

		public void attributeChanged(WorkItemChangeEvent event) {
			fDelegate.attributeChanged(event);
		}

		public void setStatus(IStatus status) {
			fDelegate.setStatus(status);
		}

		public void setData(Object data) {
			fDelegate.setData(data);
		}
	}
}
