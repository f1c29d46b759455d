package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedListUpdaterJob;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the attribute parts that show the literals of an enumeration as a list to check
 * (CheckedListAttributePart for an enumeration, EnumerationListAttributePart for an enumeration
 * list). Subclasses create the list (or a read-only text when there is no enumeration) and the
 * updater job that loads the value set; this class binds them to the working copy and the
 * presentation handlers.
 */
public abstract class ListAttributePart extends AttributePart {

	protected RequiredPropertyLabel fAttributeName;
	/** Read-only text shown instead of the list when there is no enumeration. */
	protected Text fText;
	protected ResourceManager fResourceManager;
	protected DecoratedListUpdaterJob fUpdater;
	/** The enumeration whose literals are listed; the type property for the work item type. */
	protected String fEnumTypeId;
	/** Whether the last value set update found the team area of the work item unchanged. */
	protected boolean fTeamAreaUnchanged = true;

	/**
	 * After a save the value set is computed again for the new base state.
	 */
	private final IWorkingCopyListener fWorkItemListener = new IWorkingCopyListener() {
		public void workingCopyEvent(WorkingCopyEvent event) {
			// Only save events matter; the value set depends on the saved state.
			if (fUpdater != null && event.hasType("saved")) { //$NON-NLS-1$
				fUpdater.scheduleDefered();
			}
		}
	};

	private final IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			// The label and the list are shown or hidden together, and only the controls that were
			// changed are laid out again.
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			Control control = getLayoutControl();
			if (control != null && !control.isDisposed()) {
				TeamFormUtil.setVisible(control, visible);
				changedControls.add(control);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		public void dependencyChanged(List<String> dependencies) {
			if (fUpdater != null && getDecoratedList() != null) {
				fUpdater.scheduleDefered();
			}
		}

		public void setStatus(IStatus status) {
			// An OK status recomputes the warning instead of clearing it, so a checked value the
			// value set no longer offers stays marked.
			if (getDecoratedList() != null && !getLayoutControl().isDisposed()) {
				if (status.isOK()) {
					updateWarningDecoration();
				} else {
					getDecoratedList().setStatus(status);
				}
			}
		}

		public void attributeChanged(WorkItemChangeEvent event) {
			readAttribute();
		}
	};

	@Override
	public void initialize(IAttribute attribute, PresentationDescriptor presentation) {
		super.initialize(attribute, presentation);
		// The type attribute lists work item types under the type property id; every other
		// attribute uses its own attribute type.
		fEnumTypeId = IWorkItem.TYPE_PROPERTY.equals(attribute.getIdentifier()) ? IWorkItem.TYPE_PROPERTY : attribute.getAttributeType();
		initValueSetConstraint(presentation);
	}

	/**
	 * Lets a subclass narrow the enumeration from the presentation, for example to the contained
	 * type of an enumeration list.
	 */
	protected void initValueSetConstraint(PresentationDescriptor descriptor) {
	}

	/**
	 * Whether there is an enumeration whose literals can be listed.
	 */
	protected boolean hasValidEnumeration() {
		// The type property always counts as an enumeration, even though it is not an enumeration
		// attribute type.
		return fEnumTypeId != null && (IWorkItem.TYPE_PROPERTY.equals(fEnumTypeId) || AttributeTypes.isEnumerationAttributeType(fEnumTypeId));
	}

	protected abstract Object[] getSelectedValues();

	protected abstract void setSelectedValue(Object value);

	protected abstract Object[] getValueSet();

	protected abstract Control getDecoratedControl();

	protected abstract Control getLayoutControl();

	protected abstract DecoratedList getDecoratedList();

