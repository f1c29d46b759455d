package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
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

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;

/**
 * Attribute part for an HTML attribute which can switch between an editable source viewer and an HTML preview.
 */
@SuppressWarnings("javadoc")
public class ExtendedRichTextAttributePart extends AttributePart {

	private static final int MIN_PREFERRED_VISIBLE_LINES = 5; //The minimum number of lines initially shown

	private Composite fContainer; // the main container in which we build our UI putting the label, the toolbar
									// and the HTML text editor (source viewer)
	private Composite fSourceViewerContainer; // the container of the source viewer support; a source viewer is the
												// underlying ui component which presents the html text
	private Composite fContent;

	private StyledTextViewerSupport fSourceViewerSupport;

	private HTMLPreviewViewer fPreviewViewer; // the html preview viewer which is shown depending on the mode also see below
	private PreviewLayout fLayout; // the layout which shows the html preview viewer or the html source viewer

	private RequiredPropertyLabel fAttributeName;
	private Control fRequiredPropertyIndicator; // an indicator whether the attribute is required

	private ViewerPart fViewerPart;

	private FindDuplicatesAction fFindDuplicatesAction; // action to find duplicate work items
	private DisplayModeAction fDispalyModeAction; // action to switch between edit and preview mode

	private DisplayMode fMode = null; // the current display mode of this attribute part

	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		/**
		 * Overrides AbstractPresentationUpdater.
		 */
		@Override
		public void setVisible(boolean visible) {

			List<Control> changedControls = new ArrayList<Control>();

			if (fContainer != null && !fContainer.isDisposed()) {
				TeamFormUtil.setVisible(fContainer, visible);
				changedControls.add(fContainer);
			}

			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}

			// Note that this updates both fContainer and fAttributeName
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		/**
		 * Overrides AbstractPresentationUpdater.
		 */
		@Override
		public void setRequired(boolean required) {
			// With a label the required marker is shown on it; without a label the separate
			// indicator is toggled, and only if it was made in createActions.
			if (isLabelVisible()) {
				if (fAttributeName != null && !fAttributeName.isDisposed()) {
					fAttributeName.setRequired(required);
				}
			} else if (fRequiredPropertyIndicator != null && !fRequiredPropertyIndicator.isDisposed()) {
				fRequiredPropertyIndicator.setVisible(required);
			}
		}

