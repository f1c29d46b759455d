/*
 * Contributes the work item editor's actions to the workbench. It builds its actions once, binds
 * global handlers in init, adds find and work item entries to the Edit menu, and retargets
 * everything whenever the active editor changes. setActiveEditor removes listeners and handler
 * activations from the previous part, kept in fPart, before attaching them to the new one. An
 * internal listener forwards viewer-pane activation, selection, input and dirty-state events to
 * update methods that refresh the delete, reference and extract actions. dispose releases the
 * remembered command actions and then calls setActiveEditor(null) to detach from the last editor.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.CommandAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.IViewerPaneListener;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPaneAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.actions.ExtractWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.actions.ReferenceWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.actions.RefreshWorkItemEditorAction;
import com.ibm.team.workitem.ide.ui.internal.actions.RevertWorkItemEditorAction;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * Action bar contributor for work item editors
 * 
 */

public class WorkItemEditorActionBarContributor extends EditorActionBarContributor {
	/**
	 * Id of the separator group placed in the Edit menu's find extension group; the extract and
	 * reference actions are appended to it.
	 */
	private static final String WORK_ITEM_EDIT_GROUP = "workitem"; //$NON-NLS-1$
	/**
	 * Marker placed inside the work item group after the two work item actions, giving later
	 * contributions a named insertion point.
	 */
	private static final String WORK_ITEM_EDIT_EXT_GROUP = "workitem.ext"; //$NON-NLS-1$
	
	/**
	 * Prompts for text and marks its occurrences in the current work item through the UI working
	 * copy. It does nothing without an active work item editor whose input is resolved, or when
	 * the dialog is cancelled.
	 */
	private class FindAllAction extends Action {
		public FindAllAction(String label, String toolTip, String commandId, ImageDescriptor image) {
			setText(label);
			setToolTipText(toolTip);
			setActionDefinitionId(commandId);
			setImageDescriptor(image);
		}
		
		public void run() {
			if (fWorkItemEditor == null) return;
			IEditorInput editorInput = fWorkItemEditor.getEditorInput();
			if (editorInput instanceof WorkItemEditorInput && ((WorkItemEditorInput) editorInput).isResolved()) {
				WorkItemWorkingCopy workingCopy = ((WorkItemEditorInput) editorInput).getWorkingCopy();
				
				// The empty initial value and null validator mean any entered text, including an
				// empty string, is accepted.
				InputDialog dialog = new InputDialog(fWorkItemEditor.getSite().getShell(), Messages.WorkItemEditorActionBarContributor_FIND_ALL_TITLE, Messages.WorkItemEditorActionBarContributor_FIND_ALL_MESSAGE, "", null); //$NON-NLS-1$
				int result = dialog.open();
				if (result != Window.OK) return;
				
				IWorkItemUIWorkingCopy workItemUIWorkingCopy = (IWorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				((WorkItemUIWorkingCopy) workItemUIWorkingCopy).markOccurrences(dialog.getValue(), false, false, true);
			}
		}
	}
	
	/**
	 * Runs a query over the work item's project area for the text selected in a source viewer. It
	 * prefers the last active viewer and falls back to the first visible one.
	 */
	private class QuickQueryAction extends Action {
		public QuickQueryAction(String label, String toolTip, String commandId, ImageDescriptor image) {
			setText(label);
			setToolTipText(toolTip);
			setActionDefinitionId(commandId);
			setImageDescriptor(image);
		}
		
		public void run() {
			if (fWorkItemEditor == null) return;
			SourceViewerPane sourceViewerPane = (SourceViewerPane) fWorkItemEditor.getAdapter(SourceViewerPane.class);
			if (sourceViewerPane == null) return;
			
			ISourceViewer sourceViewer = sourceViewerPane.getLastActiveSourceViewer();
			if (sourceViewer == null) sourceViewer = sourceViewerPane.getFirstVisibleSourceViewer();
			if (sourceViewer == null) return;
			
			IEditorInput editorInput = fWorkItemEditor.getEditorInput();
			if (editorInput instanceof WorkItemEditorInput && ((WorkItemEditorInput) editorInput).isResolved()) {
				WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) editorInput;
				
				// An empty or null selected text ends the action before any query is run.
				ITextSelection selection = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
				String matchText = selection.getText();
				if (matchText == null || matchText.length() == 0) return;
				
				IWorkbenchWindow window = fWorkItemEditor.getSite().getWorkbenchWindow();
				if (window == null) return;

				QueriesUI.showQueryResults(window, workItemEditorInput.getWorkItem().getProjectArea(), matchText);
			}
		}
	}
	
