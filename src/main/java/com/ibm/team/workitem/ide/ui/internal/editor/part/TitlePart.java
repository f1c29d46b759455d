/*
 * Builds and drives the header of a work item editor: the title text, icon and busy indicator, a
 * context menu, a drag source, a toolbar, and a single status message whose hyperlink behaviour
 * depends on the status code. init must run first with the owning editor; it registers listeners,
 * caches the header Form in fTitleForm and creates the toolbar actions that setInput later
 * updates. setInput supplies either a resolved working copy or a cached partial work item, and
 * getElement picks between them for every display path. Status flows through setStatus, which
 * clears the previous message and installs exactly one hyperlink listener in fHyperlinkListener.
 * updateChangeIndication and handleRemoteChange read that field to decide whether a new message
 * may replace the current one. dispose undoes the registrations made by init.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.icu.text.Collator;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.foundation.rcp.ui.internal.util.ExceptionDescriptionUI;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.GlobalConfigurationChangeEvent;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IGlobalConfigurationListener;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.internal.util.StringLenghtValidationErrorInfo;
import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;
import com.ibm.team.workitem.common.model.CommentsChangeDetails;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.actions.DeleteWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.actions.ExtractWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractWorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.SimpleAction;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.calm.CALMBackLinkProblemDialog;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionSelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.PendingNotificationsDecorator;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;

/**
 * Not a widget itself: it decorates the header Form of the editor passed to init, so any member
 * that touches fTitleForm, fEditor or the toolbar actions assumes init has run and dispose has
 * not.
 */
public class TitlePart {

