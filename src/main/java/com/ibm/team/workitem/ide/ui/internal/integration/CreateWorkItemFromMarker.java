/*
 * Creates one work item for each element selected in a problems view. Run first refreshes the
 * selection from the part, then opens the new work item wizard only so the user can pick a project
 * area and type; the wizard's finish commits nothing. For each selected element, an operation
 * fills in the work item from that element alone: the marker message becomes the summary, the
 * extracted marker content becomes the description, and a related-artifact link points to the
 * marker's resource. These operations do not commit the work items they create.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewWorkItemAction;
import com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * The implementation for creating one or more work items from markers in the problems view 
 */
public class CreateWorkItemFromMarker extends CreateWorkItemAction {
	
	/**
	 * Overrides the base run so that a single wizard choice serves every selected marker instead
	 * of the base single work item flow.
	 */
	public void run(IAction action) {
		ISelectionProvider selectionProvider= getPart().getSite().getSelectionProvider();
		if (selectionProvider != null)
			selectionChanged(action, selectionProvider.getSelection());
		
		// An empty or non-structured selection returns before any dialog opens.
		if (! (getSelection() instanceof IStructuredSelection) || getSelection().isEmpty())
			return;
		
		NewWorkItemWizard newWizard= new NewWorkItemWizard(null) {
			/**
			 * we don't commit a work item in the wizard, it is used
			 * only to retrieve the project area and type for subsequent
			 * real creation of work items for all selected marker items 
			 */
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		newWizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog newDialog= new WizardDialog(getPart().getSite().getShell(), newWizard);
		// Cancelling stops before any work item is created; finishing succeeds through the
		// overridden performFinish.
		if (newDialog.open() == Window.CANCEL)
			return;
		IProjectAreaHandle projectArea= newWizard.getProjectArea();
		IWorkItemType type= newWizard.getType();
		// Every selected element gets its own operation; for elements that are not markers, the
		// initializer returns at once and sets nothing.
		Object[] elements= ((IStructuredSelection)getSelection()).toArray();
		for (final Object element : elements) {
			WorkItemOperation op= new InitializeWorkItemOperation(Messages.CreateWorkItemAction_CREATING_WORKITEM, getPart()) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					// Wrapping each element in its own one-element selection lets the helpers
					// below, which read only the first element, handle the markers one at a time.
					initializeWorkItem(workingCopy, new StructuredSelection(element));
				}
				/**
				 * we create the work item only, not commiting it
				 */
				@Override
				protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
				}
			};
			// The project area and type chosen once in the wizard are used for every element.
			NewWorkItemAction.createWorkItem(projectArea, type, op);
		}
	}
	
	private void initializeWorkItem(WorkItemWorkingCopy workingCopy, ISelection selection) throws TeamRepositoryException {
		String summary= extractSummary(selection);
		// A marker without a message, or an element that is not a marker, leaves the work item
		// untouched, and no link is added either.
		if (summary == null)
			return;
		
		IWorkItem workItem= workingCopy.getWorkItem();
		workItem.setHTMLSummary(XMLString.createFromPlainText(summary.trim()));
		
		String content= extractContent(selection);
		// The description is set only when content exists; the summary is already set by this
		// point.
		if (content != null) 
			workItem.setHTMLDescription(XMLString.createFromPlainText(content.trim()));
		
		addLink(workingCopy, selection);
	}
	
	private String extractSummary(ISelection selection) {
		// Each helper repeats this structured, non-empty check and reads only the first element.
		if (! ((selection instanceof IStructuredSelection) && ! selection.isEmpty()))
			return null;
			
		Object element= ((IStructuredSelection)selection).getFirstElement();
		if (element instanceof MarkerItem) {
			MarkerItem marker= (MarkerItem)element;
			// Null is passed as the default, so a marker without a message attribute yields null
			// here.
			return marker.getAttributeValue(IMarker.MESSAGE, null);
		}
		
		return null;
	}
	
	protected String extractContent(ISelection selection) {
		if (! ((selection instanceof IStructuredSelection) && ! selection.isEmpty()))
			return null;
		Object element= ((IStructuredSelection)selection).getFirstElement();
		if (element instanceof MarkerItem)
		    return IntegrationUtils.extractContent((MarkerItem)element);
		return null;
	}
	
	private void addLink(final WorkItemWorkingCopy workingCopy, ISelection selection) {
		if (! ((selection instanceof IStructuredSelection) && ! selection.isEmpty()))
			return;
		Object element= ((IStructuredSelection)selection).getFirstElement();
		if (element instanceof MarkerItem) {
			MarkerItem markerItem= (MarkerItem)element;
			if (markerItem.getMarker() != null) {
				final IResource resource= markerItem.getMarker().getResource();
				if (resource != null) {
					// The link is created inside SafeRunnable, so an exception is logged instead
					// of stopping the initialization.
					SafeRunnable.run(new ISafeRunnable() {
							public void run() throws Exception {
								URIReference uriRef= Hyperlinks.create(resource, null);
								// A resource that gives no hyperlink adds no reference.
								if (uriRef != null) {
									// use the resource's hyperlink URI for the reference
									IReference ref= IReferenceFactory.INSTANCE.createReferenceFromURI(uriRef.getURI(), uriRef.getName());
									workingCopy.getReferences().add(WorkItemEndPoints.RELATED_ARTIFACT, ref);
								}
							}
							public void handleException(Throwable exception) {
								WorkItemIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
							}
					});
				}
			}
		}
	}
	
	@Override
	protected void updateEnablement(IAction action, ISelection selection) {
		// Any non-empty selection starts out enabled; a non-structured one stays enabled and
		// counts as zero elements.
		boolean enabled= ! selection.isEmpty();
		int count= 0;
		if (! selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structureSelection= (IStructuredSelection)selection;
			count= structureSelection.toArray().length;
			for (Object element : structureSelection.toArray())
				if (element instanceof MarkerItem) {
					String cat= element.getClass().getName();
					// A single element whose runtime class has this exact name disables the action
					// for the whole selection.
					if ("org.eclipse.ui.internal.views.markers.MarkerCategory".equals(cat)) {  //$NON-NLS-1$
						enabled= false;
						break;
					}
				}
		}
		action.setEnabled(enabled);
		// The plural label is used when more than one element is selected, for example three
		// selected markers give a count of 3 and the plural text.
		action.setText(count > 1 ? Messages.CreateWorkItemFromMarker_NEW_WORKITEMS : Messages.CreateWorkItemFromMarker_NEW_WORKITEM);
	}

}
