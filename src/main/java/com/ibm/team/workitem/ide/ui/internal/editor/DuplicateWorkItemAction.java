/*
 * Duplicates an existing, saved work item by opening an ExtractWorkItemWizard seeded from it. The
 * source is the first element of the selection recorded by selectionChanged, or else the item in
 * the editor part recorded by the constructor or setActivePart; new, unsaved items do not qualify.
 * run fetches the full work item and its type in a background job. In the UI phase it builds an
 * ExtractWorkItemOperation with the copied-work-item end point and shows the wizard in a dialog on
 * the part's shell.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.wizards.ExtractWorkItemWizard;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Presents a ExtractWorkItemWizard for a duplicate action.
 */
@SuppressWarnings("restriction")
public class DuplicateWorkItemAction extends Action implements IObjectActionDelegate {

    /**
     * Last selection passed to selectionChanged; read by isWorkItemSelected and getWorkItem.
     */
    private ISelection fSelection;
    /**
     * Supplies the editor input and the wizard's shell; null until a part is given.
     */
    private IWorkbenchPart fPart;

    /**
     * Attribute ids handed to ExtractWorkItemOperation as its last argument in runInUI.
     */
    private static final String[] COPY_ATTRIBUTES = new String[]{
            IWorkItem.TYPE_PROPERTY,
            IWorkItem.PROJECT_AREA_PROPERTY,
            IWorkItem.SUMMARY_PROPERTY,
            IWorkItem.SEVERITY_PROPERTY,
            IWorkItem.FOUND_IN_PROPERTY,
            IWorkItem.DESCRIPTION_PROPERTY,
            IWorkItem.CATEGORY_PROPERTY,
            IWorkItem.TAGS_PROPERTY,
    };
    
    /**
     * Creates the action with no text, image or part; the part and selection arrive later through
     * setActivePart and selectionChanged.
     */
    public DuplicateWorkItemAction(){
        this(null, null, null);
    }

    public DuplicateWorkItemAction(IWorkbenchPart part) {
        this(null, ImagePool.CREATE_DUPLICATE, part);
    }
    
    private DuplicateWorkItemAction(String text, ImageDescriptor image, IWorkbenchPart part) {
        super(text, image);
        setToolTipText(Messages.DuplicateWorkItemAction_DUPLICATE_AND_CONNECT);
        // The disabled image is a grey copy of the given image, and stays null when no image is
        // given.
        setDisabledImageDescriptor(image == null ? null : ImageDescriptor.createWithFlags(image, SWT.IMAGE_GRAY)); // 4.31 refuses a null image
        fPart = part;
        // Enablement is computed at once from the part given; with no part and no selection, the
        // action starts disabled.
        update();
    }

    @Override
    public void run() {
        run(this);
    }
    
