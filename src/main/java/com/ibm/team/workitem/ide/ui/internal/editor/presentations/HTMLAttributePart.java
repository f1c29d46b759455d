/*
 * Edits an HTML-valued work item attribute in a styled-text source viewer inside a team form.
 * createContent builds the label or link slot, the bordered viewer and its registrations with the
 * site's panes. setInput then binds the viewer either to the attribute's DocumentModel from the
 * working copy, or to an empty StyledDocument when the input is not a resolved
 * WorkItemEditorInput. Edits to the bound document reach the work item through a debounced
 * runnable that calls updateAttribute, which copies the document's HTML into the attribute only
 * while the model is dirty. When the HTML holds extended rich text, a link to the web editor is
 * shown and the part becomes read-only; dispose undoes the listener and pane registrations.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.HTMLAttributeType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorFindReplaceTarget;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemFindReplaceTargetWrapper;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.FindDuplicatesAction;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HTMLAttributePart extends AttributePart {
    
    /**
     * Line count used for height hints: with a line height of 15 pixels it gives 75 pixels, used
     * as the preferred height in small layouts and as the minimum height when hints are cleared.
     */
    private static final int MIN_PREFERRED_VISIBLE_LINES = 5;
    
    private StyledTextViewerSupport fSourceViewerSupport;
    private RequiredPropertyLabel fAttributeName;
    private Control fRequiredPropertyIndicator;
    private ViewerPart fViewerPart;
    /**
     * Set by checkForExtendedRichText; while true, isReadOnly reports true whatever the inherited
     * read-only state is.
     */
    private boolean fContainsExtendedRichText;
    private FindDuplicatesAction fFindDuplicatesAction;
    private Composite fContainer;
    /**
     * Created lazily the first time extended rich text is found, then only shown or hidden
     * afterwards.
     */
    private Composite fReadOnlyLink;
    /**
     * Exists only when no attribute label is shown; it holds the label slot in the form layout
     * where the read-only link can later be placed.
     */
    private Composite fReadOnlyLinkContainer;

    /**
     * Registered with the site's PresentationHandlerManager in setInput and removed before each
     * rebind and in dispose, so presentation rules drive visibility, required marking and
     * read-only state.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

        @Override
        public void setVisible(boolean visible) {
            // Only live controls are collected, and the form is relaid out once for all of them
            // together.
            List<Control> changedControls = new ArrayList<Control>();
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, visible);
                changedControls.add(fContainer);
            }
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        @Override
        public void setRequired(boolean required) {
            // The required marker lives on the label when one is shown; otherwise it is the
            // standalone indicator that only the description header creates.
            if (isLabelVisible()) {
                if (fAttributeName != null && !fAttributeName.isDisposed()) {
                    fAttributeName.setRequired(required);
                }
            } else if (fRequiredPropertyIndicator != null && !fRequiredPropertyIndicator.isDisposed()) {
                fRequiredPropertyIndicator.setVisible(required);
            }
        }

        @Override
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }
    };
    /**
     * Kept in a field so each debounce call receives the same runnable instance.
     */
    private Runnable fWorkingCopyUpdater = new Runnable() {
        public void run() {
            updateAttribute();
        }
    };
    private IDocumentListener fDocumentListener = new IDocumentListener() {
        public void documentChanged(DocumentEvent event) {
            // Every change hands this runnable and a 900 delay to Utils.debounce on the workbench
            // display instead of writing the work item directly from the event.
            Utils.debounce(PlatformUI.getWorkbench().getDisplay(), 900, fWorkingCopyUpdater);
        }

        public void documentAboutToBeChanged(DocumentEvent event) {
        }
    };
    private IDocument fListenedDocument; // the document fDocumentListener is attached to

	public void createContent(final ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
        // When the label is visible it takes the label slot; otherwise a composite fills that slot
        // so checkForExtendedRichText has a place to add the read-only link.
        if (isLabelVisible()) {
    		fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
    		formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        } else 
        if (isSmallSectionLayout() && isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        } else {
        	
            // container for the read-only link
            fReadOnlyLinkContainer=toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
            TeamFormLayouts.setLayoutData(fReadOnlyLinkContainer , ITeamFormData.HYPERLINK);
            GridLayoutFactory.fillDefaults().applyTo(fReadOnlyLinkContainer);
            formLayout.add(fReadOnlyLinkContainer, "label"); //$NON-NLS-1$
        }
        // The helper returns two composites: the first is laid out in the form, the second is the
        // bordered parent of the viewer.
        Composite[] result = Util.multiLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
        fContainer = result[0];
        Composite border = result[1];
        Util.addWidthHint(fContainer);
		// Small layouts put the viewer in the normal content column, all others in the wide one.
		formLayout.add(fContainer, isSmallSectionLayout() ? "content" : "wideContent"); //$NON-NLS-1$ //$NON-NLS-2$
		

        fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
        fSourceViewerSupport.setMargin(new Point(1, 1));
        // Content assist reads the working copy through this provider, so it sees whichever copy
        // setInput bound last, including null.
        fSourceViewerSupport.setContentAssistContextProvider(new WorkItemContextProvider() {
        
            protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
                return fWorkingCopy;
            }
        });
        fSourceViewerSupport.init(getSite());
        fSourceViewerSupport.createContent(border);
        SourceViewer sourceViewer = fSourceViewerSupport.getSourceViewer();
        toolkit.adapt(sourceViewer, false, false);
        Control control = sourceViewer.getControl();
        initAccessible(control);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        control.setLayoutData(data);

        // Starts with explicit height hints; setMinHints shows the resulting pixel values.
        setMinHints(true);
        
        
        // Each optional pane or find target found through the site adapter gets the viewer; absent
        // ones are skipped, and dispose removes the same registrations.
        SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
        if (sourceViewerPane != null) {
            sourceViewerPane.addSourceViewer(sourceViewer);
        }
        ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
        if (viewerPane != null) {
            fViewerPart = new ViewerPart(sourceViewer, getAttribute().getIdentifier());
            viewerPane.addViewerPart(fViewerPart);
        }
        // Only the description attribute gets the section header with the find-duplicates action
        // and the required indicator.
        if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier())) {
            createSectionHeader(parent, toolkit);
        }
        
        IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget)getSite().getAdapter(IFindReplaceTarget.class);
        if (findReplaceTarget instanceof WorkItemEditorFindReplaceTarget) {
            WorkItemEditorFindReplaceTarget workItemFindTargets = (WorkItemEditorFindReplaceTarget)findReplaceTarget;
            workItemFindTargets.addTarget(new WorkItemFindReplaceTargetWrapper(sourceViewer));
        }
        
        // Sets the initial editability; later changes arrive through doUpdateReadOnly.
        if (isReadOnly()) {
            sourceViewer.setEditable(false);
        }
    }

    /**
     * Called from the debounced runnable. A dirty model has its HTML written to the attribute and
     * is then marked clean, so a later run with no new edits writes nothing; a clean model only
     * rechecks the stored value for extended rich text.
     */
    protected void updateAttribute() {
        // Without a working copy the part shows a placeholder document, so there is nothing to
        // write.
        if (fWorkingCopy == null) return;
        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        DocumentModel documentModel = uiCopy.getDocumentModel(getAttribute());
        if (documentModel.isDirty()) {
            XMLString newHtml = documentModel.getDocument().getHTML();
            fWorkingCopy.getWorkItem().setValue(getAttribute(), newHtml.getXMLText());
            documentModel.markClean();
        } else {
        	checkForExtendedRichText((String)fWorkingCopy.getWorkItem().getValue(getAttribute()));
        }
    }

    /**
     * Guarded so calls before createContent or after dispose, when the support is null, do
     * nothing.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
        if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null) {
            fSourceViewerSupport.getSourceViewer().setEditable(!readOnly);
        }
    }

    /**
     * Adds the find-duplicates action to the parent's toolbar and a hidden required indicator in
     * the toolbar's container; returns early with neither when the site has no workbench page.
     */
    private void createSectionHeader(Composite parent, WorkItemEditorToolkit toolkit) {
        if(getSite().getWorkbenchPage() == null)
            return;
        fFindDuplicatesAction = new FindDuplicatesAction(getSite().getWorkbenchPage());
        Util.addToolbarAction(parent, toolkit, fFindDuplicatesAction);
        Composite container = Util.getToolbar(parent, toolkit).getControl().getParent();
        ((GridLayout) container.getLayout()).numColumns++;
        fRequiredPropertyIndicator = RequiredPropertyLabel.createIndicator(container, toolkit, getBackgroundStyle());
        // Moving above null puts the indicator first among the container's children, so it takes
        // the first grid cell.
        fRequiredPropertyIndicator.moveAbove(null);
        fRequiredPropertyIndicator.setBackground(null);
        // Stays hidden until a presentation updater marks the attribute required.
        fRequiredPropertyIndicator.setVisible(false);
        fRequiredPropertyIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    /**
     * Returns true only when the presentation properties map small to exactly the string true; a
     * missing presentation, properties map or key gives false.
     */
    private boolean isSmallSectionLayout() {
    	if (getPresentation() != null && getPresentation().getProperties() != null) {
    		if (getPresentation().getProperties().get("small")  != null) { //$NON-NLS-1$
    			return "true".equals(getPresentation().getProperties().get("small")); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    	return false;
	}

	/**
	 * Always ends by reapplying the read-only state through isReadOnly, which includes the flag
	 * set here. When extended rich text is disabled in the editor input, the flag is cleared and
	 * the link is left as it is.
	 */
	private void checkForExtendedRichText(String htmlString) {
        if (!WorkItemEditorInput.isExtendedRichTextEnabled()) {
            fContainsExtendedRichText = false;
            return;
        }
        fContainsExtendedRichText = HTMLAttributeType.hasExtendedRichText(htmlString);
        if (fContainsExtendedRichText) {
            if (fReadOnlyLink == null) {
                WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
                Composite container = null;
                Composite layoutComposite = null;
                // The link's container depends on layout: beside the description's toolbar when it
                // has no label, inside the label when one is shown, otherwise in the placeholder
                // link container with the whole shell relaid out.
                if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier()) && !isLabelVisible()) {
                    layoutComposite = fRequiredPropertyIndicator.getParent();
                    container = Util.getLinkDisplayComposite(layoutComposite, toolkit);
                } else if (isLabelVisible() && fAttributeName != null && !fAttributeName.isDisposed()) {
                    container = (Composite) fAttributeName.getLayoutControl();
                } else {
                    container = fReadOnlyLinkContainer;
                    layoutComposite = container.getShell();
                }
                fReadOnlyLink = createReadOnlyLink(container);
                // When no separate layout composite was chosen, the container itself is relaid
                // out.
                layoutComposite = layoutComposite == null ? container : layoutComposite;
                layoutComposite.layout(true, true);
            }
            fReadOnlyLink .setVisible(true);
        } else if (fReadOnlyLink != null) {
            fReadOnlyLink.setVisible(false);
        }
        doUpdateReadOnly(isReadOnly());
    }

    /**
     * Creates the link that opens the work item in the web editor.
     * @return link
     */
    private Hyperlink createReadOnlyLink(Composite container) {
        Hyperlink readOnlyLink = Util.createReadOnlyLink(container, (WorkItemEditorToolkit) getSite().getToolkit());
		readOnlyLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Reads fWorkingCopy at click time, so it uses the copy bound at that moment.
                Util.navigateToWebEditor(fWorkingCopy, fContainer.getShell());
            }
        });
        return readOnlyLink;
    }

    public void init(ITeamFormPartSite site) {
        super.init(site);
    }
    
    public boolean stretchVertically() {
    	return true;
    }
    
    public void setFocus() {
        // Focus goes to the text widget only while the support, its viewer and the widget are
        // still alive.
        if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
            fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
        }
    }

    /**
     * Rebinding order matters: the presentation updater is removed first so adding it again leaves
     * no duplicate registration, and the document listener is moved from the previous document to
     * the new one.
     */
    public void setInput(Object input) {
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
        IStyledDocument viewDocument = null;
        // Only a resolved editor input yields a working copy; anything else, including null, binds
        // an empty document and clears the working copy.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            if (getSite() != null) {
                PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
                if (mgr != null) {
                    mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
                }
            }
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            DocumentModel model = uiCopy.getDocumentModel(getAttribute());
            viewDocument = model.getDocument();
            // The context is refreshed after fWorkingCopy has been replaced, before the new
            // document is set.
            fSourceViewerSupport.updateContext();
            fSourceViewerSupport.getSourceViewer().setDocument((IDocument) viewDocument, model.getAnnotationModel());
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
        } else {
            fWorkingCopy = null;
            viewDocument = new StyledDocument();
            fSourceViewerSupport.getSourceViewer().setDocument((IDocument) viewDocument, null);
        }
        // fListenedDocument records which document carries the listener, so only that one is
        // detached.
        if (fListenedDocument != null) {
            fListenedDocument.removeDocumentListener(fDocumentListener);
        }
        fListenedDocument = viewDocument;
        viewDocument.addDocumentListener(fDocumentListener);
        if (fFindDuplicatesAction != null) {
            fFindDuplicatesAction.setInput(fWorkingCopy);
        }
        // Evaluated on every bind, including the empty placeholder, so a read-only link from
        // earlier content is hidden when the new content has no extended rich text.
        checkForExtendedRichText(viewDocument.getHTML().getXMLText());
    }
    

    /**
     * Sets or clears the height hints of the styled text widget. When the hints
     * are cleared, the minimum height is set explicitly to the height of
     * MIN_PREFERRED_VISIBLE_LINES lines.
     * Return styled text widget
     */
    public Control setMinHints(boolean set) {
        StyledText text = fSourceViewerSupport.getSourceViewer().getTextWidget();
        Object data = text.getLayoutData();
        // Hints change only when the widget carries GridData; any other layout data is left alone.
        if (data instanceof GridData) {
            GridData gridData = (GridData) data;
            if (set) {
                // With a 15-pixel line height, small layouts get 75 pixels and other layouts 15
                // pixels.
                gridData.heightHint = text.getLineHeight() * (isSmallSectionLayout() ? MIN_PREFERRED_VISIBLE_LINES : 1);
                gridData.minimumHeight = 0;
            } else {
                gridData.heightHint = SWT.DEFAULT;
                // Clearing the preferred height still keeps room for five lines, for example 75
                // pixels at 15 per line.
                gridData.minimumHeight = MIN_PREFERRED_VISIBLE_LINES * text.getLineHeight();
            }
        }
        return text;
    }

    /**
     * Undoes what createContent and setInput registered; nulling the support turns later setFocus
     * and doUpdateReadOnly calls into no-ops.
     */
    public void dispose() {
        if (fListenedDocument != null) {
            fListenedDocument.removeDocumentListener(fDocumentListener);
            fListenedDocument = null;
        }
        if(getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
        if (fSourceViewerSupport != null) {
            SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
            if (sourceViewerPane != null) {
                sourceViewerPane.removeSourceViewer(fSourceViewerSupport.getSourceViewer());
            }
            fSourceViewerSupport.dispose();
            fSourceViewerSupport = null;
        }
        if (fViewerPart != null) {
            ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
            if (viewerPane != null) {
                viewerPane.removeViewerPart(fViewerPart);
            }
            fViewerPart = null;
        }
        if (fFindDuplicatesAction != null) {
            fFindDuplicatesAction.dispose();
            fFindDuplicatesAction = null;
        }
        super.dispose();
    }

    public IAttribute getAttribute() {
        // Resolves the attribute against the current working copy, which is null until a resolved
        // input is bound.
        return getAttribute(fWorkingCopy);
    }

    public boolean isAvailable(ITeamRepository teamRepository) {
        return true;
    }

    protected boolean isReadOnly() {
    	// Extended rich text forces read-only even when the inherited state allows editing.
    	if (fContainsExtendedRichText || super.isReadOnly()) return true;
    	return false;
    }
}
