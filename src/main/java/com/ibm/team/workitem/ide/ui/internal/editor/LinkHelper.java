/*
 * Builds the link-editing menus and actions of a work item editor and turns dropped or picked
 * objects into link references. addSelectionActions, addEmptySelectionActions and addDropActions
 * create nested actions whose enablement depends on the WorkItemWorkingCopy and the current
 * selection, and they add only the enabled actions to the menu. When an action runs, it converts
 * its inputs with createReference, drops any candidate that matches an existing reference, and
 * writes the rest into the working copy's IWorkItemReferences. Opening references runs in a
 * background job. CALM links first fetch a project link's service document over REST to get a
 * picker description, and only then show a remote item dialog.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.calm.AbstractServiceDocument;
import com.ibm.team.workitem.common.calm.CALMLinkType;
import com.ibm.team.workitem.common.calm.PickerDescription;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.calm.RESTHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.calm.RemoteItemDialog;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.wizards.LinkWorkItemOperation;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * All members are static nested classes or static methods, so the class keeps no state of its own
 * between calls.
 */
public class LinkHelper {

	/**
	 * Adds links of one fixed end point type to a working copy, built from a list of dropped
	 * elements; addDropActions creates one of these for each offered end point.
	 */
	public static class AddLinkToEndPointAction extends Action {
		private WorkItemWorkingCopy fWorkingCopy;
		private IEndPointDescriptor fType;
		/**
		 * Raw dropped objects such as handles, files or URIReferences. They are converted only
		 * when run is called, and any element that createReference cannot convert is skipped.
		 */
		private List<?> fElements;

		public AddLinkToEndPointAction(WorkItemWorkingCopy workingCopy, IEndPointDescriptor type, String name, Object element) {
			// Wraps the single element in a one-element list so that run handles single and
			// multiple drops the same way.
			this(workingCopy, type, name, Collections.singletonList(element));
		}

		public AddLinkToEndPointAction(WorkItemWorkingCopy workingCopy, IEndPointDescriptor type, String name, List<?> elements) {
			fWorkingCopy = workingCopy;
			fType = type;
			fElements = elements;

			setText(name);
			if (type.getIcon() != null) {
				setImageDescriptor(WorkItemUI.getImageDescriptor(type.getIcon()));
			}
			
			// Enablement is computed once, here, because this action does not implement IUpdate
			// and is never refreshed afterwards.
			setEnabled(canRun());
		}

		private boolean canRun() {
			// A null type disables the action; otherwise the end point must be user-writable or be
			// a CALM link type that offers a picker.
			return fType != null && (WorkItemLinkTypes.isUserWritable(fType) || CALMLinkType.isCalmLinkWithPicker(fType));
		}