    public void run(IAction action) {
        // The source is looked up again here; if none qualifies, nothing runs.
        if (!shouldEnable())
        {
            return;
        }
    
        final IWorkItemHandle source = getWorkItem();
        // The handle's origin is cast to the repository from which the job fetches both client
        // libraries.
        final ITeamRepository teamRepository = (ITeamRepository) source.getOrigin();
        
        
        IWorkbenchWindow window;
        // The window only decides whether the job runs; with no part the active workbench window
        // is used, and with no window nothing happens.
        if (fPart != null) {
            window = fPart.getSite().getWorkbenchWindow();
        } else {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        if (window != null) {
            
            UIUpdaterJob job = new UIUpdaterJob(Messages.DuplicateWorkItemAction_DUPLICATING_WORKITEM) {
                // Filled by runInBackground and read by runInUI, these carry the resolved work
                // item and its type from the worker phase to the UI phase.
                private IWorkItem fSource;
                private IWorkItemType fType;
                
                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    try {
                        IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
                        IWorkItemCommon workItemCommon = (IWorkItemCommon) teamRepository.getClientLibrary(IWorkItemCommon.class);
                        // The type is then found from the resolved item's project area and type
                        // id, so the resolve must come first.
                        fSource = (IWorkItem) auditableClient.resolveAuditable(source, IWorkItem.FULL_PROFILE, monitor);
                        fType = workItemCommon.findWorkItemType(fSource .getProjectArea(), fSource.getWorkItemType(), monitor);
                    } catch (TeamRepositoryException e) {
                        // A repository failure is reported as an error status with the exception
                        // attached.
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.DuplicateWorkItemAction_ERROR_DUPLICATING, e); //$NON-NLS-1$
                    }
                    return Status.OK_STATUS;
                }
                
                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                        // The new item takes the source's HTML summary and description, a
                        // one-element list holding the source's creator, the copied-work-item end
                        // point and COPY_ATTRIBUTES.
                        ExtractWorkItemOperation op = new ExtractWorkItemOperation(
                                                                                       fSource,
                                                                                       Messages.DuplicateWorkItemAction_COPIED, 
                                                                                       fSource.getHTMLSummary(), 
                                                                                       fSource.getHTMLDescription(), 
                                                                                       Collections.singletonList(fSource.getCreator()),
                                                                                       WorkItemEndPoints.COPIED_WORK_ITEM, 
                                                                                       COPY_ATTRIBUTES);
                        openWizard(op, fSource, fType);
                        
                    return Status.OK_STATUS;
                }
            };
            job.setUser(true);
            job.schedule();
        }
    }
    
    /**
     * Opens an ExtractWorkItemWizard for the given operation.
     */
    private void openWizard(ExtractWorkItemOperation op, IWorkItem sourceItem, IWorkItemType type) {
        
        // The wizard needs the part for its shell: with no part, or a null or disposed shell, no
        // wizard opens, even when run found a window.
        IWorkbenchPart part = getPart();
        if (part == null)
            return;

        Shell shell = part.getSite().getShell();

        if (shell == null || shell.isDisposed()) {
            return;
        }

        ExtractWorkItemWizard wiz = new ExtractWorkItemWizard(sourceItem.getProjectArea(), op, type);
        wiz.setWindowTitle(Messages.DuplicateWorkItemAction_DUPLICATING_WORKITEM);
        WizardDialog wd = new WizardDialog(shell, wiz);
    
        wd.open();
    }

    
    /**
     * Returns the first IWorkItemHandle object selected in the viewer or open in an editor.
     */
    private IWorkItemHandle getWorkItem() {
        // The selection is preferred over the open editor; the editor path is taken only when the
        // first selected element is not a usable work item handle.
        IWorkItemHandle wi = null;
        if (isWorkItemSelected()) {
            wi = ((IWorkItemHandle) ((IStructuredSelection) fSelection).getFirstElement());
        } else if (isWorkItemOpen()) {
            IEditorPart editorPart = (IEditorPart) getPart();
            WorkItemEditorInput input = (WorkItemEditorInput) editorPart.getEditorInput();
            wi = input.getWorkItemHandle();
        }
        // A handle that is a full work item still marked new is refused here too, so callers get
        // null for unsaved items.
        if (wi instanceof IWorkItem) {
            if (((IWorkItem)wi).isNewItem())
                return null;
        }
        return wi;
    }

    /**
     * Enablement is set on the action passed in, not on this action object.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        
        action.setEnabled(shouldEnable());
    }

    private boolean shouldEnable() {
        if (getWorkItem() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if a work item is selected in the viewer, false otherwise
     */
    private boolean isWorkItemSelected() {
        // Only the first selected element is considered; further elements do not affect the
        // result.
        if (fSelection != null && !fSelection.isEmpty() && (fSelection instanceof IStructuredSelection)) {
            Object selected = ((IStructuredSelection) fSelection).getFirstElement();
            if ((selected instanceof IWorkItemHandle)
                    && !((selected instanceof IWorkItem) && ((IWorkItem) selected).isNewItem()))
                return true;
        }
        return false;
    }
    
    /**
     * @return true if a work item is open in an editor, false otherwise
     */
    private boolean isWorkItemOpen() {
        IWorkbenchPart part = getPart();
        if (!(part instanceof IEditorPart)) {
            return false;
        }
        IEditorInput input = ((IEditorPart) part).getEditorInput();
        // The working copy is read only after the input is resolved; an unresolved input counts as
        // no open work item.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
            IWorkItem wi = ((WorkItemEditorInput) input).getWorkingCopy().getWorkItem();
            if (wi.isNewItem())
                return false;
            return true;
        }
        return false;
    }

    public void update() {
        setEnabled(shouldEnable());
    }
    
    /**
     * Only records the part; enablement is not recomputed here.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fPart = targetPart;
    }
    
    public IWorkbenchPart getPart() {
        return fPart;
    }
}
