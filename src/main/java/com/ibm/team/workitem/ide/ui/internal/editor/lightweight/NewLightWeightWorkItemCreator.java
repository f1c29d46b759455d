/*
 * Runs the creation of a new work item inside a form. init picks a work item type (the one
 * supplied, or the first the project area returns), looks up that type's lightweight editor
 * presentation, connects a new working copy and fills it with the preset values from the creation
 * context. createContent then builds a managed form whose section comes from that presentation,
 * and validate tells the validation listener whether any required attribute still holds its null
 * value. Listeners on the working copy rerun validation and pass events to the presentation
 * handler manager; a change of type makes a background job install the new presentation and
 * rebuild the form. init must run before createContent, because the form code reads the working
 * copy, editor input and presentation that init sets.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.lightweight;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.IAuxiliaryItems;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.IValidationListener;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.Workbench;

/**
 * Creates a WorkItem based on the lightweight presentation (based on the work item type supplied or on the first
 * type found if none is supplied).
 * 
 * Presentations functionality is used for initialization purposes and to initialize the basic model for
 * notifications reception and for the UI part contribution.
 */
public class NewLightWeightWorkItemCreator implements ILightWeightWorkItemCreator {
	
	/**
	 * Creation context set by init; it supplies the repository, the project area and the optional
	 * preset values.
	 */
	LightweightWorkItemCreationContext fContext;
	/**
	 * Work item from the latest connectNew; getCreatedWorkItem hands out its handle only after a
	 * successful save.
	 */
	private IWorkItem fCreatedWorkItem;

	/**
	 * Working copy taken from the editor input; it is replaced each time a new presentation is
	 * installed and is null after disposeExistingWorkItem.
	 */
	private WorkItemWorkingCopy fWorkingCopy;

	private FormToolkit fToolkit;
	WorkItemEditorInput fEditorInput;
	private IValidationListener fValidationListener;
	/**
	 * Null value of each required property, filled by updateRequiredProperties; validate compares
	 * current values with these.
	 */
	private HashMap<String, Object> fNullValues = new HashMap<String, Object>();
	/**
	 * Starts as an empty list, so the first non-empty result from updateRequiredProperties counts
	 * as a change.
	 */
	private Collection<String> fRequiredProperties = Collections.emptyList();
	/**
	 * Managed form built by createContent; the type-change job disposes and rebuilds its body.
	 */
	private ManagedForm fForm;

