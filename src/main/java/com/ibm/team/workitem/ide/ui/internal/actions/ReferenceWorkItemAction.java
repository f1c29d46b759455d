/*
 * Editor action that lets the user pick a work item from a dialog and inserts an HTML link to it
 * at the caret of a styled text viewer inside a work item editor. Enablement comes from canRun,
 * which update recomputes at construction and again at the start of run, so a stale enabled state
 * cannot let run proceed. run gets the picked handle, builds an auditable URI for it, turns it
 * into a label through createLabel, and hands both to pasteReference. pasteReference replaces the
 * current selection with the link and moves the caret. Repository and document errors are logged
 * rather than shown to the user.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.StyledEditingAction;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

public class ReferenceWorkItemAction extends StyledEditingAction {

    /**
     * Action definition id passed to the superclass, used to bind this action to a command.
     */
    public static final String REFERENCE_WORK_ITEM = "com.ibm.magnolia.edit.referenceworkitem"; //$NON-NLS-1$

    /**
     * Constructor
     */
    public ReferenceWorkItemAction() {
        // With no part and no viewer, canRun fails its first check, so an action built this way
        // starts disabled until a part and viewer are supplied.
        this(null,null);
    }

    /**
     * Constructor
     * 
     * @param part the <code>IWorkbenchPart</code> to associate with the action
     * @param sourceViewer the <code>SourceViewer</code> to associate the the action
     */
    public ReferenceWorkItemAction(IWorkbenchPart part, ISourceViewer sourceViewer) {
        this(Messages.ReferenceWorkItemAction_INSERT_WORKITEM,
                Messages.ReferenceWorkItemAction_INSERT_REFERENCE_TO_WORKITEM,
                REFERENCE_WORK_ITEM, null, part,
                sourceViewer);
    }

    private ReferenceWorkItemAction(String string, String toolTip, String actionId, ImageDescriptor image, IWorkbenchPart part,
            ISourceViewer sourceViewer) {
        // The superclass receives the label, id, image and viewer; the tool tip and part are set
        // afterwards, so update must come last to see them.
        super(string, actionId, image, sourceViewer);
        setToolTipText(toolTip);
        setPart(part);
        update();
    }

    /**
     * Updates the enable status of the action depending on the state of the part
     */
    public void update() {
        setEnabled(canRun());
    }

    /**
     * Opens a dialog allowing the user to select a work item and then pastes
     * a reference to the work item in the current text cursor position
     * @see IAction#run()
     */
    public void run() {
        // precondition testing
        update();  
        // Re-checking here guards callers that invoke run directly, such as key bindings, after
        // the editor or selection has changed since the last update.
        if (!isEnabled()) return;        
                
        // Both casts hold because canRun has just confirmed an IEditorPart whose input is a
        // resolved WorkItemEditorInput.
        WorkItemEditorInput input = (WorkItemEditorInput) ((IEditorPart)getPart()).getEditorInput();
        // The picker is scoped to the project area of the work item being edited. A null result
        // means the user cancelled, and nothing is inserted.
        IWorkItemHandle item = WorkItemSelectionDialog.getWorkItem(getPart().getSite().getShell(), input.getWorkingCopy().getWorkItem().getProjectArea());
        if (item == null) {
            return;
        }
        try {
            URI uri = URIService.createAuditableURI((ITeamRepository) item.getOrigin(), item);
            // Passing false lowercases the type name, because the label is inserted mid-text.
            String label = createLabel(item, false);
            pasteReference(label, uri);
        } catch (TeamRepositoryException x) {
            // If resolving the work item fails, the error is logged and the document is left
            // untouched.
            WorkItemIDEUIPlugin.getDefault().log(Messages.ReferenceWorkItemAction_EXCEPTION_RESOLVING_WORKITEM, x);
        }
    }

    /**
     * Resolves the handle against its own repository to read its type and id, so it may contact
     * the server. Example: a work item of display type Defect with id 42 gives "defect 42", or
     * "Defect 42" when startsSentence is true.
     */
    public String createLabel(IWorkItemHandle handle, boolean startsSentence) throws TeamRepositoryException {
        ITeamRepository repo = (ITeamRepository) handle.getOrigin();
        IAuditableClient client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
        IWorkItemClient wiClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
        // The small profile is enough here, since only the project area, type id and numeric id
        // are read.
        IWorkItem item = (IWorkItem) client.resolveAuditable(handle, IWorkItem.SMALL_PROFILE, null);
        IWorkItemType type = wiClient.findWorkItemType(item.getProjectArea(), item.getWorkItemType(), null);
        // If the type cannot be found in the project area, the raw type identifier is used as the
        // label text instead.
        String typeName = type != null ? type.getDisplayName() : item.getWorkItemType();
        if(!startsSentence)
            typeName = typeName.toLowerCase();
        return typeName + " " + item.getId(); //$NON-NLS-1$
    }

    /**
     * Every condition must hold: an editor part, a viewer, a styled document, a text selection, an
     * editable viewer, and a resolved work item input. Any failure disables the action.
     */
    private boolean canRun() {
        if (!(getPart() instanceof IEditorPart)) return false;
        
        ISourceViewer viewer = getSourceViewer();
        if (viewer == null) return false;

        if (!(viewer.getDocument() instanceof IStyledDocument)) return false;
        
        if (!(viewer.getSelectionProvider().getSelection() instanceof ITextSelection)) return false;
        
        if (!viewer.isEditable()) return false;

        IEditorInput input = ((IEditorPart)getPart()).getEditorInput();
        if (input instanceof WorkItemEditorInput) {
            return ((WorkItemEditorInput) input).isResolved();
        }
        
        return false;       
    }
    
    /*
     * pastes the reference to the work item in the editor
     * at the current text cursor position. 
     */
    private void pasteReference(String label, URI uri) {
        
        try {                
            // The cast is backed by canRun's check that the selection is an ITextSelection.
            ITextSelection selection = (ITextSelection) getSourceViewer().getSelectionProvider().getSelection();
            int offset = selection.getOffset();
            IStyledDocument document = (IStyledDocument) getSourceViewer().getDocument();
            // Replaces the selected range, or inserts at the caret when the length is zero, with
            // an anchor whose text is the label. Example: selection at offset 10 with length 5 is
            // replaced by the link.
            document.replaceHTML(offset, selection.getLength(), XMLString.createFromXMLText("<a href=\"" + uri.toString() + "\">" + label + "</a>"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Only the label's characters count toward the visible length, so with offset 10 and
            // label "defect 42" the caret lands at 19, just after the link text.
            int newPosition = offset + label.length();
            getSourceViewer().getSelectionProvider().setSelection(new TextSelection(newPosition, 0));                
        } catch (BadLocationException x) {
            WorkItemIDEUIPlugin.getDefault().log(Messages.ReferenceWorkItemAction_EXCEPTION_INSERTING_REFERENCES, x);
        }        
    }
}
