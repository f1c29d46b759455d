/*
 * Creates a styled text source viewer for work item editing and owns its support object. The
 * static factory configures content assist categories, a collaboration presence decorator and a
 * context menu. The constructor applies viewer options to that support object and then builds the
 * widget in the given container. The viewer is reached through getSourceViewer, and dispose
 * releases the support object.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.collaboration.ui.text.CollaborationPresenceTextDecorator;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerMenuListener;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.FavoritesProposalComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.StyledDocumentInsertionStrategy;
import com.ibm.team.workitem.ide.ui.internal.actions.ExtractWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.actions.ReferenceWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.editor.templates.TemplateProposalComputer;
import com.ibm.team.workitem.rcp.ui.internal.UserProposalComputer;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemHistoryProposalComputer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SourceViewerSupport {
	
	/**
	 * Initialized by the factory before the constructor body runs, so the constructor only adds
	 * widget options to a fully configured support object.
	 */
	private StyledTextViewerSupport fStyledDocumentPart = createStyledTextViewerSupport();
	
	/**
	 * Creates a new source viewer support
	 * 
	 * @param container
	 *            the parent container for the source viewer widget.
	 * @param useOverviewRuler
	 * @param useProjectionViewer
	 * @param margin
	 * @param style
	 */
	public SourceViewerSupport(Composite container, boolean useOverviewRuler, boolean useProjectionViewer, Point margin, int style) {
        // All options are set before createContent builds the widget in the container.
        fStyledDocumentPart.setUseOverviewRuler(useOverviewRuler);
        fStyledDocumentPart.setUseProjectionViewer(useProjectionViewer);
        fStyledDocumentPart.setStyle(style);
        fStyledDocumentPart.setMargin(margin);
        fStyledDocumentPart.createContent(container);
	}
	
	/**
	 * @return the source viewer part of this support instance.
	 */
	public SourceViewer getSourceViewer() {
		return fStyledDocumentPart.getSourceViewer();
	}

	public void dispose() {
		fStyledDocumentPart.dispose();
	}
	
    /**
     * This allows for modification (from the default configuration) of the manner in which
     * the styled text widget gets displayed and behaves.
     * 
     * @return  the StyledTextViewerSupport
     */
    public static StyledTextViewerSupport createStyledTextViewerSupport() {
        // Also public, so other code can get the same configured support object without creating a
        // widget.
        StyledTextViewerSupport viewerSupport = new StyledTextViewerSupport();
        viewerSupport.setContentAssistProposalCategories(createContentAssistProposalCategories());
        // provide collab support
        viewerSupport.getTextViewerDecorators().add(0, new CollaborationPresenceTextDecorator());
        viewerSupport.setContextMenuListener(new StyledTextViewerMenuListener(viewerSupport) {
            public void menuAboutToShow(IMenuManager manager) {
                super.menuAboutToShow(manager);
                // Window, page and part are each checked for null; with no active part, only the
                // base menu entries are shown.
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = window != null ? window.getActivePage() : null;
                IWorkbenchPart part = page != null ? page.getActivePart() : null;
                if (part != null) {
                    // The extract and reference actions are added for any active part and act on
                    // this viewer's source viewer.
                    manager.add(new ExtractWorkItemAction(part, getViewerSupport().getSourceViewer()));
                    manager.add(new ReferenceWorkItemAction(part, getViewerSupport()
                            .getSourceViewer()));
                    // Emptying comments is offered only in a comments document shown in a
                    // WorkItemEditor whose input is resolved and whose logged-in contributor is
                    // allowed to empty comments; a separator sets it apart.
                    if (getViewerSupport().getSourceViewer().getDocument() instanceof CommentsDocument) {
                        if (part instanceof WorkItemEditor) {
                            IEditorInput input = ((WorkItemEditor) part)
                                    .getEditorInput();
                            if (input instanceof WorkItemEditorInput
                                    && ((WorkItemEditorInput) input).isResolved()
                                    && ((WorkItemEditorInput) input).loggedInContributorCanEmptyComments()) {
                                manager.add(new Separator());
                                manager.add(new EmptyCommentAction(part,
                                        getViewerSupport().getSourceViewer()));
                            }
                        }
                    }
                }

            }
        });
        return viewerSupport;
    }

    private static ContentAssistProposalCategory [] createContentAssistProposalCategories() {
        // Five categories: the default one combines all six computers, and the users, favorites,
        // work item history and templates categories each hold a subset. Every computer is a
        // separate instance per category, and all insertion-based computers share the singleton
        // styled document insertion strategy. Templates use the work item editor context type.
        return new ContentAssistProposalCategory [] {
        		new ContentAssistProposalCategory(
                Messages.SourceViewerSupport_CONTENT_ASSIST_CATEGORY_DEFAULT_LABEL, 
                new IContentAssistProposalsComputer[] {
                    new UserProposalComputer(StyledDocumentInsertionStrategy.getInstance(), false),
                    new FavoritesProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                    new WorkItemHistoryProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                    new TemplateProposalComputer("context_type_workitem_editor"), //$NON-NLS-1$
                    new UserPickerProposalComputer(StyledDocumentInsertionStrategy.getInstance(), false),
                    new WorkItemPickerProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                }),
                new ContentAssistProposalCategory(
                        Messages.SourceViewerSupport_CONTENT_ASSIST_CATEGORY_USERS_LABEL, 
                        new IContentAssistProposalsComputer[] {
                            new UserProposalComputer(StyledDocumentInsertionStrategy.getInstance(), false),
                            new UserPickerProposalComputer(StyledDocumentInsertionStrategy.getInstance(), false)
                        }),
                new ContentAssistProposalCategory(
                            Messages.SourceViewerSupport_CONTENT_ASSIST_CATEGORY_FAVORITES_LABEL, 
                            new IContentAssistProposalsComputer[] {
                                new FavoritesProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                            }),
                new ContentAssistProposalCategory(
                            Messages.SourceViewerSupport_CONTENT_ASSIST_CATEGORY_WORK_ITEM_HISTORY_LABEL, 
                            new IContentAssistProposalsComputer[] {
                                new WorkItemHistoryProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                                new WorkItemPickerProposalComputer(StyledDocumentInsertionStrategy.getInstance()),
                            }),
                new ContentAssistProposalCategory(
                            Messages.SourceViewerSupport_CONTENT_ASSIST_CATEGORY_TEMPLATES_LABEL, 
                            new IContentAssistProposalsComputer[] {
                                new TemplateProposalComputer("context_type_workitem_editor"), //$NON-NLS-1$
                            }),
        };
    }
}