    /**
     * The two subscribe labels are swapped by updateSubscribeUserAction depending on whether the
     * logged-in contributor is already subscribed.
     */
    private static final String SUBSCRIBE_ME_TEXT = Messages.TitlePart_SUBSCRIBE_ME;
    private static final String UNSUBSCRIBE_ME_TEXT = Messages.TitlePart_UNSUBSCRIBE_ME;
    /**
     * updateSubscribeUserAction compares the action's current descriptor with ADD_SELF_DESCRIPTOR
     * and REMOVE_SELF_DESCRIPTOR using equals to tell which state the button shows, so these
     * constants double as state markers.
     */
    private static final ImageDescriptor ADD_SELF_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", "icons/elcl16/addself_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final ImageDescriptor REMOVE_SELF_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", "icons/elcl16/removeself_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final ImageDescriptor DISABLED_SELF_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
            "icons/dlcl16/addself_co.gif"); //$NON-NLS-1$
    private static final ImageDescriptor REFRESH_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", "icons/elcl16/refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * REFRESH_TEXT is used both as the refresh button label and as its tooltip when the working
     * copy is clean; DISCARD_TEXT replaces it in the tooltip when the working copy is dirty.
     */
    private static final String REFRESH_TEXT = Messages.TitlePart_REFRESH;
    private static final String DISCARD_TEXT = Messages.TitlePart_REFRESH_AND_MERGE;
    /**
     * Warning messages shown when the working copy is stale; DISCARD_MESSAGE is chosen instead of
     * REFRESH_MESSAGE when local edits would be merged or lost.
     */
    private static final String REFRESH_MESSAGE = Messages.TitlePart_REFRESH_TO_GET;
    private static final String DISCARD_MESSAGE = Messages.TitlePart_REFRESH_TO_MERGE;
    /**
     * Shown with code 70002, so showStatus attaches a RefreshListener and the history tooltip to
     * it.
     */
    private static final String GLOBAL_CONFIGURATION_CHANGED_MESSAGE = Messages.TitlePart_GLOBAL_CONFIGURATION_CHANGED;
    private static final String COMMENT_ADDED_MESSAGE = Messages.TitlePart_COMMENT_ADDED;
    /**
     * Menu group ids; they are added again on every menuAboutToShow because the menu manager
     * removes all items before each showing.
     */
    private static final String CLIPBOARD_GROUP = "clipboardGroup"; //$NON-NLS-1$
    private static final String WORKITEM_GROUP = "workitemGroup"; //$NON-NLS-1$
    private static final String LINK_GROUP = "linkGroup"; //$NON-NLS-1$
    private static final String CREATION_GROUP = "creationGroup"; //$NON-NLS-1$

    /**
     * Receives attribute changes for the four properties registered in addWorkItemListener and
     * working-copy events from the editor's adapter, and keeps the title, subscribe button and
     * change indication current.
     */
    private class WorkItemListener implements IWorkItemListener, IWorkingCopyListener {

        public void workItemAttributeChanged(final WorkItemChangeEvent event) {
            // Events for any other work item are ignored, so only changes to the item shown in
            // this editor reach the header.
            if (!event.affects(fWorkingCopy.getWorkItem())) {
                return;
            }
            // The title text is built from the type name and id, so only these two properties
            // require rebuilding it.
            if (event.affects(IWorkItem.TYPE_PROPERTY) || event.affects(IWorkItem.ID_PROPERTY)) {
                updateTitle(false);
            }
            if (event.affects(IWorkItem.SUBSCRIPTIONS_PROPERTY)) {
                updateSubscribeUserAction();
            }
            // Runs for every event that passed the filter; handleRemoteChange itself checks
            // whether the event is a comment change worth announcing.
            handleRemoteChange(event);
        }

        public void workItemAttributeDependencyChanged(final WorkItemChangeEvent event) {
            // do nothing
        }

        public void workingCopyEvent(final WorkingCopyEvent event) {
            // Compared by identity: only events raised by this editor's working copy count.
            if (event.getSource() != fWorkingCopy) {
                return;
            }
            // Stale and dirty state both feed the refresh tooltip and the stale warning, so either
            // change triggers updateChangeIndication.
            if (event.hasType("staleState") || event.hasType("dirtyState")) { //$NON-NLS-1$ //$NON-NLS-2$
                updateChangeIndication();
            }
        }
    }

    /**
     * Selection provider given to the site when the context menu is registered, so contributed
     * menu actions see the current work item. It never fires events; the selection is computed on
     * demand from getElement.
     */
    private class TitleSelectionProvider implements ISelectionProvider {
        @Override
        public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        }

        @Override
        public ISelection getSelection() {
            IWorkItem workItem = getElement();
            if (workItem != null) {
                return new StructuredSelection(workItem);
            }
            // With neither a working copy nor a partial item, contributed actions get an empty
            // selection.
            return StructuredSelection.EMPTY;
        }

        @Override
        public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        }

        @Override
        public void setSelection(final ISelection selection) {
        }
    }

    /**
     * Hyperlink handler for status code 70000: lets the user pick the work item this one
     * duplicates and records it as a duplicate-of link on the working copy.
     */
    private static class AddDuplicateListener extends HyperlinkAdapter {
        private final Shell fParentShell;
        private final WorkItemWorkingCopy fWorkingCopy;

        public AddDuplicateListener(final Shell parentShell, final WorkItemWorkingCopy workingCopy) {
            fParentShell = parentShell;
            fWorkingCopy = workingCopy;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            try {
                IEndPointDescriptor duplicateOfType = WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM;
                IWorkItemReferences references = fWorkingCopy.getReferences();
                // The picker is limited to the work item's project area and excludes the item
                // itself, so an item cannot be marked as a duplicate of itself.
                WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(fParentShell, fWorkingCopy.getWorkItem().getProjectArea(), false);
                dialog.setExcluded(new IWorkItemHandle[] { fWorkingCopy.getWorkItem() });
                IWorkItemHandle handle = dialog.getSingleWorkItem();
                // A null handle means the dialog was cancelled; the references stay untouched.
                if (handle == null) {
                    return;
                }
                // Every existing duplicate-of reference is removed before the new one is added, so
                // afterwards the working copy holds exactly the chosen target; nothing is saved
                // here, the change waits for the editor's save.
                List<IReference> contents = references.getReferences(duplicateOfType);
                for (IReference reference : contents) {
                    references.remove(reference);
                }
                references.add(duplicateOfType, com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference(handle));
                return;
            } catch (TeamRepositoryException x) {
                // Failures are only logged; the user gets no dialog and the references may be
                // partly changed.
                WorkItemIDEUIPlugin.getDefault().log(Messages.TitlePart_EXCEPTION_CREATING_LINK, x);
            }
        }
    }

    /**
     * Hyperlink handler for status code 70009; it only raises the working copy's launch event and
     * leaves showing any dialog to whoever listens for it.
     */
    private static class AddLaunchESignatureDialogListener extends HyperlinkAdapter {
        private final Shell fParentShell;
        private final WorkItemWorkingCopy fWorkingCopy;

        public AddLaunchESignatureDialogListener(final Shell parentShell, final WorkItemWorkingCopy workingCopy) {
            fParentShell = parentShell;
            fWorkingCopy = workingCopy;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            fWorkingCopy.fireLaunchESignatureDialogEvent();
        }
    }

    /**
     * A hyperlink adapter that lets the user choose a default team area.
     */
    static class SetDefaultTeamAreaListener extends HyperlinkAdapter {
        /**
         * Shell that parents the team area selection dialog.
         */
        private final Shell fParentShell;
        final WorkItemWorkingCopy fWorkingCopy;

        public SetDefaultTeamAreaListener(final Shell parentShell, final WorkItemWorkingCopy workingCopy) {
            fParentShell = parentShell;
            fWorkingCopy = workingCopy;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            // The dialog's message area is replaced so the long message wraps inside the dialog
            // instead of widening it.
            ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(fParentShell, true) {
                @Override
                protected Label createMessageArea(final Composite composite) {
                    Composite container = new Composite(composite, SWT.NONE) {
                        @Override
                        public Point computeSize(final int hint, final int hint2, final boolean changed) {
                            Point size = super.computeSize(hint, hint2, changed);
                            // Reporting a preferred width of 100 keeps the label from driving the
                            // dialog width; the FILL grid data then stretches the container to the
                            // width actually available.
                            size.x = 100;
                            return size;
                        }
                    };
                    container.setLayout(new FillLayout());
                    container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                    Label label = new Label(container, SWT.WRAP);
                    if (getMessage() != null) {
                        label.setText(getMessage());
                    }
                    label.setFont(composite.getFont());
                    return label;
                }
            };
            // The message is plain concatenation of three localized fragments, so each fragment
            // must carry its own spacing and punctuation.
            dialog.setMessage(Messages.TitlePart_NO_TEAM_AREA_ASSOCIATED + Messages.TitlePart_MORE_FINE_GRADE_ASSOCIATIONS_AVAILABLE
                    + Messages.TitlePart_SELECT_TEAM_AREA);
            dialog.setInput(fWorkingCopy.getWorkItem().getProjectArea());
            // Both OK and a non-null selection are required; OK without a selection does nothing.
            if (dialog.open() == Window.OK) {
                if (dialog.getSelectedProcessArea() != null) {
                    final ITeamArea teamArea = (ITeamArea) dialog.getSelectedProcessArea();
                    // The repository call runs in a background job rather than on the UI thread; a
                    // TeamRepositoryException becomes an error status returned from the job
                    // instead of being thrown.
                    Job job = new FoundationJob(Messages.TitlePart_SETTING_TEAM_AREA) {
                        @Override
                        protected IStatus runProtected(final IProgressMonitor monitor) {
                            try {
                                IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
                                workItemClient.setDefaultTeamArea(teamArea, monitor);
                            } catch (TeamRepositoryException x) {
                                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TitlePart_ERROR_SETTING_TEAM_AREA, x); //$NON-NLS-1$
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Marked as a user job, so the workbench treats it as user-initiated and shows
                    // its progress to the user.
                    job.setUser(true);
                    job.schedule();
                }
            }
        }
    }

    /**
     * Hyperlink handler for status code 70002 (stale working copy or changed global
     * configuration); it refreshes through the same path as the toolbar button.
     */
    private class RefreshListener extends HyperlinkAdapter {
        @Override
        public void linkActivated(final HyperlinkEvent e) {
            refreshFromRepository();
        }
    }

    /**
     * Hyperlink handler for status code 70005; it asks a WorkItemEditor to synchronize its work
     * item and then drops the message.
     */
    private class UpdateEditorLayoutListener extends HyperlinkAdapter {
        @Override
        public void linkActivated(final HyperlinkEvent e) {
            if (fEditor instanceof WorkItemEditor) {
                ((WorkItemEditor) fEditor).synchronizeWorkItem();
            }
            // The message is cleared only if this listener is still the active one, so a status
            // set in the meantime is not wiped out.
            if (fHyperlinkListener == this) {
                clearStatus();
            }
        }
    }

    /**
     * Hyperlink handler for status code 70003 when the status carries the added comment;
     * activating it opens a link to that comment.
     */
    private class ShowCommentListener extends HyperlinkAdapter {
        private final IComment fComment;

        public ShowCommentListener(final IComment comment) {
            fComment = comment;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            if (fHyperlinkListener == this) {
                clearStatus();
            }
            // Only comments still held by a work item can be addressed; the comment's index in the
            // internal comment list becomes part of the URI, and an index of -1 (comment no longer
            // in the list) opens nothing.
            if (((EObject) fComment).eContainer() instanceof IWorkItem) {
                WorkItem workItem = (WorkItem) ((EObject) fComment).eContainer();
                int index = workItem.getInternalComments().indexOf(fComment);
                if (index != -1) {
                    URI uri = URIService.createWorkItemCommentURI(workItem, index);
                    Hyperlinks.open(uri, null);
                }
            }
        }
    }

    /**
     * Hyperlink handler for generic and permission-denied statuses; it shows the status in the
     * standard exception dialog, and showStatus may also call openDialog directly for errors.
     */
    private static class ShowStatusListener extends HyperlinkAdapter {
        private final IWorkbenchWindow fWindow;
        private final String fOperationName;
        private final IStatus fStatus;

        public ShowStatusListener(final IWorkbenchWindow window, final String operationName, final IStatus status) {
            fWindow = window;
            fOperationName = operationName;
            fStatus = status;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            openDialog();
        }

        public void openDialog() {
            IStatus status = fStatus;
            // When the first child is ERROR or CANCEL, the status is re-rooted so the dialog
            // headline shows that first failure: a new MultiStatus takes the first child's plugin,
            // code, message and exception and keeps all children. For example, a wrapper whose
            // first child is an error with message "Save failed" is shown as "Save failed" with
            // its children listed below.
            if (status.getChildren().length > 0
                    && (status.getChildren()[0].getSeverity() == IStatus.ERROR || status.getChildren()[0].getSeverity() == IStatus.CANCEL)) {
                IStatus mainStatus = status.getChildren()[0];
                status = new MultiStatus(mainStatus.getPlugin(), mainStatus.getCode(), status.getChildren(), mainStatus.getMessage(), mainStatus.getException());
            }
            ExceptionDescriptionUI.handleStatus(fWindow, fOperationName, status);
        }
    }

    /**
     * Hyperlink handler for codes 70004, 327680, 327681 and 327682: asks the user how to resolve
     * back-link problems and then saves again.
     */
    private static class ShowCalmBackLinkProblem extends HyperlinkAdapter {
        protected final IEditorPart fEditor;
        protected final String fOperationName;
        protected final IStatus fStatus;
        protected final WorkItemWorkingCopy fWorkingCopy;

        public ShowCalmBackLinkProblem(final IEditorPart editor, final String operationName, final IStatus status, final WorkItemWorkingCopy workingCopy) {
            fEditor = editor;
            fOperationName = operationName;
            fStatus = status;
            fWorkingCopy = workingCopy;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            openDialog();
        }

        public void openDialog() {
            CALMBackLinkProblemDialog dialog = new CALMBackLinkProblemDialog(fEditor.getSite().getShell(), fOperationName, fStatus);
            if (dialog.open() == Window.OK) {
                // Ignoring adds a named flag to the working copy's additional save parameters,
                // which the next save carries along.
                if (dialog.getSaveStrategy() == CALMBackLinkProblemDialog.SaveStrategy.IGNORE_BACKLINKS) {
                    fWorkingCopy.getAdditionalSaveParameters().add("com.ibm.team.workitem.common.internal.ignoreBacklinkProblems"); //$NON-NLS-1$
                } else if (dialog.getSaveStrategy() == CALMBackLinkProblemDialog.SaveStrategy.REVERT_LINKS) {
                    IWorkItemReferences references = fWorkingCopy.getReferences();
                    List<CALMLinkTypeInformation> linkTypes = CALMLinkTypeInformationRegistry.getAllLinkTypeInformations(IWorkItem.ITEM_TYPE);
                    for (CALMLinkTypeInformation desc : linkTypes) {
                        IEndPointDescriptor endPointDescriptor = desc.getItemLinkType().getTargetEndPointDescriptor();
                        for (IReference ref : references.getCreatedReferences(endPointDescriptor)) {
                            references.remove(ref);
                        }
                        for (IReference ref : references.getDeletedReferences(endPointDescriptor)) {
                            references.add(endPointDescriptor, ref);
                        }
                    }
                }
                // After OK the editor is saved again whichever strategy was chosen; cancelling the
                // dialog leaves everything as it was.
                fEditor.getSite().getPage().saveEditor(fEditor, false);
            }
        }
    }

    /**
     * Hyperlink handler for process advisor reports (other than code 70009): opens the operation
     * advice view, where the full report can be read.
     */
    private static class ShowAdvisorListener extends HyperlinkAdapter {
        private static final String OPERATION_ADVICE_VIEW_ID = "com.ibm.team.process.operationAdviceView"; //$NON-NLS-1$
        private final IWorkbenchPage fPage;

        public ShowAdvisorListener(final IWorkbenchPage page) {
            fPage = page;
        }

        @Override
        public void linkActivated(final HyperlinkEvent e) {
            try {
                fPage.showView(OPERATION_ADVICE_VIEW_ID);
            } catch (PartInitException x) {
                String message = Messages.TitlePart_EXCEPTION_ACTIVATING_VIEW;
                WorkItemIDEUIPlugin.getDefault().log(message, x);
                ErrorDialog.openError(fPage.getWorkbenchWindow().getShell(), Messages.TitlePart_PROBLEM_ACTIVATING_VIEW, message,
                        new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Provides the title image; the pending-notifications decorator may change the image later,
     * which is why fLabelProviderListener watches this provider.
     */
    private ILabelProvider fLabelProvider = new DecoratingLabelProvider(new WorkItemLabelProvider(), new PendingNotificationsDecorator());
    /**
     * One shared instance, so addWorkItemListener and removeWorkItemListener register and
     * unregister the same object.
     */
    private final WorkItemListener fWorkItemListener = new WorkItemListener();
    /**
     * Rebuilds the title when the label provider reports a change for any element with the same
     * item id as the current work item.
     */
    private ILabelProviderListener fLabelProviderListener = new ILabelProviderListener() {
        @Override
        public void labelProviderChanged(final LabelProviderChangedEvent event) {
            if (fWorkingCopy != null && isAffected(fWorkingCopy.getWorkItem(), event.getElements())) {
                updateTitle(false);
            }
        }

        private boolean isAffected(final IWorkItemHandle workItem, final Object[] objects) {
            // A null element array yields no title update.
            if (objects == null) {
                return false;
            }
            for (int i = 0; i < objects.length; i++) {
                // Matched by item id, so a different handle or state of the same work item still
                // counts.
                if (objects[i] instanceof IItemHandle && workItem.sameItemId((IItemHandle) objects[i])) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Owning editor; set by init and cleared by dispose.
     */
    private SharedHeaderFormEditor fEditor;
    /**
     * The header Form whose title, image, busy state, toolbar and message hyperlinks this class
     * manages.
     */
    private Form fTitleForm;
    private SimpleAction fSubscribeUserAction;
    private FindDuplicatesAction fFindDuplicatesAction;
    private ExtractWorkItemAction fExtractWorkItemAction;
    private SimpleAction fRefreshAction;
    /**
     * Handler for the hyperlink of the single message currently shown, or null when no message has
     * one; setStatus swaps it, and other methods inspect its class to learn which kind of message
     * is on screen.
     */
    private IHyperlinkListener fHyperlinkListener;
    private IGlobalConfigurationListener fGlobalConfigurationListener;
    /**
     * Set only for resolved inputs; when null, the header shows a partial item or nothing and most
     * actions do nothing.
     */
    private WorkItemWorkingCopy fWorkingCopy;
    /**
     * Small-profile work item found in the cache, or the input handle itself, used to draw the
     * title while the input is not resolved.
     */
    private IWorkItem fPartialWorkItem;
    /**
     * Taken from an error input; when true, showStatus does not open the error dialog
     * automatically.
     */
    private boolean fSuppressDialog;
    /**
     * Written only for resolved inputs; setInput leaves the previous value in place for any other
     * input.
     */
    private boolean fCanDeleteWorkItem;
    /**
     * Tooltip showing remote changes on the message link; it exists only while a 70002 message is
     * shown.
     */
    private TooltipSupport fTooltipSupport;
    /**
     * Last status passed to setStatus, returned by getStatus; null after clearStatus.
     */
    private IDetailedStatus fStatus;

    /**
     * The order matters: listeners need fEditor, fTitleForm must be set before updateTitle draws,
     * and createActionArea creates the actions that setInput updates, so setInput must not be
     * called before init.
     */
    public void init(final SharedHeaderFormEditor editor) {
        fEditor = editor;
        addWorkItemListener();
        fLabelProvider.addListener(fLabelProviderListener);
        fGlobalConfigurationListener = new IGlobalConfigurationListener() {
            @Override
            public void globalConfigurationChanged(final GlobalConfigurationChangeEvent event) {
                // Only configuration changes that WorkItemEditor judges to affect this working
                // copy produce a warning.
                if (WorkItemEditor.isImpactedByGCChange(event.getProjectAreaHandle().getItemId(), fWorkingCopy)) {
                    // Code 70002 makes showStatus attach a RefreshListener, so the warning's link
                    // refreshes the editor.
                    setStatus("", new DetailedStatus(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", 70002, //$NON-NLS-1$ //$NON-NLS-2$
                            GLOBAL_CONFIGURATION_CHANGED_MESSAGE, null));
                }
            }
        };
        GlobalConfigurationManager.getInstance().addGlobalConfigurationListener(fGlobalConfigurationListener);
        fTitleForm = fEditor.getHeaderForm().getForm().getForm();
        // No input has been set yet, so fWorkingCopy is null and the title starts out busy.
        updateTitle(false);
        createContextMenu(fTitleForm);
        addDragSupport(fTitleForm);
        createActionArea(fTitleForm);
    }

    private void createContextMenu(final Form form) {
        IMenuManager menuMgr = form.getMenuManager();
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        // The menu is rebuilt every time it opens, which is why the listener below re-adds all
        // groups and actions on each showing.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                if (manager != null) {
                    manager.add(new Separator(CLIPBOARD_GROUP));
                    manager.add(new Separator(WORKITEM_GROUP));
                    manager.add(new Separator(LINK_GROUP));
                    manager.add(new Separator(CREATION_GROUP));
                    // The "additions" group is where contributions made through the context menu
                    // registration below are placed.
                    manager.add(new Separator("additions")); //$NON-NLS-1$
                    // Always offered; editSecurityContext does nothing when there is no working
                    // copy.
                    manager.appendToGroup(WORKITEM_GROUP, new SimpleAction(Messages.TitlePart_EDIT_SECURITY_CONTEXT) {
                        @Override
                        public void runWithEvent(final Event event) {
                            editSecurityContext();
                        }
                    });
                    // Template and delete actions need a resolved working copy; delete also
                    // requires the permission captured in setInput.
                    if (fWorkingCopy != null) {
                        CreateWorkItemTemplateAction createTemplateAction = new CreateWorkItemTemplateAction();
                        createTemplateAction.setSelection(new StructuredSelection(fWorkingCopy.getWorkItem()));
                        manager.appendToGroup(CREATION_GROUP, createTemplateAction);
                        if (fCanDeleteWorkItem) {
                            DeleteWorkItemAction deleteAction = new DeleteWorkItemAction();
                            deleteAction.setSelection(new StructuredSelection(fWorkingCopy.getWorkItem()));
                            manager.appendToGroup(CREATION_GROUP, deleteAction);
                        }
                    }
                }
            }
        });
        // Registering under the editor site's id lets other plug-ins contribute to this menu, with
        // TitleSelectionProvider as the selection they receive.
        if (menuMgr instanceof MenuManager) {
            fEditor.getSite().registerContextMenu(fEditor.getSite().getId(), (MenuManager) menuMgr, new TitleSelectionProvider());
        }
    }

    private void addDragSupport(final Form proxy) {
        DragSourceAdapter dragSourcelistener = new DragSourceAdapter() {
            @Override
            public void dragStart(final DragSourceEvent event) {
                Object element = getElement();
                // Only a saved work item can be dragged; an unsaved item or a missing element
                // cancels the drag by setting doit to false.
                if (element instanceof IWorkItem && !((IWorkItem) element).isNewItem()) {
                    LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(element));
                } else {
                    event.doit = false;
                }
            }

            @Override
            public void dragSetData(final DragSourceEvent event) {
                // Each branch answers one of the four transfer types registered with
                // addTitleDragSupport, in the same order of preference.
                if (URIReferenceTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = new URIReference[] { getURIReference() };
                } else if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                } else if (HTMLTransfer.getInstance().isSupportedType(event.dataType)) {
                    // The HTML fragment from getHTML is escaped for the HTML transfer before being
                    // handed over.
                    event.data = Utils.escapeForHTMLTransfer(getHTML());
                } else if (URLTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = getURIReference().getURI().toString();
                }
            }

            @Override
            public void dragFinished(final DragSourceEvent event) {
                // The local selection is cleared after the drop so the dragged item is not held by
                // the shared transfer.
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }

            // Returns null when there is no element; dragStart already cancels drags in that case.
            private URIReference getURIReference() {
                IWorkItem item = getElement();
                if (item == null) {
                    return null;
                }
                return Hyperlinks.createHyperlink(item);
            }
        };
        // Only link drops are offered: the title can be dropped as a reference, never moved or
        // copied.
        proxy.addTitleDragSupport(DND.DROP_LINK,
                new Transfer[] { URIReferenceTransfer.getInstance(), LocalSelectionTransfer.getTransfer(), HTMLTransfer.getInstance(), URLTransfer.getInstance() },
                dragSourcelistener);
    }

    /**
     * Builds the header toolbar in this order: additions group, find duplicates, subscribe toggle,
     * extract, refresh and a save button.
     */
    private void createActionArea(final Form titleForm) {
        IToolBarManager toolBarManager = titleForm.getToolBarManager();
        toolBarManager.add(new Separator("additions")); //$NON-NLS-1$
        fFindDuplicatesAction = new FindDuplicatesAction(fEditor.getSite().getPage());
        toolBarManager.add(fFindDuplicatesAction);
        fSubscribeUserAction = new SimpleAction(SUBSCRIBE_ME_TEXT, ADD_SELF_DESCRIPTOR, IAction.AS_PUSH_BUTTON) {
            @Override
            public void runWithEvent(final Event event) {
                toggleSubscribeUser();
            }
        };
        // The disabled image is shown whenever updateSubscribeUserAction disables the button,
        // which happens with no working copy or no logged-in contributor.
        fSubscribeUserAction.setDisabledImageDescriptor(DISABLED_SELF_DESCRIPTOR);
        toolBarManager.add(fSubscribeUserAction);
        fExtractWorkItemAction = new ExtractWorkItemAction(fEditor);
        toolBarManager.add(fExtractWorkItemAction);
        fRefreshAction = new SimpleAction(REFRESH_TEXT, REFRESH_DESCRIPTOR, IAction.AS_PUSH_BUTTON) {
            @Override
            public void runWithEvent(final Event event) {
                refreshFromRepository();
            }
        };
        toolBarManager.add(fRefreshAction);
        // The save button is an SWT control rather than an action so it can be a labelled push
        // button in the header.
        ControlContribution save = new ControlContribution("save") { //$NON-NLS-1$
            @Override
            protected Control createControl(final Composite parent) {
                final Button button = fEditor.getToolkit().createButton(parent, Messages.TitlePart_SAVE, SWT.PUSH);
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                        fEditor.getSite().getPage().saveEditor(fEditor, false);
                    }
                });
                // Enablement follows the editor's dirty property, so the button is active only
                // while there are unsaved changes.
                fEditor.addPropertyListener(new IPropertyListener() {
                    @Override
                    public void propertyChanged(final Object source, final int propId) {
                        if (source instanceof IEditorPart && propId == IEditorPart.PROP_DIRTY) {
                            button.setEnabled(fEditor.isDirty());
                        }
                    }
                });
                // Sets the initial state, since no property event has been fired yet when the
                // button is created.
                button.setEnabled(fEditor.isDirty());
                return button;
            }
        };
        toolBarManager.add(save);
        // Needed so the header shows the contributions added above.
        titleForm.updateToolBar();
    }

    /**
     * Busy means no working copy yet and no error: the spinner is shown while an input loads, and
     * the image is then left as it was. For an error input (error true) the spinner stops and the
     * image comes from the partial item, or is removed if there is none.
     */
    private void updateTitle(final boolean error) {
        IWorkItem workItem = getElement();
        boolean busy = fWorkingCopy == null && !error;
        if (!busy) {
            Image image = workItem != null ? fLabelProvider.getImage(workItem) : null;
            // Values are compared first so unchanged image, busy state and text do not trigger
            // another header update.
            if (image != fTitleForm.getImage()) {
                fTitleForm.setImage(image);
            }
        }
        if (busy != fTitleForm.isBusy()) {
            fTitleForm.setBusy(busy);
        }
        // With no element the title becomes an empty string; otherwise getText gives, for example,
        // "Task 42" for a work item of type Task and id 42.
        String text = workItem != null ? getText(workItem) : ""; //$NON-NLS-1$
        if (text == null || !text.equals(fTitleForm.getText())) {
            fTitleForm.setText(text);
        }
    }

    /**
     * Produces the HTML form of a drag: an anchor whose href is the work item's repository URI,
     * whose title attribute is the plain-text summary escaped as XML, and whose text is the
     * lower-cased type name with the id, such as "task 42". Returns an empty string when there is
     * neither a working copy nor a partial item.
     */
    private String getHTML() {
        IWorkItem item;
        if (fWorkingCopy != null) {
            item = fWorkingCopy.getWorkItem();
        } else if (fPartialWorkItem != null) {
            item = fPartialWorkItem;
        } else {
            return ""; //$NON-NLS-1$
        }
        ITeamRepository teamRepository = (ITeamRepository) item.getOrigin();
        IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        URI uri = URIService.createAuditableURI(teamRepository, item);
        // Only the client's cache is consulted; if the type is not cached the link text falls back
        // to a generic work item label.
        IWorkItemType type = workItemClient.findCachedWorkItemType(item.getProjectArea(), item.getWorkItemType());
        String display;
        if (type != null) {
            display = NLS.bind(Messages.TitlePart_NAME_ID, type.getDisplayName().toLowerCase(), new Object[] { WorkItemTextUtilities.getWorkItemId(item) });
        } else {
            display = Messages.TitlePart_WORKITEM;
        }
        String html = new StringBuilder("<a href=\"").append(uri).append("\" title=\"").append(XMLString.createFromPlainText(item.getHTMLSummary().getPlainText()).getXMLText()).append("\">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(display).append("</a>").toString(); //$NON-NLS-1$
        return html;
    }

    /**
     * Combines the type's display name and the formatted id with a single space; if the type is
     * not cached, the raw type identifier is used instead, and String.valueOf turns a null one
     * into the text "null".
     */
    private String getText(final IWorkItem item) {
        ITeamRepository teamRepository = (ITeamRepository) item.getOrigin();
        IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        IWorkItemType type = workItemClient.findCachedWorkItemType(item.getProjectArea(), item.getWorkItemType());
        String id = WorkItemTextUtilities.getWorkItemId(item);
        String typeName = type != null ? type.getDisplayName() : item.getWorkItemType();
        return new StringBuilder(String.valueOf(typeName)).append(" ").append(id).toString(); //$NON-NLS-1$
    }

    /**
     * Disables the button without a working copy or logged-in contributor; otherwise enables it
     * and sets text, tooltip and image to subscribe or unsubscribe. The descriptor check skips the
     * update when the button already shows the right state; for example, a subscribed user with
     * the add image gets the unsubscribe text and remove image.
     */
    private void updateSubscribeUserAction() {
        if (fWorkingCopy == null) {
            fSubscribeUserAction.setEnabled(false);
            return;
        }
        IContributor user = fWorkingCopy.getTeamRepository().loggedInContributor();
        if (user == null) {
            fSubscribeUserAction.setEnabled(false);
            return;
        }
        fSubscribeUserAction.setEnabled(true);
        boolean subscribed = fWorkingCopy.getWorkItem().getSubscriptions().contains(user);
        if (!subscribed && !ADD_SELF_DESCRIPTOR.equals(fSubscribeUserAction.getImageDescriptor())) {
            fSubscribeUserAction.setText(SUBSCRIBE_ME_TEXT);
            fSubscribeUserAction.setToolTipText(SUBSCRIBE_ME_TEXT);
            fSubscribeUserAction.setImageDescriptor(ADD_SELF_DESCRIPTOR);
        } else if (subscribed && !REMOVE_SELF_DESCRIPTOR.equals(fSubscribeUserAction.getImageDescriptor())) {
            fSubscribeUserAction.setText(UNSUBSCRIBE_ME_TEXT);
            fSubscribeUserAction.setToolTipText(UNSUBSCRIBE_ME_TEXT);
            fSubscribeUserAction.setImageDescriptor(REMOVE_SELF_DESCRIPTOR);
        }
    }

    /**
     * Adds or removes the logged-in contributor in the working copy's subscriptions; the change is
     * not saved here, and the button's look is left to updateSubscribeUserAction when the
     * subscriptions change event arrives.
     */
    private void toggleSubscribeUser() {
        if (fWorkingCopy == null) {
            return;
        }
        // The repository is validated before the logged-in contributor is read; if there is none
        // afterwards, nothing changes.
        FoundationUIUtils.validateRepository(fWorkingCopy.getTeamRepository(), true, null);
        IContributor user = fWorkingCopy.getTeamRepository().loggedInContributor();
        if (user == null) {
            return;
        }
        ISubscriptions subscriptions = fWorkingCopy.getWorkItem().getSubscriptions();
        if (!subscriptions.contains(user)) {
            subscriptions.add(user);
        } else {
            subscriptions.remove(user);
        }
    }

    /**
     * Refreshes the workbench's active editor when that is a WorkItemEditor, which is not
     * necessarily fEditor. The refresh runs in the UI thread under the progress service, and any
     * failure or interruption is only logged.
     */
    private void refreshFromRepository() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        IEditorPart editor = page != null ? page.getActiveEditor() : null;
        if (editor instanceof WorkItemEditor) {
            IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
            try {
                progressService.runInUI(window, new IRunnableWithProgress() {
                    @Override
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        if (fWorkingCopy != null) {
                            // The repository is validated inside the progress runnable so the
                            // check shares the monitor with the refresh.
                            FoundationUIUtils.validateRepository(fWorkingCopy.getTeamRepository(), true, monitor);
                        }
                        ((WorkItemEditor) editor).doRefresh(monitor);
                    }
                }, null);
            } catch (InvocationTargetException x) {
                WorkItemIDEUIPlugin.getDefault().log(Messages.TitlePart_ERROR_REFRESHING_EDITOR, x);
            } catch (InterruptedException x) {
                WorkItemIDEUIPlugin.getDefault().log(Messages.TitlePart_ERROR_REFRESHING_EDITOR, x);
            }
        }
    }

    /**
     * Lets the user pick an access restriction and writes it to the working copy as its context
     * id; the change waits for the editor's save.
     */
    private void editSecurityContext() {
        if (fWorkingCopy == null) {
            return;
        }
        final AccessRestrictionSelectionDialog dialog = new AccessRestrictionSelectionDialog(fTitleForm.getShell(), fWorkingCopy.getWorkItem());
        if (dialog.open() == Window.OK) {
            Object result = dialog.getFirstResult();
            // Only a UUID result is applied; any other result leaves the context id unchanged.
            if (result instanceof UUID) {
                UUID contextId = (UUID) result;
                fWorkingCopy.getWorkItem().setContextId(contextId);
            }
        }
    }

    /**
     * Clears the working copy, partial item and dialog flag before examining the new input, so an
     * input of an unknown kind leaves the header empty.
     */
    public void setInput(final Object input) {
        fWorkingCopy = null;
        fPartialWorkItem = null;
        fSuppressDialog = false;
        // A resolved WorkItemEditorInput gives a full working copy and the delete permission used
        // by the context menu.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            fCanDeleteWorkItem = workItemEditorInput.canDeleteWorkItem();
        } else if (input instanceof AbstractWorkItemEditorInput) {
            // Any other work item input shows a partial item: first the cached small-profile
            // auditable, or else the handle itself if it already is a work item that matches the
            // small profile.
            IWorkItemHandle handle = ((AbstractWorkItemEditorInput) input).getWorkItemHandle();
            IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
            fPartialWorkItem = (IWorkItem) auditableClient.findCachedAuditable(handle, IWorkItem.SMALL_PROFILE);
            if (fPartialWorkItem == null && handle instanceof IWorkItem && IWorkItem.SMALL_PROFILE.isMatched((IWorkItem) handle)) {
                fPartialWorkItem = (IWorkItem) handle;
            }
            // Error inputs also carry whether the automatic error dialog should be suppressed for
            // the statuses that follow.
            if (input instanceof WorkItemEditor.WorkItemEditorInputError) {
                fSuppressDialog = ((WorkItemEditor.WorkItemEditorInputError) input).isSuppressDialog();
            }
        }
        // The error flag stops the busy spinner for inputs that will never resolve.
        updateTitle(input instanceof WorkItemEditor.WorkItemEditorInputError);
        updateSubscribeUserAction();
        // Every dependent UI piece is refreshed after the fields are set, because each of these
        // reads fWorkingCopy.
        fFindDuplicatesAction.setInput(fWorkingCopy);
        fExtractWorkItemAction.update();
        updateChangeIndication();
    }

    /**
     * Sets the refresh tooltip to the refresh or discard text; when the working copy is stale,
     * that text is wrapped in the update-available template. For example, stale and dirty gives
     * the template bound with DISCARD_TEXT.
     */
    private void updateChangeIndication() {
        boolean isStale = fWorkingCopy != null ? fWorkingCopy.isStale() : false;
        boolean isDirty = fWorkingCopy != null ? fWorkingCopy.isDirty() : false;
        String text = isDirty ? DISCARD_TEXT : REFRESH_TEXT;
        if (isStale) {
            text = NLS.bind(Messages.TitlePart_UPDATE_AVAILABLE, text, new Object[0]);
        }
        fRefreshAction.setToolTipText(text);
        if (isStale) {
            // The stale warning is shown only when no message is displayed or the current one is a
            // refresh or comment message, so error and advisor messages are never overwritten by
            // it.
            if (fHyperlinkListener == null || fHyperlinkListener instanceof RefreshListener || fHyperlinkListener instanceof ShowCommentListener) {
                // Code 70002 makes showStatus attach a RefreshListener and the remote changes
                // tooltip to this warning.
                setStatus("", new DetailedStatus(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", 70002, isDirty ? DISCARD_MESSAGE //$NON-NLS-1$ //$NON-NLS-2$
                        : REFRESH_MESSAGE, null));
            }
        } else if (fHyperlinkListener instanceof RefreshListener) {
            clearStatus();
        }
    }

    /**
     * Announces comments added by someone else, but only when no message with a hyperlink is
     * currently shown.
     */
    private void handleRemoteChange(final WorkItemChangeEvent event) {
        if (fHyperlinkListener != null) {
            return;
        }
        // Only a comments attribute change of type 2 is considered; every other change type is
        // ignored.
        if (event.getAttributeChangeType(IWorkItem.COMMENTS_PROPERTY) == 2) {
            ITeamRepository teamRepository = (ITeamRepository) event.getWorkItem().getOrigin();
            CommentsChangeDetails details = (CommentsChangeDetails) event.getAttributeChangeDetails(IWorkItem.COMMENTS_PROPERTY, CommentsChangeDetails.class);
            IContributor user = teamRepository.loggedInContributor();
            // Comments created by the logged-in user are not announced; if the details or the user
            // are unknown the announcement is shown anyway.
            if (details == null || user == null || !user.sameItemId(details.getComment().getCreator())) {
                DetailedStatus status = new DetailedStatus(IStatus.INFO, "com.ibm.team.workitem.ide.ui", 70003, COMMENT_ADDED_MESSAGE, //$NON-NLS-1$
                        null);
                if (details != null) {
                    // Attaching the comment lets showStatus install a ShowCommentListener that
                    // opens it.
                    status.setData(details.getComment());
                }
                setStatus("", status); //$NON-NLS-1$
            }
        }
    }

    /**
     * Central entry for header messages: stores the status, drops the tooltip, all messages and
     * the old hyperlink listener, then shows the new status. A cancelled team operation and a
     * status with an operation report are shown as advisor infos; anything else goes to
     * showStatus. A null status only clears.
     */
    public void setStatus(final String operationName, final IDetailedStatus status) {
        fStatus = status;
        disposeTooltip();
        IMessageManager messageManager = fEditor.getHeaderForm().getMessageManager();
        messageManager.removeAllMessages();
        if (fHyperlinkListener != null) {
            fTitleForm.removeMessageHyperlinkListener(fHyperlinkListener);
            fHyperlinkListener = null;
        }
        if (status != null) {
            if (status.getException() instanceof TeamOperationCanceledException) {
                TeamOperationCanceledException x = (TeamOperationCanceledException) status.getException();
                showParticipantInfos(messageManager, operationName, x.getReport(), status);
            } else if (status.getOperationReport() != null) {
                showParticipantInfos(messageManager, operationName, status.getOperationReport(), status);
            } else {
                showStatus(messageManager, operationName, status);
            }
        }
    }

    /**
     * Returns the status passed to the most recent setStatus call, or null after clearStatus.
     */
    public IDetailedStatus getStatus() {
        return fStatus;
    }

    /**
     * Clearing is a setStatus with a null status, so the tooltip, messages and hyperlink listener
     * are all removed.
     */
    public void clearStatus() {
        setStatus("", null); //$NON-NLS-1$
    }

    /**
     * Flattens the report into its infos; a report without any falls back to showing the status
     * itself.
     */
    private void showParticipantInfos(final IMessageManager messageManager, final String operationName, final IOperationReport report, final IStatus status) {
        List<IReportInfo> infos = WorkItemProcessUtils.getAllReportInfos(report);
        if (!infos.isEmpty()) {
            showParticipantInfos(messageManager, infos, status);
        } else {
            showStatus(messageManager, operationName, status);
        }
    }

    /**
     * Code 70009 links every info to the launch event; any other code links them to the operation
     * advice view.
     */
    private void showParticipantInfos(final IMessageManager messageManager, List<IReportInfo> infos, final IStatus status) {
        if (status.getCode() == 70009) {
            fHyperlinkListener = new AddLaunchESignatureDialogListener(fEditor.getSite().getShell(), fWorkingCopy);
        } else {
            fHyperlinkListener = new ShowAdvisorListener(fEditor.getSite().getPage());
        }
        fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
        // The infos are copied before sorting so the caller's list is not reordered.
        infos = new ArrayList<IReportInfo>(infos);
        Collections.sort(infos, new Comparator<IReportInfo>() {
            Collator collator = CollatorCache.getInstance();

            @Override
            public int compare(final IReportInfo o1, final IReportInfo o2) {
                // Higher severity first, then by summary using a locale-aware collator; for
                // example ERROR (4) against WARNING (2) gives 2 - 4 = -2, so the error sorts
                // first.
                int result = o2.getSeverity() - o1.getSeverity();
                if (result == 0) {
                    result = collator.compare(o1.getSummary(), o2.getSummary());
                }
                return result;
            }
        });
        for (IReportInfo info : infos) {
            // Each info is its own key in the message manager, so infos with equal summaries still
            // appear as separate messages.
            messageManager.addMessage(info, getInfoSummary(info), null, getMessageType(info));
        }
    }

    /**
     * For the two attribute advisors, an info about another work item gets its summary wrapped
     * with that item's id, or the unsaved-item label for a creation. For example, saving item 12
     * whose advisor reports on item 34 shows the summary bound to "34". Infos about this item, and
     * any data that fails to parse, keep the plain summary.
     */
    private String getInfoSummary(final IReportInfo info) {
        if (info instanceof IAdvisorInfo) {
            String advisorId = info.getIdentifier();
            if ("com.ibm.team.workitem.advisor.requiredProperties".equals(advisorId) //$NON-NLS-1$
                    || "com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState".equals(advisorId)) { //$NON-NLS-1$
                try {
                    AttributesAdvisorHelper.AdvisorData data = AttributesAdvisorHelper.parseData(info.getData());
                    // The info concerns this editor's item when both are new and the data marks a
                    // creation, or when the item ids match.
                    if (fWorkingCopy.getWorkItem().isNewItem() && data.isCreation() || fWorkingCopy.getWorkItem().getItemId().equals(data.getWorkItemItemId())) {
                        return info.getSummary();
                    }
                    return NLS.bind(Messages.TitlePart_SAVING_AFFECTS, data.isCreation() ? (Object) Messages.TitlePart_UNSAVED_ITEM : (Object) data
                            .getWorkItemId(), new Object[] { info.getSummary() });
                } catch (Exception e) {
                    // fall back to the plain summary
                }
            }
        }
        return info.getSummary();
    }

    /**
     * Maps status severity to form message type; INFO, CANCEL and any other severity map to NONE,
     * so only ERROR, WARNING and OK get an icon.
     */
    private int getMessageType(final IReportInfo info) {
        int type;
        switch (info.getSeverity()) {
        case IStatus.ERROR:
            type = IMessageProvider.ERROR;
            break;
        case IStatus.OK:
            type = IMessageProvider.INFORMATION;
            break;
        case IStatus.WARNING:
            type = IMessageProvider.WARNING;
            break;
        default:
            type = IMessageProvider.NONE;
            break;
        }
        return type;
    }

    /**
     * Picks the hyperlink handler and message text from the status code. The
     * PermissionDeniedException test sits between the code tests, so it wins over codes 70006 and
     * 70009 and over the default branch, but not over the codes tested before it.
     */
    private void showStatus(final IMessageManager messageManager, final String operationName, final IStatus status) {
        if (status.getCode() == 70000) {
            fHyperlinkListener = new AddDuplicateListener(fEditor.getSite().getShell(), fWorkingCopy);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70001) {
            fHyperlinkListener = new SetDefaultTeamAreaListener(fEditor.getSite().getShell(), fWorkingCopy);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70002) {
            fHyperlinkListener = new RefreshListener();
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
            // Only the stale or refresh message gets the remote changes tooltip.
            addHistoryTooltip();
        } else if (status.getCode() == 70004 || status.getCode() == 327680
                || status.getCode() == 327681 || status.getCode() == 327682) {
            fHyperlinkListener = new ShowCalmBackLinkProblem(fEditor, operationName, status, fWorkingCopy);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            // The header shows a summary built from the severity and operation name instead of the
            // raw status message; the details appear in the dialog.
            messageManager.addMessage(status, ExceptionDescription.getContextSummary(status.getSeverity(), operationName), null,
                    com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70003) {
            // A comment status without the comment attached still shows its message, but with no
            // hyperlink.
            if (status instanceof DetailedStatus && ((DetailedStatus) status).getData() instanceof IComment) {
                fHyperlinkListener = new ShowCommentListener((IComment) ((DetailedStatus) status).getData());
                fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            }
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70005) {
            fHyperlinkListener = new UpdateEditorLayoutListener();
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getException() instanceof PermissionDeniedException) {
            fHyperlinkListener = new ShowStatusListener(fEditor.getSite().getWorkbenchWindow(), operationName, status);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70006) {
            // Code 70006 requires a TeamRepositoryException carrying string-length data;
            // Assert.isLegal throws if either condition fails.
            Assert.isLegal(status.getException() instanceof TeamRepositoryException);
            TeamRepositoryException exception = (TeamRepositoryException) status.getException();
            Assert.isLegal(exception.getData() instanceof StringLenghtValidationErrorInfo);
            StringLenghtValidationErrorInfo errorInfo = (StringLenghtValidationErrorInfo) exception.getData();
            // The anonymous subclass clears the message when the handler hides its link, but only
            // while it is still the current handler.
            fHyperlinkListener = new ShowStringsTooLongListener(fEditor.getSite().getWorkbenchWindow(), fWorkingCopy, errorInfo) {
                @Override
                protected void hideHyperLink() {
                    if (fHyperlinkListener == this) {
                        clearStatus();
                    }
                }
            };
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else if (status.getCode() == 70009) {
            fHyperlinkListener = new AddLaunchESignatureDialogListener(fEditor.getSite().getShell(), fWorkingCopy);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, status.getMessage(), null, com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
        } else {
            fHyperlinkListener = new ShowStatusListener(fEditor.getSite().getWorkbenchWindow(), operationName, status);
            fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
            messageManager.addMessage(status, ExceptionDescription.getContextSummary(status.getSeverity(), operationName), null,
                    com.ibm.team.workitem.rcp.ui.internal.util.Utils.getMessageProviderType(status));
            // An ERROR status opens its dialog at once unless the input asked to suppress dialogs;
            // other severities wait for the user to click the link.
            if (!fSuppressDialog && status.getSeverity() == IStatus.ERROR) {
                ((ShowStatusListener) fHyperlinkListener).openDialog();
            }
        }
    }

    /**
     * Attaches the remote changes tooltip to the first Hyperlink found in the form head, which
     * carries the message link; nothing is attached if there is none.
     */
    private void addHistoryTooltip() {
        Control control = fEditor.getHeaderForm().getForm().getForm().getHead();
        Control messageControl = findMessageControl(control);
        if (messageControl != null) {
            fTooltipSupport = new RemoteChangesTooltipSupport(messageControl) {
                @Override
                protected Object mapElement(final int x, final int y) {
                    // The tooltip always describes the current working copy's item, whatever
                    // position the mouse is at.
                    return fWorkingCopy != null ? fWorkingCopy.getWorkItem() : null;
                }
            };
        }
    }

    /**
     * Depth-first, pre-order search for the first Hyperlink below the given control; returns null
     * when there is none.
     */
    private Control findMessageControl(final Control control) {
        if (control instanceof Hyperlink) {
            return control;
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Control message = findMessageControl(child);
                if (message != null) {
                    return message;
                }
            }
            return null;
        }
        return null;
    }

    private void disposeTooltip() {
        if (fTooltipSupport != null) {
            fTooltipSupport.dispose();
            fTooltipSupport = null;
        }
    }

    /**
     * The work item listeners are removed while fEditor is still set, because removal finds them
     * through the editor's adapters.
     */
    public void dispose() {
        if (fEditor != null) {
            removeWorkItemListener();
            fEditor = null;
        }
        if (fLabelProviderListener != null) {
            // The label provider listener is removed before the provider is disposed.
            fLabelProvider.removeListener(fLabelProviderListener);
            fLabelProviderListener = null;
        }
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
            fLabelProvider = null;
        }
        if (fHyperlinkListener != null) {
            fHyperlinkListener = null;
        }
        if (fFindDuplicatesAction != null) {
            fFindDuplicatesAction.dispose();
            fFindDuplicatesAction = null;
        }
        if (fGlobalConfigurationListener != null) {
            // The global configuration listener is registered with a shared manager and must be
            // removed here.
            GlobalConfigurationManager.getInstance().removeGlobalConfigurationListener(fGlobalConfigurationListener);
            fGlobalConfigurationListener = null;
        }
        fExtractWorkItemAction = null;
        fTitleForm = null;
        fWorkingCopy = null;
    }

    /**
     * The editor may not supply either adapter; then the header simply receives no updates of that
     * kind.
     */
    private void addWorkItemListener() {
        UIWorkItemListener uiListener = fEditor.getAdapter(UIWorkItemListener.class);
        if (uiListener != null) {
            // The property set must match removeWorkItemListener and the properties
            // WorkItemListener reacts to.
            uiListener.addListener(fWorkItemListener, IWorkItem.ID_PROPERTY);
            uiListener.addListener(fWorkItemListener, IWorkItem.TYPE_PROPERTY);
            uiListener.addListener(fWorkItemListener, IWorkItem.SUBSCRIPTIONS_PROPERTY);
            uiListener.addListener(fWorkItemListener, IWorkItem.COMMENTS_PROPERTY);
        }
        UIWorkItemWorkingCopyListener uiCopyListener = fEditor.getAdapter(UIWorkItemWorkingCopyListener.class);
        if (uiCopyListener != null) {
            uiCopyListener.addListener(fWorkItemListener);
        }
    }

    /**
     * Mirror of addWorkItemListener: it removes the same listener for the same four properties and
     * from the working copy adapter.
     */
    private void removeWorkItemListener() {
        UIWorkItemListener uiListener = fEditor.getAdapter(UIWorkItemListener.class);
        if (uiListener != null) {
            uiListener.removeListener(fWorkItemListener, IWorkItem.ID_PROPERTY);
            uiListener.removeListener(fWorkItemListener, IWorkItem.TYPE_PROPERTY);
            uiListener.removeListener(fWorkItemListener, IWorkItem.SUBSCRIPTIONS_PROPERTY);
            uiListener.removeListener(fWorkItemListener, IWorkItem.COMMENTS_PROPERTY);
        }
        UIWorkItemWorkingCopyListener uiCopyListener = fEditor.getAdapter(UIWorkItemWorkingCopyListener.class);
        if (uiCopyListener != null) {
            uiCopyListener.removeListener(fWorkItemListener);
        }
    }

    /**
     * A working copy takes precedence over a partial item; null when the input supplied neither.
     */
    private IWorkItem getElement() {
        if (fWorkingCopy != null) {
            return fWorkingCopy.getWorkItem();
        } else if (fPartialWorkItem != null) {
            return fPartialWorkItem;
        } else {
            return null;
        }
    }
}
