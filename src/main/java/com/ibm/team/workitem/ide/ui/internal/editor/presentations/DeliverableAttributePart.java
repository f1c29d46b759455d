/*
 * Shows and edits a work item's deliverable attribute in the editor form, built once in
 * createContent as either a read-only hyperlink with a "none" label fallback or an editable
 * hyperlink label beside a combo. setInput binds a working copy, registers the presentation
 * updater with the site's PresentationHandlerManager, then initializes the combo and reads the
 * current value. readAttribute pushes the resolved value into whichever widgets exist, and combo
 * selections flow back through updateAttribute into the working copy. The layout branch taken
 * decides which widget fields are non-null, so most methods check each widget for null and
 * disposal before touching it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.DeliverableWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DecoratedHistoryCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Hyperlink;

@SuppressWarnings("restriction")
public class DeliverableAttributePart extends AttributePart {
	/**
	 * Created only in the editable branch, together with fHyperlinkRequired and fDeliverableCombo,
	 * so readAttribute can use it whenever the combo exists.
	 */
	private StandardControlLabelProvider fLabeledHyperlink; 
	private RequiredPropertyLabel fHyperlinkRequired;  
	private DecoratedHistoryCombo fDeliverableCombo;  
	/**
	 * Every outer control created in createContent is added here so setVisible can show or hide
	 * the whole part at once.
	 */
	private List<Control> fVisibleControls = new ArrayList<Control>();
	private Label fAttributeName;
	/**
	 * The read-only hyperlink and fNoContributorLabel share one slot; readAttribute makes exactly
	 * one of them visible depending on whether a value is set.
	 */
	private StandardControlLabelProvider fROLabeledHyperlink;
	private Label fNoContributorLabel;
	
	/**
	 * Registered in addListeners and removed in removeListeners; it turns presentation events
	 * (visibility, required, read-only, dependencies, status, value change) into widget updates.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setVisible(boolean visible) {
			// Disposed controls are skipped, so the form layout is updated only for controls that
			// still exist.
			List<Control> changedControls = new ArrayList<Control>();
			for (Control c : fVisibleControls ) {
				if(!c.isDisposed()) {
					TeamFormUtil.setVisible(c, visible);
					changedControls.add(c);
				}
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
	
		@Override
		public void setRequired(boolean required) {
			if(fHyperlinkRequired != null && !fHyperlinkRequired.isDisposed())
				fHyperlinkRequired.setRequired(required);
		}
	
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
	
		@Override
		public void dependencyChanged(List<String> dependencies) {
			// No combo exists in the read-only layout, so dependency changes have no effect there.
			if(fDeliverableCombo != null && !fDeliverableCombo.getLayoutControl().isDisposed())
				fDeliverableCombo.scheduleJob();
		}
	
	
	
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			// Any change of the attribute is handled by re-reading the value from the resolved
			// work item rather than by using the event's contents.
			readAttribute();
		}

		@Override
		public void setStatus(IStatus status) {
			if (fDeliverableCombo != null && !fDeliverableCombo.getLayoutControl().isDisposed()) {
				fDeliverableCombo.setStatus(status);
			}
			
		}
	};
	
	/**
	 * isReadOnly() is checked only here, so the choice between hyperlink-only and combo layouts is
	 * fixed at creation; later read-only changes only enable or disable the combo.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		// Strings such as special combo entries are shown unchanged, deliverables by name, and
		// anything else, including null, as the unassigned name.
		ILabelProvider labelProvider = new LabelProvider() {
			public String getText(Object element) {
				if(element instanceof String)
					return (String) element;
				if (element instanceof IDeliverable)
					return ((IDeliverable) element).getName();
				return IWorkItem.UNASSIGNED_FOUND_IN_NAME;
			}
		};
		if (isReadOnly()) {
			// Created with empty text; initializeDeliverable fills in the attribute label and
			// tooltip once an input is set.
			fAttributeName = toolkit.createLabel(parent, "", 0, getBackgroundStyle()); //$NON-NLS-1$
			fVisibleControls.add(fAttributeName);
			formLayout.add(fAttributeName, "label"); //$NON-NLS-1$
			Composite rOContainer = toolkit.createComposite(parent, 0, getBackgroundStyle());
			fVisibleControls.add(rOContainer);
			TeamFormLayouts.setLayoutData(rOContainer, ITeamFormData.HYPERLINK.maxOffset(ITeamFormData.LABEL).maxVertOffset(ITeamFormData.LABEL));
			Util.addWidthHint(rOContainer);
			formLayout.add(rOContainer, "content"); //$NON-NLS-1$
			ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(rOContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION);
			fROLabeledHyperlink = toolkit.createDecoratedHyperlink(this, rOContainer, null, getBackgroundStyle());
			fROLabeledHyperlink.setLabelProvider(new StandardLabelProvider(labelProvider, new ElementRemovedNotifierImpl()));
			fROLabeledHyperlink.setForegroundAware(false);
			TeamFormLayouts.setLayoutData(fROLabeledHyperlink.getControl(), ITeamFormData.HYPERLINK);
			// Added with setIgnore(true), so the link takes no space until readAttribute finds a
			// non-null value and shows it.
			innerLayout.add(fROLabeledHyperlink.getControl(), "release", ITeamFormData.HYPERLINK.setIgnore(true)); //$NON-NLS-1$
			fNoContributorLabel = toolkit.createLabel(rOContainer, Messages.DeliverableAttributePart_NONE_DELIVERABLE, 0, getBackgroundStyle());
			fNoContributorLabel.setForeground(toolkit.getColors().getForeground());
			TeamFormLayouts.setLayoutData(fNoContributorLabel, ITeamFormData.LABEL);
			innerLayout.add(fNoContributorLabel, "release"); //$NON-NLS-1$
		} else {
			Composite container = toolkit.createComposite(parent, 0, getBackgroundStyle());
			fVisibleControls.add(container);
			// Two columns hold the hyperlink and the required marker side by side with no spacing
			// or margins.
			formLayout.add(container, "label", ITeamFormData.HYPERLINK); //$NON-NLS-1$
			GridLayout gl = new GridLayout();
			gl.numColumns = 2;
			gl.horizontalSpacing = 0;
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			container.setLayout(gl);
			fLabeledHyperlink = toolkit.createDecoratedHyperlink(this, container, null, getBackgroundStyle());
			fLabeledHyperlink.setTextAware(false);
			fLabeledHyperlink.setForegroundAware(false);
			Hyperlink link = (Hyperlink) fLabeledHyperlink.getControl();
			link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			link.setToolTipText(getDescription());
			fHyperlinkRequired = new RequiredPropertyLabel(container, toolkit, getBackgroundStyle());
			// Bound with an empty name, so the marker carries only the colon pattern while the
			// hyperlink shows the label text.
			fHyperlinkRequired.setText(NLS.bind(ATTRNAME_COLON, "", new Object[0]));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			fHyperlinkRequired.getLayoutControl().setLayoutData(gd);
			// The combo is parented on the form container, not on the inner composite, and is
			// placed in the "content" slot.
			fDeliverableCombo = new DecoratedHistoryCombo(parent, SWT.READ_ONLY, 0, getAttribute(), getValueSetProviderId());
			initAccessible(fDeliverableCombo.getCombo());
			fVisibleControls.add(fDeliverableCombo.getLayoutControl());
			toolkit.adapt(fDeliverableCombo,true,false, getBackgroundStyle());
			Util.addWidthHint(fDeliverableCombo.getLayoutControl());
			formLayout.add(fDeliverableCombo.getLayoutControl(), "content"); //$NON-NLS-1$
			// Every selection change is written back through updateAttribute, which ignores
			// selections that do not change the item.
			fDeliverableCombo.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						updateAttribute();
					}
			});
			// The tooltip always maps to the combo's current value, whatever the mouse position.
			new TooltipSupport(fDeliverableCombo.getCombo(), true, false) {
				protected Object mapElement(int x, int y) {
	    			return fDeliverableCombo.getValue();
			   }
			};
			fDeliverableCombo.setElementComparer(new ItemComparer());

			// Ordering: two Strings compare by collator; null sorts first; otherwise a
			// non-deliverable sorts after a deliverable, for example a String against a
			// deliverable returns 1; two deliverables use DeliverableWorkingCopy.compare.
			fDeliverableCombo.setSorter(new Comparator<Object>() {
				Collator collator = CollatorCache.getInstance();
				public int compare(Object o1, Object o2) {
					if (o1 instanceof String && o2 instanceof String)
						return collator.compare((String)o1, (String) o2);
					if (o1 == null)
						return -1;
					if (o2 == null)
						return 1;
					if (!(o1 instanceof IDeliverable))
						return 1;
					if (!(o2 instanceof IDeliverable))
						return -1;
					IDeliverable d1 = (IDeliverable) o1;
					IDeliverable d2 = (IDeliverable) o2;

					return DeliverableWorkingCopy.compare(d1, d2);
				}
				});
			fDeliverableCombo.setLabelProvider(labelProvider);
		}
		
	}

	/**
	 * Returns without change when no working copy is bound, the attribute is unknown, or the work
	 * item lacks the attribute.
	 */
	protected void readAttribute() {
		if (fWorkingCopy == null || getAttribute() == null || !fWorkingCopy.getWorkItem().hasAttribute(getAttribute()))
			return;
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		Object value = workItem.getValue(getAttribute());
		if(fDeliverableCombo != null && !fDeliverableCombo.getLayoutControl().isDisposed()) {
			

			fDeliverableCombo.setValue(value);
			// The editable hyperlink gets the value wrapped by NullElementWrapper, while the
			// read-only link below receives the raw value.
			fLabeledHyperlink.setElement(new NullElementWrapper(value).ensureElement());
		}
		if(fROLabeledHyperlink != null && !fROLabeledHyperlink.getControl().isDisposed()) {
			// A null value hides the link and shows the "none" label instead.
			boolean showLink = value != null;
			Control linkControl = fROLabeledHyperlink.getControl();
			show(linkControl, showLink);
			show(fNoContributorLabel, !showLink);
			fROLabeledHyperlink.setElement(value);
			// The grandparent is laid out so the swap between link and label resizes the outer
			// form, not just the inner composite.
			linkControl.getParent().getParent().layout(true, true);
		}
	}

	/**
	 * Only called from the combo listener, so fDeliverableCombo exists whenever this runs with a
	 * bound working copy.
	 */
	protected void updateAttribute() {
		if(fWorkingCopy == null)
			return;
		Object value = fDeliverableCombo.getValue();
		// Choosing the special retrieve entry writes nothing; readAttribute resets the combo to
		// the stored value.
		if(DecoratedHistoryCombo.RETRIEVEENTRY.equals(value)) {
			readAttribute();
			return;
		}
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();

		// Only null or item handles are written, and only when the item id differs from the stored
		// one, so reselecting the current deliverable leaves the work item untouched.
		if((value == null || value instanceof IItemHandle) && !equalItems((IItemHandle) value, (IItemHandle) workItem.getValue(getAttribute())))
			fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
	}

	/**
	 * Only the combo is enabled or disabled; the hyperlinks are left as they are.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		if(fDeliverableCombo != null && !fDeliverableCombo.getCombo().isDisposed())
			fDeliverableCombo.getCombo().setEnabled(!readOnly);
	}

	/**
	 * Besides hiding the control, the layout data is marked ignored so a hidden control takes no
	 * space.
	 */
	private void show(Control control, boolean show) {
		ITeamFormData layoutData = TeamFormLayouts.getLayoutData(control);
		TeamFormLayouts.setLayoutData(control,layoutData.setIgnore(!show));
		control.setVisible(show);
	}

	/**
	 * Two identical references, including two nulls, are equal; otherwise a non-null first handle
	 * is compared with the second by item id, and a null first against a non-null second is
	 * unequal.
	 */
	private boolean equalItems(IItemHandle first, IItemHandle second) {
		if (first == second)
			return true;
		if (first != null && first.sameItemId(second))
			return true;
		return false;
	}

	/**
	 * Each branch of createContent creates only one of these widgets, so focus goes to whichever
	 * exists.
	 */
	public void setFocus() {
		if (fDeliverableCombo != null && !fDeliverableCombo.getCombo().isDisposed())
			fDeliverableCombo.getCombo().setFocus();
		if(fROLabeledHyperlink != null && !fROLabeledHyperlink.getControl().isDisposed())
			fROLabeledHyperlink.getControl().setFocus();
	}


	/**
	 * The updater is removed first so repeated setInput calls never register it twice; an
	 * unresolved input or unknown attribute leaves the part unbound and without listeners.
	 */
	public void setInput(Object input) {
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			initializeDeliverable();
		} else {
			fWorkingCopy = null;
		}
	}

	/**
	 * The combo gets the work item before readAttribute runs, so setValue is applied to a combo
	 * already tied to this work item.
	 */
	private void initializeDeliverable() {
		if(fWorkingCopy != null && fDeliverableCombo != null && !fDeliverableCombo.getLayoutControl().isDisposed()) {
			fDeliverableCombo.setWorkItem(fWorkingCopy.getWorkItem());
			fDeliverableCombo.scheduleJob();
		}
		if(fAttributeName != null && !fAttributeName.isDisposed()) {
			fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
			fAttributeName.setToolTipText(getDescription());
			fAttributeName.getParent().layout(new Control[] {fAttributeName});
		}
		
		readAttribute();
		
		if (fLabeledHyperlink != null && !fLabeledHyperlink.getControl().isDisposed()) {
			((Hyperlink)fLabeledHyperlink.getControl()).setText(getLabel());
			// The hyperlink sits in a container whose parent is the form, so the form is laid out
			// again for the new label text.
			fLabeledHyperlink.getControl().getParent().getParent().layout(new Control[]{fLabeledHyperlink.getControl()});
		}
	}

	/**
	 * Without a site or a PresentationHandlerManager adapter the part gets no presentation events.
	 */
	private void addListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
	}
	
	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
	}

	/**
	 * The updater is unregistered before the working copy is dropped, so no callback runs against
	 * a null working copy after disposal.
	 */
	public void dispose() {
		removeListeners();
	    fWorkingCopy = null;
		super.dispose();
	}
	
	/**
	 * Resolved against the current working copy, so it depends on setInput having bound one;
	 * readAttribute and setInput both check it for null.
	 */
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}
}
