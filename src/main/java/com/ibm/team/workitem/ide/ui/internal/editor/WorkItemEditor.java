/*
 * Runs a multi-page form editor for one work item. The working copy comes from the editor input,
 * and the header and tab pages are built from the presentation descriptors of the input's current
 * layout. Listeners on the working copy and on the UI work item turn dirty, stale, type and
 * project-area changes into tab updates, status messages, layout rebuilds and presentation-handler
 * events. A save first runs connection, tag, category and attachment checks. It then saves through
 * the working-copy manager and uses dialogs in a loop to handle stale-data conflicts and pending
 * changes to other items. A refresh job re-fetches the item on a delay that shrinks while the
 * editor is active, and context activation swaps global edit handlers when the styled editing
 * scope changes.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.TextOperationAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.UnmergableChangesException;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.model.WorkItemReferences;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.internal.util.ConfigurationManagementUtil;
import com.ibm.team.workitem.common.model.CommentsChangeDetails;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.common.model.PendingItemChangesException;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.editor.FormEditorPage;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.part.RemoteChangesTooltipSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.part.TitlePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RichTextBrowserAttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RichTextEditorAttributePartProxy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.ide.ui.internal.preview.RestWorkItemHTMLGenerator;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.ItemSelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

/**
 * Acts as a text-editor extension whose input counts as modifiable only when it is a resolved
 * WorkItemEditorInput. It is reusable through setInput, which tears down and rebuilds pages for
 * each new input. promptToSaveOnClose adds a special prompt when the working copy has another
 * write connection.
 */
