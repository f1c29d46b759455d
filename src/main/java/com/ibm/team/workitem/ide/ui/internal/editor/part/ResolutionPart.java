/*
 * Shows a work item's resolution as a read-only combo box in the work item editor and writes the
 * user's choice back to the bound working copy. setInput binds the working copy, caches its
 * resolution and registers a working-copy listener and a presentation updater. setInput,
 * createContent and most listener events end in updateResolutionValueSet. That method asks the
 * workflow which resolutions apply and fills fResolutions and the combo; readResolution then
 * selects the current value and enables the combo only when there is a real choice. createContent
 * must run before setInput, since the value-set update writes to fCombo.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.util.WorkItemEventResolver;
import com.ibm.team.workitem.common.internal.WorkflowUtil;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ResolutionPart extends PresentationPart {

	public static final String PART_ID = "com.ibm.team.workitem.ide.ui.editor.part.resolution";

	/**
	 * Combo entry holding one resolution identifier; the label provider and writeResolution act
	 * only on entries of this type, not on the empty-string placeholder.
	 */
	private static class ResolutionValue {
		private Identifier<IResolution> fId;

		public ResolutionValue(Identifier<IResolution> resolution) {
			fId= resolution;
		}
		public String getId() {
			return fId.getStringIdentifier();
		}
		
		public Identifier<IResolution> getIdentifier() {
			return fId;
		}
	}

	
	private WorkItemWorkingCopy fWorkingCopy;

	/**
	 * Reacts to working-copy events from the editor site. After a save or revert the cached
	 * resolution is reset to the work item's current value. When the workflow action changes and
	 * is now cleared on a dirty copy, the cached resolution is written back, undoing a resolution
	 * picked for that action. The value set is then rebuilt for the new action.
	 */
	private class WorkItemListener implements IWorkingCopyListener {
		public void workingCopyEvent(WorkingCopyEvent event) {
			if (event.hasType("saved") || event.hasType("reverted")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (fWorkingCopy != null)
					fCachedResolution = fWorkingCopy.getWorkItem().getResolution2();
			}
			if(event.hasType("workflowAction")) { //$NON-NLS-1$
				if ((fWorkingCopy != null) && (fWorkingCopy.getWorkflowAction() == null) && fWorkingCopy.isDirty()) {
					fWorkingCopy.getWorkItem().setResolution2(fCachedResolution);
				}
				updateResolutionValueSet();
			}
		}
	}
	private WorkItemListener fWorkItemListener = new WorkItemListener();

	private DecoratedCombo fCombo;


	/**
	 * manages refcounting for resources
	 */
	private ResourceManager fResourceManager;

	/**
	 * Entries currently in the combo, in the order the workflow returned them; an empty array when
	 * no working copy is bound.
	 */
	private ResolutionValue[] fResolutions;

	/**
	 * Resolution of the working copy as of binding, the last save or the last revert; it is
	 * restored when a pending workflow action is cleared.
	 */
	private Identifier<IResolution> fCachedResolution;

	/**
	 * Registered with the presentation handler manager for the resolution attribute and the
	 * workflow-info dependency. A resolution change of type 1 only needs the selection re-read.
	 * Any other attribute change, and any dependency change, can alter the allowed resolutions, so
	 * the value set is rebuilt.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {		
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			if (event.getAttributeChangeType(IWorkItem.RESOLUTION_PROPERTY) == 1)
				readResolution();
			else
				updateResolutionValueSet();
		}
		
		@Override
		public void dependencyChanged(List<String> dependencies) {
			updateResolutionValueSet();
		}
		
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
	};

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		if (isLabelVisible()) {
			String label = getLabel();
			if (label == null)
				label = Messages.ResolutionPart_RESOLUTION;
			Label name = toolkit.createLabel(parent, NLS.bind(ATTRNAME_COLON, label), SWT.NONE, getBackgroundStyle());
			name.setToolTipText(getDescription());
			formLayout.add(name, "label"); //$NON-NLS-1$
		}
		
		// Read-only combo, so the user can only pick one of the listed resolutions and cannot type
		// one.
		fCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
		initAccessible(fCombo.getCombo(), Messages.ResolutionPart_RESOLUTION);
		// Images from the label provider are allocated through this manager, which is tied to the
		// combo so they are released when the combo is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fCombo.getCombo());
		toolkit.adapt(fCombo,true,false, getBackgroundStyle());
		Util.addWidthHint(fCombo.getLayoutControl());
		formLayout.add(fCombo.getLayoutControl(), "content"); //$NON-NLS-1$
		// Selections are ignored while no working copy is bound, because writeResolution
		// dereferences fWorkingCopy.
		fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				if (fWorkingCopy != null) {
					writeResolution();
				}
			}
		});
		
		fCombo.setLabelProvider(new LabelProvider()  {
			@Override
			public String getText(Object element) {
				// Resolution entries show the workflow's display name, falling back to the raw
				// string id when the workflow has none. The empty-string placeholder shows as
				// itself; anything else, or a resolution without workflow info, shows as an empty
				// string.
				if (element instanceof ResolutionValue) {
					IWorkflowInfo workflowInfo = getWorkflowInfo();
					if (workflowInfo != null) {
						String name = workflowInfo.getResolutionName(((ResolutionValue)element).getIdentifier());
						if (name == null) {
							name = ((ResolutionValue)element).getId();
						}
						return name;
					}
				} else if (element instanceof String){
					return (String) element;
				}
				return ""; //$NON-NLS-1$
			}
			
			@Override
			public Image getImage(Object element) {
				ImageDescriptor desc = ImagePool.EMPTY_ICON;
				if (element instanceof ResolutionValue) {
					IWorkflowInfo workflowInfo = getWorkflowInfo();
					if (workflowInfo != null) {
						// The workflow's icon is used when it defines one for the resolution;
						// every other element, including the placeholder, gets the empty icon.
						URL resolutionIconName= workflowInfo.getResolutionIconName(((ResolutionValue)element).getIdentifier());
						if (resolutionIconName != null) {
							ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(resolutionIconName);
							return JazzResources.getImage(fResourceManager, imageDescriptor, null);
						}
					}
				}
				return JazzResources.getImageWithDefault(fResourceManager,desc);
			}
		});

		// Fill the combo for the current input, which may still be none.
		updateResolutionValueSet();
	}

	/**
	 * Read-only changes go to the base class only once the value set is initialized; before that
	 * the enablement chosen by readResolution stays in place.
	 */
	protected void updateReadOnly(boolean readOnly) {
		if (isInitialized())
			super.updateReadOnly(readOnly);
	}

	/**
	 * Skip when the combo was never created or is already disposed.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fCombo != null && !fCombo.getCombo().isDisposed())
			setEnabled(!readOnly);
	}

	/**
	 * Dirty only when the working copy is dirty and its resolution differs from the one in the
	 * saved copy returned by getWorkItem.
	 */
	@Override
	protected boolean isDirty() {
		if (fWorkingCopy != null && fWorkingCopy.isDirty()) {
			Identifier<IResolution> workingCopyResolution = fWorkingCopy.getWorkItem().getResolution2();
			Identifier<IResolution> workItemResolution = getWorkItem().getResolution2();
			return !AttributesAdvisorHelper.equals(workItemResolution, workingCopyResolution);
		}
		return false;
	}

	/**
	 * Returns the saved state to compare against: for a new item this is the working copy's own
	 * item, otherwise the full-profile copy cached by the item's repository client.
	 */
	private IWorkItem getWorkItem() {
		if (fWorkingCopy == null) return null;
		IWorkItem result = fWorkingCopy.getWorkItem();
		if (result.isNewItem()) return result;
		ITeamRepository teamRepository = (ITeamRepository) result.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
        return (IWorkItem)auditableClient.findCachedAuditable(result, IWorkItem.FULL_PROFILE);
	}

	/**
	 * Rebinding first unregisters the listeners, so a part that receives input twice is not
	 * registered twice. Only a resolved editor input binds a working copy; any other value leaves
	 * the part unbound with an empty combo.
	 */
	@Override
	public void setInput(Object value) {
		removeWorkItemListener();
		if (value instanceof WorkItemEditorInput && ((WorkItemEditorInput)value).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)value;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			// Cache the loaded resolution so that clearing a later workflow action can restore it.
			fCachedResolution = fWorkingCopy.getWorkItem().getResolution2();
			addWorkItemListener();
		} else {
			fWorkingCopy = null;
		}
		updateResolutionValueSet();
	}
	

	/**
	 * Unregister before releasing the working copy and before the base class disposes.
	 */
	@Override
	public void dispose() {
		removeWorkItemListener();
		fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * Registers the working-copy listener for save, revert and workflow-action events, and the
	 * presentation updater for the resolution attribute. The workflow-info property is added as a
	 * dependency so that workflow changes reach dependencyChanged.
	 */
	private void addWorkItemListener() {
		UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiWorkingCopyListener != null) {
			uiWorkingCopyListener.addListener(fWorkItemListener);
		}
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			PresentationDescriptor desc = Util.addDependencies(getPresentation(), WorkItemEventResolver.WORKFLOW_INFO_PROPERTY);
			desc.setAttributeId(WorkItemAttributes.RESOLUTION);
			mgr.addPresentationUpdater(fPresentationUpdater, desc);
		}
	}

	/**
	 * Without a site nothing can have been registered, so there is nothing to remove.
	 */
	private void removeWorkItemListener() {
		if (getSite() != null) {
			UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
			if (uiWorkingCopyListener != null) {
				uiWorkingCopyListener.removeListener(fWorkItemListener);
			}
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}

	/**
	 * Rebuilds the entries, then re-selects; with no working copy the combo is emptied and
	 * readResolution disables it.
	 */
	private void updateResolutionValueSet() {		
		if (fWorkingCopy != null) {
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			createResolutionValueSet(getWorkflowInfo(), fWorkingCopy.getWorkflowAction(), workItem.getResolution2());
		} else {
			fResolutions = new ResolutionValue[0];
			fCombo.setValueSet(new Object[0]);
		}
		readResolution();
	}

	/**
	 * With a pending workflow action, the allowed resolutions are those the workflow lists for it.
	 * With no action, only the current resolution is allowed, and only if the state is valid and
	 * the workflow shows resolutions for it; otherwise none are allowed. Example: an action
	 * offering three resolutions gives three entries and an enabled combo, while a resolved item
	 * with no action gives one entry and a disabled combo. Without workflow info, the previous
	 * entries are left untouched.
	 */
	private void createResolutionValueSet(IWorkflowInfo workflow, String actionId, Identifier<IResolution> resolution) {
		if (workflow == null)
			return;
		Identifier[] availableResolutionIds;
		if (actionId != null)
			availableResolutionIds = workflow.getResolutionIds(Identifier.create(IWorkflowAction.class, actionId));
		else if (resolution != null) {
			if ((WorkflowUtil.validState(workflow, fWorkingCopy.getWorkItem(), actionId))
			 && workflow.getShowResoution(fWorkingCopy.getWorkItem().getState2()))
				availableResolutionIds = new Identifier[] {resolution};
			else
				availableResolutionIds = new Identifier[] {};
		} else {
			availableResolutionIds = new Identifier[] {};
		}
		List<ResolutionValue> values = new ArrayList<ResolutionValue>();
		if (availableResolutionIds.length > 0) {
			// Round-trip through the string form to turn the raw identifiers into typed resolution
			// identifiers.
			String[] ids = new String[availableResolutionIds.length];
			for (int i = 0; i < availableResolutionIds.length; i++) {
				ids[i] = availableResolutionIds[i].getStringIdentifier();
			}
			for (int i = 0; i < ids.length; i++) {
				values.add(new ResolutionValue(Identifier.create(IResolution.class, ids[i])));
			}
		}
		fResolutions= values.toArray(new ResolutionValue[values.size()]);
        fCombo.setValueSet(fResolutions);
		// Lay out the grandparent composite again, since the entries, and with them the combo's
		// preferred size, may have changed.
		fCombo.getLayoutControl().getParent().getParent().layout();
	}

	/**
	 * Before the value set is initialized, null is passed, so selectResolution falls back to the
	 * first entry if there is one. The combo is enabled only with more than one entry, since a
	 * single entry offers no choice.
	 */
	private void readResolution() {
		IWorkflowInfo workflowInfo = getWorkflowInfo();
		boolean initialized= isInitialized();
		if (fWorkingCopy != null) {
			selectResolution(workflowInfo, initialized ? fWorkingCopy.getWorkItem().getResolution2() : null );
			setEnabled(initialized && fResolutions.length > 1);
		} else {
			selectResolution(workflowInfo, null);
			setEnabled(false);
		}
	}

	@Override
	public boolean stretchHorizontally() {
		return false;
	}

	/**
	 * True with two or more entries, or with exactly one whose identifier is set; false when the
	 * array is empty.
	 */
	private boolean isInitialized() {
		return fResolutions.length > 1 || (fResolutions.length == 1 && fResolutions[0].getIdentifier() != null);
	}

	/**
	 * The workflow comes from the resolved work item of the UI working-copy adapter, not from the
	 * plain working copy.
	 */
	private IWorkflowInfo getWorkflowInfo() {
		if (fWorkingCopy != null) {
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			return uiCopy.getResolvedWorkItem().getWorkflowInfo();
		}
		return null;
	}

	/**
	 * A missing or unlisted resolution is replaced by the first entry. Example: with entries [A,
	 * B], a resolution of null or C selects A; with no entries nothing matches and the
	 * empty-string placeholder is shown. The tooltip carries the raw id only when the workflow has
	 * no name for the selected entry.
	 */
	private void selectResolution(IWorkflowInfo workflowInfo, Identifier<IResolution> resolution) {
		if (fResolutions.length > 0 && (resolution == null || !contains(Arrays.asList(fResolutions), resolution))) { // check for supported resolutions
			resolution = fResolutions[0].getIdentifier();
		}
		for(ResolutionValue v : fResolutions) {
			Identifier<IResolution> identifier = v.getIdentifier();
			if (identifier != null && identifier.equals(resolution)) {
				fCombo.setValue(v);
				if (getWorkflowInfo().getResolutionName(v.getIdentifier()) == null)
					fCombo.getCombo().setToolTipText(v.getId());
				else
					fCombo.getCombo().setToolTipText(null);
				return;
			}
		}
		fCombo.setValue(""); //$NON-NLS-1$
		fCombo.getCombo().setToolTipText(null);
	}

	/**
	 * Matches by identifier equality; a null resolution is never contained.
	 */
	private boolean contains(List<ResolutionValue> list, Identifier<IResolution> resolution) {
		if (resolution == null) {
			return false;
		}
		for(ResolutionValue v : list) { 
			if(resolution.equals(v.getIdentifier())) {
				return true;
			}
	  	  }	
		return false;
	}
	

	/**
	 * The combo and its decoration image are always enabled or disabled together.
	 */
	private void setEnabled(boolean enabled) {
		fCombo.getCombo().setEnabled(enabled);
		fCombo.getImageControl().setEnabled(enabled);
	}

	/**
	 * Only resolution entries are written, never the placeholder, and only when the value differs,
	 * so re-selecting the current value leaves the work item unchanged.
	 */
	private void writeResolution() {
		Object val = fCombo.getValue();
		if (val instanceof ResolutionValue) {
			Identifier<IResolution> resolution= ((ResolutionValue)val).getIdentifier();
			Identifier<IResolution> oldResolution = fWorkingCopy.getWorkItem().getResolution2();
			if (!resolution.equals(oldResolution)) {
				fWorkingCopy.getWorkItem().setResolution2(resolution);
			}
		}
	}
}