	/**
	 * Clears all occurrence marks from the work item's UI working copy, under the same
	 * active-editor and resolved-input checks as FindAllAction.
	 */
	private class RemoveOccurrencesAction extends Action {
		public RemoveOccurrencesAction(String label, String toolTip, String commandId, ImageDescriptor image) {
			setText(label);
			setToolTipText(toolTip);
			setActionDefinitionId(commandId);
			setImageDescriptor(image);
		}
		
		public void run() {
			if (fWorkItemEditor == null) return;
			IEditorInput editorInput = fWorkItemEditor.getEditorInput();
			if (editorInput instanceof WorkItemEditorInput && ((WorkItemEditorInput) editorInput).isResolved()) {
				WorkItemWorkingCopy workingCopy = ((WorkItemEditorInput) editorInput).getWorkingCopy();
				
				IWorkItemUIWorkingCopy workItemUIWorkingCopy = (IWorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				((WorkItemUIWorkingCopy) workItemUIWorkingCopy).removeOccurrences();
			}
		}
	}
	
	/**
	 * One listener instance is registered for viewer-pane, selection and property events, so
	 * setActiveEditor can remove that same object from the previous part.
	 */
	private class InternalListener implements IViewerPaneListener, ISelectionChangedListener, IPropertyListener {
		public void viewerPartActivated(ViewerPart viewerPart) {
			handleActiveViewerChanged(viewerPart);
		}
		public void viewerPartDeactivated(ViewerPart viewerPart) {
			// Deactivation clears the viewer part, so the delete action is left with no viewer to
			// act on.
			handleActiveViewerChanged(null);
		}
		public void selectionChanged(SelectionChangedEvent event) {
			handleSelectionChanged(event);
		}
		/**
		 * Only input and dirty-state property changes are handled; other property ids are ignored.
		 */
		public void propertyChanged(Object source, int propId) {
			if (propId == IEditorPart.PROP_INPUT) {
				handleInputChanged();
			}
			if (propId == IEditorPart.PROP_DIRTY) {
				handleDirtyStateChanged();
			}
		}
	}

	/**
	 * The find all action
	 */
	private Action fFindAll;
    
    /**
     * The quick query action
     */
    private Action fQuickQuery;
    
    /**
     * Actions for work item related operations
     */
    private ReferenceWorkItemAction fReferenceWorkItem;
    /**
     * Both work item actions get their target part in setActiveEditor, and the handle methods
     * below refresh their enablement.
     */
    private ExtractWorkItemAction fExtractWorkItemAction;

	/**
	 * Action to remove all occurrence annotations.
	 */
	private Action fRemoveOccurrences;

	/**
	 * The previous annotation action.
	 */
	private GotoAnnotationAction fPreviousAnnotation;

	/**
	 * The next annotation action. 
	 */
	private GotoAnnotationAction fNextAnnotation;
	
	/**
	 * Refresh action
	 */
	private RefreshWorkItemEditorAction fRefresh;
	
	/**
	 * Revert action
	 */
	private RevertWorkItemEditorAction fRevert;
	
	/**
	 * Bound to the global print id in init and retargeted to each new editor in setActiveEditor.
	 */
	private PrintWorkItemAction fPrintWorkItem;
	
	/**
	 * The active work item editor, or <code>null</code>.
	 */
	private WorkItemEditor fWorkItemEditor;

	/**
	 * Command actions that are disposed together with this contributor
	 */
	private ArrayList<CommandAction> fCommandActions = new ArrayList<CommandAction>();
	
	/**
	 * The part whose listeners and handler activations are currently installed; setActiveEditor
	 * needs it to undo that registration.
	 */
	private IEditorPart fPart;
	/**
	 * The viewer part last reported active, or null when there is none; it is handed to the delete
	 * action.
	 */
	private ViewerPart fViewerPart ;
	private InternalListener fInternalListener = new InternalListener();