public class WorkItemEditor extends TeamFormEditor implements ITextEditorExtension2,
		IReusableEditor, ISaveablePart2 {

	/**
	 * One id serves both placeholder pages built in addPages: the loading page for unresolved
	 * input and the failure page for any other input.
	 */
	private static final String PROGRESS_PAGE_ID = "com.ibm.magnolia.workItemEditor.progress"; //$NON-NLS-1$

	/**
	 * Handles events from the editor's working copy. It reaches the working copy wrapped in
	 * fWorkingCopyListener, which acquireEditorInput registers and releaseEditorInput removes.
	 * Each event type is checked on its own, so one event carrying several types triggers every
	 * matching branch.
	 */
	private class WorkingCopyListener implements IWorkingCopyListener {

		public void workingCopyEvent(WorkingCopyEvent event) {
			// Drops events that arrive when no working copy is cached, for example while setInput
			// has cleared the field or after dispose.
			if (fCachedWorkingCopy == null) {
				return;
			}

			// Fires PROP_DIRTY so the workbench asks isDirty again, and re-evaluates print
			// enablement, because printing is only allowed for a clean copy.
			if (event.hasType("dirtyState")) { //$NON-NLS-1$
				handleDirtyStateChanged(event.getSource().isDirty());
			}

			if (event.hasType("staleState")) { //$NON-NLS-1$
				// The stale flag of the implementation class turns the change overlay on the tab
				// image on or off.
				handleStaleStateChanged(((WorkItemWorkingCopyImpl)event.getSource()).isStale());
			}
			
			// A fresh IllegalStateException is logged so the log entry carries the stack of
			// whoever is disposing the working copy this editor holds.
			if (event.hasType("aboutToBeDisposed")) { //$NON-NLS-1$
				WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemEditor_WORKING_COPY_DISPOSAL, new IllegalStateException()); 
			}
			
			// Only these lifecycle events go on to the presentation handlers; dirty, stale and
			// disposal events are handled above.
			if (event.hasType("saved") || event.hasType("saveCanceled") //$NON-NLS-1$ //$NON-NLS-2$
					|| event.hasType("reverted") || event.hasType("workflowAction")) { //$NON-NLS-1$ //$NON-NLS-2$
				fPresentationHandlerManager.presentationEvent(event);
			}
		}
	}

	/**
	 * Wraps InternalWorkItemListener through UIWorkItemListener. It filters out events about other
	 * work items and also forwards attribute changes to the presentation handlers.
	 */
	private class WorkItemListener extends UIWorkItemListener {
		public WorkItemListener(IWorkItemListener listener) {
			super(listener);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.rcp.ui.UIWorkItemListener#workItemAttributeChanged(com.ibm.team.workitem.client.WorkItemChangeEvent)
		 */
		@Override
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// The UI listener can report changes for other items, so events that do not affect
			// this editor's work item stop here.
			if(!event.affects(fCachedWorkingCopy.getWorkItem())) {
				return;
			}
			// Base handling runs first, then the presentation handlers see the same event.
			// Dependency changes below skip the presentation handlers.
			super.workItemAttributeChanged(event);
			fPresentationHandlerManager.presentationEvent(event);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.rcp.ui.UIWorkItemListener#workItemAttributeDependencyChanged(com.ibm.team.workitem.client.WorkItemChangeEvent)
		 */
		@Override
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			if(!event.affects(fCachedWorkingCopy.getWorkItem())) {
				return;
			}
			super.workItemAttributeDependencyChanged(event);
		}
	}

	/**
	 * Reacts to attribute changes of this editor's item. A project-area change recomputes the
	 * presentation and rebuilds the layout. A type change updates the tab and either re-syncs or
	 * flags the type mismatch. Every change clears the cached tooltip and may decorate the hidden
	 * tab.
	 */
	private class InternalWorkItemListener implements IWorkItemListener {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			if(!event.affects(fCachedWorkingCopy.getWorkItem())) {
				return;
			}
			// The presentation depends on the project area, so it is recomputed in a forked,
			// cancelable progress run on the workbench window before the pages are rebuilt.
			if(event.affects(IWorkItem.PROJECT_AREA_PROPERTY)) {
				try {
					getSite().getWorkbenchWindow().run(true,
							true, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException,
										InterruptedException {
									try {
										if (getEditorInput() instanceof WorkItemEditorInput) {
											((WorkItemEditorInput) getEditorInput())
													.updateEditorPresentation(monitor);
										}
									} catch (TeamRepositoryException e) {
										// Wrapped because IRunnableWithProgress may only throw
										// InvocationTargetException or InterruptedException. The
										// empty outer catch blocks drop both failures.
										throw new InvocationTargetException(e);
									}
								}
							});
				} catch (InvocationTargetException e) {
				} catch (InterruptedException e) {
				}
				// Runs whether or not the presentation update above succeeded, so the pages are
				// rebuilt from whatever presentation the input holds at that point.
				updateEditorLayout();
			}

			// A type change alters the tab image and possibly the attributes shown, so the tab is
			// refreshed first.
			if (event.affects(IWorkItem.TYPE_PROPERTY)) {
				updateEditorTab();
				// If the item's type now equals the one the pages were built for, for example when
				// the type was changed and then changed back, any out-of-sync status is cleared.
				if (fCurrentDisplayedType.equals(event.getWorkItem()
						.getWorkItemType())) {
					clearStatus();
				} else if (isDirty()) {
					// this editor's own change: it lays itself out for the new type
					synchronizeWorkItem();
				} else {
					// The type changed while this editor is clean, so the pages are left as they
					// are and an informational status reports that the layout no longer matches
					// the type.
					setStatus(
							"", //$NON-NLS-1$
							new DetailedStatus(
									IStatus.INFO,
									"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
									70005,
									Messages.WorkItemEditor_TYPE_OUT_OF_SYNC,
									null));
				}
			}
			// getTitleToolTip caches its value, so the cache is cleared to make the next call
			// recompute it from the changed item.
			clearCachedTooltip();
			// May put the change overlay on the tab if the editor is hidden and the change was a
			// comment by someone else.
			handleRemoteChange(event);
		}

		/**
		 * Dependency changes need no reaction here.
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	}

	/**
	 * Editor input that stands for a failed load or an unusable layout. It carries the status
	 * shown in the title part through setInput. addPages and createHeader build it with
	 * suppressDialog true; completeEditorInputAvailable builds it with false.
	 */
	public static class WorkItemEditorInputError extends AbstractWorkItemEditorInput {

		private final IDetailedStatus fStatus;
		private final boolean fIsSuppressDialog;
		
		public WorkItemEditorInputError(IWorkItemHandle workItemHandle, IDetailedStatus status, boolean suppressDialog) {
			super(workItemHandle);
			fIsSuppressDialog= suppressDialog;
			fStatus= status;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.ide.ui.internal.editor.AbstractWorkItemEditorInput#release()
		 */
		@Override
		public void release() {
			// Nothing to release.
		}
		
		public IDetailedStatus getStatus() {
			return fStatus;
		}
		
		public boolean isSuppressDialog() {
			return fIsSuppressDialog;
		}

	}
	
	/**
	 * Message dialog that lists items in a scrollable, resizable table under the message. It is
	 * used for the update-conflict and additional-changes dialogs in doSave.
	 */
	static class ItemConfirmationDialog extends MessageDialog {

		private final List<IAuditableHandle> fItems = new ArrayList<IAuditableHandle>();

		public ItemConfirmationDialog(Shell parentShell, String title, String message, int imageType,
				String[] labels, List<IAuditableHandle> itemHandles) {
			// The dialog image is passed as null and button 0 is the default button.
			super(parentShell, title, null, message, imageType, labels, 0); 
			// Each handle's origin must be an ITeamRepository. A handle that is already a full
			// auditable is used as is; otherwise a cached copy is looked up so the table can show
			// item labels, and the bare handle is kept when nothing is cached.
			for (IAuditableHandle handle : itemHandles) {
				ITeamRepository teamRepository = (ITeamRepository)handle.getOrigin();
				IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
				IAuditable auditable;
				if (handle instanceof IAuditable) {
					auditable = (IAuditable)handle;
				} else {
					// A cache lookup only, with no server call, so it yields null for items this
					// client has not loaded.
					auditable = auditableClient.findCachedAuditable(handle, ItemProfile.createProfile(handle.getItemType()));
				}
				if (auditable != null) {
					fItems.add(auditable);
				} else {
					fItems.add(handle);
				}
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			// createMessageArea is called twice. The first call runs with the message set to null,
			// so getImage returns the dialog image and only the icon lands in the parent grid. The
			// message is then restored, so in the second call getImage returns null and only the
			// text is placed in the inner composite, above the table.
			String tmp = message;
			message = null;
			createMessageArea(parent);
			message = tmp;
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			createMessageArea(composite);
			// Items are labeled by StandardLabelProvider; a list holding a mix of auditables and
			// handles is shown as given.
			TableViewer tableViewer = new TableViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
			// Only a List input yields rows; any other input shows an empty table.
			tableViewer.setContentProvider(new IStructuredContentProvider() {

				public Object[] getElements(Object inputElement) {
					if (inputElement instanceof List) {
						return ((List<?>) inputElement).toArray();
					}
					return new Object[0];
				}

				public void dispose() {
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}
			});
			tableViewer.setInput(fItems);
			// Hook for subclasses. openUpdateConflictDialog overrides it to attach remote-change
			// tooltips to the table.
			createTooltipSupport(tableViewer.getTable());
			return parent;
		}

		protected void createTooltipSupport(Control control) {
			// override in subclass
		}

		/**
		 * Returns null while a message is set, which makes the second createMessageArea call in
		 * createDialogArea skip the icon.
		 */
		@Override
		public Image getImage() {
			if (message != null)
				return null;
			return super.getImage();
		}

		@Override
		protected int getShellStyle() {
			// Adds SWT.RESIZE so a long item list can be enlarged.
			return super.getShellStyle() | SWT.RESIZE;
		}

	}

	/**
	 * Image descriptor over an already existing Image. It lets the resource manager and
	 * ChangeDecorator key images by that Image's identity. The hash is taken once from the image,
	 * so the image passed in must not be null.
	 */
	private static class InternalImageDescriptor extends ImageDescriptor {

		private final Image fImage;
		private final int fHashCode;

		public InternalImageDescriptor(Image image) {
			this.fImage = image;
			this.fHashCode = fImage.hashCode();
		}

		public ImageData getImageData() {
			// Hands out the wrapped image's data whenever the resource manager needs to build an
			// image from this descriptor, for example as the base of a decorated image.
			return fImage.getImageData();
		}
		
		public int hashCode() {
			return fHashCode;
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof InternalImageDescriptor)) {
				// makes this symmetric
				return false;
			}
			
			// Equality is image identity, not pixel content: two descriptors over distinct but
			// identical-looking images are different keys, and two wrappers of the same Image are
			// equal.
			if (fImage == ((InternalImageDescriptor)obj).fImage) {
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Combines the current base title image with ChangeDecorator's overlay. Its runnable callback
	 * re-applies the decorated title image whenever the decorator asks for an update.
	 */
	private class InternalChangeDecorator {
		private ChangeDecorator fDecorator;
		private InternalImageDescriptor fBaseDescriptor;
		
		public InternalChangeDecorator() {
			this.fDecorator = new ChangeDecorator(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// After dispose has cleared fDecorator, a late callback cancels its monitor
					// instead of touching the title image.
					if (fDecorator == null) {
						monitor.setCanceled(true);
					} else {
						updateTitleImage();
					}
				}
			});
		}
		
		public void setBaseImage(Image image) {
			// A new wrapper is made each time, but equality by image identity means setting the
			// same Image again produces an equal key for the resource manager.
			fBaseDescriptor = new InternalImageDescriptor(image);
		}

		private void updateTitleImage() {
			Image decoratedImage = decorateImage();
			setTitleImage(decoratedImage);
		}
		
		public void setShowChangeDecoration(boolean showChangeDecoration) {
			fDecorator.setShowChangeDecoration(showChangeDecoration);			
		}
		
		/**
		 * Lets the decorator wrap the base descriptor. An image already allocated by
		 * fResourceManager for the resulting descriptor is reused; otherwise one is created.
		 */
		public Image decorateImage() {
			ImageDescriptor decoratedDescriptor = fDecorator.decorate(fBaseDescriptor);
			Image decorated = fResourceManager.find(decoratedDescriptor);
			if (decorated != null) {
				return decorated;
			}
			
			// The base image is also registered with fResourceManager before the decorated one is
			// created. Images created here are owned by fResourceManager, which the editor
			// disposes in dispose.
			fResourceManager.createImage(fBaseDescriptor);
			return fResourceManager.createImage(decoratedDescriptor);
		}
		
		public void dispose() {
			// Cleared references make any pending decorator callback cancel itself instead of
			// updating the title.
			fDecorator = null;
			fBaseDescriptor = null;
		}
	}
	
	/**
	 * System job with a long priority that periodically fetches the current small profile of the
	 * work item. It also acts as a part listener: it starts and stops the loop as this editor is
	 * shown or hidden, and tracks activation for context switching.
	 */
	public class InternalRefreshJob extends FoundationJob implements IPartListener2 {

		/**
		 * 5 × 60 × 1000 = 300,000 ms, five minutes between refreshes while the editor is not
		 * active.
		 */
		private static final long DEFAULT_DELAY = 5 * 60 * 1000;
		/**
		 * 30 × 1000 = 30,000 ms, thirty seconds between refreshes while active.
		 */
		private static final long ACTIVE_DELAY = 30 * 1000;
		private long fDelay = DEFAULT_DELAY;

		public InternalRefreshJob() {
			super(Messages.WorkItemEditor_REFRESHING_WORKITEM); 
			setSystem(true);
			setPriority(Job.LONG);
			// REFRESH_RULE is a scheduling rule, so jobs that share it do not run at the same
			// time.
			setRule(WorkItemRCPUIPlugin.REFRESH_RULE);
			// Registration happens in the constructor and is undone in dispose, so each job
			// created must be disposed to stop receiving part events.
			getSite().getPage().addPartListener(this);
		}

		@Override
		protected IStatus runProtected(IProgressMonitor monitor) {
			// Reads the field once into a local, so a setInput or dispose that clears
			// fCachedWorkingCopy during the run does not change the copy seen partway through.
			WorkItemWorkingCopy workingCopy = fCachedWorkingCopy;
			if(workingCopy != null) {
				ITeamRepository teamRepository = workingCopy.getTeamRepository();
				IWorkItem workItem = workingCopy.getWorkItem();
				if (teamRepository != null
						&& workItem != null) {
					// Skips the fetch when the repository is logged out or in an error state, or
					// when the item is new and has no server state yet. The loop is still
					// rescheduled in those cases.
					if (teamRepository.loggedIn()
							&& teamRepository.getErrorState() == IStatus.OK
							&& !workItem.isNewItem()) {
						try {
							IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
							@SuppressWarnings("unchecked")
							IWorkItemHandle handle = (IWorkItemHandle)workItem.getItemHandle();
			                // Only the fetch itself matters here; the returned item is not kept.
			                auditableClient.fetchCurrentAuditable(handle, IWorkItem.SMALL_PROFILE, monitor);
		                } catch (TeamRepositoryException e) {
		                	// ignored, the next scheduled run tries again
		                }
	                }
					// The job reschedules itself after each run unless canceled, which gives the
					// periodic loop. If the working copy, repository or item is missing, it stops
					// rescheduling.
					if (!monitor.isCanceled()) {
						scheduleDelayed();
					}
				}
			}
			return Status.OK_STATUS;
		}


		public void scheduleDelayed() {
			schedule(fDelay);
		}

		public void setActive(boolean active) {
			// Example: while the delay is 300,000 ms, setActive(true) cancels the pending run,
			// sets 30,000 ms and runs at once, then every 30 seconds. setActive(false) cancels and
			// waits five minutes. A call that matches the current state does nothing.
			final long delay = active ? ACTIVE_DELAY : DEFAULT_DELAY;
			if (delay != fDelay) {
				cancel();
				fDelay = delay;
				if (active) {
					schedule();
				} else {
					scheduleDelayed();
				}
			}
		}

		public void dispose() {
			getSite().getPage().removePartListener(this);
			cancel();
		}

		/**
		 * Becoming visible triggers an immediate refresh; the run then reschedules itself with the
		 * current delay.
		 */
		public void partVisible(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == WorkItemEditor.this) {
				schedule();
			}
		}
	
		/**
		 * While hidden, the pending run is canceled and nothing reschedules it until partVisible.
		 */
		public void partHidden(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == WorkItemEditor.this) {
				cancel();
			}
		}

		/**
		 * The flag is set before activateContext because activateContext does nothing while
		 * fIsPartActive is false.
		 */
		public void partActivated(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == WorkItemEditor.this) {
				fIsPartActive= true;
				activateContext("com.ibm.magnolia.styledEditingScope", null); //$NON-NLS-1$
			}
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == WorkItemEditor.this) {
				// Deactivation clears the flag and restores the default global handlers through
				// deactivateContext.
				fIsPartActive= false;
				deactivateContext();
			}
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			// No op
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			// No op
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
			// No op
		}

		public void partOpened(IWorkbenchPartReference partRef) {
			// No op
		}
	}

	/**
	 * Runs the code, and when it throws an Exception, logs it to the work item IDE UI log before
	 * passing it to handleException. Errors are not caught, and exceptions thrown by
	 * handleException propagate to the caller.
	 */
	private static class InternalSafeRunner {
		public static void run(ISafeRunnable code) {
			try {
				code.run();
			} catch (Exception x) {
				FoundationLog log = FoundationLog.getLog("com.ibm.team.workitem.ide.ui"); //$NON-NLS-1$
				log.error(x.getMessage(), x);
				code.handleException(x);
			}
		}
	}

	/**
	 * Final so the same listener instance is added in acquireEditorInput and removed in
	 * releaseEditorInput across every input change.
	 */
	private final UIWorkItemWorkingCopyListener fWorkingCopyListener= new UIWorkItemWorkingCopyListener(
			new WorkingCopyListener());
	/**
	 * Same instance is added and removed on the UI work-item listener for every resolved input.
	 */
	private final UIWorkItemListener fWorkItemListener= new WorkItemListener(
			new InternalWorkItemListener());

	/**
	 * Working copy of the resolved input. It is null while loading, for error inputs, and after
	 * dispose. The save, validation and refresh paths dereference it, so they run only with a
	 * resolved input.
	 */
	private WorkItemWorkingCopy fCachedWorkingCopy;
	/**
	 * Cached small-profile item for unresolved or error inputs. It is only used to pick the tab
	 * image and to decide whether an error status goes to the title part.
	 */
	private IWorkItem fPartialWorkItem;

	/**
	 * Handler activations keyed first by context id, then by action definition id. The field is
	 * set to null in dispose after deactivation.
	 */
	private Map<String, Map<String, IHandlerActivation>> fHandlerActivations= new HashMap<String, Map<String, IHandlerActivation>>();
	/**
	 * Global action handlers that were installed before the first context swap, keyed by action
	 * definition id, so deactivateContext can put them back.
	 */
	private Map<String, IAction> fDefaultContextGlobalActions= new HashMap<String, IAction>();

	/**
	 * Created lazily by getAdapter on the first find/replace request.
	 */
	private IFindReplaceTarget fFindReplaceTarget;
	private SourceViewerPane fSourceViewerPane= new SourceViewerPane(this);
	private ViewerPane fViewerPane= new ViewerPane();

	/**
	 * Supplies link-detection context. The context reference comes from a WorkItemEditorInput, the
	 * UI context is the workbench page, and a project area is given only once the input is
	 * resolved and has an item.
	 */
	private final ContextProvider fContextProvider = new WorkItemLinkDetectorContextProvider(null) {
		@Override
		public URIReference getContext() {
			if (getEditorInput() instanceof WorkItemEditorInput) {
				return ((WorkItemEditorInput) getEditorInput()).getReference();
			}
			return null;
		}
		public Object getUIContext() {
			return getSite().getPage();
		}
		
		public IProjectAreaHandle getProjectArea() {
			// Casts without checking, so it expects a WorkItemEditorInput to be set whenever a
			// project area is requested.
			WorkItemEditorInput editorInput= (WorkItemEditorInput) getEditorInput();
			if (!editorInput.isResolved()) {
				return null;
			}
			
			IWorkItem workItem= editorInput.getWorkItem();
			if (workItem == null) {
				return null;
			}
			
			return workItem.getProjectArea();
		}
	};

	private final InternalChangeDecorator fChangeDecorator= new InternalChangeDecorator();

	private ILabelProvider fLabelProvider = new WorkItemLabelProvider();
	/**
	 * Refreshes the tab when a label change concerns this editor's item. Null elements in the
	 * event mean every label may have changed, so the tab is refreshed then too.
	 */
	private final ILabelProviderListener fLabelProviderListener= new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			IEditorInput input= getEditorInput();
			if (input instanceof AbstractWorkItemEditorInput) {
				AbstractWorkItemEditorInput editorInput= (AbstractWorkItemEditorInput) input;
				if (isAffected(editorInput.getWorkItemHandle(), event.getElements())) {
					updateEditorTab();
				}
			}
		}

		private boolean isAffected(IWorkItemHandle workItem,
				Object[] objects) {
			if (objects == null) {
				return true;
			}
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof IItemHandle) {
					// Items are matched by item id, so a different state or a handle of the same
					// item counts as affected.
					if (workItem.sameItemId((IItemHandle) objects[i])) {
						return true;
					}
				}
			}
			return false;
		}
	};
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes. A save whose pending uploads total more than this asks
	 * for confirmation in handleAttachments.
	 */
	private static final long ATTACHMENTS_WARN_SIZE = 10 * 1024 * 1024;
	/**
	 * Created in the constructor with a context that reads the editor's live fields, so handlers
	 * always see the current working copy, window and input.
	 */
	private final PresentationHandlerManager fPresentationHandlerManager;
	private InternalRefreshJob fRefreshJob;
	/**
	 * Local manager on top of the JFace global registry. It owns the title images and decorated
	 * images created here and frees them in dispose.
	 */
	private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources
			.getResources());
	private TitlePart fTitlePart;
	private ActiveControlTracker fActiveControlTracker;
	/**
	 * Header section built by createHeader from a tab laid out as "internalHeader". removeHeader
	 * disposes its form part without clearing this field.
	 */
	private TeamFormSectionContainer fHeaderSection;

	private IContextActivation fContextActivation;

	/**
	 * Layout id the pages were last built from. addPages sets it, and synchronizeWorkItem compares
	 * it with the recomputed layout.
	 */
	private String fCurrentLayoutId;
	/**
	 * Work item type the pages were built for. The type-change listener compares it with the new
	 * type to tell a return to the old type apart from a real change.
	 */
	private String fCurrentDisplayedType;
	/**
	 * Title tooltip cached by getTitleToolTip and cleared whenever the tab or the item changes.
	 */
	private String fCachedTooltip;
	/**
	 * True while this editor is the active part, maintained by InternalRefreshJob's part listener.
	 * Context activation happens only while it is true.
	 */
	private boolean fIsPartActive;
	
	public WorkItemEditor() {
		fPresentationHandlerManager= new PresentationHandlerManager(new IPresentationContext() {

			public WorkItemWorkingCopy getWorkingCopy() {
				return fCachedWorkingCopy;
			}
			
			public IWorkbenchWindow getWorkbench() {
				return getSite().getWorkbenchWindow();
			}
			
			// Auxiliary items come from a WorkItemEditorInput; any other input gives the handlers
			// null.
			public IAuxiliaryItems getAuxiliaryItems() {
				IEditorInput input= getEditorInput();
				if (input instanceof WorkItemEditorInput) {
					return (WorkItemEditorInput) input;
				}
				return null;
			}
		});
		// The label listener stays registered for the editor's lifetime and is removed before the
		// label provider is disposed.
		fLabelProvider.addListener(fLabelProviderListener);
	}

	/**
	 * Fires PROP_DIRTY so the workbench queries isDirty again. Print enablement is then
	 * re-evaluated, since printing is only enabled while the copy is clean.
	 */
	private void handleDirtyStateChanged(boolean isDirty) {
		firePropertyChange(IEditorPart.PROP_DIRTY);
		updatePrintEnablement();
	}
	
	/**
	 * A stale working copy shows the change overlay on the tab image; a fresh one hides it.
	 */
	private void handleStaleStateChanged(boolean isStale) {
		fChangeDecorator.setShowChangeDecoration(isStale);
	}

	/**
	 * Decorates the tab of a hidden editor when a comment written by someone else arrives.
	 */
	private void handleRemoteChange(WorkItemChangeEvent event) {
		// a closed editor (no page any more) has no tab to decorate
		if (getSite() == null || getSite().getPage() == null || getSite().getPage().isPartVisible(this)) {
			return;
		}

		// 2: a comment was added
		if (event.getAttributeChangeType(IWorkItem.COMMENTS_PROPERTY) == 2) {
			ITeamRepository teamRepository= (ITeamRepository)event.getWorkItem().getOrigin();
			CommentsChangeDetails details = (CommentsChangeDetails) event.getAttributeChangeDetails(IWorkItem.COMMENTS_PROPERTY, CommentsChangeDetails.class);
			IContributor user = teamRepository.loggedInContributor();
			// Decorates unless both the change details and the logged-in user are known and the
			// new comment's creator is that user. A comment this user wrote elsewhere leaves the
			// tab plain, while missing details or no logged-in user still decorate it.
			if (details == null || user == null || !user.sameItemId(details.getComment().getCreator())) {
				fChangeDecorator.setShowChangeDecoration(true);
			}
		}
	}

	@Override
	public void setFocus() {
		// Focus resets the overlay to the working copy's stale flag, which removes a comment
		// decoration set by handleRemoteChange when the copy is not stale.
		fChangeDecorator.setShowChangeDecoration(fCachedWorkingCopy != null && fCachedWorkingCopy.isStale());
		super.setFocus();
	}

	/**
	 * Called when the type changed in a dirty editor. In the background it updates the
	 * type-dependent attributes of the dirty copy and recomputes the presentation; in the UI part
	 * it rebuilds the layout if the copy is dirty or the layout id changed.
	 */
	public void synchronizeWorkItem() {
		new UIUpdaterJob(Messages.WorkItemEditor_SYNCHRONIZE_EDITOR) {

			// Layout id of the recomputed presentation, written in the background part and read in
			// runInUI.
			private String fNewEditorId;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// Only a dirty copy gets its attributes moved to the new type; a clean one
					// just recomputes the presentation below.
					if (isDirty()) {
						IWorkItem workItem = fCachedWorkingCopy.getWorkItem();
						IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) workItem
								.getOrigin())
								.getClientLibrary(IWorkItemClient.class);
						IWorkItemType oldType = null;
						IWorkItemType newType = workItemClient.findWorkItemType(
								workItem.getProjectArea(), workItem
										.getWorkItemType(), monitor);
						// The old type is looked up from the type the pages were built for; it
						// stays null when nothing has been displayed yet.
						if (fCurrentDisplayedType != null) {
							oldType = workItemClient
									.findWorkItemType(workItem
											.getProjectArea(),
											fCurrentDisplayedType,
											monitor);
						}
						if (newType != null) {
							final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fCachedWorkingCopy
									.getAdapter(WorkItemUIWorkingCopy.class);
							// One-shot listener: on the first change that affects custom
							// attributes, it removes itself, then schedules a job that recomputes
							// the presentation and rebuilds the layout. Changes that do not touch
							// custom attributes are ignored.
							IWorkItemListener uiListener = new IWorkItemListener() {

								public void workItemAttributeDependencyChanged(
										WorkItemChangeEvent event) {
									// Intentionally do nothing.
								}

								public void workItemAttributeChanged(
										WorkItemChangeEvent event) {
									if (!event
											.affects(IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY)) {
										return;
									}
									uiCopy.getUIWorkItemListener()
											.removeListener(this);
									new UIUpdaterJob(Messages.WorkItemEditor_SYNCHRONIZE_EDITOR) {
										@Override
										public IStatus runInBackground(
												IProgressMonitor monitor) {
											IEditorInput input = getEditorInput();
											if (input instanceof WorkItemEditorInput) {
												try {
													((WorkItemEditorInput) input)
															.updateEditorPresentation(monitor);
													// Records the recomputed layout id in the enclosing
													// job's field; this inner job's runInUI rebuilds the
													// layout regardless.
													fNewEditorId = ((WorkItemEditorInput) input)
															.getEditorPresentation()
															.getEditorLayout();
												} catch (TeamRepositoryException e) {
													return new Status(
															IStatus.ERROR,
															"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
															Messages.WorkItemEditor_ERROR_SYNCHRONIZING_EDITOR,
															e);
												}
											}
											return super
													.runInBackground(monitor);
										}

										@Override
										public IStatus runInUI(
												IProgressMonitor monitor) {
											updateEditorLayout();
											return Status.OK_STATUS;
										}

									}.schedule();
								}
							};
							uiCopy.getUIWorkItemListener().addListener(uiListener);
							boolean changed = false;
							try {
								// Brackets the type update as one compound change on the
								// working-copy manager. The finally block ends it even when
								// updateWorkItemType throws.
								workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(workItem);
								changed = workItemClient.updateWorkItemType(workItem, newType, oldType, monitor);
							} finally {
								workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(workItem);
							}
							// When the type update changed the item, this job ends here with a
							// cancel status; the relayout is left to the listener's job, which
							// stays registered until the custom-attributes change arrives.
							if( changed ) {
								return Status.CANCEL_STATUS;
							}
							// Nothing was changed, so the one-shot listener is removed and the
							// presentation is recomputed below.
							uiCopy.getUIWorkItemListener().removeListener(uiListener);
						}
					}
					// Recomputes the presentation for the current type and project area and
					// remembers the layout it selects.
					IEditorInput input = getEditorInput();
					if (input instanceof WorkItemEditorInput) {
						((WorkItemEditorInput) input)
								.updateEditorPresentation(monitor);
						fNewEditorId = ((WorkItemEditorInput) input)
								.getEditorPresentation().getEditorLayout();
					}
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR,
							"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							Messages.WorkItemEditor_ERROR_SYNCHRONIZING_EDITOR,
							e);
				}
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Rebuilds when the copy is dirty or the layout id moved. Example: the pages show
				// layout "a" and the recomputed one is "b", so they are rebuilt; if it is still
				// "a" and the copy is clean, nothing happens.
				if (isDirty() || ((fNewEditorId != null) && (!fNewEditorId
						.equals(fCurrentLayoutId)))) {
					updateEditorLayout();
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * Order matters: pages and the old header go first, then the header is rebuilt before the
	 * pages. createPages re-enters addPages, which records the new layout id and type.
	 */
	public void updateEditorLayout() {
		removePages();
		removeHeader();
		createHeader(getHeaderForm());
		createPages();
	}

	private void removeHeader() {
		// Detaches the header form part and disposes it. fHeaderSection keeps the disposed section
		// until createHeader assigns a new one, so addPages' null check does not rebuild the
		// header on its own.
		if (fHeaderSection != null && getHeaderForm() != null) {
			getHeaderForm().removePart(fHeaderSection.getFormPart());
			fHeaderSection.getFormPart().dispose();
		}
	}

	/**
	 * Exposes FormEditor's raw page list, which may hold form pages and nested editors.
	 */
	public List getPages() {
		return pages;
	}

	/**
	 * Finds the tab that shows the given part by walking the descriptor map from layout to tab,
	 * section and part. It then switches to that page and focuses the container holding the part,
	 * then the part itself. It does nothing if no descriptor path leads to the part.
	 */
	public void activatePart(String partId) {
		IEditorInput input = getEditorInput();
		if (input instanceof WorkItemEditorInput
				&& ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			String layoutId = workItemEditorInput.getEditorPresentation()
					.getEditorLayout();
			// The presentations map links each element id to its child descriptors: layout id to
			// tabs, tab id to sections, section id to parts.
			Map<String, List<AbstractPresentationDescriptor>> presentations = workItemEditorInput
					.getEditorPresentation().getPresentationsMap();
			String tabId = null;
			List<AbstractPresentationDescriptor> tabs = presentations
					.get(layoutId);
			for (AbstractPresentationDescriptor tab : tabs) {
				if (tab instanceof TabDescriptor && presentations.get(tab.getElementId()) != null) {
					for (AbstractPresentationDescriptor section : presentations.get(tab.getElementId())) {
						if (section instanceof SectionDescriptor && presentations.get(section.getElementId()) != null) {
							for (AbstractPresentationDescriptor part : presentations.get(section.getElementId())) {
								// The first tab whose section lists a part with this id wins; the
								// breaks below unwind the three loops.
								if (part instanceof PresentationDescriptor && part.getElementId().equals(partId)) {
									tabId = tab.getElementId();
									break;
								}
							}
							if (tabId != null) {
								break;
							}
						}
					}
					if (tabId != null) {
						break;
					}
				}
			}
			if (tabId == null) {
				return;
			}
			// Pages are matched by comparing the page id with the tab's element id.
			for (Object o : getPages()) {
				if (o instanceof TeamFormPage
						&& ((TeamFormPage) o).getId().equals(tabId)) {
					setActiveEditor((TeamFormPage) o);
					IFormPart[] formParts = ((TeamFormPage) o).getManagedForm()
							.getParts();
					for (int i = 0; i < formParts.length; i++) {
						IFormPart section = formParts[i];
						// Parts can sit either in a section part or in a part container. The
						// container gets focus first so it is visible before the part focuses.
						if (section instanceof WorkItemTeamFormSectionPart) {
							if (((WorkItemTeamFormSectionPart) section)
									.getPart(partId) != null) {
								((WorkItemTeamFormSectionPart) section)
										.setFocus();
								((WorkItemTeamFormSectionPart) section)
										.getPart(partId).setFocus();
								return;
							}
						} else if (section instanceof WorkItemTeamFormPartContainer
								&& ((WorkItemTeamFormPartContainer) section)
										.getPart(partId) != null) {
							((WorkItemTeamFormPartContainer) section)
									.setFocus();
							((WorkItemTeamFormPartContainer) section).getPart(
									partId).setFocus();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	protected IEditorPart getEditor(int pageIndex) {
		// When the container's page count and the page list differ, the page list cannot be
		// trusted to index pages, so FormEditor's own lookup is used.
		if (this.getPageCount() != pages.size()) {
			return super.getEditor(pageIndex);
		}
		// A nested editor at that index is returned directly; form pages and out-of-range indexes
		// fall back to super.
		if (pageIndex >= 0 && pageIndex < pages.size()
				&& pages.get(pageIndex) instanceof IEditorPart) {
			return (IEditorPart) pages.get(pageIndex);
		}
		return super.getEditor(pageIndex);
	}

	/**
	 * A page's parts are made when the page is first shown: once they exist, the rules of the
	 * presentation (required and read-only attributes) apply to them, as in the lightweight form.
	 */
	@Override
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// Runs on every page switch, after super has created the new page's content if needed.
		fPresentationHandlerManager.notifyEditorInitialized();
	}

	@Override
	protected void addPages() {
		// There is nothing to add before the page container exists.
		if (getContainer() == null) {
			return;
		}
		// Controls built by the toolkit for these pages are borderless.
		getToolkit().setBorderStyle(SWT.NULL);

		IEditorInput input = getEditorInput();
		if (input instanceof WorkItemEditorInput
				&& ((WorkItemEditorInput) input).isResolved()) {
			// The header is built here only when none exists yet; updateEditorLayout and setInput
			// rebuild it explicitly.
			if (fHeaderSection == null && getHeaderForm() != null) {
				createHeader(getHeaderForm());
			}
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			String layoutId = workItemEditorInput.getEditorPresentation()
					.getEditorLayout();
			
			// Remembers the layout and type the pages are now built from, for synchronizeWorkItem
			// and the type-change listener.
			fCurrentLayoutId = layoutId;
			if (fCachedWorkingCopy != null) {
				fCurrentDisplayedType = fCachedWorkingCopy.getWorkItem().getWorkItemType();
			}
			
			Map<String, List<AbstractPresentationDescriptor>> presentations = workItemEditorInput
					.getEditorPresentation().getPresentationsMap();
			// Layout id missing from the presentation map. The message names the default layout,
			// or, for another bound layout id, names the item type and that id. The input is
			// replaced by an error input, which rebuilds the editor with the failure page.
			if (presentations.get(layoutId) == null) {
					String message = NLS.bind(Messages.WorkItemEditor_NOE_EDITORLAYOUT_DEFINED, "com.ibm.team.workitem.editor.default"); //$NON-NLS-1$
					if( !layoutId.equals("com.ibm.team.workitem.editor.default") ) { //$NON-NLS-1$
						message = NLS.bind( Messages.WorkItemEditor_BOUND_EDITORLAYOUT_NOT_DEFINED, workItemEditorInput.getWorkItem().getWorkItemType(), 
								new Object[]{layoutId});
					}

					DetailedStatus status = new DetailedStatus(
							IStatus.ERROR,
							"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							4,
							message,
							null/*cause*/);

					setInput(new WorkItemEditorInputError(workItemEditorInput.getWorkItemHandle(), status, true));
					return;
			}

			// Only tab descriptors become pages. A tab that createTab returns as null is skipped,
			// and a page that fails to initialize is logged while the remaining tabs are still
			// added.
			for (AbstractPresentationDescriptor descriptor : presentations.get(layoutId)) {
				if (descriptor instanceof TabDescriptor) {
					IFormPage tab = WorkItemEditorTabs.createTab(workItemEditorInput, presentations, (TabDescriptor) descriptor);
					if (tab == null)
						continue;
					tab.initialize(this);
					try {
						addPage(tab);
					} catch (PartInitException x) {
						WorkItemIDEUIPlugin.getDefault()
								.log(
										NLS
												.bind(
														Messages.WorkItemEditor_ERROR_CREATING_PAGE,
														((TabDescriptor) descriptor)
																.getTitle()),
										x);
					}
				}
			}
			// Pages from the page registry come after the layout's tabs.
			addContributedPages();
			
			// If neither the layout nor the registry produced a page, an error input replaces this
			// one so the user sees a failure page instead of an empty editor.
			if( getPageCount() == 0 ) {
				
				DetailedStatus status = new DetailedStatus(
						IStatus.ERROR,
						"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						4,
						Messages.WorkItemEditor_EDITOR_NO_VALID_PAGES,
						null /*cause*/);

				setInput(new WorkItemEditorInputError(workItemEditorInput.getWorkItemHandle(), status, true));
			}
			
		} else if (input instanceof WorkItemEditorInput
				&& !((WorkItemEditorInput) input).isResolved()){
			// Unresolved input: a placeholder loading page with the shared progress id.
			try {
				addPage(new TeamFormPage(this, PROGRESS_PAGE_ID,
						Messages.WorkItemEditor_LOADING), input);
			} catch (PartInitException x) {
				WorkItemIDEUIPlugin.getDefault().log(
						Messages.WorkItemEditor_ERROR_ADDING_PAGE, x);
			}
		} else {
			// Any other input, such as a WorkItemEditorInputError, gets a placeholder failure
			// page.
			try {
				addPage(new TeamFormPage(this, PROGRESS_PAGE_ID,
						Messages.WorkItemEditor_FAILED_PAGE_TITLE), input);
			} catch (PartInitException x) {
				WorkItemIDEUIPlugin.getDefault().log(
						Messages.WorkItemEditor_ERROR_ADDING_PAGE, x);
			}
		}
	}

	/**
	 * Every registered page description may contribute a page. Null results are skipped, and a
	 * failure is logged and does not stop the others.
	 */
	private void addContributedPages() {
		FormEditorPagesRegistry registry = FormEditorPagesRegistry
				.getInstance();
		for (FormEditorPagesRegistry.FormEditorPageDescription curDesc : registry
				.getEditorPages()) {
			try {
				FormEditorPage curPage = curDesc.createPage(this);
				if (curPage != null) {
					addPage(curPage.getFormPage());
				}
			} catch (PartInitException ex) {
				WorkItemIDEUIPlugin
						.getDefault()
						.log(
								NLS
										.bind(
												Messages.WorkItemEditor_ERROR_CREATING_PAGE,
												curDesc.getTitle()),
								ex);
			}
		}
	}

	/**
	 * Receives a loaded input and applies it on the UI thread through asyncExec. The disposal
	 * check is repeated inside because the editor may close between scheduling and running.
	 */
	public void completeEditorInputAvailable(final WorkItemEditorInput input) {
		if (isDisposed()) {
			return;
		}

		Display display= getSite().getShell().getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (isDisposed()) {
					return;
				}

				TeamRepositoryException exception = input.getException();
				if (exception != null) {
					// Permission failures put the exception message into the status text; other
					// failures name the repository URI, or a placeholder text when the origin is
					// not a repository.
					if(exception instanceof PermissionDeniedException) {
						String exceptionMessage = exception.getMessage();
						DetailedStatus status = new DetailedStatus(
								IStatus.ERROR,
								"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
								4,
								NLS.bind(Messages.WorkItemEditor_ERROR_LOADING_WORKITEM_FROM_REPO, exceptionMessage),
								exception);

						setInput(new WorkItemEditorInputError(input.getWorkItemHandle(), status, false));
						return;
					} 
					
					String repositoryURI = Messages.WorkItemEditor_UNKNOWN_REPO;
					if (exception.getOrigin() instanceof ITeamRepository) {
						repositoryURI = ((ITeamRepository) exception.getOrigin()).getRepositoryURI().toString();
					}
					DetailedStatus status = new DetailedStatus(
							IStatus.ERROR,
							"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							4,
							NLS.bind(Messages.WorkItemEditor_ERROR_LOADING_WORKITEM_FROM_REPO, repositoryURI),
							exception);

					setInput(new WorkItemEditorInputError(input.getWorkItemHandle(), status, false));
				} else {
					try {
						// setInput is bracketed by acquire and release of the loaded input;
						// setInput also calls acquire on it through acquireEditorInput.
						input.acquire();
						setInput(input);
						IWorkItem workItem = input.getWorkItem();
						// Id -1 marks an item not yet saved on the server, so only saved items are
						// added to the history.
						if (workItem.getId() != -1) {
							ClientModel.getHistoryManager().addToHistory(workItem, WorkItemTextUtilities.getWorkItemText(workItem));
						}
					} finally {
						input.release();
					}
				}
			}
		});
	}

	/**
	 * Save sequence: connection check, form save, tag check, category guess, attachment checks,
	 * the working-copy save with its conflict loop, then read marking, history, tab update,
	 * global-configuration link refresh, relayout and attachment info. A failed check cancels
	 * through the monitor when one is given and throws OperationCanceledException otherwise.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Taken before any save work, from the links created in this working copy.
		final boolean hasNewPLELink = isAddingNewPLELink();
		
		// Connection validation failed or was canceled.
		if (!performConnectionValidation()) {
			if (monitor != null) {
				monitor.setCanceled(true);
				return;
			}
			throw new OperationCanceledException();
		}

		try {
			// The form-level save runs first. A cancel passes through unchanged; any other runtime
			// failure is logged, shown in the title, and cancels the save.
			super.doSave(monitor);
		} catch (RuntimeException x) {
			if (x instanceof OperationCanceledException) {
				throw (OperationCanceledException)x;
			}
			IDetailedStatus status= new DetailedStatus(IStatus.ERROR,
					"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					IStatus.ERROR,
					Messages.WorkItemEditor_SAVE_PROBLEM,
					x);
			WorkItemIDEUIPlugin.getDefault().log(status);
			setStatus(Messages.WorkItemEditor_SAVING_WORKITEM, status);
			if (monitor != null) {
				monitor.setCanceled(true);	
				return;			
			}
			throw new OperationCanceledException();
		}
		
		if (monitor != null && monitor.isCanceled()) {
			return;
		}
		
		// Recorded before the save while the id is still -1 for a new item, so history can be
		// updated once the server assigns an id.
		boolean isCreation= fCachedWorkingCopy.getWorkItem().getId() == -1;
		// Tag validation may ask about creating new tags; declining cancels.
		if (!performTagValidation()) {
			if (monitor != null) {
				monitor.setCanceled(true);				
				return;
			}
			throw new OperationCanceledException();
		}
		
		// Both may throw OperationCanceledException to abort the save: the category prompt on
		// Cancel, and the attachment checks on size limits, a declined warning or links from
		// another item.
		handleEmptyCategory();
		handleAttachments();
		
		// The layout before saving is remembered so a layout change caused by the save can trigger
		// a rebuild.
		String layoutId = null;
		IEditorInput input= getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			layoutId = ((WorkItemEditorInput) input).getEditorPresentation().getEditorLayout();

		}
		clearStatus();
		IDetailedStatus status = performSave(monitor);

		// Loops while a new status must be evaluated. It only repeats after the user agrees to
		// save additional pending items, which produces a fresh status from performMultiSave.
		boolean done = false;
		while (!done) {
			done = true;
			switch (status.getSeverity()) {
			case IStatus.ERROR:
			case IStatus.CANCEL:
				boolean error= true;
				Throwable x= status.getException();
				// Stale data on several items: the dialog offers Merge (0), Discard (1) and
				// Cancel. Merge refreshes and Discard reverts the listed items; both end the loop
				// without saving again and without canceling. Cancel or closing the dialog ends
				// the loop as an error.
				if (x instanceof MultiStaleDataException) {
					List<IAuditableHandle> itemHandles = new ArrayList<IAuditableHandle>();
					for (IReconcileReport report : ((MultiStaleDataException)x).getReconcileReports()) {
						itemHandles.add(report.getOutgoing());
					}
					String[] labels = { Messages.WorkItemEditor_MERGE, Messages.WorkItemEditor_DISCARD, Messages.WorkItemEditor_CANCEL };
					int result = openUpdateConflictDialog(labels, itemHandles);
					if (result == 0) {
						// The raw ArrayList copy passes the auditable handles where work item
						// handles are expected.
						performRefresh(new ArrayList(itemHandles), monitor);
						error = false;
					} else if (result == 1) {
						performRevert(new ArrayList(itemHandles), monitor);
						error = false;
						done = true;
					} else {
						done = true;
					}
				} else if (x instanceof PendingItemChangesException) {
					List<IAuditableHandle> itemHandles = ((PendingItemChangesException)x).getItemHandles();
					if (openAdditionalChangesDialog(itemHandles)) {
						status = performMultiSave(new ArrayList(itemHandles), monitor);
						done = false;
					}
					clearStatus();
				} else {
					// Any other error or cancel status is shown in the title part and then cancels
					// the save.
					setStatus(Messages.WorkItemEditor_SAVING_WORKITEM, status);
				}
				// An error that ends the loop cancels through the monitor when present; the break
				// leaves the switch, and done is true, so the loop ends too.
				if (done && error) {
					if (monitor != null) {
						monitor.setCanceled(true);
						break;
					}
					throw new OperationCanceledException();
				}
				break;
			// OK, INFO and WARNING results continue the save; anything other than OK is shown in
			// the title part.
			default:
				if (!status.isOK()) {
					setStatus(Messages.WorkItemEditor_SAVING_WORKITEM, status);
				}
			}
		}

		IAuditableClient auditableClient= (IAuditableClient)fCachedWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
		// The full-profile cached item is used for read marking, since the working copy's item is
		// a separate object.
		IWorkItem workItem = (IWorkItem) auditableClient.findCachedAuditable(fCachedWorkingCopy.getWorkItem(), IWorkItem.FULL_PROFILE);
		if (workItem != null) {
			IReadStateTracker tracker = getReadStateTracker(workItem);
			if (tracker != null && !tracker.isMarkedRead()) {
				tracker.markRead();
			}
		}
		IWorkItem copy = fCachedWorkingCopy.getWorkItem();
		// Example: a new item had id -1 before saving and now has a server id, so it goes into the
		// history unless the monitor was canceled.
		if(isCreation && copy.getId() != -1 && (monitor == null || !monitor.isCanceled())) {
			ClientModel.getHistoryManager().addToHistory(copy, WorkItemTextUtilities.getWorkItemText(copy));
		}

		updateEditorTab();

		input = getEditorInput();
		// After a successful save of a resolved input, the old link-type to global-configuration
		// map is compared with a freshly fetched one; links are refreshed when the map changed or
		// a new product-line link was added. The pages are then rebuilt if the saved item now maps
		// to a different layout.
		if (status.isOK() && layoutId != null && input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			Map<String,String> oldGcToLinkTypeMap = ((WorkItemEditorInput) input).getLinkTypeToGlobalConfigurationMap();
			Map<String,String> newGcToLinkTypeMap = getNewLinkTypeToGlobalConfigurationMap();
			updateLinksWithChangedGlobalConfigurations((WorkItemEditorInput)input, oldGcToLinkTypeMap, newGcToLinkTypeMap, hasNewPLELink);
			String newLayoutId = ((WorkItemEditorInput) input).getEditorPresentation().getEditorLayout();
			if (!layoutId.equals(newLayoutId)) {
				updateEditorLayout();
			}
		}
		if (status.isOK() && input instanceof WorkItemEditorInput) {
			final WorkItemEditorInput wiEditorInput= (WorkItemEditorInput)input;
			// Attachment content info is refreshed in a progress run; a failure there is logged,
			// shown as status and surfaces as OperationCanceledException after the save itself
			// succeeded.
			runLongOperationWithExceptionHandling(Messages.WorkItemEditor_FETCHING_ATTAHCHMENT_CONTENT_INFO, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						wiEditorInput.updateAttachmentContentInfo();
					} finally {
						monitor.done();
					}
				}

			});
		}
	}

	/**
	 * True if any link created in this working copy has a product-line link type. The input is
	 * cast without checking, so any non-null input must be a WorkItemEditorInput with a working
	 * copy.
	 */
	private boolean isAddingNewPLELink() {
		boolean atLeastOneNewPLEType = false;
		if (getEditorInput() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) getEditorInput();
			IWorkItemReferences references = workItemEditorInput.getWorkingCopy().getReferences();
			if (references != null && references instanceof WorkItemReferences) {
				WorkItemReferences workItemReferences = (WorkItemReferences) references;
				List<ILink> createdLinks = workItemReferences.getCreatedLinks();
				for (ILink link : createdLinks) {
					if (WorkItemLinkTypes.ALL_PLE_LINK_TYPES.contains(link.getLinkTypeId())) {
						atLeastOneNewPLEType = true;
						break;
					}
				}
			}
		}
		return atLeastOneNewPLEType;
	}

	/**
	 * True only if the event's project area is the item's project area and the copy already has a
	 * product-line link among its original links.
	 */
	public static boolean isImpactedByGCChange(UUID eventProjectAreaItemId, WorkItemWorkingCopy workItemWorkingCopy) {
		if (eventProjectAreaItemId.equals(workItemWorkingCopy.getWorkItem().getProjectArea().getItemId())
				&& hasPLELinks(workItemWorkingCopy)) {
			return true;
		}
		return false;
	}

	private static boolean hasPLELinks(WorkItemWorkingCopy workItemWorkingCopy) {
		boolean atLeastOnePLELink = false;
		if (workItemWorkingCopy != null) {
			IWorkItemReferences references = workItemWorkingCopy.getReferences();
			if (references != null && references instanceof WorkItemReferences) {
				WorkItemReferences workItemReferences = (WorkItemReferences) references;
				// Original links are those the copy started with, unlike isAddingNewPLELink, which
				// looks at newly created ones.
				List<ILink> createdLinks = workItemReferences.getOriginalLinks();
				for (ILink link : createdLinks) {
					if (WorkItemLinkTypes.ALL_PLE_LINK_TYPES.contains(link.getLinkTypeId())) {
						atLeastOnePLELink = true;
						break;
					}
				}
			}
		}
		return atLeastOnePLELink;
	}

	/**
	 * Replaces the input's map and asks the working-copy manager to refresh the item's links when
	 * the map differs or a new product-line link is pending.
	 */
	private void updateLinksWithChangedGlobalConfigurations(WorkItemEditorInput input,
			Map<String, String> oldGcToLinkTypeMap,
			Map<String, String> newGcToLinkTypeMap, boolean atLeastOneNewPLEType) {
		if (hasGlobalConfigurationMapChanged(oldGcToLinkTypeMap, newGcToLinkTypeMap) 
				|| atLeastOneNewPLEType) {
			replaceWorkItemEditorInputGlobalConfigurationToLinkTypeMap(newGcToLinkTypeMap);
			IWorkItemWorkingCopyManager workingCopyManager = ((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager();
			workingCopyManager.refreshLinksForGlobalConfigurationChange(input.getWorkItemHandle());
		}
	}

	/**
	 * The input's map is changed in place, so code holding that map object sees the new entries.
	 */
	private void replaceWorkItemEditorInputGlobalConfigurationToLinkTypeMap(Map<String, String> newMap) {
		WorkItemEditorInput input = (WorkItemEditorInput)getEditorInput();
		input.getLinkTypeToGlobalConfigurationMap().clear();
		input.getLinkTypeToGlobalConfigurationMap().putAll(newMap);
	}

	private boolean hasGlobalConfigurationMapChanged(Map<String, String> oldMap, Map<String, String> newMap) {
		// Compares entries. Example: {t=u1} against {t=u2}, or against an empty map, counts as
		// changed; two maps with equal entries do not.
		if (!newMap.equals(oldMap)) {
			return true;
		}
		return false;
	}

	/**
	 * Asks the server for the configuration URI of each product-line link type of this item in a
	 * modal progress run. On failure the error is logged and the result stays empty, which
	 * compares as changed against a non-empty old map.
	 */
	private Map<String, String> getNewLinkTypeToGlobalConfigurationMap() {
		final IWorkItemClient workItemClient= (IWorkItemClient) fCachedWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		final Map<String,String> result = new HashMap<String,String>();
		InternalSafeRunner.run(new SafeRunnable() {
			@Override
			public void run() throws Exception {
				runLongOperation(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						try {
							// A NullProgressMonitor is passed, so canceling the progress dialog
							// does not reach this server call.
							Map<String, String> configurationUrisForWorkItemForLinkTypes = workItemClient.getConfigurationUrisForWorkItemForLinkTypes(fCachedWorkingCopy.getWorkItem().getProjectArea().getItemId().getUuidValue(), fCachedWorkingCopy.getWorkItem().getItemId().getUuidValue(), WorkItemLinkTypes.ALL_PLE_LINK_TYPES, new NullProgressMonitor());
							result.putAll(configurationUrisForWorkItemForLinkTypes);
						} catch (TeamRepositoryException e) {
							WorkItemIDEUIPlugin.getDefault().log(e.getLocalizedMessage(), e);
						} finally {
							monitor.done();
						}
					}
				});
			}

			@Override
			public void handleException(Throwable x) {
				WorkItemIDEUIPlugin.getDefault().log(x.getLocalizedMessage(), x);
			}
		});
		return result;
	}

	/**
	 * The title part only exists once createHeaderContents has run; before that these status
	 * helpers read null or do nothing.
	 */
	private IDetailedStatus getStatus() {
		if (fTitlePart != null) {
			return fTitlePart.getStatus();
		}
		return null;
	}
	
	private void setStatus(String operationName, IDetailedStatus status) {
		if (fTitlePart != null) {
			fTitlePart.setStatus(operationName, status);
		}
	}

	private void clearStatus() {
		if (fTitlePart != null) {
			fTitlePart.clearStatus();
		}
	}
	
	/**
	 * Clears the status only when it is still the one captured before an operation, so a newer
	 * status set during the operation is kept.
	 */
	private void clearOldStatus(IDetailedStatus oldStatus) {
		if (getStatus() == oldStatus) {
			clearStatus();
		}
	}
	
	/**
	 * If the current workflow action requires a category and the item's category is unassigned,
	 * asks the server for a guess and offers it in a dialog. Failures are recorded as a status and
	 * logged here unless the safe runner already logged them.
	 */
	private void handleEmptyCategory() {
		// Single-element arrays carry results out of the anonymous runnables.
		final ICategory[] guessedCategory = new ICategory[1];
		final IDetailedStatus[] status = new IDetailedStatus[1];
		final String[] hierarchicalName = new String[1];
		final boolean[] alreadyLogged = new boolean[1];
		InternalSafeRunner.run(new ISafeRunnable() {

			public void run() throws Exception {
				runLongOperation(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						IWorkItemClient workitemClient= (IWorkItemClient) fCachedWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
						try {
							List<String> requiredProperties = workitemClient.findRequiredPropertiesWithWorkflowAction(fCachedWorkingCopy.getWorkItem(), fCachedWorkingCopy.getWorkflowAction(), monitor);
							// Nothing to do when the category is not required for the pending
							// workflow action.
							if (!requiredProperties.contains(IWorkItem.CATEGORY_PROPERTY)) {
								return;
							}
							WorkItemUIWorkingCopy uiWorkingCopy= (WorkItemUIWorkingCopy) fCachedWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
							ICategory category= (ICategory) uiWorkingCopy.getResolvedWorkItem().getValue(IWorkItem.CATEGORY_PROPERTY);
							if (!category.isUnassigned()) {
								return;
							}
							monitor.beginTask(Messages.WorkItemEditor_GUESSING_CATEGORY, 1);
							ICategoryHandle guessedCategoryHandle= workitemClient.guessCategory(fCachedWorkingCopy.getWorkItem(), monitor);
							if( guessedCategoryHandle != null) {
								IAuditableClient auditableClient= (IAuditableClient)fCachedWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
								guessedCategory[0] = (ICategory) auditableClient.resolveAuditable(guessedCategoryHandle, ICategory.FULL_PROFILE, monitor);
								hierarchicalName[0] = workitemClient.resolveHierarchicalName(guessedCategoryHandle, monitor); 
							}
						} catch (TeamRepositoryException e) {
							guessedCategory[0] = null;
							status[0] = DetailedStatus.createFromException(Messages.WorkItemEditor_ERROR_GUESSING_CATEGORY, e); 
						} finally {
							monitor.done();
						}
					}
				});
			}

			public void handleException(Throwable x) {
				status[0] = DetailedStatus.createFromException(Messages.WorkItemEditor_ERROR_GUESSING_CATEGORY, x); 
				alreadyLogged[0] = true;
			}
		});

		// Only error statuses are logged here. shouldLog filters out statuses that stand for
		// cancellation or conflicts.
		if (!alreadyLogged[0] && status[0] != null && status[0].getSeverity() == IStatus.ERROR) {
			if (shouldLog(status[0])) {				
				WorkItemIDEUIPlugin.getDefault().log(status[0]);
			}
		}
		
		if (guessedCategory[0] != null) {
			// Ampersands are doubled so the dialog shows them literally instead of reading them as
			// mnemonic markers.
			String message= NLS.bind(Messages.WorkItemEditor_WANT_TO_GUESS_CATEGORY, hierarchicalName[0].replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog md= new MessageDialog(getSite().getShell(),
					Messages.WorkItemEditor_UNASSINGED_FILED_AGAINST,
					null, message,
					MessageDialog.QUESTION,
					new String[] { Messages.WorkItemEditor_CHOOSE_CATEGORY, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL},
					1) {

				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					super.createButtonsForButtonBar(parent);
					((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
					((GridData) getButton(1).getLayoutData()).horizontalAlignment = SWT.END;
					((GridData) getButton(1).getLayoutData()).horizontalIndent = 20;
				}
			};
			int res= md.open();
			// Choose opens a category picker seeded with the guess, and a canceled picker leaves
			// the category unchanged. Yes applies the guess, No keeps it unassigned, and Cancel or
			// closing the dialog (-1) aborts the save.
			switch (res) {
			case 0:
				ICategory category= ItemSelectionDialog.getCategory(getSite().getShell(), fCachedWorkingCopy.getWorkItem().getProjectArea(), fCachedWorkingCopy.getWorkItem(), guessedCategory[0], false);
				if (category != null) {
					fCachedWorkingCopy.getWorkItem().setCategory(category);
				}
				break;
			case 1:
				fCachedWorkingCopy.getWorkItem().setCategory(guessedCategory[0]);
				break;
			case 2:
				break;
			default:
				throw new OperationCanceledException();
			}
		}
	}

	/**
	 * Checks pending uploads against the server's maximum size and the warning total, then checks
	 * that newly added attachments are not already linked elsewhere. Each failure or a declined
	 * warning throws OperationCanceledException.
	 */
	private void handleAttachments() {
		if (fCachedWorkingCopy == null) {
			throw new OperationCanceledException();
		}

		// -1 means "not fetched yet", so the server limit is fetched at most once, and only if
		// some link needs uploading.
		long maxSize= -1;

		WorkItemUIWorkingCopy uiWorkingCopy= (WorkItemUIWorkingCopy)fCachedWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		for (ArtifactLink link : uiWorkingCopy.getArtifactLinks()) {
			if (link.needsUpload()) {
				if (maxSize == -1) {
					maxSize= fetchMaxAttachmentSize();
				}
				// Example: with a 50 MiB limit, a 60 MiB file fails and the message reads 60 and
				// 50. Integer division truncates, so a 10.9 MiB file shows as 10.
				if (link.getContentLength() > maxSize) {
					String title= Messages.WorkItemEditor_ATTACHMENT_TOO_LARGE;
					String message= NLS.bind(Messages.WorkItemEditor_ATTACHMENT_TOO_LARGE_MAX_SIZE_IS,
							link.getName(),
									new Object[] {
											Long.valueOf(link.getContentLength()/1024/1024),
											Long.valueOf(maxSize/1024/1024)
							});
					MessageDialog.openError(getSite().getShell(), title, message);
					throw new OperationCanceledException();
				}
			}
		}

		// Total of all pending uploads. Example: three 4 MiB files give 12 MiB, above the 10 MiB
		// threshold, so the warning appears.
		long size= 0;
		for (ArtifactLink link : uiWorkingCopy.getArtifactLinks()) {
			if (link.needsUpload()) {
				size += link.getContentLength();
			}
		}

		if (size > ATTACHMENTS_WARN_SIZE) {
			String title= Messages.WorkItemEditor_UPLOADING_LARGE_ATTACHMENTS;
			String message= NLS.bind(Messages.WorkItemEditor_ATTACHMENTS_ARE_LARGE, Long.valueOf(size/1024/1024));
			MessageDialog dialog= new MessageDialog(getSite().getShell(), title, null, message, MessageDialog.WARNING,
					new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
			// No is the default button, and any answer other than Yes, including closing the
			// dialog, cancels.
			if (dialog.open() != 0) {
				throw new OperationCanceledException();
			}
		}
		
		IDetailedStatus status= checkMultipleAttachmentLinks();
		if (status.getSeverity() == IStatus.ERROR) {
			setStatus(Messages.WorkItemEditor_SAVING_WORKITEM, status);
			throw new OperationCanceledException();
		}
	}

	/**
	 * Only under the enhanced attachment security model: for every newly attached attachment item,
	 * finds its attachment links and reports each one that leads to a different work item. Every
	 * report is an error status naming the attachment and the other item.
	 */
	private IDetailedStatus checkMultipleAttachmentLinks() {
		final IDetailedStatus[] status= new IDetailedStatus[1];

		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_DETERMINING_EXISTING_ATTACHMENT_LINKS, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.WorkItemEditor_DETERMINING_EXISTING_ATTACHMENT_LINKS, 1);

					ITeamRepository teamRepository= fCachedWorkingCopy.getTeamRepository();
					IWorkItemClient workItemClient= (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
					List<IStatus> multiStatus = new ArrayList<IStatus>();

					if (workItemClient.getInternal().isEnhancedAttachmentSecurityModel()) {
						List<IReference> addedAttachments= fCachedWorkingCopy.getReferences().getCreatedReferences(WorkItemEndPoints.ATTACHMENT);

							ILinkManager linkManager = (ILinkManager) teamRepository.getClientLibrary(ILinkManager.class);
							IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);

							for (IReference attachmentReference : addedAttachments) {
								// Cancellation is checked in both loops, so long link lists can be
								// stopped.
								if (monitor.isCanceled()) {
									throw new OperationCanceledException();
								}
								if (!attachmentReference.isItemReference()) {
									continue;
								}
								ILinkQueryPage linksPage = linkManager.findLinks("com.ibm.team.workitem.linktype.attachment", attachmentReference, monitor); //$NON-NLS-1$
								for (ILink cur : linksPage.getAllLinksFromHereOn()) {
									if (monitor.isCanceled()) {
										throw new OperationCanceledException();
									}
									IReference otherRef = cur.getOtherRef(attachmentReference);
									if (otherRef.isItemReference()) {
										IItemReference itemRef = (IItemReference)otherRef;
										IItemHandle handle = itemRef.getReferencedItem();
										if (handle instanceof IWorkItemHandle && !handle.sameItemId(fCachedWorkingCopy.getWorkItem())) {
											IWorkItem otherWorkItem = (IWorkItem) auditableClient.resolveAuditable((IWorkItemHandle)handle, IWorkItem.SMALL_PROFILE, monitor);
											IItemHandle attachmentHandle = ((IItemReference)attachmentReference).getReferencedItem();
											IAttachment attachment = (IAttachment) auditableClient.resolveAuditable((IAttachmentHandle)attachmentHandle, IAttachment.SMALL_PROFILE,  monitor);
											String attachmentString = WorkItemTextUtilities.getAttachmentText(attachment, WorkItemLinkTypes.getMaxReferenceCommentLength());
											String workitemString = WorkItemTextUtilities.getWorkItemText(otherWorkItem, WorkItemLinkTypes.getMaxReferenceCommentLength());
											String msg = NLS.bind(Messages.WorkItemEditor_ERROR_EXISTING_ATTACHMENT_LINKS, attachmentString, workitemString);
											multiStatus.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", msg)); //$NON-NLS-1$
										}
									}
								}
							}
					}
					
					// The collected statuses are folded into one status by createStatus; with none
					// collected the result is OK.
					status[0] = new DetailedStatus(createStatus(multiStatus));
				} catch (TeamRepositoryException x) {
					// Wrapped so runLongOperationWithExceptionHandling logs it, shows it in the
					// title and turns it into a cancel.
					throw new InvocationTargetException(x);
				} finally {
					monitor.done();
				}
			}
		});

		return status[0];
	}

	private IStatus createStatus(List<IStatus> list) {
		// An empty list gives OK, a single status is returned as is, and more than one becomes a
		// MultiStatus. A MultiStatus takes the highest child severity, so errors in it make the
		// whole result an error.
		if (list.isEmpty()) {
			return Status.OK_STATUS;
		}
		
		if (list.size() == 1) {
			return list.get(0);
		}
	
		return new MultiStatus("com.ibm.team.workitem.ide.ui", IStatus.OK, list.toArray(new IStatus[list.size()]), Messages.WorkItemEditor_SAVING_WORKITEM, null); //$NON-NLS-1$
	}

	/**
	 * Fetches the server's attachment size limit in a modal progress run; a failure becomes
	 * OperationCanceledException through the wrapper.
	 */
	private long fetchMaxAttachmentSize() {
		final long[] maxSize= new long[1];

		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_DETERMINING_MAX_SIZE, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.WorkItemEditor_DETERMINING_MAX_SIZE, 1);
					ITeamRepository teamRepository= fCachedWorkingCopy.getTeamRepository();
					IWorkItemClient workItemClient= (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
					maxSize[0]= workItemClient.fetchMaxAttachmentSize(monitor);
				} catch (TeamRepositoryException x) {
					throw new InvocationTargetException(x);
				} finally {
					monitor.done();
				}
			}
		});

		return maxSize[0];
	}

	/**
	 * A plain save is a multi-save with no additional items.
	 */
	private IDetailedStatus performSave(IProgressMonitor monitor) {
		return performMultiSave(Collections.<IWorkItemHandle>emptyList(), monitor);
	}

	/**
	 * Adds the save parameters, connects the additional items locally, saves them together with
	 * this editor's copy in one call, recomputes the presentation and then disconnects only the
	 * copies it connected. Exceptions from the run go to handleException and come back as an error
	 * status.
	 */
	private IDetailedStatus performMultiSave(final List<IWorkItemHandle> additionalItems, IProgressMonitor monitor) {
		final boolean[] alreadyLogged= new boolean[1];
		final IDetailedStatus[] result= new IDetailedStatus[1];

		SafeRunnable safeRunnable= new SafeRunnable() {			
			@Override
			public void run() throws Exception {
				runLongOperation(new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask(Messages.WorkItemEditor_SAVING_WORKITEM, 1);
							try {
								IEditorInput input = getEditorInput();
								if (input instanceof WorkItemEditorInput) {
									// Request the backlink and rich text updates on save.
									fCachedWorkingCopy.getAdditionalSaveParameters().add("com.ibm.team.workitem.common.internal.updateBacklinks"); //$NON-NLS-1$
									fCachedWorkingCopy.getAdditionalSaveParameters().add("com.ibm.team.workitem.common.internal.updateExtendedRichText2"); //$NON-NLS-1$
									fCachedWorkingCopy.getAdditionalSaveParameters().add("com.ibm.team.workitem.common.internal.updateExtendedRichTextFromReadOnlyClient"); //$NON-NLS-1$

									// A global configuration set for the item's project area is
									// passed along as an extra save parameter.
									String globalConfigurationURI = GlobalConfigurationManager.getInstance().getGlobalConfigurationURIString(fCachedWorkingCopy.getWorkItem().getProjectArea());
									if (globalConfigurationURI != null) {
										// Create a save parameter value for GCM.
										fCachedWorkingCopy.getAdditionalSaveParameters().add(ConfigurationManagementUtil.createSaveParameterValue(globalConfigurationURI));
									}
								}
								IWorkItemWorkingCopyManager workingCopyManager= ((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager();
								List<WorkItemWorkingCopy> additionalCopies= new ArrayList<WorkItemWorkingCopy>();
								try {
									for (IWorkItemHandle workItemHandle : additionalItems) {
										// Only items for which connectLocal returns true are
										// added, and the finally block disconnects exactly those.
										if (workingCopyManager.connectLocal(workItemHandle, ItemProfile.createProfile(IWorkItem.ITEM_TYPE))) {
											additionalCopies.add(workingCopyManager.getWorkingCopy(workItemHandle));
										}
									}
									List<WorkItemWorkingCopy> allCopies= new ArrayList<WorkItemWorkingCopy>();
									// This editor's copy comes first, followed by the additional
									// copies.
									allCopies.add(fCachedWorkingCopy);
									allCopies.addAll(additionalCopies);
									result[0]= workingCopyManager.save(allCopies.toArray(new WorkItemWorkingCopy[allCopies.size()]), new SubProgressMonitor(monitor, 1));
									// The presentation is recomputed after saving so doSave can
									// compare the layout id and rebuild pages.
									if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
										((WorkItemEditorInput)input).updateEditorPresentation(monitor);
									}
								} finally {
									for (WorkItemWorkingCopy copy : additionalCopies) {
										workingCopyManager.disconnect(copy.getWorkItem());
									}
								}
							} catch (TeamRepositoryException x) {
								result[0]= DetailedStatus.createFromException(Messages.WorkItemEditor_EXCEPTION_SAVING_WORKITEM, x);
							}
						} finally {
							monitor.done();
						}
					}
				});
			}
			
			@Override
			public void handleException(Throwable x) {
				alreadyLogged[0]= true;
				result[0]= DetailedStatus.createFromException(Messages.WorkItemEditor_EXCEPTION_SAVING_WORKITEM, x);
			}
		};
		InternalSafeRunner.run(safeRunnable);

		if (!alreadyLogged[0] && result[0].getSeverity() == IStatus.ERROR) {
			if (shouldLog(result[0])) {
				WorkItemIDEUIPlugin.getDefault().log(result[0]);
			}
		}
		
		return result[0];
	}

	/**
	 * Statuses caused by cancellation, stale data or pending changes are not logged, since doSave
	 * handles them with dialogs or status messages. Status code 70006 is not logged either.
	 */
	private boolean shouldLog(IDetailedStatus status) {
		Throwable x= status.getException();
		if (x instanceof TeamOperationCanceledException || x instanceof StaleDataException || x instanceof MultiStaleDataException || x instanceof PendingItemChangesException) {
			return false;
		}
		if (status.getCode() == 70006) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when there are no tags or the tags equal the base state's tags. Otherwise it
	 * asks the server which tags are not yet defined and requires the user's consent to create
	 * them.
	 */
	private boolean performTagValidation() {
		if (fCachedWorkingCopy.getWorkItem().getTags2().isEmpty()) {
			return true;
		}
		IWorkItem baseState= ((WorkItemWorkingCopyImpl)fCachedWorkingCopy).getBaseState();
		if ((baseState != null) && fCachedWorkingCopy.getWorkItem().getTags().equals(baseState.getTags())) {
			return true;
		}

		final Object[] result = new Object[1];
		
		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_VALIDATING_TAGS, new IRunnableWithProgress() {
		
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.WorkItemEditor_VALIDATING_TAGS, 1);
				try {
					IClientLibraryContext context= (IClientLibraryContext)fCachedWorkingCopy.getTeamRepository();
					// The tag lookup runs as a cancelable service call, so canceling the progress
					// dialog can stop it.
					result[0]= context.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
		
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
							return getUndefinedTags(fCachedWorkingCopy.getWorkItem().getTags2(), monitor);
						}
					}, monitor);
				} catch (TeamRepositoryException x) {
					throw new InvocationTargetException(x);
				}
			}
		});

		if ((result[0] != null) && (result[0] instanceof List<?>)) {
			@SuppressWarnings("unchecked")
			List<String> newTags= (List<String>)result[0];
			if (newTags.size() > 0) {
				// Example: undefined tags [a, b] build ", 'a', 'b'", because doubled quotes in an
				// NLS pattern print single quotes. Cutting the first two characters leaves "'a',
				// 'b'".
				String tags= ""; //$NON-NLS-1$
				for (String tag : newTags) {
					tags += NLS.bind(", ''{0}''", tag); //$NON-NLS-1$
				}
				if (tags.length() > 1) {
					tags= tags.substring(2);
				}
				String message;
				// Singular and plural messages are chosen by the number of new tags.
				if (newTags.size() == 1) {
					message= NLS.bind(Messages.WorkItemEditor_SAVING_CREATES_TAG, tags);
				} else {
					message= NLS.bind(Messages.WorkItemEditor_SAVING_CREATES_TAGS, tags);
				}
				MessageDialog md= new MessageDialog(getSite().getShell(),
						Messages.WorkItemEditor_DEFINING_NEW_TAGS, null, message,
						MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
				if (md.open() == 0) {
					return true;
				}
				
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns the given tags that the project area's tag list does not contain. An expired query
	 * is logged and the tags found so far are returned, which can let the save go ahead without
	 * the warning.
	 */
	private List<String> getUndefinedTags(List<String> tags, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository= fCachedWorkingCopy.getTeamRepository();
		IWorkItemClient workItemClient= (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
		ArrayList<String> results = new ArrayList<String>();
		try {
			List<String> allTags = workItemClient.findTags(fCachedWorkingCopy.getWorkItem().getProjectArea(), monitor);
			for (String candidate : tags) {
				if (!allTags.contains(candidate)) {
					results.add(candidate);
				}
			}		
		} catch (QueryExpiredException q) {
			WorkItemIDEUIPlugin.getDefault().log(q.getLocalizedMessage(), q);
		}
		
		return results;
	}

	/**
	 * Runs the work forked and cancelable in the workbench window's progress context. A failure is
	 * logged, shown as a title status and rethrown as OperationCanceledException, so callers such
	 * as doSave stop; interruption also becomes a cancel.
	 */
	private void runLongOperationWithExceptionHandling(String operationName, IRunnableWithProgress runnable) {
		try {
			getSite().getWorkbenchWindow().run(true, true, runnable);
		} catch (InvocationTargetException x) {
			Throwable cause= x.getCause() != null ? x.getCause() : x;
			FoundationLog log= FoundationLog.getLog("com.ibm.team.workitem.ide.ui"); //$NON-NLS-1$
			log.error(cause.getMessage(), cause);
			setStatus(operationName, DetailedStatus.createFromException(Messages.WorkItemEditor_EXCEPTION_RUNNING_OPERATION, cause));
			throw new OperationCanceledException(cause.getMessage());
		} catch (InterruptedException x) {
			throw new OperationCanceledException(x.getMessage());
		}
	}
	
	/**
	 * Runs the work like the method above but without status handling. Runtime exceptions and
	 * errors are rethrown unchanged and checked causes are wrapped in
	 * UndeclaredThrowableException; the callers run it inside a safe runner that logs and reports.
	 */
	private void runLongOperation(IRunnableWithProgress runnable) {
		try {
			getSite().getWorkbenchWindow().run(true, true, runnable);
		} catch (InvocationTargetException x) {
			if (x.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException)x.getTargetException();
			}
			if (x.getTargetException() instanceof Error) {
				throw (Error)x.getTargetException();
			}
			throw new UndeclaredThrowableException((x.getTargetException() != null ? x.getTargetException() : x));
		} catch (InterruptedException x) {
			throw new OperationCanceledException(x.getMessage());
		}
	}

	/**
	 * Dialog buttons come from the caller's labels. The return value is the index of the button
	 * pressed, or -1 when the dialog is closed.
	 */
	private int openUpdateConflictDialog(String[] labels, List<IAuditableHandle> itemHandles) {
		String title= Messages.WorkItemEditor_UPDATE_CONFLICT;
		String message= Messages.WorkItemEditor_FOLLOWING_WORKITEMS_CHANGED;
		ItemConfirmationDialog dialog= new ItemConfirmationDialog(getSite().getShell(), title, message, MessageDialog.WARNING, labels, itemHandles) {
			@Override
			protected void createTooltipSupport(Control control) {
				new RemoteChangesTooltipSupport(control);
			}
		};
		return dialog.open();
	}

	private boolean openAdditionalChangesDialog(List<IAuditableHandle> itemHandles) {
		String title= Messages.WorkItemEditor_SAVE_ADDITIONAL_CHANGES;
		String message= Messages.WorkItemEditor_FOLLOWING_ADDITIONAL_WORKITEMS_NEED_SAVING;
		ItemConfirmationDialog dialog= new ItemConfirmationDialog(getSite().getShell(), title, message, MessageDialog.QUESTION,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, itemHandles);
		// Only OK counts as consent; Cancel or closing the dialog returns false.
		if (dialog.open() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Asks specially only when the working copy has another write connection besides this editor's
	 * manager. Discard refreshes the copy and closes without saving; in every other case DEFAULT
	 * lets the workbench prompt in its usual way.
	 */
	public int promptToSaveOnClose() {
		if (fCachedWorkingCopy != null) {
			if (((WorkItemWorkingCopyImpl)fCachedWorkingCopy).hasOtherWriteConnection(((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager())) {
				String[] choices= new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages.WorkItemEditor_DISCARD, IDialogConstants.CANCEL_LABEL};
				MessageDialog dialog= new MessageDialog(
						getSite().getShell(),
						Messages.WorkItemEditor_SAVE_WORKITEM,
						null,
						NLS.bind(Messages.WorkItemEditor_MODIFIED_OPEN_IN_ANOTHER_EDITOR, getEditorInput().getName()),
						MessageDialog.QUESTION,
						choices, 0);				
				int result= dialog.open();
				// An index outside the choices, such as -1 from closing the dialog, counts as
				// Cancel.
				String choice= (result >= 0 && result < choices.length) ? choices[result] : IDialogConstants.CANCEL_LABEL;
				if (IDialogConstants.YES_LABEL.equals(choice)) {
					return ISaveablePart2.YES;
				}
				if (IDialogConstants.NO_LABEL.equals(choice)) {
					return ISaveablePart2.NO;
				}
				if (IDialogConstants.CANCEL_LABEL.equals(choice)) {
					return ISaveablePart2.CANCEL;
				}
				((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager().refresh(fCachedWorkingCopy.getWorkItem());
				return ISaveablePart2.NO;
			}
		}
		return ISaveablePart2.DEFAULT;
	}

	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Dirty when the working copy has unsaved changes or when FormEditor reports a dirty page.
	 */
	public boolean isDirty() {
		if ((fCachedWorkingCopy != null && fCachedWorkingCopy.isDirty()) || super.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * A resolved input supplies the working copy, which is acquired and gets the listeners. Any
	 * other work item input only looks up a cached small-profile item for the tab image, without a
	 * server call.
	 */
	private void doSetInput(IEditorInput input) {
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput editorInput= (WorkItemEditorInput) input;
			fCachedWorkingCopy= editorInput.getWorkingCopy();
			acquireEditorInput(editorInput);
		} else if (input instanceof AbstractWorkItemEditorInput) {
			IWorkItemHandle handle= ((AbstractWorkItemEditorInput)input).getWorkItemHandle();
			IAuditableClient auditableClient= (IAuditableClient)((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
			fPartialWorkItem= (IWorkItem) auditableClient.findCachedAuditable(handle, IWorkItem.SMALL_PROFILE);
		}
	}

	@Override
	public void setInput(IEditorInput input) {
		IEditorInput oldInput = getEditorInput();
		
		// Input that still needs loading: a fresh input for the same handle is loaded by a future,
		// and this editor is registered to receive it. Meanwhile the given input is shown, which
		// for an unresolved one is the loading page.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).needsLoading()) {
			WorkItemEditorInput futureInput = new WorkItemEditorInput(((WorkItemEditorInput) input).getWorkItemHandle());
			new WorkItemEditorInputFuture(futureInput).addWaitingEditor(this);
		}

		// Existing pages go first, then the cached item state and title status are reset, so
		// nothing from the previous input stays on screen.
		removePages();

		fCachedWorkingCopy= null;
		fPartialWorkItem= null;
		if (fTitlePart != null) {
			fTitlePart.clearStatus();
		}
		// Decoration is reset here and recomputed from the new copy's stale flag below.
		fChangeDecorator.setShowChangeDecoration(false);
		doSetInput(input);
		super.setInput(input);
		if (fTitlePart != null) {
			fTitlePart.setInput(input);
		}
		if (fCachedWorkingCopy != null) {
			fChangeDecorator.setShowChangeDecoration(fCachedWorkingCopy.isStale());
			if (fCachedWorkingCopy.isDirty()) {
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			// The refresh job is reused across inputs; scheduleDelayed starts its loop with the
			// current delay.
			if (fRefreshJob == null) {
				fRefreshJob= new InternalRefreshJob();
			}
			fRefreshJob.scheduleDelayed();

			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fCachedWorkingCopy
					.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			IProjectArea area = 
				(IProjectArea) workItem.getValue(WorkItemAttributes.getAttributeId(WorkItemAttributes.PROJECT_AREA));
			// An archived project area is reported first; the type's archived flag is checked only
			// when the area is not archived, and a failed type lookup is shown as an error status.
			if (area != null && area.isArchived()) 
				setStatus("", //$NON-NLS-1$
							new DetailedStatus(
									IStatus.WARNING,
									"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
									70003,
									Messages.WorkItemEditor_PROJECT_AREA_ARCHIVED, 
									null));
			else {
				try {
					IWorkItem workingCopy = fCachedWorkingCopy.getWorkItem();
					IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) workingCopy
							.getOrigin()).getClientLibrary(IWorkItemClient.class);
					IWorkItemType workItemType = workItemClient.findWorkItemType(workingCopy
							.getProjectArea(), workingCopy.getWorkItemType(), null);
					if (workItemType != null && workItemType.isArchived()) 
						setStatus("", //$NON-NLS-1$
								new DetailedStatus(
										IStatus.WARNING,
										"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
										70003,
										Messages.WorkItemEditor_WORK_ITEM_TYPE_ARCHIVED, 
										null));
				} catch (TeamRepositoryException e) {
					setStatus("", //$NON-NLS-1$
							new DetailedStatus(
									IStatus.ERROR,
									"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
									70003,
									Messages.WorkItemEditor_ERROR_SYNCHRONIZING_EDITOR, 
									e));
				}
			}

		} else if (fPartialWorkItem != null) {
			// An error input with a cached item shows its status in the title part under the
			// loading-operation name.
			if (input instanceof WorkItemEditorInputError && fTitlePart != null) {
				IDetailedStatus status= ((WorkItemEditorInputError)input).getStatus();
				fTitlePart.setStatus(Messages.WorkItemEditor_LOADING_WORKITEM_STATUS, status);
			}
		}
		// The header is rebuilt only for a resolved copy, since createHeader needs the resolved
		// presentation.
		if ((getHeaderForm() != null) && (fCachedWorkingCopy != null)) {
			removeHeader();
			createHeader(getHeaderForm());
		}
		// Pages are rebuilt only once the part's controls exist; before that, createPartControl
		// builds them.
		if ((getToolkit() != null) && (getContainer() != null)) {
			createPages();
		}
		if (fCachedWorkingCopy != null) {
			// Opening a resolved item marks it as read if it was not already.
			IReadStateTracker tracker= getReadStateTracker(((WorkItemEditorInput)input).getWorkItem());
			if (tracker != null && !tracker.isMarkedRead()) {
				tracker.markRead();
			}
		}
		// The old input is released only after the new one was acquired. When the same input is
		// set again, it is acquired a second time before the earlier hold is released.
		releaseEditorInput(oldInput);
		updatePrintEnablement();
		updateEditorTab();
		// PROP_INPUT fires when the input object changed or either side is null.
		if (oldInput == null || input == null || oldInput != input) {
			firePropertyChange(PROP_INPUT);
		}
	}

	/**
	 * Asks the item itself when it is adaptable, otherwise the platform adapter manager; either
	 * may return null, which callers check.
	 */
	private IReadStateTracker getReadStateTracker(IWorkItem workItem) {
		if (workItem instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) workItem;
			return adaptable.getAdapter(IReadStateTracker.class);
		}
		IAdapterManager manager = Platform.getAdapterManager();
		return manager.getAdapter(workItem, IReadStateTracker.class);
	}

	/**
	 * The tab name comes from the input. The image comes from the label provider for the full or
	 * cached item, and without any input the tab shows a loading name and the default image. The
	 * tooltip cache is cleared and PROP_TITLE fired so the workbench redraws the tab.
	 */
	private void updateEditorTab() {
		if (getEditorInput() != null) {
			setPartName(getEditorInput().getName());
			if( fCachedWorkingCopy != null ) {
				updateTitleImage(fLabelProvider.getImage(fCachedWorkingCopy.getWorkItem()));
			} else if( fPartialWorkItem != null ) {
				updateTitleImage(fLabelProvider.getImage(fPartialWorkItem));
			}
		} else {
			setPartName(Messages.WorkItemEditor_LOADING_WORKITEM); 
			updateTitleImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.WORKITEM_TITLE));
		}
		clearCachedTooltip();
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	@Override
	public String getTitleToolTip() {
		// Computed once and reused until the tab or the item changes and clears the cache.
		if (fCachedTooltip == null) {
			fCachedTooltip= super.getTitleToolTip();
		}
		return fCachedTooltip;
	}

	/**
	 * A null image from the label provider is replaced by the default work item image. The
	 * decorator gets the same base so later overlay toggles decorate the current image.
	 */
	private void updateTitleImage(Image image) {
		if (image == null) {
			// a work item whose label has no image shows the plain work item image
			image = JazzResources.getImageWithDefault(fResourceManager, ImagePool.WORKITEM_TITLE);
		}
		fChangeDecorator.setBaseImage(image);
		setTitleImage(image);
	}

	private void clearCachedTooltip() {
		fCachedTooltip= null;
	}

	/**
	 * Order: label listener and provider, then handler activations for the current context and the
	 * styled editing scope, then the context itself, before FormEditor disposes the pages. Panes,
	 * images, title part, refresh job and decorator follow, and the input is released last.
	 */
	@Override
	public void dispose() {
		if (fLabelProvider != null) {
			fLabelProvider.removeListener(fLabelProviderListener);
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		if (fHandlerActivations != null && fContextActivation != null) {
			deactivateActionHandlers(fContextActivation.getContextId());
			// The styled editing scope's handlers are registered once in createActions, so they
			// are deactivated here even when another context is current.
			if (!"com.ibm.magnolia.styledEditingScope".equals(fContextActivation.getContextId())) { //$NON-NLS-1$
				deactivateActionHandlers("com.ibm.magnolia.styledEditingScope"); //$NON-NLS-1$
			}
			fHandlerActivations= null;
		}
		if (fContextActivation != null) {
			getContextService().deactivateContext(fContextActivation);
			fContextActivation= null;
		}
		super.dispose();
		if (fSourceViewerPane != null) {
			fSourceViewerPane.dispose();
			// A null viewer pane is what isDisposed checks, so this assignment marks the editor as
			// disposed.
			fSourceViewerPane= null;
		}
		if (fViewerPane != null) {
			fViewerPane.dispose();
			fViewerPane= null;
		}
		fCachedWorkingCopy = null;
		fPartialWorkItem = null;
		fActiveControlTracker= null;
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		if (fTitlePart != null) {
			fTitlePart.dispose();
			fTitlePart= null;
		}
		if (fRefreshJob != null) {
			fRefreshJob.dispose();
			fRefreshJob= null;
		}
		fChangeDecorator.dispose();
		releaseEditorInput(getEditorInput());
	}

	/**
	 * Uses the viewer pane field as the disposal flag, since dispose is what clears it.
	 */
	private boolean isDisposed() {
		if (fViewerPane == null) {
			return true;
		}
		return false;
	}

	/**
	 * Acquires a resolved input and registers the editor's listeners on its working copy and UI
	 * copy; releaseEditorInput undoes both for the same input.
	 */
	private void acquireEditorInput(IEditorInput input) {
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput editorInput= (WorkItemEditorInput) input;
			editorInput.acquire();
			WorkItemWorkingCopy workingCopy= editorInput.getWorkingCopy();
			workingCopy.addWorkingCopyListener(fWorkingCopyListener);
			WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			uiCopy.getUIWorkItemListener().addListener(fWorkItemListener);
		}
	}

	private void releaseEditorInput(IEditorInput input) {
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput editorInput= (WorkItemEditorInput) input;
			WorkItemWorkingCopy workingCopy= editorInput.getWorkingCopy();
			workingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			uiCopy.getUIWorkItemListener().removeListener(fWorkItemListener);
			editorInput.release();
		}
	}

	/**
	 * Actions and the control tracker are created before FormEditor builds the page container, and
	 * a new refresh job is created for the part.
	 */
	@Override
	protected Composite createPageContainer(Composite parent) {
		createActions();
		fActiveControlTracker= new ActiveControlTracker(parent);
		fRefreshJob= new InternalRefreshJob();

		return super.createPageContainer(parent);
	}

	@Override
	public Object getAdapter(@SuppressWarnings("unchecked") Class adapter) {
		// The find/replace target is created on first request and reused afterwards.
		if (IFindReplaceTarget.class.equals(adapter)) {
			if (fFindReplaceTarget == null) {
				fFindReplaceTarget= new WorkItemEditorFindReplaceTarget(this);
			}
			return fFindReplaceTarget;
		}
		if (SourceViewerPane.class.equals(adapter)) {
			return fSourceViewerPane;
		}
		if (ViewerPane.class.equals(adapter)) {
			return fViewerPane;
		}
		if (ContextProvider.class.equals(adapter)) {
			return fContextProvider;
		}
		if (UIWorkItemWorkingCopyListener.class.equals(adapter)) {
			return fWorkingCopyListener;
		}
		if (UIWorkItemListener.class.equals(adapter)) {
			return fWorkItemListener;
		}
		if (PresentationHandlerManager.class.equals(adapter)) {
			return fPresentationHandlerManager;
		}
		if (EditorPresentation.class.equals(adapter)) {
			// The presentation is only available for a resolved input; otherwise the request falls
			// through to super.
			if (getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) getEditorInput()).isResolved()) {
				return ((WorkItemEditorInput) getEditorInput()).getEditorPresentation();
			}
		}
		if (IProgressService.class.equals(adapter)) {
			return getSite().getAdapter(IWorkbenchSiteProgressService.class);
		}
		if (IWorkbenchWindow.class.equals(adapter)) {
			return getSite().getWorkbenchWindow();
		}
		if (ActiveControlTracker.class.equals(adapter)) {
			return fActiveControlTracker;
		}
		if (IServiceLocator.class.equals(adapter)) {
			return getSite();
		}
		if (InternalRefreshJob.class.equals(adapter)) {
			return fRefreshJob;
		}
		if(RichTextBrowserAttributePart.class.equals(adapter)) {
			return getActiveRichTextBrowserPart();
		}
		// Supplies collaboration topics: a new item gets a hyperlink reference, and a saved item
		// gets a URI of its named location in the repository, labeled with the item text. An
		// unresolved input yields no topic.
		if (ICollaborationContextProvider.class.equals(adapter)) {
			return new ICollaborationContextProvider() {
				public Collection<URIReference> getTopics(Collection<CollaborationUser> users, IProgressMonitor monitor) {
					IEditorInput input= getEditorInput();
					if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) { 
						WorkItemEditorInput extended= (WorkItemEditorInput)input;
						IWorkItem item = extended.getWorkItem();
						URIReference topic = null;
						if (item != null) {
							if (item.isNewItem()) {
								topic = Hyperlinks.create(item, monitor);
							} else {
								Location location = Location.namedLocation(item, ((ITeamRepository) item.getOrigin()).getRepositoryURI());
								String text = WorkItemTextUtilities.getWorkItemText(item);
								topic = new URIReference(text, text, location.toAbsoluteUri());
							}
						}
						if (topic != null) {
							return Collections.singleton(topic);
						}
					}
					return Collections.emptySet();
				}
				
				public CollaborationData getContext(Collection<CollaborationUser> user, IProgressMonitor monitor) {
					return null;
				}
			};
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Registers find/replace and quick assist as handlers in the styled editing scope.
	 * FindReplaceAction reads its label, tooltip, image and description from the bundle using the
	 * "Editor.FindReplace." key prefix; the image entry is an empty string.
	 */
	private void createActions() {
		final ResourceBundle findReplaceBundle= new ListResourceBundle() {

			private final Object[][] CONTENTS= new Object[][] {
					{ "Editor.FindReplace.label", Messages.WorkItemEditor_FIND_REPLACE_LABEL }, //$NON-NLS-1$
					{ "Editor.FindReplace.tooltip", Messages.WorkItemEditor_FIND_REPLACE_TOOLTIP }, //$NON-NLS-1$
					{ "Editor.FindReplace.image", "" }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "Editor.FindReplace.description", Messages.WorkItemEditor_FIND_REPLACE_DESCRIPTION } //$NON-NLS-1$
			};

			@Override
			protected Object[][] getContents() {
				return CONTENTS;
			}
		};
		FindReplaceAction action= new FindReplaceAction(findReplaceBundle, "Editor.FindReplace.", this); //$NON-NLS-1$
		// The definition id ties the action to the workbench find/replace command, and
		// activateAction registers the handler under it.
		action.setActionDefinitionId("org.eclipse.ui.edit.findReplace"); //$NON-NLS-1$
		action.setEnabled(true);
		activateAction(action, "com.ibm.magnolia.styledEditingScope"); //$NON-NLS-1$
		
		// 22: quick assist text operation
		TextOperationAction quickAssist= new TextOperationAction(Messages.WorkItemEditor_QUICK_ASSIST, "Editor.QuickAssist.", null, this, 22) { //$NON-NLS-1$
			public void update() {
				// always enabled
				setEnabled(true);
			}
		};
		// The handler is bound to this command id, so its key binding triggers quick assist in the
		// editor.
		quickAssist.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals"); //$NON-NLS-1$
		activateAction(quickAssist, "com.ibm.magnolia.styledEditingScope"); //$NON-NLS-1$
	}

	/**
	 * Only the active editor changes the shared print handler. Printing is disabled for a missing
	 * or new item and while the copy is dirty.
	 */
	void updatePrintEnablement() {
		if (getSite().getPage().getActiveEditor() == this) {
			IActionBars actionBars = ((IEditorSite) getSite()).getActionBars();
			if (actionBars != null) {
				IAction handler= actionBars.getGlobalActionHandler(ActionFactory.PRINT.getId());
				if (handler != null) {
					boolean disabled = fCachedWorkingCopy == null || fCachedWorkingCopy.getWorkItem() == null || fCachedWorkingCopy.getWorkItem().isNewItem() || fCachedWorkingCopy.isDirty();
					handler.setEnabled(!disabled);
				}
			}
		}
	}
	
	/**
	 * Renders the saved item to HTML in a user job and writes it to a UTF-8 temporary file that is
	 * deleted on exit. A UI job then opens the file in a workbench browser; I/O and browser
	 * failures are logged and end the job with a cancel status.
	 */
	void doPrint() {
		if( fCachedWorkingCopy == null
				|| fCachedWorkingCopy.getWorkItem() == null
				|| fCachedWorkingCopy.getWorkItem().isNewItem() ) {
			return;
		}
		
		Job printJob = new Job( Messages.WorkItemEditor_OPEN_WI_FOR_PRINTING ) { 
			@Override
			protected IStatus run( IProgressMonitor monitor ) {
				
				RestWorkItemHTMLGenerator generator = new RestWorkItemHTMLGenerator( true );
				StringBuffer htmlBuf = new StringBuffer();
				generator.generate(fCachedWorkingCopy.getWorkItem(), new HashMap(), htmlBuf, null, monitor );
				
				try {
					final File tmpFile = File.createTempFile("workitem", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
					tmpFile.deleteOnExit();
					BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( tmpFile ), Charset.forName( "UTF-8" ) ) );						 //$NON-NLS-1$
					writer.write( htmlBuf.toString() );
					writer.flush();
					writer.close();
					// Browser creation runs in a UIJob, on the UI thread.
					new UIJob("") { //$NON-NLS-1$
						@Override
						public IStatus runInUIThread( IProgressMonitor monitor ) {
							try {
								IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser( null );
								browser.openURL( tmpFile.toURL() );
							} catch ( PartInitException e ) {
								WorkItemIDEUIPlugin.getDefault().log( e.getMessage(), e );
								return Status.CANCEL_STATUS;
							} catch ( MalformedURLException e ) {
								WorkItemIDEUIPlugin.getDefault().log( e.getMessage(), e );
								return Status.CANCEL_STATUS;
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				} catch ( IOException e ) {
					WorkItemIDEUIPlugin.getDefault().log( e.getMessage(), e );
					return Status.CANCEL_STATUS;
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		printJob.setUser( true );
		printJob.schedule();
	}

	/**
	 * Activates the action as the handler for its definition id and records the activation under
	 * the given context, so it can be found by getAction and deactivated later.
	 */
	private void activateAction(IAction action, String contextId) {
		IHandlerService handlerService= getSite().getService(IHandlerService.class);
		String actionDefinitionId= action.getActionDefinitionId();
		IHandlerActivation activation= handlerService.activateHandler(actionDefinitionId, new ActionHandler(action));
		putActivationHandler(contextId, actionDefinitionId, activation);
	}

	/**
	 * Also installs each action as the global handler for its definition id. It reads the current
	 * context activation, so it is called only right after activateContext created one.
	 */
	private void activateActions(List<IAction> actions) {
		if (actions == null) {
			return;
		}
		EditorActionBarContributor actionBarContributor= (EditorActionBarContributor) getEditorSite().getActionBarContributor();
		for (IAction action : actions) {
			activateAction(action, fContextActivation.getContextId());
			actionBarContributor.getActionBars().setGlobalActionHandler(action.getActionDefinitionId(), action);
		}
	}

	/**
	 * Puts back the handlers recorded before the first swap. The map is kept, and
	 * preserveDefaultGlobalActionHandlers only records while it is empty, so the first handlers
	 * seen remain the defaults.
	 */
	private void restoreDefaultGlobalHandlers() {
		if (fDefaultContextGlobalActions.isEmpty()) { 
			return;
		}
		EditorActionBarContributor actionBarContributor= (EditorActionBarContributor) getEditorSite().getActionBarContributor();
		for (String actionId : fDefaultContextGlobalActions.keySet()) {
			actionBarContributor.getActionBars().setGlobalActionHandler(actionId, fDefaultContextGlobalActions.get(actionId));
		}
	}

	/**
	 * The per-context map is created on first use; a second activation for the same action id
	 * replaces the recorded one.
	 */
	private void putActivationHandler(String contextId, String actionId, IHandlerActivation handler) {
		Map<String, IHandlerActivation> handlerMap= getHandlerActivationsMap(contextId);
		if (handlerMap == null) {
			handlerMap= new HashMap<String, IHandlerActivation>();
			fHandlerActivations.put(contextId, handlerMap);
		}
		handlerMap.put(actionId, handler);
	}

	private Map<String, IHandlerActivation> getHandlerActivationsMap(String contextId) {
		return fHandlerActivations.get(contextId);
	}
	
	private IHandlerActivation getHandlerActivation(String contextId, String actionId) {
		Map<String, IHandlerActivation> handlerMap= getHandlerActivationsMap(contextId);
		if (handlerMap == null) {
			return null;
		}
		return handlerMap.get(actionId);
	}
	
	/**
	 * Deactivates every activation recorded for the context; the map entries stay.
	 */
	private void deactivateActionHandlers(String contextId) {
		Map<String, IHandlerActivation> contextHandlerMap= getHandlerActivationsMap(contextId);
		if (contextHandlerMap == null) {
			return;
		}
		IHandlerService handlerService= getSite().getService(IHandlerService.class);
		handlerService.deactivateHandlers(contextHandlerMap.values());
	}

	/**
	 * Returns the action behind the current context's handler for the id, or null without an
	 * active context or when the handler is not an ActionHandler.
	 */
	public IAction getAction(String actionDefinitionId) {
		if (fContextActivation == null) {
			return null;
		}
		IHandlerActivation activation= getHandlerActivation(fContextActivation.getContextId(), actionDefinitionId);
		if ((activation != null) && (activation.getHandler() instanceof ActionHandler)) {
			return ((ActionHandler)activation.getHandler()).getAction();
		}		
		return null;
	}

	/**
	 * Modifiable only for a resolved input.
	 */
	public boolean isEditorInputModifiable() {
		IEditorInput input= getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as isEditorInputModifiable: valid only for a resolved input.
	 */
	public boolean validateEditorInputState() {
		IEditorInput input= getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			return true;
		}
		return false;
	}
	
	/**
	 * For a resolved input, asks before discarding local changes and then reverts to the server
	 * state. For an error input, it retries loading by setting a fresh input for the same handle.
	 */
	public void doRevert(IProgressMonitor monitor) {
		IEditorInput input= getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			if (fCachedWorkingCopy != null && fCachedWorkingCopy.isDirty()) {
				boolean confirmed= MessageDialog.openConfirm(getSite().getShell(), Messages.WorkItemEditor_DISCARD_LOCAL_CHANGES, Messages.WorkItemEditor_SURE_TO_DISCARD);
				if (!confirmed) {
					return;
				}
			}
			IWorkItemHandle handle= ((WorkItemEditorInput)input).getWorkItemHandle();
			performRevert(Collections.singletonList(handle), monitor);
		} else if (input instanceof WorkItemEditorInputError) {
			setInput(new WorkItemEditorInput(((WorkItemEditorInputError)input).getWorkItemHandle()));
		}
	}
	
	/**
	 * This editor's own item is refreshed directly. Other items are connected locally only for the
	 * refresh and disconnected again. Failures are logged, and the status from before is cleared
	 * only if unchanged.
	 */
	private void performRevert(final List<IWorkItemHandle> handles, IProgressMonitor monitor) {
		IDetailedStatus oldStatus= getStatus();
		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_REVERTING_WORKITEM, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.WorkItemEditor_REVERTING_WORKITEM, 1);
					IWorkItemWorkingCopyManager workingCopyManager= ((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager();
					for (IWorkItemHandle handle : handles) {
						if (fCachedWorkingCopy.getWorkItem().sameItemId(handle) || workingCopyManager.connectLocal(handle, ItemProfile.createProfile(IWorkItem.ITEM_TYPE))) {
							try {
								workingCopyManager.refreshWithCurrent(handle, monitor);
							} finally {
								if (!fCachedWorkingCopy.getWorkItem().sameItemId(handle)) {
									workingCopyManager.disconnect(handle);
								}
							}
						}
					}
				} catch (TeamRepositoryException x) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemEditor_ERROR_REVERTING_WORKING_COPY, x);
				} finally {
					monitor.done();
				}
			}
		});
		clearOldStatus(oldStatus);
	}
	
	/**
	 * After merging with the server state, the resolved input is pushed again into progress parts,
	 * which would otherwise keep the old data.
	 */
	public void doRefresh(IProgressMonitor monitor) {
		IEditorInput input= getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			IWorkItemHandle handle= ((WorkItemEditorInput)input).getWorkItemHandle();
			performRefresh(Collections.singletonList(handle), monitor);
			refreshProgress(((WorkItemEditorInput) input));
		} else if (input instanceof WorkItemEditorInputError) {
			setInput(new WorkItemEditorInput(((WorkItemEditorInputError)input).getWorkItemHandle()));
		}
	}

	/**
	 * Returns to the styled editing scope without replacing global handlers.
	 */
	public void resetContext() {
		switchContext("com.ibm.magnolia.styledEditingScope", null); //$NON-NLS-1$
	}

	/**
	 * Defaults are recorded before deactivation, because deactivateContext restores them.
	 */
	public void switchContext(String contextId, List<IAction> globalEditActions) {
		preserveDefaultGlobalActionHandlers(globalEditActions);
		deactivateContext();
		activateContext(contextId, globalEditActions);
	}

	/**
	 * Records the current global handlers for the given actions only if actions were passed,
	 * nothing was recorded yet and a context is active.
	 */
	private void preserveDefaultGlobalActionHandlers(List<IAction> globalEditActions) {
		if (globalEditActions == null || globalEditActions.isEmpty() || fDefaultContextGlobalActions.size() > 0) { 
			return;
		}
		String currentContextId= fContextActivation == null ? null : fContextActivation.getContextId();
		if (currentContextId == null) {
			return;
		}
		// Save old global actions
		EditorActionBarContributor actionBarContributor= (EditorActionBarContributor) getEditorSite().getActionBarContributor();
		for (IAction action : globalEditActions) {
			fDefaultContextGlobalActions.put(action.getActionDefinitionId(), actionBarContributor.getActionBars().getGlobalActionHandler(action.getActionDefinitionId()));
		}
	}

	/**
	 * Does nothing while the part is inactive; partActivated later activates the styled editing
	 * scope.
	 */
	private void activateContext(String contextId, List<IAction> globalEditActions) {
		if (fIsPartActive) {
			fContextActivation= getContextService().activateContext(contextId, null, true);
			activateActions(globalEditActions);
		}
	}

	/**
	 * Restores the default global handlers and deactivates the context. It repeats the
	 * deactivation while the service still lists the context as active: retryCount runs through 0
	 * to 4, so there are at most five extra calls, six in all. Handlers of contexts other than the
	 * styled editing scope are then deactivated.
	 */
	private void deactivateContext() {
		if (fContextActivation != null) {
			restoreDefaultGlobalHandlers();
			String contextId= fContextActivation.getContextId();
			fContextActivation.getContextService().deactivateContext(fContextActivation);
			// retry a few times while the context is still reported as active
			int retryCount = 0;
			while (fContextActivation.getContextService().getActiveContextIds().contains(fContextActivation.getContextId())) {
				if (retryCount++ >= 5) {
					break;
				}
				fContextActivation.getContextService().deactivateContext(fContextActivation);
			}
			if (!"com.ibm.magnolia.styledEditingScope".equals(contextId)) { //$NON-NLS-1$
				deactivateActionHandlers(contextId);
			}
		}
		// Cleared even when nothing was active, so activateContext starts fresh.
		fContextActivation= null;
	}

	/**
	 * Finds parts whose class name matches a progress presentation part and gives them the
	 * refreshed input. Parts in section parts and in part containers are both covered.
	 */
	private void refreshProgress(WorkItemEditorInput input) {
		String progressPresentationPart = "com.ibm.team.apt.internal.ide.ui.resource.parts.WorkItemProgressPresentationPart";  //$NON-NLS-1$
		List pages = getPages();
		if (pages != null) {
			for (Object o : pages) {
				if (o instanceof TeamFormPage
						&& ((TeamFormPage) o).getManagedForm() != null) {
					IFormPart[] formParts = ((TeamFormPage) o).getManagedForm()
							.getParts();
					for (int i = 0; i < formParts.length; i++) {
						IFormPart section = formParts[i];

						if (section instanceof WorkItemTeamFormSectionPart) {
							TeamFormPart[] parts = ((WorkItemTeamFormSectionPart) section)
									.getParts();
							if (parts != null) {
								for (TeamFormPart part : parts) {
									if (part.getClass().getName().equals(
											progressPresentationPart)) {
										part.setInput(input);
									}
								}
							}
						} else if (section instanceof WorkItemTeamFormPartContainer) {
							TeamFormPart[] parts = ((WorkItemTeamFormPartContainer) section)
									.getParts();
							if (parts != null) {
								for (TeamFormPart part : parts) {
									if (part.getClass().getName().equals(
											progressPresentationPart)) {
										part.setInput(input);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The first merge keeps changes that cannot be merged. If any exist, the user may confirm
	 * dropping them, which runs a second merge with dropping enabled; declining leaves the copy
	 * and status as they are.
	 */
	private void performRefresh(final List<IWorkItemHandle> handles, IProgressMonitor monitor) {
		IDetailedStatus oldStatus= getStatus();
		boolean unmergableChanges= internalRefresh(handles, false, monitor);
		if (unmergableChanges) {
			boolean confirmed= MessageDialog.openConfirm(getSite().getShell(), Messages.WorkItemEditor_DISCARD_LOCAL_CHANGES, Messages.WorkItemEditor_NOT_ALL_CHANGES_PRESERVED);
			if (confirmed) {
				internalRefresh(handles, true, monitor);
				clearOldStatus(oldStatus);
			}
		} else {
			clearOldStatus(oldStatus);
		}
	}

	/**
	 * Merges each item with its server state and refreshes links when the global-configuration map
	 * changed. Returns true if any item had changes that could not be merged.
	 */
	private boolean internalRefresh(final List<IWorkItemHandle> handles, final boolean dropUnmergableChanges, IProgressMonitor monitor) {
		IEditorInput editorInput = getEditorInput();
		
		// Fetched once before the merge run, because that call runs its own modal progress
		// operation.
		final Map<String, String> newGcToLinkTypeMap = getNewLinkTypeToGlobalConfigurationMap();
		final Map<String, String> oldGcToLinkTypeMap;
		
		if (editorInput != null && editorInput instanceof WorkItemEditorInput) {
			oldGcToLinkTypeMap = ((WorkItemEditorInput)editorInput).getLinkTypeToGlobalConfigurationMap();
		} else {
			oldGcToLinkTypeMap = new HashMap<String, String>();
		}
		final boolean[] unmergableChanges= new boolean[1];
		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_REFRESHING_WORKITEM, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.WorkItemEditor_REFRESHING_WORKITEM, 1);
					IWorkItemWorkingCopyManager workingCopyManager= ((WorkItemEditorInput)getEditorInput()).getWorkingCopyManager();
					for (IWorkItemHandle handle : handles) {
						if (fCachedWorkingCopy.getWorkItem().sameItemId(handle) || workingCopyManager.connectLocal(handle, ItemProfile.createProfile(IWorkItem.ITEM_TYPE))) {
							try {
								((WorkItemWorkingCopyManager) workingCopyManager).mergeWithCurrent(handle, dropUnmergableChanges, monitor);
								// Passes false for new product-line links, so only a changed
								// configuration map triggers the link refresh here.
								updateLinksWithChangedGlobalConfigurations((WorkItemEditorInput)getEditorInput(), oldGcToLinkTypeMap, newGcToLinkTypeMap, false/*atLeastOneNewPLEType*/);
							} catch (UnmergableChangesException x) {
								unmergableChanges[0]= true;
							} finally {
								if (!fCachedWorkingCopy.getWorkItem().sameItemId(handle)) {
									workingCopyManager.disconnect(handle);
								}
							}
						}
					}
				} catch (TeamRepositoryException x) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemEditor_ERROR_REFRESHING_WORKING_COPY, x);
				} finally {
					monitor.done();
				}
			}
		});
		
		return unmergableChanges[0];
	}

	/**
	 * True only when validation returned a status whose severity is neither ERROR nor CANCEL. No
	 * status at all counts as a failure.
	 */
	private boolean performConnectionValidation() {
		final IStatus[] result= new IStatus[1];

		runLongOperationWithExceptionHandling(Messages.WorkItemEditor_VALIDATING_CONNECTION, new IRunnableWithProgress() {
		
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.WorkItemEditor_VALIDATING_CONNECTION, 1);
				result[0] = FoundationUIUtils.validateRepository(fCachedWorkingCopy.getTeamRepository(), true, monitor);
			}
		});

		if (result[0] != null) {
			int severity= result[0].getSeverity();
			if ((severity != IStatus.ERROR) && (severity != IStatus.CANCEL)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected FormToolkit createToolkit(Display display) {
		// Every work item editor uses the toolkit kept by the plugin.
		return WorkItemIDEUIPlugin.getDefault().getWorkItemEditorToolkit();
	}

	/**
	 * Builds the header from the first tab whose layout is "internalHeader" and that has exactly
	 * one section. A missing layout is handled like in addPages, by switching to an error input.
	 */
	private void createHeader(IManagedForm headerForm) {
		IEditorInput input = getEditorInput();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			String layoutId = workItemEditorInput.getEditorPresentation().getEditorLayout();
			Map<String, List<AbstractPresentationDescriptor>> presentations = workItemEditorInput.getEditorPresentation().getPresentationsMap();
			if (presentations.get(layoutId) == null) {
					String message = NLS.bind(Messages.WorkItemEditor_NOE_EDITORLAYOUT_DEFINED, "com.ibm.team.workitem.editor.default"); //$NON-NLS-1$
					if( !layoutId.equals( "com.ibm.team.workitem.editor.default" ) ) { //$NON-NLS-1$
						message = NLS.bind( Messages.WorkItemEditor_BOUND_EDITORLAYOUT_NOT_DEFINED, workItemEditorInput.getWorkItem().getWorkItemType(), 
								new Object[]{layoutId});
					}

					DetailedStatus status = new DetailedStatus(
							IStatus.ERROR,
							"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							4,
							message,
							null/*cause*/);

					setInput(new WorkItemEditorInputError(workItemEditorInput.getWorkItemHandle(), status, true));
					return;
			}

			for (AbstractPresentationDescriptor descriptor : presentations.get(layoutId)) {
				if (descriptor instanceof TabDescriptor) {
					String tabLayout = (String) workItemEditorInput.getEditorPresentation().getTabLayouts().get(((TabDescriptor)descriptor).getElementId());

					if ("internalHeader".equals(tabLayout)) { //$NON-NLS-1$
						List<AbstractPresentationDescriptor> headerSections = presentations.get(descriptor.getElementId());
						String headerId = null;
						if (headerSections != null) {
							// A header tab with no sections or several sections is passed over,
							// and the search continues with later tabs.
							if (headerSections.size() == 1) {
								headerId = headerSections.get(0).getElementId();
								fHeaderSection = WorkItemEditorSections.createHeaderSection((WorkItemEditorInput)input, presentations, headerId, headerForm);
								headerForm.setInput(getEditorInput());
								return;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// The title part is created here, and setStatus, clearStatus and getStatus depend on it.
		fTitlePart= new TitlePart();
		fTitlePart.init(this);
		if (getEditorInput() != null) {
			fTitlePart.setInput(getEditorInput());
		}
	}

	private IContextService getContextService() {
	     return PlatformUI.getWorkbench().getService(IContextService.class);
	}
	
	/**
	 * Casts the active page to PresentationTab. It looks in that tab's last active section part
	 * for a rich text proxy whose wrapped browser part has focus, and returns null if none does.
	 */
	private RichTextBrowserAttributePart getActiveRichTextBrowserPart() {
		IFormPage page = getActivePageInstance();
		PresentationTab tab = (PresentationTab) page;
		IFormPart lastActivePart = tab.getLastActivePart();
		if(lastActivePart instanceof WorkItemTeamFormSectionPart) {
			WorkItemTeamFormSectionPart sectionPart = (WorkItemTeamFormSectionPart)lastActivePart;
			
			TeamFormPart[] parts = sectionPart.getParts();
			for (TeamFormPart part : parts) {
				if (part instanceof RichTextEditorAttributePartProxy) {
					RichTextEditorAttributePartProxy proxy = (RichTextEditorAttributePartProxy)part;
					if (proxy.getPart() instanceof RichTextBrowserAttributePart) {
						RichTextBrowserAttributePart browserPart = (RichTextBrowserAttributePart)proxy.getPart();
						if (browserPart.hasFocus()) {
							return browserPart;
						}
					}
				}
			}
		}
		return null;
	}
	
}
