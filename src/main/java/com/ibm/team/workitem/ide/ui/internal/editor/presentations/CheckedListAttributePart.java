/*
 * Shows an enumeration-typed work item attribute as a checkbox list, or as a read-only text field
 * when no valid enumeration is available. createContent builds the controls, sends each checkbox
 * change to updateAttribute, and creates an updater job that loads the value set in the background
 * and then refreshes the list on the UI thread. Before the inherited background work runs, the job
 * checks whether the work item's process area differs from that of its base state and stores the
 * answer in fTeamAreaUnchanged. The control accessors return whichever of the list or the text
 * field was created.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCheckedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedListUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class CheckedListAttributePart extends ListAttributePart {

	/**
	 * Null when the attribute has no valid enumeration; in that case fText holds a read-only field
	 * instead.
	 */
	private DecoratedCheckedList fCheckboxList;

	@Override
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		// When the label is hidden, fAttributeName is never assigned here.
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		
		// Without a valid enumeration there are no literals to check, so the value is shown as
		// plain text and no updater job is created.
		if (!hasValidEnumeration()) {
			fText = toolkit.createReadOnlyText(parent, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
			initAccessible(fText);
			TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
			Util.addWidthHint(fText);
			formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
			// The manager is owned by parent, so images it allocates are released when parent is
			// disposed; the label provider below draws its images from it.
			fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent); 
			fCheckboxList = new DecoratedCheckedList(toolkit, parent, SWT.BORDER, 1,fResourceManager);
			initAccessible(fCheckboxList.getDecoratedControl());
			Util.addWidthHint( fCheckboxList.getLayoutControl());
			formLayout.add(fCheckboxList.getLayoutControl(), "content"); //$NON-NLS-1$
			// Every check or uncheck pushes the list's current selection to the work item through
			// updateAttribute.
			fCheckboxList.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateAttribute();
				}
			});
			// Literals and Identifiers show their string identifier, Strings show as they are, and
			// any other element shows an empty label.
			fCheckboxList.setLabelProvider(new LabelProvider(){
				public String getText(Object element) {
					if (element instanceof ILiteral) {
						return ((ILiteral)element).getIdentifier2().getStringIdentifier();
					} else if (element instanceof String) {
						return (String) element;
					} else if (element instanceof Identifier) {
						return ((Identifier)element).getStringIdentifier();
					} else {
						return ""; //$NON-NLS-1$
					}
				}

				// Only a ConfigurationItem with an icon URL gets its own icon; everything else
				// uses the empty descriptor, resolved through fResourceManager.
				public Image getImage(Object element) {
					ImageDescriptor desc = ImagePool.EMPTY;
					if (element instanceof ConfigurationItem && ((ConfigurationItem)element).getIconURL() != null)
						desc = WorkItemUI.getImageDescriptor(((ConfigurationItem)element).getIconURL());
					return JazzResources.getImageWithDefault(fResourceManager, desc);
				}
			});
			// The job's name embeds the attribute's display name; it is bound to this list, the
			// attribute id, the enumeration type id and the value set provider.
			fUpdater = new DecoratedListUpdaterJob(NLS.bind(Messages.CheckedListAttributePart_ATTRIBUTE_UPDATE, getAttribute().getDisplayName()), fCheckboxList, getAttribute().getIdentifier(), fEnumTypeId, getValueSetProviderId()) {

				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					
					// Starts as true, so with no working copy, or when the lookup throws, loading
					// proceeds as if the team area had not changed.
					fTeamAreaUnchanged = true;
					WorkItemWorkingCopyImpl workingCopy= (WorkItemWorkingCopyImpl) getWorkingCopy();
					if (workingCopy != null) { 
						try {
							// A TeamRepositoryException is logged and the flag keeps its default
							// of true.
							fTeamAreaUnchanged = teamAreaUnchanged(monitor);
						} catch (TeamRepositoryException x) {
							WorkItemIDEUIPlugin.getDefault().log(Messages.CheckedListAttributePart_EXCEPTION_DETERMINING_TEAMAREA, x);
						}
					}
					// The flag is set before this call so the inherited loading can read it.
					return super.runInBackground(monitor);
				}
				
				// Returns false when the working copy has no base state, or when the current work
				// item's process area is null or has a different item id from the base state's.
				// Identical handles, including both null, count as unchanged; for example, a new
				// area of null with an old area present yields false.
				private boolean teamAreaUnchanged(IProgressMonitor monitor) throws TeamRepositoryException {
					WorkItemWorkingCopyImpl workingCopy= (WorkItemWorkingCopyImpl) getWorkingCopy();
					if (workingCopy == null)
						return true;
					if (workingCopy.getBaseState() == null)
						return false;
			
					ITeamRepository teamRepository = workingCopy.getTeamRepository();
					IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		
					// Both lookups go to the repository with the job's monitor, which is why this
					// runs in the background phase.
					final IProcessAreaHandle newProcessArea = workItemClient.findProcessArea(workingCopy.getWorkItem(), monitor);
					final IProcessAreaHandle oldProcessArea = workItemClient.findProcessArea(workingCopy.getBaseState(), monitor);
				
					if (newProcessArea != oldProcessArea) {
						if (newProcessArea == null  || !newProcessArea.sameItemId(oldProcessArea))
							return false;
					}
		
					return true;
				}
				// With no working copy the given value comes back unchanged. For the type
				// attribute the value is read as a type id and looked up in the work item's
				// project area; for any other attribute the argument is ignored and the working
				// copy's current attribute value is returned.
				protected Object resolve(Object value, IProgressMonitor monitor) throws TeamRepositoryException {
					if (fWorkingCopy == null)
						return value;
					ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
					IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
					if (getAttribute().getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
						return workItemClient.findWorkItemType(fWorkingCopy.getWorkItem().getProjectArea(), (String) value, monitor);
					} else 
						return fWorkingCopy.getWorkItem().getValue(getAttribute());
				}
				public IStatus runInUI(IProgressMonitor monitor) {
					// The editor may have closed while the background phase ran, so a disposed
					// list cancels the UI phase.
					if (fCheckboxList.getDecoratedControl().isDisposed())
						return Status.CANCEL_STATUS;
					
					// disable the list when read-only or when there are no values
					doUpdateReadOnly(isReadOnly() || fValueSet.length == 0);
					
					// a changed number of values requires a relayout
					boolean reflow = fCheckboxList.getValueSet().length != fValueSet.length;
					
					// The reflow check above runs before this call, so it compares the list's
					// earlier value set with fValueSet.
					IStatus status = super.runInUI(monitor);
					// The warning decoration is refreshed only when the update neither failed nor
					// was cancelled.
					if (status.getSeverity() != IStatus.ERROR && status.getSeverity() != IStatus.CANCEL) {
						updateWarningDecoration();
					}
					if (reflow) {
						refreshLayout();
					}
					return status;
				}
	
				// reflow(true) recomputes the scrolled form's content size and layout(true, true)
				// lays out all descendants; nothing happens outside a SharedScrolledComposite.
				private void refreshLayout() {
					// refresh layout to allow the selection list to adjust the width
					SharedScrolledComposite form = getScrolledComposite();
					if (form != null) {
						form.reflow(true);
						form.layout(true, true);
					}
				}
	
				// Walks up the parent chain from the list's layout control and returns the nearest
				// SharedScrolledComposite, or null if there is none.
				private SharedScrolledComposite getScrolledComposite() {
					Composite parent = fCheckboxList.getLayoutControl().getParent();
					while (parent != null) {
						if (parent instanceof SharedScrolledComposite)
							return (SharedScrolledComposite) parent;
						parent = parent.getParent();
					}
					return null;
				}

				protected WorkItemWorkingCopy getWorkingCopy() {
					return fWorkingCopy;
				}

			};
			
			// The type property is skipped here, so its list is filled only by the updater job.
			if (!(fEnumTypeId.equals(IWorkItem.TYPE_PROPERTY))) {
				// load eagerly if the enumeration is already cached
				WorkItemClient workItemClient = (WorkItemClient) ((ITeamRepository)getAttribute().getOrigin()).getClientLibrary(IWorkItemClient.class);
				IEnumeration<? extends ILiteral> enumeration = workItemClient.findCachedEnumeration(getAttribute().getProjectArea(), fEnumTypeId);
				if (enumeration != null) {
					// With no cached enumeration the list stays empty until the updater job
					// supplies values.
					fCheckboxList.setValueSet(enumeration.getEnumerationLiterals(false).toArray());
				}
			}
			// Sets the initial enablement; runInUI later also disables the list when its value set
			// is empty.
			doUpdateReadOnly(isReadOnly());
		}
	}
	/**
	 * Reads the checked values from the list, so it requires the checkbox list to have been
	 * created.
	 */
	protected Object[] getSelectedValues() {
		return fCheckboxList.getValue();
	}
	
	/**
	 * Updates whichever control exists; when neither was created the call does nothing.
	 */
	protected void setSelectedValue(Object value) {
		if (fCheckboxList != null)
			fCheckboxList.setValue(value);
		else if (fText != null) {
			fText.setText(getText(value));
		}
	}
	/**
	 * Like getSelectedValues, this requires the checkbox list to exist.
	 */
	protected Object[] getValueSet() {
		return fCheckboxList.getValueSet();
	}
	

	/**
	 * Prefers the list's decorated control, then the text field, then null; the inner conditional
	 * just yields fText.
	 */
	protected Control getDecoratedControl() {
		return fCheckboxList == null ? fText == null ? null : fText : fCheckboxList.getDecoratedControl();
	}
	
	protected Control getLayoutControl() {
		return fCheckboxList == null ? fText == null ? null : fText : fCheckboxList.getLayoutControl();
	}
	
	/**
	 * Null when the part fell back to the read-only text field.
	 */
	protected DecoratedList getDecoratedList() {
		return fCheckboxList;
	}
	
}
