/*
 * Shows a label and a row in the work item editor form: an optional team area hyperlink, a
 * separator, the project area hyperlink and a tool button that runs the move or copy to project
 * area action. setInput stores the working copy, registers listeners, fills the project link at
 * once and schedules a job. The job finds the team area in the background, then updates the links
 * and the label on the UI thread. Category changes and presentation dependency changes reschedule
 * that job. createContent must run before setInput, because updateProjectArea and the job use the
 * widgets it builds without null checks.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.wizards.CopyToProjectAreaWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The part that displays the team area and project area of the work item,
 * together with a tool bar for moving or copying the work item to another
 * project area.
 */
public class TeamAreaAttributePart extends PresentationPart {
	/**
	 * Null whenever the input is not a resolved WorkItemEditorInput or after dispose; both job
	 * phases then return CANCEL_STATUS, and the tool button does nothing.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	private StandardControlLabelProvider fLabeledTeamHyperlink;
	private StandardControlLabelProvider fLabeledProjectHyperlink;
	private Composite fContainer;
	
	/**
	 * Registered with the item manager for the category item type only; each event whose shared
	 * item is a category calls schedule(80) on the single team area job, so one batch can schedule
	 * it several times.
	 */
	private class InternalItemListener implements ISharedItemChangeListener {
		public void itemsChanged(List events) {
			for (Iterator it = events.iterator(); it.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) it.next();
				if (event.getSharedItem() instanceof ICategory) {
					fTeamAreaUpdater.schedule(80);
				}
			}
		}
	}
	

	/**
	 * Runs in two phases that share fTeamArea: runInBackground stores the resolved team area or
	 * null, and runInUI shows it.
	 */
	private class TeamAreaUpdaterJob extends UIUpdaterJob {
		private ITeamArea fTeamArea;
		
		public TeamAreaUpdaterJob() {
			super(Messages.TeamAreaAttributePart_FIND_TEAM_AREA);
		}

		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			try {
				// Cleared first so that a process area which is not a team area, or a lookup that
				// throws, leaves null and the UI shows only the project area.
				fTeamArea = null;
				// Reads the field once, so the rest of this method uses one value even if setInput
				// or dispose replaces the field meanwhile.
				WorkItemWorkingCopy workingCopy = fWorkingCopy;
				if (workingCopy == null) {
					return Status.CANCEL_STATUS;
				}
				ITeamRepository teamRepository = workingCopy.getTeamRepository();
				IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
				IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
				
				// Only a team area handle is resolved to a full ITeamArea; any other process area
				// kind leaves fTeamArea null.
				IProcessAreaHandle processArea = workItemClient.findProcessArea(workingCopy.getWorkItem(), monitor);
				if (processArea instanceof ITeamAreaHandle) {
					fTeamArea = (ITeamArea) auditableClient.resolveAuditable(processArea, ItemProfile.TEAM_AREA_DEFAULT, monitor);
				}
				
			} catch (TeamRepositoryException x) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, Messages.TeamAreaAttributePart_EXCEPTION_RETRIEVING_TEAM_AREA, x); //$NON-NLS-1$
			}
			
			return Status.OK_STATUS;
		}

		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			if (fWorkingCopy == null) {
				return Status.CANCEL_STATUS;
			}
			// Compared by identity: if the link already holds this exact object, including null
			// for both, nothing is re-laid out.
			if (fLabeledTeamHyperlink.getElement() == fTeamArea) {
				return Status.OK_STATUS;
			}
			// Visibility and GridData.exclude change together, so a hidden team link and separator
			// also take no room in the three column links row.
			fLabeledTeamHyperlink.getControl().setVisible(fTeamArea != null);
			((GridData) fLabeledTeamHyperlink.getControl().getLayoutData()).exclude = (fTeamArea == null);
			fSeparator.setVisible(fTeamArea != null);
			((GridData) fSeparator.getLayoutData()).exclude = (fTeamArea == null);
			
			fLabeledTeamHyperlink.setElement(fTeamArea);
			
			// The label reads "Project Area" when no team area was found and "Team Area"
			// otherwise. Only the label is re-laid out within its parent.
			if (fTeamArea == null) {
				fLabel.setText(NLS.bind(ATTRNAME_COLON, Messages.TeamAreaAttributePart_PROJECT_AREA));
				fLabel.getParent().layout(new Control[] {fLabel});
			} else {
				fLabel.setText(NLS.bind(ATTRNAME_COLON, Messages.TeamAreaAttributePart_TEAM_AREA));
				fLabel.getParent().layout(new Control[] {fLabel});
			}
			// Re-lays out the container and all its descendants, so the row's changed widths take
			// effect.
			fContainer.layout(true, true);
			return Status.OK_STATUS;
		}
	}
	/**
	 * A single job instance that is reused by setInput, the category listener and
	 * dependencyChanged.
	 */
	private UIUpdaterJob fTeamAreaUpdater = new TeamAreaUpdaterJob();
	
	private InternalItemListener fItemListener = new InternalItemListener();
	private Label fLabel;
	private Label fSeparator;
	
	/**
	 * Added to the PresentationHandlerManager in addListeners and removed in removeListeners.
	 * setVisible skips disposed or missing controls and passes only the changed ones to
	 * Util.updateFormLayout.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fLabel != null && !fLabel.isDisposed()) {
				TeamFormUtil.setVisible(fLabel, visible);
				changedControls.add(fLabel);
			}
			if (fContainer != null && !fContainer.isDisposed()) {
				TeamFormUtil.setVisible(fContainer, visible);
				changedControls.add(fContainer);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		// Any dependency change reschedules the team area job while the container is alive. A
		// project area change also refreshes the project link straight away, without waiting for
		// the job.
		public void dependencyChanged(final List<String> dependencies) {
			if (fTeamAreaUpdater != null && fContainer != null && !fContainer.isDisposed()) {
				fTeamAreaUpdater.schedule();
			}
			if (dependencies.contains(IWorkItem.PROJECT_AREA_PROPERTY)) {
				updateProjectArea();
			} 
		}
	};
	
	/**
	 * Places fLabel in the "label" slot and fContainer in the "content" slot. fContainer uses a
	 * two column grid: a links composite that grabs the width, then the tool bar at the end. The
	 * links composite uses three columns: team link, separator and project link.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		// The initial text names the project area, which matches the team link being hidden and
		// excluded until the job finds a team area.
		fLabel = toolkit.createLabel(parent, NLS.bind(ATTRNAME_COLON, Messages.TeamAreaAttributePart_PROJECT_AREA), SWT.NONE, getBackgroundStyle());
		formLayout.add(fLabel, "label"); //$NON-NLS-1$
		fLabel.setToolTipText(getDescription());
		
		fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
		TeamFormLayouts.setLayoutData(fContainer, ITeamFormData.HYPERLINK.maxOffset(ITeamFormData.LABEL).maxVertOffset(ITeamFormData.BUTTON));
		Util.addWidthHint(fContainer);
		formLayout.add(fContainer, "content");  //$NON-NLS-1$
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		fContainer.setLayout(layout);

		Composite links = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
		links.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		links.setLayout(layout);
		
		fLabeledTeamHyperlink = toolkit.createDecoratedHyperlink(this, links, null, getBackgroundStyle());
		fLabeledTeamHyperlink.setForegroundAware(false);
		// Decorators are turned off, so the team link shows only the plain label.
		StandardLabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		labelProvider.setDecoratorsDisabled(true);
		fLabeledTeamHyperlink.setLabelProvider(labelProvider);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// Starts excluded and hidden; runInUI turns it on only when a team area is found.
		data.exclude = true;
		fLabeledTeamHyperlink.getControl().setLayoutData(data);
		fLabeledTeamHyperlink.getControl().setVisible(false);
		// Every mouse position maps to the link's current element, so the tooltip follows whatever
		// the job last set.
		new TooltipSupport(fLabeledTeamHyperlink.getControl(), true, false) {
			protected Object mapElement(int x, int y) {
				return fLabeledTeamHyperlink.getElement();
			}
		};
		
		// The separator starts hidden and excluded together with the team link and is toggled with
		// it in runInUI.
		fSeparator = toolkit.createLabel(links, Messages.TeamAreaAttributePart_TEAM_PROJECT_SEPARATOR, 0, getBackgroundStyle());
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		data.exclude = true;
		fSeparator.setVisible(false);
		fSeparator.setLayoutData(data);
		fSeparator.setForeground(toolkit.getColors().getForeground());

		fLabeledProjectHyperlink = toolkit.createDecoratedHyperlink(this, links, null, getBackgroundStyle());
		fLabeledProjectHyperlink.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		// Built with an empty list, and used here only to render the project area element set by
		// updateProjectArea.
		fLabeledProjectHyperlink.setLabelProvider(new ProjectAreaPicker.ProjectAreaLabelProvider(Collections.emptyList()));
		fLabeledProjectHyperlink.setForegroundAware(false);
		new TooltipSupport(fLabeledProjectHyperlink.getControl(), true, false) {
			protected Object mapElement(int x, int y) {
				return fLabeledProjectHyperlink.getElement();
			}
		};
		
		ToolBar toolBar = new ToolBar(fContainer, SWT.FLAT);
		initAccessible(toolBar, Messages.TeamAreaAttributePart_MOVE_COPY_TO_PA);
		toolkit.adapt(toolBar, getBackgroundStyle());
		toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ToolItem movePA = new ToolItem(toolBar, SWT.PUSH);
		movePA.setToolTipText(Messages.TeamAreaAttributePart_MOVE_COPY_TO_PA);
		// The LocalResourceManager is created with the tool bar as its owner, so JFace disposes
		// the image when the tool bar is disposed.
		movePA.setImage(JazzResources.getImageWithDefault(new LocalResourceManager(JFaceResources.getResources(), toolBar), ImagePool.MOVE_COPY));
		movePA.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Runs the copy action as if the user had selected the current work item; null is
				// passed where no action proxy exists.
				if (fWorkingCopy != null) {
					CopyToProjectAreaWizard.CopyToProjectAreaAction action = new CopyToProjectAreaWizard.CopyToProjectAreaAction();
					action.selectionChanged(null, new StructuredSelection(fWorkingCopy.getWorkItem()));
					action.run(null);
				}
			}
		});
		
	}
	
	/**
	 * Empty, and isDirty is always false, because this part only displays values and never edits
	 * the work item.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
	}

	protected boolean isDirty() {
		return false;
	}
	
	/**
	 * Listeners for the previous working copy are removed before fWorkingCopy is replaced, since
	 * removeListeners reaches the item manager through the old copy. An unresolved or foreign
	 * input only clears the field.
	 */
	public void setInput(Object input) {
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			updateProjectArea();
			fTeamAreaUpdater.schedule();
		} else {
			fWorkingCopy = null;
		}
	}
	
	private void addListeners() {
		if (fWorkingCopy == null) {
			return;
		}
		// When the site offers no manager, only the category listener is added. The dependencies
		// added are the project area, category and target properties, on top of the presentation's
		// own.
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, Util.addDependencies(getPresentation(), IWorkItem.PROJECT_AREA_PROPERTY, IWorkItem.CATEGORY_PROPERTY, IWorkItem.TARGET_PROPERTY));
		}
		IItemManager itemManager = fWorkingCopy.getTeamRepository().itemManager();
		itemManager.addItemChangeListener(ICategory.ITEM_TYPE, fItemListener);
	}
	
	private void removeListeners() {
		if (fWorkingCopy != null) {
			// With no site, the manager lookup is skipped, but the item listener is still removed.
			if (getSite() != null) {
				PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
				if (mgr != null) {
					mgr.removePresentationUpdater(fPresentationUpdater);
				}
			}
			IItemManager itemManager = fWorkingCopy.getTeamRepository().itemManager();
			itemManager.removeItemChangeListener(ICategory.ITEM_TYPE, fItemListener);
		}
	}
	
	private void updateProjectArea() {
		// Reads the project area from the resolved work item of the UI working copy; this needs a
		// non-null fWorkingCopy that adapts to IWorkItemUIWorkingCopy.
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		IProjectArea projectArea = (IProjectArea) uiCopy.getResolvedWorkItem().getValue(IWorkItem.PROJECT_AREA_PROPERTY);
		fLabeledProjectHyperlink.setElement(projectArea);
		fContainer.layout(true, true);
	}
	
	/**
	 * Listeners are removed while fWorkingCopy is still set, because removeListeners needs it to
	 * reach the repository's item manager.
	 */
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}
}