		/**
		 * Overrides AbstractPresentationUpdater.
		 */
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
	};

	private Runnable fDocumentListener = new Runnable() {
		@Override
		public void run() {
			documentChanged();
		}
	};

	private final IDocumentListener fSourceDocumentListener = new IDocumentListener() {

		@Override
		public void documentChanged(DocumentEvent event) {
			// Coalesces bursts of edits: each change restarts a 900 ms wait on the display, so
			// the work item is written and the preview refreshed once typing pauses rather
			// than on every keystroke.
			Utils.debounce(PlatformUI.getWorkbench().getDisplay(), 900, fDocumentListener);
		}

		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
			// no op
		}
	};

	private IDocument fListenedDocument; // the document fSourceDocumentListener is currently attached to

	private ToolBarManager fToolbarManager;

	@Override
	@SuppressWarnings("boxing")
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();

		fContainer = formLayout.getContainer();
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(fContainer, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		} else if (isSmallSectionLayout() && isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(fContainer, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		createActions(fContainer, toolkit, formLayout);
		// Container for text viewers and preview
		fContent = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
		fLayout = new PreviewLayout(fContent);
		fContent.setLayout(fLayout);
		// Spans every column of the container's grid so the viewer or preview takes the full width
		// below the label and toolbar.
		GridDataFactory.fillDefaults().span(((GridLayout) fContainer.getLayout()).numColumns, 1).grab(true, true)
				.applyTo(fContent);

		fSourceViewerContainer = toolkit.createComposite(fContent, 0, getBackgroundStyle());
		ITeamFormLayout layout = TeamFormLayouts.createLayout(fSourceViewerContainer,
				ITeamFormConfiguration.LABEL_CONTENT_CONFIGURATION);

		Composite[] result = Util.multiLineStyledTextBorder(fSourceViewerContainer, toolkit, getBackgroundStyle());

		layout.add(result[0], isSmallSectionLayout() ? "content" : "wideContent"); //$NON-NLS-1$ //$NON-NLS-2$

		// Add a width hint to force the editor to wrap at a certain width
		Util.addWidthHint(result[0]);

		fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		// Change the margin, because we have a border drawn.
		fSourceViewerSupport.setMargin(new Point(1, 1));
		fSourceViewerSupport.setContentAssistContextProvider(new WorkItemContextProvider() {
			@Override
			protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
				return ExtendedRichTextAttributePart.this.fWorkingCopy;
			}
		});
		fSourceViewerSupport.init(getSite());
		fSourceViewerSupport.createContent(result[1]);
		SourceViewer sourceViewer = fSourceViewerSupport.getSourceViewer();
		toolkit.adapt(sourceViewer, false, false);
		Control control = sourceViewer.getControl();
		initAccessible(control);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		control.setLayoutData(data);
		setMinHints(true);

		SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
		if (sourceViewerPane != null) {
			sourceViewerPane.addSourceViewer(sourceViewer);
		}
		ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
		if (viewerPane != null) {
			fViewerPart = new ViewerPart(sourceViewer, getAttribute().getIdentifier());
			viewerPane.addViewerPart(fViewerPart);
		}
		// hook a new HTMLPreviewViewer
		fPreviewViewer = new HTMLPreviewViewer(fContent, getSite());
		// Sets the initial mode and reveals the matching control; this must follow creation of the
		// preview viewer because display() uses it.
		onReadOnlyChanged(isReadOnly());
	}

	/**
	 * Called (debounced) after the source viewer document has changed. Writes the document content back into the
	 * work item and refreshes the preview.
	 */
	private void documentChanged() {
		// The debounce can fire after the input was switched to an unresolved one; with no working
		// copy there is nothing to write or preview.
		if (fWorkingCopy == null) {
			return;
		}
		// put the new content into the model
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		DocumentModel documentModel = uiCopy.getDocumentModel(getAttribute());
		// Only a dirty model is written back, and it is marked clean right after, so a debounced
		// run with no new edits leaves the work item value untouched.
		if (documentModel.isDirty()) {
			XMLString newHtml = documentModel.getDocument().getHTML();
			fWorkingCopy.getWorkItem().setValue(getAttribute(), newHtml.getXMLText());
			documentModel.markClean();
		}
		// update the preview viewer content
		if (fPreviewViewer != null && fMode == DisplayMode.PREVIEW) {
			fPreviewViewer.setContent(getHtmlAttributeValue());
		}
	}

	@Override
	public void setFocus() {
		// fLayout is set only in createContent, so it is used as the sign that the controls exist.
		if (fLayout != null) { // the part's ui has already been created
			if (fMode == DisplayMode.PREVIEW) {
				fPreviewViewer.getControl().setFocus();
			} else {
				fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
			}
		}
	}

	@Override
	public void init(ITeamFormPartSite site) {
		super.init(site);
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	@Override
	public void setInput(Object input) {
		// The updater is removed before the new input is looked at, so a part that switches input
		// is registered with the presentation handler at most once, and not at all for unresolved
		// input.
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
					PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
		IStyledDocument document = null;
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();

			if (getSite() != null) {
				PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
						PresentationHandlerManager.class);
				if (mgr != null) {
					mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
				}
			}

			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			DocumentModel model = uiCopy.getDocumentModel(getAttribute());
			document = model.getDocument();
			// refresh the content assist context for the new working copy
			fSourceViewerSupport.updateContext();
			fSourceViewerSupport.getSourceViewer().setDocument(document, model.getAnnotationModel());
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
			// The preview is filled even in edit mode so that it is current if read-only later
			// forces preview.
			fPreviewViewer.setContent(getHtmlAttributeValue());
		} else { // switch to input that is not resolved
			fWorkingCopy = null;
			// An empty document replaces the old one so edits cannot reach a working copy that is
			// no longer the input.
			document = new StyledDocument();
			fSourceViewerSupport.getSourceViewer().setDocument(document, null);
		}
		// The single listener is moved from the previously shown document to whichever document is
		// now shown, for both resolved and unresolved input, so a document carries it at most once.
		if (fListenedDocument != null) {
			fListenedDocument.removeDocumentListener(fSourceDocumentListener);
		}
		fListenedDocument = document;
		document.addDocumentListener(fSourceDocumentListener);
		if (fFindDuplicatesAction != null) {
			fFindDuplicatesAction.setInput(fWorkingCopy);
		}
	}

	public Control setMinHints(boolean set) {
		StyledText text = fSourceViewerSupport.getSourceViewer().getTextWidget();
		Object data = text.getLayoutData();
		if (data instanceof GridData) {
			GridData gridData = (GridData) data;
			if (set) {
				// Small sections reserve MIN_PREFERRED_VISIBLE_LINES lines, others one line; with
				// a 15 px line height that is 75 px or 15 px, and the minimum height is dropped so
				// the field can shrink.
				gridData.heightHint = text.getLineHeight() * (isSmallSectionLayout() ? MIN_PREFERRED_VISIBLE_LINES : 1);
				gridData.minimumHeight = 0;
			} else {
				// Unset mode lets the height follow the content but never below
				// MIN_PREFERRED_VISIBLE_LINES lines, e.g. 75 px at a 15 px line height.
				gridData.heightHint = SWT.DEFAULT;
				gridData.minimumHeight = MIN_PREFERRED_VISIBLE_LINES * text.getLineHeight();
			}
		}
		return text;
	}
	
	@Override
	public void dispose() {
		if (fListenedDocument != null) {
			fListenedDocument.removeDocumentListener(fSourceDocumentListener);
			fListenedDocument = null;
		}
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
					PresentationHandlerManager.class);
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
		if (fPreviewViewer != null) {
			fPreviewViewer.dispose();
			fPreviewViewer = null;
		}
		if (fViewerPart != null) {
			ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
			if (viewerPane != null) {
				viewerPane.removeViewerPart(fViewerPart);
			}
			fViewerPart = null;
		}
		// The toolbar manager exists only for attributes other than the description, so the check
		// is needed.
		if (fToolbarManager != null) {
			fToolbarManager.removeAll();
			fToolbarManager.dispose();
		}
		if (fFindDuplicatesAction != null) {
			fFindDuplicatesAction.dispose();
			fFindDuplicatesAction = null;
		}
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}

	/**
	 * Overrides AttributePart.
	 */
	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// Before createContent there are no controls to switch; createContent applies the
		// read-only state itself at its end.
		if (fLayout != null) {
			onReadOnlyChanged(readOnly);
		}
	}

	private XMLString getHtmlAttributeValue() {
		if (fWorkingCopy == null) {
			return null;
		}
		// get the XHTML text from the work item, convert it as necessary
		String value = (String) fWorkingCopy.getWorkItem().getValue(getAttribute());
		return value != null ? XMLString.createFromXMLText(value) : null;
	}

	private void onReadOnlyChanged(boolean readOnly) {
		// Checked means edit mode, so the action is unchecked and disabled while read-only,
		// keeping it in step with fMode.
		if (fDispalyModeAction != null) {
			fDispalyModeAction.setEnabled(!readOnly);
			fDispalyModeAction.setChecked(!readOnly);
		}
		// Read-only forces preview and writable forces edit, which overrides any mode the user
		// picked with the toolbar action.
		fMode = readOnly ? DisplayMode.PREVIEW : DisplayMode.EDIT;
		display(fMode);
	}

	private void display(DisplayMode mode) {
		if (fLayout != null) {
			switch (mode) {
			case PREVIEW:
				fPreviewViewer.setContent(getHtmlAttributeValue());
				fLayout.reveal(fPreviewViewer.getControl());
				break;
			default:
				fLayout.reveal(fSourceViewerContainer);
				fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
				break;
			}
		}
	}

	private void createActions(Composite parent, WorkItemEditorToolkit toolkit, ITeamFormLayout formLayout) {
		// Without a workbench page no actions are made, leaving fDispalyModeAction and the
		// indicator null; later code checks for null before using them.
		if (getSite().getWorkbenchPage() == null) {
			// no workbench page available
			return;
		}
		fDispalyModeAction = new DisplayModeAction();
		// Only the description attribute gets the find-duplicates action and a required indicator
		// next to the shared toolbar; other attributes get their own toolbar with just the mode
		// toggle.
		if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier())) {
			fFindDuplicatesAction = new FindDuplicatesAction(getSite().getWorkbenchPage());
			Util.addToolbarAction(parent, toolkit, fDispalyModeAction);
			Util.addToolbarAction(parent, toolkit, fFindDuplicatesAction);
			Composite container = Util.getToolbar(parent, toolkit).getControl().getParent();
			((GridLayout) container.getLayout()).numColumns++;
			fRequiredPropertyIndicator = RequiredPropertyLabel.createIndicator(container, toolkit, getBackgroundStyle());
			// Moving above null places the indicator first among its siblings, i.e. before the
			// toolbar.
			fRequiredPropertyIndicator.moveAbove(null);
			fRequiredPropertyIndicator.setBackground(null);
			fRequiredPropertyIndicator.setVisible(false);
			fRequiredPropertyIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		} else {
			ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.LEFT_TO_RIGHT);
			formLayout.add(toolBar, "button", ITeamFormData.BUTTON);//$NON-NLS-1$
			toolkit.adapt(toolBar, getBackgroundStyle());
			fToolbarManager = new ToolBarManager(toolBar);
			fToolbarManager.add(fDispalyModeAction);

			fToolbarManager.getControl().setBackground(null);
			fToolbarManager.getControl().setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			fToolbarManager.update(true);
		}
	}

	private boolean isSmallSectionLayout() {
		if (getPresentation() != null && getPresentation().getProperties() != null
				&& (getPresentation().getProperties().get("small") != null)) {
			// The "small" presentation property must be exactly the string "true"; a missing or
			// any other value means the wide layout.
			return "true".equals(getPresentation().getProperties().get("small"));
		}
		return false;
	}

	private enum DisplayMode {
		EDIT, PREVIEW
	}

	// the 'Edit (Preview)' action in the toolbar
	private class DisplayModeAction extends Action {

		public DisplayModeAction() {
			super(Messages.HTMLAttributePart_ACTION_TOGGLE_EDIT, Action.AS_CHECK_BOX);
			setImageDescriptor(ImagePool.EDIT_PREVIEW);
			setChecked(true); // this checked corresponds to 'Edit'; see onReadOnlyChanged() above too
		}

		@Override
		public void run() {
			// Checked means edit; see the constructor.
			fMode = isChecked() ? DisplayMode.EDIT : DisplayMode.PREVIEW;
			display(fMode);

			// Note that the text of the toolbar item is a little counter-intuitive:
			// it says, for checked == true -> 'Preview'; so if you're in edit-mode you
			// can switch to 'Preview (selected)'; for checked == false -> 'Edit'
			setText(isChecked() ? Messages.HTMLAttributePart_ACTION_TOGGLE_PREVIEW
					: Messages.HTMLAttributePart_ACTION_TOGGLE_EDIT);
		}
	}

	// the layout which has exactly one of two visible composites at a time and
	// is able to switch between both
	private class PreviewLayout extends StackLayout {
		private Composite fReceiver;

		public PreviewLayout(Composite receiver) {
			fReceiver = receiver;
		}

		/**
		 * Throws SWT's invalid-argument error unless the control is a direct child of the
		 * receiver, then lays out and focuses it.
		 */
		public void reveal(Control control) {
			checkHierarchy(control);
			topControl = control;
			// Only changed children are relaid, and the layout cache is not flushed.
			fReceiver.layout(false, true);
			topControl.forceFocus();
		}

		private void checkHierarchy(Control control) {
			for (Control child : fReceiver.getChildren()) {
				if (child.equals(control)) {
					return;
				}
			}
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
	}
}