	/**
	 * Acts on the active viewer part, so it is updated on viewer, selection and input changes.
	 */
	private ViewerPaneAction fDeleteAction;
	
	/**
	 * Handler activations made on the current part's handler service, kept so they can be
	 * deactivated when another editor becomes active.
	 */
	private List<IHandlerActivation> fActivations = new ArrayList<IHandlerActivation>();
	
	/**
	 * Constructs the work item editor contributor.
	 * 
	 */
	public WorkItemEditorActionBarContributor() {
		super();
		
		fFindAll= new FindAllAction(
			Messages.WorkItemEditorActionBarContributor_FIND_ALL_TITLE,
			Messages.WorkItemEditorActionBarContributor_FIND_ALL_ACTION_MESSAGE,
			"com.ibm.magnolia.edit.model.find.all", //$NON-NLS-1$
			AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", "icons/etool16/find_all.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		
		fQuickQuery= new QuickQueryAction(
			Messages.WorkItemEditorActionBarContributor_QUICK_QUERY,
			Messages.WorkItemEditorActionBarContributor_QUERY_FOR_TEXT,
			"com.ibm.magnolia.edit.model.query.selection", //$NON-NLS-1$
			AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", "icons/etool16/find_all.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        
        fReferenceWorkItem = new ReferenceWorkItemAction();
        fExtractWorkItemAction = new ExtractWorkItemAction();
        
		fRemoveOccurrences= new RemoveOccurrencesAction(
    		Messages.WorkItemEditorActionBarContributor_REMOVE_OCCURENCES,
    		Messages.WorkItemEditorActionBarContributor_REMOVE_OCCURRENCE_ANNOTATIONS,
    		"com.ibm.magnolia.edit.model.remove.occurrences", //$NON-NLS-1$
    		null);
    	
		fPreviousAnnotation= new GotoAnnotationAction(Messages.WorkItemEditorActionBarContributor_PREVIOUS_ANNOTATION, false);
		fNextAnnotation= new GotoAnnotationAction(Messages.WorkItemEditorActionBarContributor_NEXT_ANNOTATION, true);

    	fRefresh = new RefreshWorkItemEditorAction(
			Messages.WorkItemEditorActionBarContributor_REFRESH,
			Messages.WorkItemEditorActionBarContributor_REFRESH_WITH_SAVED_STATE,
			ActionFactory.REFRESH.getId(),
			null);
    
		fRevert = new RevertWorkItemEditorAction(
				Messages.WorkItemEditorActionBarContributor_REVERT,
				Messages.WorkItemEditorActionBarContributor_REVERT_TO_SAVED_STATE,
				ITextEditorActionConstants.REVERT,
				null);
		
		// Delete has no target until handleActiveViewerChanged gives it a viewer part.
		fDeleteAction = new DeleteAction(
			Messages.WorkItemEditorActionBarContributor_DELETE_WITHMNEMONICS,
			Messages.WorkItemEditorActionBarContributor_DELETE,
			ActionFactory.DELETE.getId(), null);
		
		fPrintWorkItem = new PrintWorkItemAction();
	}
	
	/*
	 * @see IEditorActionBarContributor#init(IActionBars)
	 */
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
		
		// Leverage existing handlers
		bars.setGlobalActionHandler(ITextEditorActionDefinitionIds.GOTO_NEXT_ANNOTATION, fNextAnnotation);
		bars.setGlobalActionHandler(ITextEditorActionDefinitionIds.GOTO_PREVIOUS_ANNOTATION, fPreviousAnnotation);
		// The same next and previous annotation actions also serve the plain next and previous
		// global ids.
		bars.setGlobalActionHandler(ITextEditorActionConstants.NEXT, fNextAnnotation);
		bars.setGlobalActionHandler(ITextEditorActionConstants.PREVIOUS, fPreviousAnnotation);
		bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), fRefresh);
		bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), fPrintWorkItem);
		bars.setGlobalActionHandler(ITextEditorActionConstants.REVERT, fRevert);
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), fDeleteAction);
        
		// Reads the workbench UI bundle's version header; a missing or non-String value skips the
		// extra handlers.
		Object version = Platform.getBundle("org.eclipse.ui").getHeaders().get("Bundle-Version"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only when the version starts with the prefix checked here are cut, copy, paste, undo and
        // redo bound to command actions built for the matching workbench command ids. Each one is
        // remembered so dispose can release it.
        if (version instanceof String && ((String)version).startsWith("3.3")) { //$NON-NLS-1$
            // For 3.3.x only--remember the command actions so they can be disposed later
            bars.setGlobalActionHandler(ITextEditorActionConstants.CUT, remember(new CommandAction(bars.getServiceLocator(), IWorkbenchCommandConstants.EDIT_CUT)));
            bars.setGlobalActionHandler(ITextEditorActionConstants.COPY, remember(new CommandAction(bars.getServiceLocator(), IWorkbenchCommandConstants.EDIT_COPY)));
            bars.setGlobalActionHandler(ITextEditorActionConstants.PASTE, remember(new CommandAction(bars.getServiceLocator(), IWorkbenchCommandConstants.EDIT_PASTE)));
            bars.setGlobalActionHandler(ITextEditorActionConstants.UNDO, remember(new CommandAction(bars.getServiceLocator(), IWorkbenchCommandConstants.EDIT_UNDO)));
            bars.setGlobalActionHandler(ITextEditorActionConstants.REDO, remember(new CommandAction(bars.getServiceLocator(), IWorkbenchCommandConstants.EDIT_REDO)));
        }
	}
    
    /**
     * Records the action for disposal and returns the same object, so the call can sit inline
     * inside setGlobalActionHandler.
     */
    private CommandAction remember(CommandAction action) {
        fCommandActions.add(action);
        return action;
    }
	
	/*
	 * @see IEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menu) {
		// Nothing is contributed when no Edit menu is found.
		IMenuManager editMenu= menu.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
		if (editMenu != null) {
			// Both actions are prepended, so fFindAll, added second, ends up above
			// fRemoveOccurrences in the find extension group.
			editMenu.prependToGroup(ITextEditorActionConstants.FIND_EXT, fRemoveOccurrences);
			editMenu.prependToGroup(ITextEditorActionConstants.FIND_EXT, fFindAll);
            // The work item group is a separator appended after the find extension items. It is
            // then filled with the extract and reference actions and an extension marker.
            editMenu.appendToGroup(ITextEditorActionConstants.FIND_EXT, new Separator(WORK_ITEM_EDIT_GROUP));
            editMenu.appendToGroup(WORK_ITEM_EDIT_GROUP, fExtractWorkItemAction);
            editMenu.appendToGroup(WORK_ITEM_EDIT_GROUP, fReferenceWorkItem);
            editMenu.appendToGroup(WORK_ITEM_EDIT_GROUP, new GroupMarker(WORK_ITEM_EDIT_EXT_GROUP));
		}
	}
	
	/*
	 * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);

		// The editor-bound actions are retargeted for every editor, including null and
		// non-work-item editors, before any type check.
		fRefresh.setEditor(targetEditor);
        fPrintWorkItem.setEditor(targetEditor);
		fRevert.setEditor(targetEditor);
        fReferenceWorkItem.setPart(targetEditor);
        fExtractWorkItemAction.setPart(targetEditor);
        fPreviousAnnotation.setPart(targetEditor);
        fNextAnnotation.setPart(targetEditor);
        
        // Only a WorkItemEditor is kept in fWorkItemEditor; the inner actions return early while
        // it is null.
        if (targetEditor instanceof WorkItemEditor) {
        	fWorkItemEditor = (WorkItemEditor)targetEditor;
        } else {
        	fWorkItemEditor= null;
        }

		IActionBars actionBars= getActionBars();
		// The global find handler is replaced with the editor's find/replace action only when both
		// action bars and a work item editor exist; otherwise the previous binding stays.
		if (actionBars != null && fWorkItemEditor != null) {
			actionBars.setGlobalActionHandler(ITextEditorActionConstants.FIND, fWorkItemEditor.getAction(ITextEditorActionDefinitionIds.FIND_REPLACE));
		}
        
        // The previous part must be torn down before fPart is reassigned below. Otherwise its
        // listeners and handler activations could no longer be reached and would stay registered.
        if (fPart != null) {
            ViewerPane activeViewerPane = fPart.getAdapter(ViewerPane.class);
            // Listener removal is skipped when the pane is already disposed.
            if (activeViewerPane != null && !activeViewerPane.isDisposed()) {
                activeViewerPane.removeViewerPaneListener(fInternalListener);
            }
            fPart.getSite().getSelectionProvider().removeSelectionChangedListener(fInternalListener);
            fPart.removePropertyListener(fInternalListener);
			
			IHandlerService handlerService = fPart.getSite().getService(IHandlerService.class);
			if (handlerService != null) {
				handlerService.deactivateHandlers(fActivations);
			}
			// The list is cleared even when there is no handler service, so old activations are
			// never carried into the next part.
			fActivations.clear();
        }
        
        fPart = targetEditor;
        
        if (fPart != null) {
            ViewerPane activeViewerPane = fPart.getAdapter(ViewerPane.class);
            // The selection listener is installed only when the part adapts to a ViewerPane, but
            // teardown removes it whenever a previous part exists.
            if (activeViewerPane != null) {
                activeViewerPane.addViewerPaneListener(fInternalListener);
                fPart.getSite().getSelectionProvider().addSelectionChangedListener(fInternalListener);
                // Brings the delete, reference and extract actions in line with the pane's current
                // viewer part right away, without waiting for the next activation event.
                handleActiveViewerChanged(activeViewerPane.getActiveViewerPart());
            } else {
                handleActiveViewerChanged(null);
            }
            fPart.addPropertyListener(fInternalListener);

			// Handlers are activated on the part's own handler service and recorded, so the next
			// setActiveEditor call deactivates exactly these.
			IHandlerService handlerService = fPart.getSite().getService(IHandlerService.class);
			if (handlerService != null) {
				fActivations.add(handlerService.activateHandler("com.ibm.magnolia.edit.referenceworkitem", new ActionHandler(fReferenceWorkItem))); //$NON-NLS-1$
				fActivations.add(handlerService.activateHandler("com.ibm.magnolia.edit.model.query.selection", new ActionHandler(fQuickQuery))); //$NON-NLS-1$
				fActivations.add(handlerService.activateHandler(fExtractWorkItemAction.getActionDefinitionId(), new ActionHandler(fExtractWorkItemAction)));
			}
        } else {
            handleActiveViewerChanged(null);
        }
	}
    
    /**
     * The command actions are disposed and the list is set to null, so a second dispose skips this
     * block.
     */
    public void dispose() {
        if (fCommandActions != null) {
            for(Iterator iter = fCommandActions.iterator(); iter.hasNext(); ) {
                ((CommandAction)iter.next()).dispose();
            }
            fCommandActions.clear();
            fCommandActions = null;
        }
        
        // Passing null runs the teardown branch of setActiveEditor for the last part and retargets
        // every editor-bound action to null.
        setActiveEditor(null);
        
        super.dispose();
    }
    
    // -----------------------------------------------------------------------
    //
    // Enabled status update
    //
    private void handleActiveViewerChanged(ViewerPart viewer) {        
        fViewerPart = viewer;
        
        // The delete action receives the viewer part before its update, so its enablement reflects
        // the new viewer.
        fDeleteAction.setViewerPart(fViewerPart);

		fDeleteAction.update();
        fReferenceWorkItem.update();
        fExtractWorkItemAction.update();
    }
    
    /**
     * Selection changes refresh only the delete and extract actions.
     */
    private void handleSelectionChanged(SelectionChangedEvent event) {
		fDeleteAction.update();
        fExtractWorkItemAction.update();
	}
    
    private void handleInputChanged(){
    	fDeleteAction.update();
        fReferenceWorkItem.update();
        fExtractWorkItemAction.update();
    }
    
    /**
     * A dirty-state change updates only the extract action.
     */
    private void handleDirtyStateChanged(){
    	fExtractWorkItemAction.update();
    }
}