		public void run() {
			// Checked again because run can be called directly, whatever the enabled state.
			if (!canRun()) {
				return;
			}

			try {
				ITeamRepository teamRepository= (ITeamRepository) fWorkingCopy.getTeamRepository();
				IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);

				List<IReference> newReferences = new ArrayList<IReference>();
				for (Object element : fElements) {
					IReference reference = createReference(element);
					if (reference != null) {
						newReferences.add(reference);
					}
				}

				// If no element could be converted, nothing changes; this return also guarantees
				// that get(0) in the single-valued branch has an element.
				if (newReferences.isEmpty()) {
					return;
				}

				IWorkItemReferences references= fWorkingCopy.getReferences();
				if (fType.isMultiValued()) {
					// TODO: have a method which bulks this filter and add
					List<IReference> list = new ArrayList<IReference>();
					// A symmetric link can be stored under either end, so the references of both
					// ends are gathered. A link that was added earlier from the other side is then
					// still treated as a duplicate.
					if (!WorkItemLinkTypes.isSymmetric(fType)) {
						list.addAll(references.getReferences(fType));
					} else {
						ILinkType linkType= fType.getLinkType();
						list.addAll(references.getReferences(linkType.getSourceEndPointDescriptor()));
						list.addAll(references.getReferences(linkType.getTargetEndPointDescriptor()));
					}
					// Removes through the iterator each candidate that equals an existing
					// reference, ignoring the comment, which avoids a
					// ConcurrentModificationException on newReferences.
					for (Iterator<IReference> iter = newReferences.iterator(); iter.hasNext();) {
						IReference reference = iter.next();
						for (IReference ref : list) {
							if (ref.sameDetailsExcludingCommentAs(reference)) {
								iter.remove();
								break;
							}
						}
					}
					if (!newReferences.isEmpty()) {
						try {
							// Groups all the adds into one compound change of the work item; the
							// finally block closes the compound change even if an add throws.
							workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(fWorkingCopy.getWorkItem());
							for (IReference reference : newReferences) {
								references.add(fType, reference);
							}
						} finally {
							workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(fWorkingCopy.getWorkItem());
						}
					}
				} else {
					// A single-valued end point holds one reference, so set replaces the current
					// value with the first converted element and ignores the others.
					references.set(fType, newReferences.get(0));
				}
			} catch (TeamRepositoryException x) {
				// Conversion failures, such as a work item that cannot be resolved, are only
				// logged, and the references stay as they were.
				WorkItemIDEUIPlugin.getDefault().log(Messages.LinkHelper_EXCEPTION_CREATING_LINK, x);
			}
		}
	}

	/**
	 * Opens the selected references. IUpdate lets the owning viewer recompute enablement whenever
	 * the selection changes.
	 */
	public static class OpenLinkAction extends Action implements IUpdate {
		private IInputSelectionProvider fInputProvider;

		public OpenLinkAction(IInputSelectionProvider inputProvider) {
			fInputProvider= inputProvider;

			setText(Messages.LinkHelper_OPEN ); 

			update();
		}

		public void update() {
			setEnabled(canRun());
		}

		/**
		 * Enabled only for a non-empty structured selection in which every element is an
		 * IReference and the input is present; a single non-reference element, such as an end
		 * point descriptor, disables the action.
		 */
		private boolean canRun() {
			ISelection selection= fInputProvider.getSelection();
			if (selection.isEmpty()) {
				return false;
			}

			// The provider's input must be a WorkItemWorkingCopy or null, because of this cast.
			WorkItemWorkingCopy input= (WorkItemWorkingCopy) fInputProvider.getInput();

			if (selection instanceof IStructuredSelection && input != null) {
				IStructuredSelection structuredSelection= (IStructuredSelection) selection;

				for (Iterator iter= structuredSelection.iterator(); iter.hasNext();) {
					Object object= iter.next();

					if (!(object instanceof IReference)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}

		public void run() {
			if (!canRun()) {
				return;
			}

			final IStructuredSelection selection= (IStructuredSelection) fInputProvider.getSelection();

			final List<IReference> references = new ArrayList<IReference>();
			for (Iterator iter= selection.iterator(); iter.hasNext();) {
				Object next= iter.next();
				if (next instanceof IReference) {
					references.add((IReference) next);
				}
			}
			
			// URIs for the references are built against the working copy's own repository.
			openReferences(((WorkItemWorkingCopy) fInputProvider.getInput()).getTeamRepository(), references);
		}
	}

	/**
	 * Adds a link of one end point type by asking the user for the target: a work item picker, a
	 * URI dialog, or a CALM remote item picker, depending on the item type and whether a project
	 * link is set.
	 */
	public static class AddLinkAction extends Action {
		private IWorkbenchPage fPage;
		private WorkItemWorkingCopy fWorkingCopy;
		private IEndPointDescriptor fType;
		/**
		 * When non-null, marks this action as a CALM link and names the linked project whose
		 * services supply the picker.
		 */
		private IProjectLink fProjectLink;

		public AddLinkAction(IWorkbenchPage page, IInputSelectionProvider inputProvider, String name) {
			// The type comes from the selection; unless exactly one end point descriptor is
			// selected, it is null and the action stays disabled.
			this(page, (WorkItemWorkingCopy) inputProvider.getInput(), findReferenceType(inputProvider.getSelection()), name, null);
		}

		public AddLinkAction(IWorkbenchPage page, WorkItemWorkingCopy workingCopy, IEndPointDescriptor type) {
			// The label is the display name followed by an ellipsis; for example, a display name X
			// becomes "X...".
			this(page, workingCopy, type, type.getDisplayName() + "...", null); //$NON-NLS-1$
		}

		public AddLinkAction(IWorkbenchPage page, WorkItemWorkingCopy workingCopy, IEndPointDescriptor type, String text, IProjectLink projectLink) {
			fPage= page;
			fWorkingCopy= workingCopy;
			fType= type;
			fProjectLink = projectLink;

			setText(text);
			if (type != null && type.getIcon() != null) {
				setImageDescriptor(WorkItemUI.getImageDescriptor(type.getIcon()));
			}

			setEnabled(canRun());
		}
		
		private boolean isCalmLink() {
			return fProjectLink != null;
		}

		/**
		 * A CALM action is always runnable once a type is set. Other types must be user-writable
		 * and must either be a URI end whose opposite end is a work item, or join two work item
		 * ends.
		 */
		private boolean canRun() {
			if (fType == null) {
				return false;
			}
			if (isCalmLink()) {
				return true;
			} else if (WorkItemLinkTypes.isUserWritable(fType)) { // not for attachments or CALM
				IEndPointDescriptor sourceEndPoint = fType.getLinkType().getSourceEndPointDescriptor();
				IEndPointDescriptor targetEndPoint = fType.getLinkType().getTargetEndPointDescriptor();
				// Picks the other end of the link type by identity; for example, if fType is the
				// source end, otherEndPoint is the target end.
				IEndPointDescriptor otherEndPoint = fType  == sourceEndPoint ? targetEndPoint : sourceEndPoint;
				// This end references no item type, meaning it takes a URI, while the other end is
				// the work item itself.
				if(otherEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE && fType.getReferencedItemType() == null) { // URI case
					return true;
				}
				if(sourceEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE && targetEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE) {
					return true;
				}
			}
			return false;
		}

		public void run() {
			if (!canRun()) {
				return;
			}

			try {
				IItemType itemType= fType.getReferencedItemType();
				// The order matters: work item ends are handled first, then CALM links, then URI
				// ends with no item type. Any other item type does nothing.
				if (itemType == IWorkItem.ITEM_TYPE) {
					addWorkItemReference(fPage, fType, fWorkingCopy);
				} else if (isCalmLink()) {
					addCALMReference(fType, fWorkingCopy, fProjectLink, fPage.getWorkbenchWindow());
				} else if (itemType == null) {
					addURIReference(fType, fWorkingCopy, fPage.getWorkbenchWindow().getShell());
				}
			} catch (TeamRepositoryException x) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.LinkHelper_EXCEPTION_CREATING_LINK, x);
			}
		}
	}

	/**
	 * Removes the selected references from the working copy. IUpdate lets the viewer refresh
	 * enablement on each selection change.
	 */
	public static class DeleteLinkAction extends Action implements IUpdate {
		private IInputSelectionProvider fInputProvider;

		public DeleteLinkAction(IInputSelectionProvider inputProvider) {
			fInputProvider= inputProvider;

			setText(Messages.LinkHelper_REMOVE );

			update();
		}

		public void update() {
			setEnabled(canRun());
		}

		private boolean canRun() {
			ISelection selection= fInputProvider.getSelection();
			if (selection.isEmpty()) {
				return false;
			}

			WorkItemWorkingCopy input= (WorkItemWorkingCopy) fInputProvider.getInput();

			if (selection instanceof IStructuredSelection && input != null) {
				IStructuredSelection structuredSelection= (IStructuredSelection) selection;

				for (Iterator iter= structuredSelection.iterator(); iter.hasNext();) {
					Object object= iter.next();

					if (!(object instanceof IReference)) {
						return false;
					}

					// Every selected reference must map to a known end point type that the user
					// may delete. CALM references also need the server to support additional save
					// parameters; any failing element disables the whole action.
					IEndPointDescriptor referenceType= findReferenceType(object);
					if (referenceType == null) {
						return false;
					}
					if (!WorkItemLinkTypes.isUserDeletable(referenceType)) {
						return false;
					}
					if (WorkItemLinkTypes.isCalmLink(referenceType) && !canModifyCalmLinks(input)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * Maps a descriptor to itself and a reference to its end point descriptor, and returns
		 * null for anything else.
		 */
		private IEndPointDescriptor findReferenceType(Object element) {
			if (element instanceof IEndPointDescriptor) {
				return (IEndPointDescriptor) element;
			}
			if (element instanceof IReference) {
				return WorkItemLinkTypes.getEndPointDescriptor((IReference) element);
			}
			return null;
		}

		public void run() {
			if (!canRun()) {
				return;
			}

			IStructuredSelection selection= (IStructuredSelection) fInputProvider.getSelection();

			WorkItemWorkingCopy input= (WorkItemWorkingCopy) fInputProvider.getInput();
			for (Iterator iter= selection.iterator(); iter.hasNext();) {
				Object next= iter.next();
				if (next instanceof IReference) {
					// Removes each selected reference from the working copy's reference set;
					// elements that are not references are ignored.
					input.getReferences().remove((IReference) next);
				}
			}
		}
	}

	/**
	 * A plain SelectionProvider that also carries an input object, so the actions can be driven
	 * with a working copy and a selection without a real viewer.
	 */
	public static class InputSelectionProvider extends SelectionProvider implements IInputSelectionProvider {
		private Object fInput;

		public InputSelectionProvider() {
		}

		public InputSelectionProvider(Object input, ISelection selection) {
			setInput(input);
			setSelection(selection);
		}

		public Object getInput() {
			return fInput;
		}

		public void setInput(Object input) {
			this.fInput= input;
		}
	}

	/**
	 * Tries the conversions in order: URIReference, auditable handle, existing reference (cloned),
	 * adaptable to an auditable handle, local java.io.File, and IFile or adaptable to a resource.
	 * It returns null when none applies.
	 */
	public static IReference createReference(Object object) throws TeamRepositoryException {

		// URIReference magically becomes a work item reference if possible
		if (object instanceof URIReference) {
			URIReference reference = (URIReference)object;
			// A URI is turned into an item reference only when it belongs to a known team
			// repository and parses to an item location.
			ITeamRepository linkRepo = ClientURIUtils.findTeamRepository(reference.getURI());
			if (linkRepo != null) {
				try {
					Location location = Location.location(reference.getURI());
					IItemHandle itemHandle = location.getItemHandle();
					if(itemHandle != null) {
						((ItemHandle)itemHandle).setOrigin(linkRepo);
						return IReferenceFactory.INSTANCE.createReferenceToItem(itemHandle, reference.getName());
					}
				}  catch (IllegalArgumentException x) { // Can be ignored
                } catch (IllegalStateException x) { // Can be ignored
                } catch (TeamRepositoryException x) {// Can be ignored
                }
			}
			// Fallback when the repository is unknown, the URI holds no item handle, or parsing
			// threw: a plain URI reference with the same name.
			return IReferenceFactory.INSTANCE.createReferenceFromURI(reference.getURI(), reference.getName());
		}
		
		if(object instanceof IAuditableHandle) {
			return createReference((IAuditableHandle) object);
		}
				
		if (object instanceof IReference) {
			// Cloned so that the new reference does not share state with the reference that was
			// dropped.
			return ((IReference) object).makeClone();
		}

		if (object instanceof IAdaptable) {
			IAdaptable adaptable= (IAdaptable) object;

			// If the adapter returns null or a non-auditable handle, conversion falls through to
			// the file checks below.
			IItemHandle handle= (IItemHandle) adaptable.getAdapter(IItemHandle.class);
			if (handle instanceof IAuditableHandle) {
				return createReference((IAuditableHandle) handle);
			}
		}

		if (object instanceof File) {
			// Only regular files are linked; a directory or a missing path falls through and ends
			// as null.
			if (((File) object).isFile()) {
				return IReferenceFactory.INSTANCE.createReferenceFromURI(((File) object).toURI(), ((File) object).getName());
			}
		}

		IFile file= null;
		if (object instanceof IFile) {
			file= (IFile) object;
		} else if (object instanceof IAdaptable) {
			// This cast assumes the adapter for IResource returns an IResource or null.
			IResource resource= (IResource) ((IAdaptable) object).getAdapter(IResource.class);
			if (resource instanceof IFile) {
				file= (IFile) resource;
			}
		}

		if (file != null) {
			return IReferenceFactory.INSTANCE.createReferenceFromURI(file.getLocationURI(), file.getName());
		}

		return null;
	}
	
    /**
     * Returns an item handle whose origin is the given repository when obj is a link URI reference
     * or a URIReference that parses to an item location. Otherwise, including on parse errors, it
     * returns obj unchanged. Unlike createReference, it does not look up which repository the URI
     * belongs to and uses the repository passed in.
     */
    public static Object convertURIReferenceToItemHandle(Object obj, ITeamRepository repository) {
        if(obj instanceof IReference && ((IReference)obj).isURIReference()) { // URI is within workitem repository
            IURIReference uriRef = (IURIReference) obj;
            try {
                IItemHandle itemHandle = Location.location(uriRef.getURI()).getItemHandle();
                if(itemHandle != null) {
                    ((ItemHandle)itemHandle).setOrigin(repository);
                    return itemHandle;
                }
            } catch (IllegalArgumentException x) { // Can be ignored
            } catch (IllegalStateException x) { // Can be ignored
            } catch (TeamRepositoryException x) {// Can be ignored
            }
        } else if (obj instanceof URIReference) { // CALM
            URIReference uriRef = (URIReference) obj;
            try {
                IItemHandle itemHandle = Location.location(uriRef.getURI()).getItemHandle();
                if(itemHandle != null) {
                    ((ItemHandle)itemHandle).setOrigin(repository);
                    return itemHandle;
                }
            } catch (IllegalArgumentException x) { // Can be ignored
            } catch (IllegalStateException x) { // Can be ignored
            } catch (TeamRepositoryException x) {// Can be ignored
            }
        }
        return obj;
    }
    
	// TODO: should be in the client library
	public static IReference createReference(IAuditableHandle handle) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
		ILinkManager linkManager = (ILinkManager)teamRepository.getClientLibrary(ILinkManager.class);
		if (handle instanceof IWorkItemHandle) {
			IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
			IWorkItem workItem = (IWorkItem) auditableClient.resolveAuditable(handle, IWorkItem.SMALL_PROFILE, null);
			return WorkItemLinkTypes.createWorkItemReference(workItem);
		} else if (handle instanceof IAttachmentHandle) {
			IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
			IAttachment attachment = (IAttachment) auditableClient.resolveAuditable(handle, IAttachment.SMALL_PROFILE, null);
			return WorkItemLinkTypes.createAttachmentReference(attachment);
		}
		return linkManager.referenceFactory().createReferenceToItem(handle);
	}

	/**
	 * Builds a URI for each reference against the repository, skips references with no URI, and
	 * opens the rest through Hyperlinks in a background job. Only the first reference supplies the
	 * context location.
	 */
	public static void openReferences(final ITeamRepository teamRepository, final List<IReference> references) {
		FoundationJob job = new FoundationJob(Messages.LinkHelper_OPENING_REFERENCES) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				List<URI> uris= new ArrayList<URI>();
				URI context = null;
				for (IReference reference : references) {
					if (context == null) {
						// The context is the absolute location of the first reference's link;
						// later references do not change it.
						context = Location.itemLocation(reference.getLink(), teamRepository.getRepositoryURI()).toAbsoluteUri();
					}
					URI uri= ClientUtils.createURI(teamRepository.getRepositoryURI(), reference);
					if (uri != null) {
						uris.add(uri);
					}
				}
				return Hyperlinks.open(uris, new StandardContextProvider(null, new URIReference("context", "", context)), monitor); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		// Marks the job as started by the user, so the platform shows its progress rather than
		// running it silently.
		job.setUser(true);
		job.schedule();
	}
	

	/**
	 * Opens the artifact only when its link originates from a team repository; otherwise the call
	 * does nothing.
	 */
	public static void openArtifact(ArtifactLink artifactLink) {
		IReference reference = artifactLink.getReference();
		ILink link = reference.getLink();
		if (link != null && link.getOrigin() instanceof ITeamRepository) {
			List<IReference> references = new ArrayList<IReference>();
			references.add(reference);
			openReferences((ITeamRepository) link.getOrigin(), references );
		} 
	}






	/**
	 * Lets the user pick work items, excluding this one, and adds references to them. The dialog's
	 * hooks ask the user to confirm, then save a new work item before another item is created from
	 * the picker. The post-creation operation links the newly created item back through the
	 * opposite end.
	 */
	private static void addWorkItemReference(final IWorkbenchPage page, IEndPointDescriptor type, final WorkItemWorkingCopy input) throws TeamRepositoryException {
		IWorkItemReferences references= input.getReferences();

		IAction preCreationAction = new Action() {
			@Override
			public void runWithEvent(Event event) {
				if (input.getWorkItem().isNewItem()) {
					// The &= keeps a veto that was already set on the event, so this confirmation
					// can only cancel, never re-enable.
					event.doit &= MessageDialog.openConfirm(((Control) event.widget).getShell(), Messages.LinkHelper_SAVE_WORK_ITEM_TITLE, Messages.LinkHelper_SAVE_WORK_ITEM_QUESTION);
				}
			}
		};
		
		Runnable preCreationRunnable = new Runnable() {
			public void run() {
				if (input.getWorkItem().isNewItem()) {
					IEditorPart editorPart = WorkItemUI.openEditor(page, input.getWorkItem());
					boolean ok = Util.saveNewWorkItem(editorPart, input);
					if (!ok) {
						// If saving the new work item fails or is cancelled, creating the linked
						// item is aborted.
						throw new OperationCanceledException();
					}
				}
			}
		};

		ILinkType linkType = type.getLinkType();
		// The opposite end of the link type. For example, when type is the target end, the source
		// end is used, with this work item as the only handle.
		IEndPointDescriptor opposite = (type == linkType.getTargetEndPointDescriptor()) ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
		LinkWorkItemOperation postSaveOperation = LinkWorkItemOperation.create(opposite,Collections.singletonList((IWorkItemHandle)input.getWorkItem().getItemHandle()), false);

		if (type.isMultiValued()) {
			WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(page.getWorkbenchWindow().getShell(), input.getWorkItem().getProjectArea(), true);
			dialog.setExcluded(new IWorkItemHandle[] {input.getWorkItem() });
			dialog.setPreCreationAction(preCreationAction);
			dialog.setPreCreationRunnable(preCreationRunnable);
			dialog.setPostCreationOperation(postSaveOperation);
			IWorkItemHandle[] handles = dialog.getMultipleWorkItems();
			if (handles == null || handles.length == 0) {
				return;
			}
			// The list of existing references is rebuilt for each picked handle, so a handle
			// picked twice, or one already linked, is added only once.
			for (int i= 0; i < handles.length; i++) {
				List<IReference> list = new ArrayList<IReference>();
				if (!WorkItemLinkTypes.isSymmetric(type)) {
					list.addAll(references.getReferences(type));
				} else {
					list.addAll(references.getReferences(linkType.getSourceEndPointDescriptor()));
					list.addAll(references.getReferences(linkType.getTargetEndPointDescriptor()));
				}
				IReference newReference = createReference(handles[i]);
				boolean found = false;
				for (IReference reference : list) {
					// Comparison ignores comments, so an existing link with a different comment
					// still counts as already present.
					if(reference.sameDetailsExcludingCommentAs(newReference)) {
						found = true;
					}
				}
				if(found == false) {
					references.add(type, newReference);
				}
			}
		} else {
			WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(page.getWorkbenchWindow().getShell(), input.getWorkItem().getProjectArea(), false);
			dialog.setExcluded(new IWorkItemHandle[] {input.getWorkItem() });
			dialog.setPreCreationAction(preCreationAction);
			dialog.setPreCreationRunnable(preCreationRunnable);
			dialog.setPostCreationOperation(postSaveOperation);
			IWorkItemHandle handle= dialog.getSingleWorkItem();
			if (handle == null) {
				return;
			}
			// For a single-valued end, the picked work item replaces any current reference.
			references.set(type, createReference(handle));
		}
	}

	/**
	 * Adds a URI typed by the user, with the dialog's comment as the reference name; cancelling
	 * the dialog changes nothing.
	 */
	private static void addURIReference(IEndPointDescriptor type, WorkItemWorkingCopy input, Shell shell) throws TeamRepositoryException {
		URIReferenceDialog dialog= new URIReferenceDialog(shell, URIReferenceDialog.ADD_URI_REFERENCE);

		if (dialog.open() == Window.OK) {
			IWorkItemReferences references= input.getReferences();

			IURIReference reference= IReferenceFactory.INSTANCE.createReferenceFromURI(dialog.getURI(), dialog.getComment());
			references.add(type, reference);
		}
	}

	/**
	 * Fetches the project link's service document and extracts the picker for the CALM link type.
	 * It returns null after showing an information dialog when no picker is provided, after an
	 * error dialog and log entry on failure, or silently when interrupted.
	 */
	private static PickerDescription evaluatePickerDescription(final WorkItemWorkingCopy input, final CALMLinkType calmLink, final IProjectLink projectLink, IWorkbenchWindow window, String linkName) {
		// A one-element array lets the anonymous runnable hand its result back to this method.
		final PickerDescription[] pickerDescriptions = new PickerDescription[1];
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					ITeamRepository repository = input.getTeamRepository();
					String targetServicesUrl = projectLink.getTargetServicesUrl();
					if (targetServicesUrl == null) {
						// A project link without a services URL is reported as an error instead of
						// being requested.
						throw new TeamRepositoryException(MessageFormat.format(Messages.LinkHelper_ERROR_NO_LINK_SERVICE, projectLink.getLabel()));
					}
					String errorMessage= MessageFormat.format(Messages.LinkHelper_ERROR_READING_SERVICE_DOC, targetServicesUrl);
					// Requests the service document as XML from the services URL, using the
					// repository for the request.
					String content= RESTHelper.performGet(targetServicesUrl, HttpUtil.MediaType.XML.toString(), errorMessage, repository, monitor);
					AbstractServiceDocument serviceDocument= calmLink.getServiceDocument(content);
					if (serviceDocument != null) {
						pickerDescriptions[0] = serviceDocument.getPickerDescription(calmLink);
					}
				} catch (TeamRepositoryException e) {
					// Wrapped so that window.run passes the failure out to the catch block below.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Runs forked and cancelable in the window's progress context, so the UI stays
			// responsive while the request runs.
			window.run(true, true, runnable);
			PickerDescription result = pickerDescriptions[0];
			if (result != null) {
				return result;
			}
			MessageDialog.openInformation(window.getShell(), Messages.LinkHelper_ERROR_TITLE, MessageFormat.format(Messages.LinkHelper_NO_PICKER_PROVIDED, projectLink.getLabel(), linkName));
		} catch (InvocationTargetException e) {
			String message = Messages.LinkHelper_ERROR_ACCESSING_PICKER_DIALOG;
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, message, e.getTargetException()); //$NON-NLS-1$
			ErrorDialog.openError(window.getShell(), Messages.LinkHelper_ERROR_TITLE, message, status);
			WorkItemIDEUIPlugin.getDefault().log(status);
		} catch (InterruptedException e) {
			// can be ignored
		}
		return null;
	}

	
	/**
	 * Returns false when the link type is not CALM or no picker could be obtained; otherwise it
	 * returns true, even if the dialog was cancelled.
	 */
	private static boolean addCALMReference(IEndPointDescriptor type, WorkItemWorkingCopy input, IProjectLink projectLink, IWorkbenchWindow window) throws TeamRepositoryException {
		CALMLinkType calmLink = CALMLinkType.getCALMLink(type.getLinkType());
		if (calmLink == null) {
			return false;
		}
		PickerDescription pickerDescription= evaluatePickerDescription(input, calmLink, projectLink, window, type.getDisplayName());
		if (pickerDescription == null) {
			return false;
		}
		RemoteItemDialog dialog= new RemoteItemDialog(window.getShell(), pickerDescription);
		if (dialog.open() == Window.OK) {
			IWorkItemReferences references= input.getReferences();			
			Collection<RemoteItemDialog.RemoteItem> items = dialog.getItems();
			for (RemoteItemDialog.RemoteItem item : items) {
				IURIReference reference= IReferenceFactory.INSTANCE.createReferenceFromURI(item.getURI(), item.getComment());
				// Any existing reference with the same URI as the picked item is removed before
				// the new one is added, so picking an item again replaces its comment instead of
				// duplicating the link.
				List<IReference> existingReferences = references.getReferences(type);
				for (IReference existingRef : existingReferences) {
					if (item.getURI().equals(existingRef.createURI())) {
						references.remove(existingRef);
					}
				}
				references.add(type, reference);
			}
		}
		return true;
	}

	/**
	 * An empty selection is handed to addEmptySelectionActions. Otherwise the menu gets Open, a
	 * separator, Add or Replace for a selected link type, Remove, and a closing group; each action
	 * is added only if it is enabled.
	 */
	public static void addSelectionActions(final IWorkbenchPage page, IMenuManager manager, final IInputSelectionProvider inputProvider) {
		if (inputProvider.getSelection().isEmpty()) {
			addEmptySelectionActions(page, manager, (WorkItemWorkingCopy) inputProvider.getInput());
			return;
		}

		IAction open = new OpenLinkAction(inputProvider);
		if (open.isEnabled()) {
			manager.add(open);
		}

		manager.add(new Separator());

		IEndPointDescriptor descriptor = findReferenceType(inputProvider.getSelection());
		if (descriptor != null) {
			IAction add= new AddLinkAction(page, inputProvider, getSelectionOperationLabel(descriptor) + "..."); //$NON-NLS-1$
			if (add.isEnabled()) {
				manager.add(add);
			}
		}

		IAction delete= new DeleteLinkAction(inputProvider);
		if (delete.isEnabled()) {
			manager.add(delete);
		}

		// The named "additions" group is where other contributors can place their own menu items.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}	

	/**
	 * Returns the project area's links only if CALM links can be modified. It reads from the
	 * client cache alone and returns null when the project area is not cached or has no links.
	 */
	private static List<IProjectLink> getProjectLinks(WorkItemWorkingCopy workingCopy) {
		if (!canModifyCalmLinks(workingCopy)) {
			return null;
		}
		ITeamRepository repository = workingCopy.getTeamRepository();
		IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
		// The profile loads only the project area's projectLinks property, which is all this
		// method needs.
		ItemProfile<IProjectArea> profile = ItemProfile.createProfile(IProjectArea.ITEM_TYPE, new String[] { ProcessCommon.getPropertyName(IProjectArea.class, "projectLinks") }); //$NON-NLS-1$
		IProjectArea projectArea =  auditableClient.findCachedAuditable(workingCopy.getWorkItem().getProjectArea(), profile);
		if (projectArea != null) {
			List<IProjectLink> projectLinks = auditableClient.findCachedAuditables(Arrays.asList(projectArea.getProjectLinks()), ItemProfile.createFullProfile(IProjectLink.ITEM_TYPE));
			if (!projectLinks.isEmpty()) {
				return projectLinks;
			}
		}
		return null;
	}
	
	/**
	 * CALM link editing depends on whether the server supports additional save parameters; with no
	 * work item client library, the result is false.
	 */
	public static boolean canModifyCalmLinks(WorkItemWorkingCopy workingCopy) {
		ITeamRepository repository = workingCopy.getTeamRepository();
		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		if (workItemClient!= null && workItemClient.areAdditionalSaveParametersSupported(null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds one action per writable end point in sorted order, then one per CALM end point of each
	 * project link. A separator goes wherever the link type changes.
	 */
	public static void addEmptySelectionActions(IWorkbenchPage page, IMenuManager manager, WorkItemWorkingCopy workingCopy) {
		ILinkType lastType= null;

		List<IEndPointDescriptor> descriptors= new ArrayList<IEndPointDescriptor>();
		String operation;
		List<IEndPointDescriptor> sortedWritables = Utils.getSortedWriteableDescriptors();
		for (IEndPointDescriptor descriptor: sortedWritables) {
			ILinkType linkType= descriptor.getLinkType();
			IEndPointDescriptor target= linkType.getTargetEndPointDescriptor();
			IEndPointDescriptor source= linkType.getSourceEndPointDescriptor();
			// A symmetric link type has two descriptors, and only the first one listed gets an
			// action. If the source end was already added, the target end is skipped.
			if (WorkItemLinkTypes.isSymmetric(linkType) && (descriptors.contains(target) || descriptors.contains(source))) {
				continue;
			}
			operation = getEmptySelectionOperationLabel(descriptor);
			AddLinkAction add = new AddLinkAction(page, workingCopy, descriptor, operation, null);
			if (add.isEnabled()) {
				descriptors.add(descriptor);
				// This relies on the sorted list keeping descriptors of one link type together, so
				// that a separator appears only between groups.
				if (lastType != null && lastType != linkType) {
					manager.add(new Separator());
				}
				lastType= linkType;
				manager.add(add);
			}
		}
		
		// lastType carries over from the loop above, so a separator also divides the last local
		// link group from the first CALM group.
		List<IProjectLink> projectLinks = getProjectLinks(workingCopy);
		if (projectLinks != null && !projectLinks.isEmpty()) {
			for (IProjectLink projectLink : projectLinks) {
				List<IEndPointDescriptor> endPointDescriptors = CALMLinkType.getCALMEndPointDescriptors(projectLink);
				for (IEndPointDescriptor descriptor : endPointDescriptors) {
					ILinkType linkType= descriptor.getLinkType();
					// The label combines the operation wording with the project link's label, so
					// the same CALM type offered by two projects stays distinguishable.
					operation = MessageFormat.format(Messages.LinkHelper_COMPOSED_LINK_ACTION_NAME, getEmptySelectionOperationLabel(descriptor), projectLink.getLabel());
					AddLinkAction add = new AddLinkAction(page, workingCopy, descriptor, operation, projectLink);
					if (add.isEnabled()) {
						if (lastType != null && lastType != linkType) {
							manager.add(new Separator());
						}
						lastType = linkType;
						manager.add(add);
					}
				}
			}
		}

		manager.add(new Separator("additions")); //$NON-NLS-1$
	}	
	
	/**
	 * The duplicate-of end uses the "make" wording, single-valued ends use "set", and multi-valued
	 * ends use "add".
	 */
	private static String getEmptySelectionOperationLabel(IEndPointDescriptor descriptor) {
		if (WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM.equals(descriptor)) {
			return NLS.bind(Messages.LinkHelper_MAKE_OPERATION, descriptor.getDisplayName());
		}
		return descriptor.isSingleValued() ? NLS.bind(Messages.LinkHelper_SET_OPERATION, descriptor.getDisplayName()) : NLS.bind(Messages.LinkHelper_ADD_OPERATION, descriptor.getDisplayName());
	}	

	/**
	 * Offers one action per end point that getTargetTypes accepts for the dropped elements, then a
	 * Cancel entry and the "additions" group.
	 */
	public static void addDropActions(IMenuManager manager, WorkItemWorkingCopy workingCopy, List<?> elements) {
		ILinkType lastType= null;

		List<IEndPointDescriptor> descriptors = getTargetTypes(elements, Utils.getSortedWriteableDescriptors(), workingCopy);
		for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
			IEndPointDescriptor descriptor = (IEndPointDescriptor) iterator.next();

			// A single-valued end point cannot take several dropped elements, so it is not offered
			// for a multi-element drop.
			if(descriptor.isSingleValued() && elements.size() > 1) {
				continue;
			}

			String operation = getDropOperationLabel(descriptor);
			AddLinkToEndPointAction addLinkAction= new AddLinkToEndPointAction(workingCopy, descriptor, operation, elements);
			if (addLinkAction.isEnabled()) {
				ILinkType linkType= descriptor.getLinkType();
				if (lastType != null && lastType != linkType) {
					manager.add(new Separator());
				}
				lastType= linkType;

				manager.add(addLinkAction);
			}
		}
		manager.add(new Separator());

		// Cancel has an empty run, so choosing it only closes the menu and leaves the links
		// unchanged.
		manager.add(new Action(Messages.LinkHelper_CANCEL){

			@Override
			public void run() {
				// do nothing
			}
		});

		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Single-valued ends get "set as" wording and multi-valued ends get "add as" wording.
	 */
	private static String getDropOperationLabel(IEndPointDescriptor descriptor) {
		return descriptor.isSingleValued() ? NLS.bind(Messages.LinkHelper_SET_AS_OPERATION, descriptor.getDisplayName()) : NLS.bind(Messages.LinkHelper_ADD_AS_OPERATION, descriptor.getDisplayName());
	}

	/**
	 * A single-valued type is replaced and a multi-valued type is added to, which is reflected in
	 * the Replace or Add label.
	 */
	private static String getSelectionOperationLabel(IEndPointDescriptor descriptor) {
		return descriptor.isSingleValued() ? Messages.LinkHelper_REPLACE
				: Messages.LinkHelper_ADD;
	}

	/**
	 * Returns a descriptor only for a structured selection holding exactly one element that is an
	 * IEndPointDescriptor; a selection of two descriptors yields null.
	 */
	private static IEndPointDescriptor findReferenceType(ISelection selection) {

		if (selection.isEmpty()) {
			return null;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}

		IStructuredSelection structuredSelection= (IStructuredSelection) selection;
		if (structuredSelection.size() != 1) {
			return null;
		}

		Object element= structuredSelection.getFirstElement();
		if (element instanceof IEndPointDescriptor) {
			return (IEndPointDescriptor) element;
		}

		return null;
	}

	/**
	 * Keeps the available end points that accept every dropped element and for which at least one
	 * element is not already linked. The order of available is preserved in the result.
	 */
	public static List<IEndPointDescriptor> getTargetTypes(List<?> elements, List<IEndPointDescriptor> available, WorkItemWorkingCopy workingCopy) {
		List<IEndPointDescriptor> result= new ArrayList<IEndPointDescriptor>();

		for (IEndPointDescriptor descriptor : available) {
			if(descriptor.isMultiValued() || elements.size() == 1) { // no support for multiple selection and single-cardinality links
				if (WorkItemLinkTypes.isUserWritable(descriptor)) { // not for attachments
					ILinkType linkType= descriptor.getLinkType();
					IEndPointDescriptor opposite;
					if (linkType.getSourceEndPointDescriptor() == descriptor) {
						opposite= linkType.getTargetEndPointDescriptor();
					} else {
						opposite= linkType.getSourceEndPointDescriptor();
					}

					// Only end points whose opposite end is a work item are considered, meaning
					// links held by this work item.
					if (opposite.getReferencedItemType() == IWorkItem.ITEM_TYPE) {
						// For a symmetric type, the end is skipped if its opposite end is already
						// in the result, so only one of the pair is offered.
						if (WorkItemLinkTypes.isSymmetric(descriptor) && result.contains(opposite)) {
							continue;
						}
						boolean conform = true;
						boolean someNew = false;
						List<IReference> existing = workingCopy.getReferences().getReferences(descriptor);
						for (Object element : elements) { // check if all elements conform
							// A typed end point needs every element to be an item handle of
							// exactly its item type; an end point with no item type accepts any
							// element.
							if ((descriptor.getReferencedItemType() != null && (!(element instanceof IItemHandle) || descriptor.getReferencedItemType() != ((IItemHandle) element).getItemType()))) {
								conform = false;
								break;
							} else {
								// check if there is at least one element that is not already a reference
								boolean found = false;
								// Item handles are matched by item id through findItemHandle, and
								// URIReferences by equal URI. Other elements, such as files, never
								// match and so count as new.
								for (IReference reference : existing) {
									if (element instanceof IItemHandle) {
										IItemHandle exist = findItemHandle(reference);
										if (exist != null && exist.sameItemId((IItemHandle) element)) {
											found = true;
											break;
										} 
									} else if (element instanceof URIReference && reference.isURIReference()) {
										if (((URIReference)element).getURI().equals(((IURIReference)reference).getURI())) {
											found = true;
											break;
										}
									} 
								}
								if (!found) {
									someNew = true;
								}
							}
						}
						
						// For example, if two dropped work items are both already linked on this
						// end, conform is true but someNew is false, so the end is not offered. If
						// one of them is new, it is offered, and AddLinkToEndPointAction later
						// filters out the existing one.
						if (conform && someNew) {
							result.add(descriptor);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Resolves an item handle from a handle, an item reference, a URI reference, a URIReference,
	 * or an adaptable. It returns null for URIs that are not item locations, that belong to no
	 * known repository, or that fail to parse.
	 */
	public static IItemHandle findItemHandle(Object obj) {
		if (obj instanceof IItemHandle) {
			return (IItemHandle) obj;
		}
		
		if (obj instanceof IReference) {
			IReference reference = (IReference) obj;
			if (reference.isItemReference()) {
				return ((IItemReference) reference).getReferencedItem();
			} else if (reference.isURIReference()) {
				try {
					// Parse failures are caught below and yield null instead of propagating.
					IItemHandle handle = Location.location(((IURIReference)obj).getURI()).getItemHandle();
					ITeamRepository linkRepo = ClientURIUtils.findTeamRepository(((IURIReference)obj).getURI());
					if(handle != null && linkRepo != null) {
						((ItemHandle)handle).setOrigin(linkRepo);
						return handle;
					}
					return null;
				}  catch (IllegalArgumentException x) { // Can be ignored
	                return null;
                } catch (IllegalStateException x) { // Can be ignored
                	return null;
                } catch (TeamRepositoryException x) {// Can be ignored
                	return null;
                }
			}
		}
		
		// A URIReference is handled like a link URI reference: it is parsed, given the matching
		// repository as origin, or yields null.
		if(obj instanceof URIReference) {
			try {
	            IItemHandle handle = Location.location(((URIReference) obj).getURI()).getItemHandle();
				ITeamRepository linkRepo = ClientURIUtils.findTeamRepository(((URIReference) obj).getURI());
				if(handle != null && linkRepo != null) {
					((ItemHandle)handle).setOrigin(linkRepo);
					return handle;
				}
				return null;
            }  catch (IllegalArgumentException x) { // Can be ignored
                return null;
            } catch (IllegalStateException x) { // Can be ignored
            	return null;
            } catch (TeamRepositoryException x) {// Can be ignored
            	return null;
            }
		}
		
		if (obj instanceof IAdaptable) {
			// The adapter may return null, which is then the result.
			return (IItemHandle) ((IAdaptable) obj).getAdapter(IItemHandle.class);
		}
		
		return null;
	}
}