	/**
	 * The text of a value for the read-only text: names of literals and configuration items,
	 * identifiers otherwise; the elements of a collection separated by commas.
	 */
	protected String getText(Object value) {
		// Works recursively, so nested collections are flattened. For example, literals named High
		// and Low give "High, Low".
		if (value instanceof Collection) {
			StringBuilder text = new StringBuilder();
			for (Object element : (Collection<?>) value) {
				if (text.length() > 0) {
					text.append(", "); //$NON-NLS-1$
				}
				text.append(getText(element));
			}
			return text.toString();
		}
		if (value instanceof ILiteral) {
			return ((ILiteral) value).getName();
		}
		if (value instanceof ConfigurationItem) {
			return ((ConfigurationItem) value).getDisplayName();
		}
		if (value instanceof Identifier) {
			return ((Identifier<?>) value).getStringIdentifier();
		}
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	/**
	 * Checks the literals of the attribute's value, or shows it in the read-only text.
	 */
	protected void readAttribute() {
		Object value = null;
		// Without a working copy, or when the work item lacks the attribute, the value stays null
		// and nothing is checked.
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			value = fWorkingCopy.getWorkItem().getValue(getAttribute());
			// The type is stored as a string id and is resolved to the type object for the list.
			// If the lookup finds nothing or fails, the string is kept.
			if (IWorkItem.TYPE_PROPERTY.equals(getAttribute().getIdentifier()) && value instanceof String) {
				try {
					IWorkItemClient client = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
					Object type = client.findWorkItemType(fWorkingCopy.getWorkItem().getProjectArea(), (String) value, null);
					if (type != null) {
						value = type;
					}
				} catch (TeamRepositoryException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.ListAttributePart_EXCEPTION_RETRIEVING_ATTRIBUTEVALUE, e);
				}
			}
		}
		setSelectedValue(value);
		if (getDecoratedList() != null) {
			updateWarningDecoration();
		}
	}

	/**
	 * Writes the checked literal to the work item: for a single valued attribute, the one checked
	 * beside the current value, else the current value while it stays checked.
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null || !fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			return;
		}
		Object current = getIdentifier(fWorkingCopy.getWorkItem().getValue(getAttribute()));
		Object value = null;
		for (Object selected : getSelectedValues()) {
			// Takes the first checked value that differs from the current one. For example, with
			// current A and A, B checked, value goes null to A to B. With only A checked it stays
			// A. With none checked it is null.
			if (value == null || value.equals(current)) {
				value = getIdentifier(selected);
			}
		}
		// Writes only on a real change, so rereading the same value does not alter the work item.
		if (value == null ? current != null : !value.equals(current)) {
			fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
		}
	}

	private Object getIdentifier(Object value) {
		if (value instanceof ILiteral) {
			return ((ILiteral) value).getIdentifier2();
		}
		// Configuration items map to their identifier only for the type attribute; other values
		// are compared as they are.
		if (value instanceof ConfigurationItem && IWorkItem.TYPE_PROPERTY.equals(getAttribute().getIdentifier())) {
			return ((ConfigurationItem) value).getIdentifier();
		}
		return value;
	}

	/**
	 * A checked value that the value set no longer offers gets a warning: for the type attribute,
	 * why the user may not create, change or reassign the type.
	 */
	protected void updateWarningDecoration() {
		DecoratedList list = getDecoratedList();
		if (list == null) {
			return;
		}
		List<Object> valueSet = Arrays.asList(list.getValueSet());
		boolean valid = true;
		for (Object value : list.getValue()) {
			// Every checked value must be offered. An empty selection counts as valid.
			valid &= valueSet.contains(value);
		}
		// Only the type attribute gets a warning; any other attribute is always set to OK.
		if (valid || !IWorkItem.TYPE_PROPERTY.equals(getAttribute().getIdentifier())) {
			list.setStatus(Status.OK_STATUS);
			return;
		}
		String message;
		// A new item is reported first, then a changed team area, then a plain change.
		if (fWorkingCopy != null && fWorkingCopy.getWorkItem().isNewItem()) {
			message = Messages.ListAttributePart_NO_PERMISSIONS_CREATE;
		} else if (!fTeamAreaUnchanged) {
			message = Messages.ListAttributePart_NO_PERMISSION_REASSIGN;
		} else {
			message = Messages.ListAttributePart_NO_PERMISSIONS_CHANGE;
		}
		list.setStatus(new Status(IStatus.WARNING, WorkItemIDEUIPlugin.PLUGIN_ID, message));
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		Control control = getDecoratedControl();
		if (control != null && !control.isDisposed()) {
			control.setEnabled(!readOnly);
			if (control instanceof Composite) {
				// The children are set too, so each of them shows the state and not only the
				// enclosing composite.
				for (Control child : ((Composite) control).getChildren()) {
					child.setEnabled(!readOnly);
				}
			}
		}
	}

	public void setInput(Object input) {
		// Removes any earlier registration first, so repeated inputs never register the listeners
		// twice.
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			fWorkingCopy = ((WorkItemEditorInput) input).getWorkingCopy();
			addListeners();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
			// The value set is loaded in a job, while the current value is read and shown right
			// away.
			if (fUpdater != null) {
				fUpdater.scheduleJob();
			}
			readAttribute();
		} else {
			// An unresolved input leaves the part without a working copy and without listeners.
			fWorkingCopy = null;
		}
	}

	public void setFocus() {
		Control control = getDecoratedControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	private void addListeners() {
		UIWorkItemWorkingCopyListener copyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (copyListener != null) {
			copyListener.addListener(fWorkItemListener);
		}
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}

	private void removeListeners() {
		// Before the part has a site, nothing can have been registered.
		if (getSite() == null) {
			return;
		}
		UIWorkItemWorkingCopyListener copyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (copyListener != null) {
			copyListener.removeListener(fWorkItemListener);
		}
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}

	public void dispose() {
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	public IAttribute getAttribute() {
		// The attribute is looked up through the current working copy, which can be null.
		return getAttribute(fWorkingCopy);
	}
}