	/**
	 * Listens to the changes to the underlying work item and schedules a job to install the appropriate EditorPresentation if the work item
	 * type has changed.
	 */
	private UIWorkItemListener fWorkItemListener = new UIWorkItemListener() {
		
		// A type change returns early and leaves validation and event forwarding to the scheduled
		// job; any other change validates and forwards at once.
		public void workItemAttributeChanged(final WorkItemChangeEvent event) {
			// Only events for the current working copy's item are checked for a type change.
			if (fWorkingCopy != null && event.affects(fWorkingCopy.getWorkItem())) {
				if (event.affects(IWorkItem.TYPE_PROPERTY)) {
					new UIUpdaterJob(Messages.NewLightWeightWorkItemCreator_UPDATE_EDITOR) {
						private boolean fPresentationChanged = false;
						public IStatus runInBackground(IProgressMonitor monitor) {
							try {
								SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
								// Resolves the new type by its identifier in the context's project
								// area, using the first of two ticks.
								IWorkItemType workItemType = fWorkItemClient.findWorkItemType(fContext.getProjectAreaHandle(), event.getWorkItem().getWorkItemType(), subMonitor.newChild(1));
								Assert.isNotNull(workItemType);
								
								// False when the new type's lightweight presentation has the same
								// id as the installed one; when true, the working copy and editor
								// input have already been replaced with a new work item.
								fPresentationChanged = initWorkItemWithType(workItemType, subMonitor.newChild(1));
							} catch(InterruptedException e){
								updateStatus(Status.CANCEL_STATUS);
								return Status.CANCEL_STATUS;
							} catch (TeamRepositoryException e) {
								IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.NewLightWeightWorkItemCreator_ERROR_WHILE_INITIALIZING_STATUS_MESSAGE, e); //$NON-NLS-1$
								updateStatus(status);
								return status;
							}finally {
								if (monitor != null) {
									monitor.done();
								}
							}
							return Status.OK_STATUS;
						}
						
						public IStatus runInUI(IProgressMonitor monitor) {
							// Required properties are recomputed on every type change, even when
							// the presentation stays the same.
							boolean requiredPropertiesChanged = updateRequiredProperties();
							
							// The disposed check stops the job from touching a form that was
							// closed while the background part ran.
							if(fPresentationChanged && !fForm.getForm().isDisposed()){
								//if the contextual presentation has changed load the new contribution

								//remove all children
								for(Control c: fForm.getForm().getBody().getChildren()){
									// Old controls are disposed so the new section is not laid out
									// next to the previous one.
									c.dispose();
								}
															
								//remove the current part
								if(fTeamFormSection != null){
									// The managed form must no longer hold the old section's part
									// before the new one is added.
									fForm.removePart(fTeamFormSection.getFormPart());
								}
								
								// Rebuilds the section for the new working copy; this also
								// registers the listeners on that working copy again.
								createFormContent(fForm);
								validate();
								// Forwarded after the rebuild, so the handlers reach the new
								// working copy through the presentation context.
								getPresentationHandlerManager().presentationEvent(event);
								// reflow(true) recomputes sizes because the body contents were
								// replaced.
								fForm.getForm().reflow(true);
							}else if(requiredPropertiesChanged){
								//if required properties have changed on the model, validate
								if (fPresentationHandlerManager != null) {
									// Handlers are told again that the editor is initialized
									// before validate reports on the new required set.
									fPresentationHandlerManager.notifyEditorInitialized();
								}
								validate();
							}
							return Status.OK_STATUS;
						}
					}.schedule();
					
					//stop here if the type has changed, the job takes care of the rest
					return;
				}
			}
			// Validation runs before the superclass passes the event on, then the presentation
			// handlers get it.
			validate();
			super.workItemAttributeChanged(event);
			getPresentationHandlerManager().presentationEvent(event);
		}
		
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			super.workItemAttributeDependencyChanged(event);
		}
	};
	
	/**
	 * Only save, save-canceled and revert events reach the presentation handlers; other working
	 * copy events are ignored here.
	 */
	private UIWorkItemWorkingCopyListener fWorkingCopyListener = new UIWorkItemWorkingCopyListener(new IWorkingCopyListener() {
		public void workingCopyEvent(WorkingCopyEvent event) {
			if (event.hasType("saved") //$NON-NLS-1$
					|| event.hasType("saveCanceled") //$NON-NLS-1$
					|| event.hasType("reverted")) { //$NON-NLS-1$
				getPresentationHandlerManager().presentationEvent(event);
			}
		}
	});

	/*
	 * Presentation Handler Manager
	 */
	private PresentationHandlerManager fPresentationHandlerManager;
	private boolean fSuccessfullySaved;
	private IWorkItemClient fWorkItemClient;
	private EditorPresentation fEditorPresentation;

	/**
	 * The context methods read the fields on each call, so a manager sees whichever working copy
	 * and editor input are current at that moment.
	 */
	private PresentationHandlerManager createPresentationHandlerManager() {
		return new PresentationHandlerManager(new IPresentationContext() {
			public WorkItemWorkingCopy getWorkingCopy() {
				return fWorkingCopy;
			}

			public IWorkbenchWindow getWorkbench() {
				return Workbench.getInstance().getActiveWorkbenchWindow();
			}
			
			public IAuxiliaryItems getAuxiliaryItems() {
				return fEditorInput;
			}
		});
	}

	/**
	 * Created lazily; initWorkItemWithType also replaces it with a fresh manager for each
	 * presentation it installs.
	 */
	private PresentationHandlerManager getPresentationHandlerManager() {
		if (fPresentationHandlerManager == null)
			fPresentationHandlerManager = createPresentationHandlerManager();
		return fPresentationHandlerManager;
	}
	
	/**
	 * Sets the validation listener
	 * 
	 * @param listener the validation listener, null if there is no listener
	 */
	public void setValidationListener(IValidationListener listener) {
		fValidationListener = listener;
	}

	/**
	 * A cancel or error from the repository check ends init before any work item is made; both
	 * that status and exception statuses go to the listener as well as being returned.
	 */
	public IStatus init(LightweightWorkItemCreationContext context,IProgressMonitor monitor) {
		fContext = context;
		IStatus status = FoundationUIUtils.validateRepository(context.getTeamRepository(), true, monitor);
		if(status.getSeverity() == IStatus.CANCEL || status.getSeverity() == IStatus.ERROR){
			updateStatus(status);
			return status;
		}
		
		try {
			IStatus initWorkItemStatus = initWorkItem(monitor);
			// A non-OK status from initWorkItem (no types, or no presentation) is returned without
			// being passed to updateStatus.
			if(!initWorkItemStatus.isOK()){
				return initWorkItemStatus;
			}
		}catch(InterruptedException e){
			updateStatus(Status.CANCEL_STATUS);
			return Status.CANCEL_STATUS;
		}catch (TeamRepositoryException e) {
			IStatus statusFailure = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.NewLightWeightWorkItemCreator_ERROR_WHILE_INITIALIZING_STATUS_MESSAGE, e); //$NON-NLS-1$
			updateStatus(statusFailure);
			return statusFailure;
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Creates the form content.
	 */
	public Control createContent(Composite parent) {
		
		fToolkit = new WorkItemEditorToolkit(new FormColors(parent.getDisplay()));
		fToolkit.setBackground(null);
		ScrolledForm sform = fToolkit.createScrolledForm(parent);
		sform.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The container answers adapter requests from the sections for the handler manager, the
		// workbench window and the work item listener; any other class gets null.
		fForm = new ManagedForm(fToolkit, sform);
		
		fForm.setContainer(new IAdaptable() {
			public Object getAdapter(Class adapter) {
				if (PresentationHandlerManager.class.equals(adapter))
					return getPresentationHandlerManager();
				if (IWorkbenchWindow.class.equals(adapter))
					return Workbench.getInstance().getActiveWorkbenchWindow();
				if (UIWorkItemListener.class.equals(adapter))
					return fWorkItemListener;
				return null;
			}
		});
		
		// Required properties are computed before the form is built, so the validate call below
		// already has the set and its null values.
		updateRequiredProperties();
		createFormContent(fForm);
		
		Dialog.applyDialogFont(sform.getBody());
		validate();
		
		HelpContextIds.hookHelpListener(sform, "com.ibm.team.workitem.ide.ui.work_item_creation_dialog"); //$NON-NLS-1$
		
		return sform;
	}
	
	/**
	 * Saves the new workitem
	 */
	public IStatus save(IProgressMonitor monitor) {
		// The form is disabled during the save; setFormEnabled joins its UI job, so the change is
		// applied before the save starts.
		setFormEnabled(false);
		IStatus status = fWorkingCopy.save(monitor);
		setFormEnabled(true);
		updateStatus(status);
		// Gates getCreatedWorkItem; a failed save leaves it false.
		fSuccessfullySaved = status.isOK();
		if (fSuccessfullySaved)
			ClientModel.getHistoryManager().addToHistory((IWorkItemHandle) fWorkingCopy.getWorkItem().getItemHandle(), WorkItemTextUtilities.getWorkItemText(fWorkingCopy.getWorkItem()));
		return status;
	}
	
	/**
	 * Runs the enablement change as a system UI job and waits for it, so save can call it from a
	 * background thread.
	 */
	private void setFormEnabled(final boolean enabled){
		FoundationUIJob job = new FoundationUIJob(Messages.NewLightWeightWorkItemCreator_SETTING_FORM_ENABLEMENT) {
			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor)
					throws Exception {
				fForm.getForm().setEnabled(enabled);
				return null;
			}
		};
		job.setSystem(true);
		job.schedule();
		try {
			// Blocks until the UI job has set the enablement; an interrupt only ends the wait.
			job.join();
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Null before init has set a working copy and after disposeExistingWorkItem has cleared it.
	 */
	public IWorkItem getWorkItemWorkingCopy(){
		if(fWorkingCopy != null){
			return fWorkingCopy.getWorkItem();
		}
		return null;
	}
	
	/**
	 * Throws IllegalStateException until a save has succeeded; after a type change the handle is
	 * that of the newest item created.
	 */
	public IWorkItemHandle getCreatedWorkItem() {
		if(!fSuccessfullySaved){
			throw new IllegalStateException(Messages.NewLightWeightWorkItemCreator_CREATED_WORKITEM_NOT_YET_SAVED);
		}
		return (IWorkItemHandle) fCreatedWorkItem.getItemHandle();
	}

	private TeamFormSectionContainer fTeamFormSection;

	/**
	 * Lets the body fill the form through a FormLayout attached on all four sides, then fills it
	 * with either the presentation's section or, when no section can be made, a message with a
	 * link to the project area.
	 */
	private void createFormContent(IManagedForm mform) {
		ScrolledForm form = mform.getForm();
		Composite body = form.getBody();
		
		FormLayout layout = new FormLayout();
		body.setLayout(layout);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		formData.right = new FormAttachment(100);
		body.setLayoutData(formData);
		
		// A null section sends the form to the fallback message instead of a presentation.
		fTeamFormSection = createPartSection(mform);
		if (fTeamFormSection == null) {
			for(Control c: body.getChildren()){
				c.dispose();
			}
			Composite cont = fToolkit.createComposite(body);
			formData = new FormData();
			formData.left = new FormAttachment(0);
			formData.top = new FormAttachment(0);
			formData.bottom = new FormAttachment(100);
			formData.right = new FormAttachment(100);
			cont.setLayoutData(formData);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			cont.setLayout(gridLayout);
			FormText text = fToolkit.createFormText(cont, true);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			// With wrapping on, the width hint keeps the preferred width from being the full
			// length of the message.
			data.widthHint = 150;
			text.setLayoutData(data);
			text.setHyperlinkSettings(fToolkit.getHyperlinkGroup());
			text.addHyperlinkListener(new HyperlinkAdapter(){

				public void linkActivated(HyperlinkEvent e) {
					Object href = e.getHref();
					try {
						// URI.create throws IllegalArgumentException for a malformed href; such a
						// link simply does nothing.
						URI uri = URI.create(href.toString());
						Hyperlinks.open(uri, null);
					}catch(IllegalArgumentException ex){
						
					}
				}
				
			});
			// The link target is the project area's absolute location in the working copy's
			// repository.
			String url = Location.itemLocation(fWorkingCopy.getWorkItem().getProjectArea(),
					fWorkingCopy.getTeamRepository().getRepositoryURI()).toAbsoluteUri().toString();
			String message = NLS.bind(Messages.NewLightWeightWorkItemCreator_CONFIGURE_PROJECT_AREA, url);
			// The message is parsed as form markup (second argument), and URLs are not expanded
			// automatically (third argument).
			text.setText(message, true, false);
			
		} else {
			mform.addPart(fTeamFormSection.getFormPart());
			formData = new FormData();
			formData.left = new FormAttachment(0);
			formData.top = new FormAttachment(0);
			formData.bottom = new FormAttachment(100);
			formData.right = new FormAttachment(100);
			fTeamFormSection.getLayoutControl().setLayoutData(formData);
			// Hands the editor input to the section's part so its editors bind to the current
			// working copy.
			fTeamFormSection.getFormPart().setFormInput(fEditorInput);
		}
		// After a successful init the manager always exists, because initWorkItemWithType creates
		// one.
		if (fPresentationHandlerManager != null)
			fPresentationHandlerManager.notifyEditorInitialized();
		
		// When the form is disposed, the current section part is disposed and the working copy
		// listeners and editor input are released.
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(fTeamFormSection!=null){
					fTeamFormSection.getFormPart().dispose();
				}
				disposeExistingWorkItem();
			}
		});
	}

	private TeamFormSectionContainer createPartSection(IManagedForm mform) {
		// Builds a header-less section descriptor for the installed presentation and registers
		// both listeners on the working copy; disposeExistingWorkItem removes them again.
		WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(WorkItemUIWorkingCopy.class);
		
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("noHeader", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		SectionDescriptor sectionDescriptor = new SectionDescriptor(
				fEditorPresentation.getPresentationId(), "none", "none", properties); //$NON-NLS-1$ //$NON-NLS-2$
		// The section is made from the presentations map of the editor input's own presentation,
		// using the descriptor's presentation id.
		TeamFormSectionContainer section = WorkItemEditorSections.createSection(fEditorInput, fEditorInput.getEditorPresentation().getPresentationsMap(), sectionDescriptor, mform, mform.getForm().getBody(), Section.TITLE_BAR);
		uiWorkingCopy.getUIWorkItemListener().addListener(fWorkItemListener);
		fWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		
		return section;
	}
	
	/**
	 * Uses two ticks, one to list the types and one for the setup; a cancel check throws
	 * InterruptedException, which init turns into a cancel status.
	 */
	private IStatus initWorkItem(IProgressMonitor monitor) throws InterruptedException, TeamRepositoryException {
		try {
			boolean isWorkItemTypeSet = fContext.isWorkItemTypeSet();
			SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
			
			fWorkItemClient = (IWorkItemClient)fContext.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			
			if (subMonitor.isCanceled())
				throw new InterruptedException();
			
			IWorkItemType workItemType;
			if(isWorkItemTypeSet){
				workItemType = fContext.getWorkItemType();
			}else{
				List<IWorkItemType> workItemTypes = fWorkItemClient.findWorkItemTypes(fContext.getProjectAreaHandle(), subMonitor.newChild(1));
				// An empty list means there is no type to create; an error status is returned
				// instead of an exception.
				if (workItemTypes.isEmpty())
					return new Status(IStatus.ERROR, WorkItemIDEUIPlugin.getDefault().getBundle().getSymbolicName(), Messages.NewLightWeightWorkItemCreator_NO_WORK_ITEM_TYPES);
				// Takes the first type in the order findWorkItemTypes returns them.
				workItemType = workItemTypes.get(0);
			}
			
			if (subMonitor.isCanceled())
				throw new InterruptedException();
			
			if(!initWorkItemWithType(workItemType, subMonitor.newChild(1))){
				return new Status(IStatus.ERROR, WorkItemIDEUIPlugin.getDefault().getBundle().getSymbolicName(), Messages.NewLightWeightWorkItemCreator_EDITOR_PRESENTATION_INIT_FAILURE);
			}
			return Status.OK_STATUS;
		}finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Splits 14 ticks as 2 for the presentation lookup, 5 for connecting, 6 for the working copy
	 * and 1 for the context values. It returns false and changes nothing when the presentation id
	 * matches the installed one; otherwise it installs the presentation and builds a new work item
	 * around it.
	 */
	private boolean initWorkItemWithType(IWorkItemType workItemType, IProgressMonitor monitor) throws TeamRepositoryException, InterruptedException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 14);
		/*
		 * Look up the lightweight editor presentation of the work item type; if it is the one already installed,
		 * nothing needs to be done.
		 */
		EditorPresentation editorPresentation = ((WorkItemCommon)fWorkItemClient).getEditorPresentation(
				"com.ibm.team.workitem.editor.lightweight", workItemType.getProjectArea(), //$NON-NLS-1$
				workItemType.getIdentifier(), subMonitor.newChild(2));
		if(fEditorPresentation != null && fEditorPresentation.getPresentationId().equals(editorPresentation.getPresentationId())){
			return false;
		}
		// The old listeners are removed and the old editor input released before the new one is
		// acquired.
		disposeExistingWorkItem();
		fEditorPresentation = editorPresentation;
		IWorkItemWorkingCopyManager manager = fWorkItemClient.getWorkItemWorkingCopyManager();
		// connectNew creates a new, unsaved item of the given type and returns its handle.
		IWorkItemHandle newHandle = manager.connectNew(workItemType, subMonitor.newChild(5));
		
		try {
			fCreatedWorkItem = manager.getWorkingCopy(newHandle).getWorkItem();
			fEditorInput = (WorkItemEditorInput)Adapters.getAdapter(fCreatedWorkItem, IEditorInput.class);
			
			if (subMonitor.isCanceled())
				throw new InterruptedException();
			
			fWorkingCopy = fEditorInput.getWorkingCopy(subMonitor.newChild(6));
			// acquire is paired with the release in disposeExistingWorkItem.
			fEditorInput.acquire();
			//mark the working copy dirty so that it can be saved
			((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
			// Each installed presentation gets a fresh handler manager; the previous one is
			// dropped.
			fPresentationHandlerManager = createPresentationHandlerManager();
			// Preset values are written to each new item, so after a type change they are applied
			// again to the replacement item.
			setContextValues(subMonitor.newChild(1));
		}finally{
			/*
			 * Disconnect the new work item from the working copy manager; the editor input keeps hold of the working copy.
			 */
			if (fCreatedWorkItem != null)
				manager.disconnect(fCreatedWorkItem);
		}
		return true;
	}
	
	/**
	 * A second call finds both fields null and does nothing.
	 */
	private void disposeExistingWorkItem(){
		if(fWorkingCopy != null){
			WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(WorkItemUIWorkingCopy.class);
			if(uiWorkingCopy != null){
				uiWorkingCopy.getUIWorkItemListener().removeListener(fWorkItemListener);
			}
			fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fWorkingCopy = null;
		}
		if(fEditorInput != null){
			fEditorInput.release();
			fEditorInput = null;
		}
	}
	
	/**
	 * Writes only the preset values the context marks as set; found-in is written only when its
	 * attribute exists in the project area.
	 */
	private void setContextValues(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		if(fContext.isCategorySet()){
			workItem.setCategory(fContext.getCategory());
		}
		if(fContext.isDescriptionSet()){
			workItem.setHTMLDescription(XMLString.createFromPlainText(fContext.getDescription()));
		}
		if(fContext.isFoundInSet()){
			IDeliverable foundIn = fContext.getFoundIn();
			IAttribute attribute = fWorkItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), IWorkItem.FOUND_IN_PROPERTY, monitor);
			if(attribute != null){
				workItem.setValue(attribute, foundIn);
			}
		}
		if(fContext.isSeveritySet()){
			// The severity is stored by the literal's getIdentifier2 value.
			workItem.setSeverity(fContext.getSeverity().getIdentifier2());
		}
		if(fContext.isSummarySet()){
			workItem.setHTMLSummary(XMLString.createFromPlainText(fContext.getSummary()));
		}
	}
	
	/**
	 * Posts asynchronously to the display thread so background jobs can call it; the listener is
	 * checked when the runnable runs, not when it is posted.
	 */
	private void updateStatus(final IStatus status) {
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				if (fValidationListener == null)
					return;
			
				fValidationListener.validationChanged(status);
			}
		});
	}
	
	/**
	 * Reports an error for the first required property whose value equals its null value and stops
	 * there; otherwise reports OK. For example, with required [summary, owner] and an empty
	 * summary, the error names summary and owner is not checked. Properties the resolved item
	 * lacks are skipped.
	 */
	private void validate(){
		if (fValidationListener == null)
			return;
		
		// The adapter is requested by the interface class and cast to the implementation class.
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		for(String property: fRequiredProperties){
			if(!workItem.contains(property))
				continue;
			Object value = workItem.getValue(property);
			Object nullValue = fNullValues.get(property);
			if(equals(value, nullValue)){
				String message = NLS.bind(Messages.NewLightWeightWorkItemCreator_ATTRIBUTE_NOT_SET, workItem.findAttribute(WorkItemAttributes.getPropertyIdentifier(property)).getDisplayName());
				fValidationListener.validationChanged(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message)); //$NON-NLS-1$
				return;
			}
		}
		
		fValidationListener.validationChanged(Status.OK_STATUS);
	}

	/**
	 * Handles are compared by item id, so two separate handle objects for one item count as equal;
	 * two nulls are equal, and all other values use Object.equals.
	 */
	private boolean equals(Object expected, Object other) {
		if ((expected instanceof IItemHandle) && (other instanceof IItemHandle )) {
			return ((IItemHandle)expected).sameItemId((IItemHandle)other);
		}
		if (expected == other) {
			return true;
		} else if (expected != null) {
			return expected.equals(other);
		} else if (other == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the {@link #fRequiredProperties} using the WorkItem and the Action linked to the working copy
	 * @return <code>true</code> if the required properties have changed, <code>false</code> otherwise
	 */
	private boolean updateRequiredProperties() {
		// A one-element array lets the anonymous runnable report its result to this method.
		final boolean[] updateRequiredProperties = new boolean[] {false};
		try {
			// Forks the runnable and allows cancel; a failure or cancel makes the method return
			// false.
			Workbench.getInstance().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					IWorkItemClient workitemClient = (IWorkItemClient)fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
					try {
						Collection<String> newRequiredProperties = workitemClient.findRequiredAttributes(fWorkingCopy.getWorkItem(), fWorkingCopy.getWorkflowAction(), subMonitor.newChild(20));
						// Compared with collection equals; only a different set resets the null
						// values.
						if(!fRequiredProperties.equals(newRequiredProperties)){
							//Required properties have changed or we did not update them yet, update the working copy accordingly
							fRequiredProperties = newRequiredProperties;
							fNullValues.clear();
							// Math.max avoids division by zero when the new set is empty; with 4
							// required properties each lookup and each null-value call gets 40 / 4
							// = 10 ticks.
							int monitorTicks = 40 / Math.max(1, fRequiredProperties.size());
							for(String property: fRequiredProperties){
								// Attributes are looked up in the context's project area with the
								// client library from init.
								IAttribute attribute = fWorkItemClient.findAttribute(fContext.getProjectAreaHandle(), property, subMonitor.newChild(monitorTicks));
								Object nullValue = attribute.getNullValue(fWorkItemClient.getAuditableCommon(), subMonitor.newChild(monitorTicks));
								fNullValues.put(property, nullValue);
							}
							//At this point, required properties are up to date
							updateRequiredProperties[0] = true;
						}
					} catch (TeamRepositoryException e) {
						// The repository exception is wrapped to pass through run; the catch below
						// turns it into a false result.
						throw new InvocationTargetException(e);
					}
				}
			});
		}catch(InvocationTargetException e){
		} catch (InterruptedException e) {
		}
		// True only when the required set was replaced by a different one.
		return updateRequiredProperties[0];
	}
}
