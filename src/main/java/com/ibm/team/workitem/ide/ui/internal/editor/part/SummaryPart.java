/*
 * Shows a work item's summary in a single-line styled-text viewer on an editor form, next to a
 * "required" label and an error decoration. setInput picks either a resolved working copy, which
 * is editable, or a cached partial work item, which is read-only, and updateSummary loads the
 * matching document with its line breaks flattened. Edits stay in the working copy's summary
 * document model until the text widget loses focus, and only then is the HTML written into the
 * work item. A working-copy listener and a required-properties runnable are registered in init and
 * removed in dispose, and they drive the error decoration and the required marker. createContent
 * must run before setInput, because updateSummary and setInput use the viewer support it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractRequiredPropertiesUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractWorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RequiredPropertyLabel;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.jface.util.LocalSelectionTransfer;

/**
 * Part that can be used for viewing or editing the work item summary.
 */
public class SummaryPart extends PresentationPart {

	public static final String PART_ID = "com.ibm.team.workitem.ide.ui.editor.part.summary"; //$NON-NLS-1$

	/**
	 * Used for a delimiter that ends a non-empty line and is not at the end of the document; every
	 * other delimiter is deleted.
	 */
	private final static String LINE_DELIMITER_REPLACEMENT = " "; //$NON-NLS-1$

	/**
	 * Set only from a resolved WorkItemEditorInput; when it is non-null the summary is editable
	 * and focus loss writes back into it.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Small-profile item read from the client cache for unresolved inputs and shown read-only;
	 * setInput clears both fields first, so at most one of them is set.
	 */
	private IWorkItem fPartialWorkItem;

	private class WorkItemListener implements IWorkingCopyListener {
		public void workingCopyEvent(WorkingCopyEvent event) {
			// Only save outcomes that carry a status change the decoration; with a null status the
			// current decoration stays as it is.
			if (event.hasType("saved") || event.hasType("saveCanceled")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (event.getStatus() != null) {
					Map<String, IReportInfo> missingProperties = Util.findMissingProperties(event);
					IReportInfo summaryProperty = missingProperties.get(IWorkItem.SUMMARY_PROPERTY);
					// The error shows only for a summary entry of ERROR severity; a missing entry
					// or a lower severity hides it.
					if (summaryProperty != null && summaryProperty.getSeverity() == IStatus.ERROR)
						setErrorMessage(summaryProperty.getSummary());
					else
						setErrorMessage(null);
				}
			} 
			
			// A revert drops any earlier save error, since the failing content is gone.
			if (event.hasType("reverted")) { //$NON-NLS-1$
				setErrorMessage(null);
			}
		}
	}
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	private StyledTextViewerSupport fSourceViewerSupport;
	private Composite fSummaryContainer;
	private ViewerPart fViewerPart;
	private ControlDecoration fErrorDecoration;
	private RequiredPropertyLabel fRequiredLabel;
	/**
	 * Registered with the required-properties updater and re-reads whether the summary is required
	 * each time it fires; it returns quietly if the site offers no updater.
	 */
	private Runnable fRequiredPropertiesRunnable = new Runnable() {
		
		public void run() {
			AbstractRequiredPropertiesUpdater updater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(AbstractRequiredPropertiesUpdater.class);
			if (updater == null)
				return;
			
			fRequiredLabel.setRequired(updater.isRequiredProperty(IWorkItem.SUMMARY_PROPERTY));			
		} 
	};

			
	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		
		// The parent has two columns: the required label on the left and the bordered field on the
		// right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 7;
		parent.setLayout(layout);

		// controls for the required, label, and content margins
		fRequiredLabel = new RequiredPropertyLabel(parent, (WorkItemEditorToolkit) toolkit);
		fRequiredLabel.getLabel().setText(Messages.SummaryPart_SUMMARY);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		fRequiredLabel.getLayoutControl().setLayoutData(gd);	
		fRequiredLabel.setBackground(null);
		
		// "all" gets the toolkit's painted border, and the inner container holds the viewer with
		// its own padding.
		Composite all = toolkit.createComposite(parent);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		all.setLayoutData(gd);
		layout = new GridLayout(2, false);
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.horizontalSpacing= 0;
		all.setLayout(layout);
		toolkit.paintBordersFor(all);
		
		fSummaryContainer = toolkit.createComposite(all);
		fSummaryContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		layout = new GridLayout(1, false);
		layout.marginWidth = 3;
		layout.marginHeight = 1;
		fSummaryContainer.setLayout(layout);
		toolkit.adapt(fSummaryContainer);
		// Tags the container so paintBordersFor on "all" draws a text-field border around it.
		fSummaryContainer.setData("FormWidgetFactory.drawBorder", "textBorder");  //$NON-NLS-1$//$NON-NLS-2$
		
		fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		fSourceViewerSupport.setStyle(SWT.SINGLE);
		fSourceViewerSupport.setMargin(new Point(1, 1));
		fSourceViewerSupport.init(getSite());
		
		fSourceViewerSupport.createContent(fSummaryContainer);
		final Control control = fSourceViewerSupport.getSourceViewer().getControl();
		toolkit.adapt(control, false, false);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// A small width hint keeps the field's preferred width from following the length of the
		// summary, so the fill-and-grab layout decides the width.
		gd.widthHint = 64;
		control.setLayoutData(gd);
		
		// Matching the viewer's background makes the container's padding look like part of the
		// text field.
		fSummaryContainer.setBackground(control.getBackground());
		
		// prevent carriage returns from being entered into the summary field
		// pass focus to next part
	    fSourceViewerSupport.getSourceViewer().appendVerifyKeyListener(new VerifyKeyListener() {
	        public void verifyKey(VerifyEvent event) {
	        	// Only a bare Enter is caught: it moves focus to the next part and is swallowed,
	        	// so no line break reaches the document.
	        	if (event.stateMask == 0 && event.character == '\r') {
		            getSite().passFocus(SummaryPart.this);
	                event.doit = false;
	        	}
	        }
	    });
	    // update the summary model when the text widget loses focus
	    fSourceViewerSupport.getSourceViewer().getTextWidget().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Without a working copy the content is read-only or empty, so there is nothing to
				// write.
				if (fWorkingCopy == null)
					return;
				WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				DocumentModel documentModel = uiWorkingCopy.getSummarySupport();
				// Writes only when the document model changed, and markClean stops the next focus
				// loss from writing the same HTML again.
				if (documentModel.isDirty()) {
					XMLString newHtml = documentModel.getDocument().getHTML();
					fWorkingCopy.getWorkItem().setHTMLSummary(newHtml);
					documentModel.markClean();
				}
			}
		});
	    
		
		// add source viewer to the view pane
		SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
		// Both panes are optional adapters; fViewerPart stays null when there is no ViewerPane,
		// and dispose checks for that.
		if(sourceViewerPane != null) {
			sourceViewerPane.addSourceViewer(fSourceViewerSupport.getSourceViewer());
		}
		
		// add viewer part to view pane
		ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
		if(viewerPane != null) {
			fViewerPart = new ViewerPart(fSourceViewerSupport.getSourceViewer(), IWorkItem.SUMMARY_PROPERTY);
			viewerPane.addViewerPart(fViewerPart);
		}
		
		// The decoration must exist before any listener event calls setErrorMessage; updateSummary
		// here shows the empty, read-only state until setInput runs.
		addDecorations();
		updateSummary();
		
		addDragSupport();
	}


	private void addDragSupport() {
		// The drag source is on the container, not on the text control, and it offers only a link
		// drop carrying the work item.
		DragSource dragSource = new DragSource(fSummaryContainer, DND.DROP_LINK);
		
		final DragSourceListener dragListener = new DragSourceAdapter() {
			public void dragStart(DragSourceEvent event) {
				// A drag starts only for a work item in a working copy that is not a new item;
				// anything else cancels the drag.
				if (fWorkingCopy != null && !fWorkingCopy.getWorkItem().isNewItem() && fWorkingCopy.getWorkItem() != null)
					LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(fWorkingCopy.getWorkItem()));
				else
					event.doit = false;
			}

			public void dragSetData(DragSourceEvent event) {
				// Hands over the selection that dragStart stored in the shared local transfer.
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
					event.data = LocalSelectionTransfer.getTransfer().getSelection();
			}

			public void dragFinished(DragSourceEvent event) {
				// Clears the shared transfer so it does not keep a reference to the work item
				// after the drag ends.
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		};

		dragSource.addDragListener(dragListener);
	}


	public boolean stretchHorizontally() {
		return true;
	}

	
	public void setInput(Object input) {
		// Both sources are cleared first, so an input of any other type falls through to the
		// empty, read-only state.
		fWorkingCopy= null;
		fPartialWorkItem= null;
		
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
		} else if (input instanceof AbstractWorkItemEditorInput) {
			IWorkItemHandle handle = ((AbstractWorkItemEditorInput) input).getWorkItemHandle();
			IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
			// The work item is read only from the client cache; if that yields null, updateSummary
			// takes its empty branch.
			fPartialWorkItem= (IWorkItem)auditableClient.findCachedAuditable(handle, IWorkItem.SMALL_PROFILE);
		}
		updateSummary();
		// Called after the new document is set, so the viewer resolves relative content against
		// the current input.
		fSourceViewerSupport.updateBaseURI();
	}

	
	public void setFocus() {
		fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
	}
	
	
	public void init(ITeamFormPartSite site) {
		super.init(site);
		// Paired with removeWorkItemListeners in dispose.
		addWorkItemListeners();
	}
	
	
	public void dispose() {
		// Listeners go first so that no save or required-property event reaches the part while it
		// is being torn down.
		removeWorkItemListeners();
		fWorkingCopy= null;
		fPartialWorkItem= null;
		
		if(fSourceViewerSupport != null) {
			SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
			if(sourceViewerPane != null) {
				sourceViewerPane.removeSourceViewer(fSourceViewerSupport.getSourceViewer());
			}
			fSourceViewerSupport.dispose();
			// Nulled so that doUpdateReadOnly does nothing once the part is disposed.
			fSourceViewerSupport= null;
		}
	
		if(fViewerPart != null) {
			ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
			if(viewerPane != null) {
				viewerPane.removeViewerPart(fViewerPart);
			}
			fViewerPart= null;
		}
		
		super.dispose();
	}

	
	private void addWorkItemListeners() {
		UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiWorkingCopyListener != null)
			uiWorkingCopyListener.addListener(fWorkItemListener);
		AbstractRequiredPropertiesUpdater updater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(AbstractRequiredPropertiesUpdater.class);
		if (updater != null) 
			updater.addListener(fRequiredPropertiesRunnable);
	}

	
	private void removeWorkItemListeners() {
		UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiWorkingCopyListener != null)
			uiWorkingCopyListener.removeListener(fWorkItemListener);
		AbstractRequiredPropertiesUpdater updater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(AbstractRequiredPropertiesUpdater.class);
		if (updater != null) 
			updater.removeListener(fRequiredPropertiesRunnable);
	}

	
	private void updateSummary() {
		StyledText textWidget = fSourceViewerSupport.getSourceViewer().getTextWidget();
		if (fWorkingCopy != null) {
			// The dirty flag is captured before flattening, because replaceLineDelimiters edits
			// the document and marks the working copy dirty. The flag is put back only when the
			// copy was clean, so real pending changes stay dirty.
			boolean isDirty = fWorkingCopy.isDirty();
			IWorkItemUIWorkingCopy uiWorkingCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			replaceLineDelimiters(uiWorkingCopy.getSummary());
			if (!isDirty)
				// Ensure isDirty returns false, as replaceLineDelimiters marks the working copy dirty
				((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(isDirty);
			setEnabled(textWidget, true);
			fSourceViewerSupport.getSourceViewer().setDocument(uiWorkingCopy.getSummary(), 
					((WorkItemUIWorkingCopy)uiWorkingCopy).getSummaryAnnotationModel());
		} else if (fPartialWorkItem != null) {
			// A throwaway DocumentModel built from the item's HTML summary and tied to no working
			// copy, so flattening it changes nothing stored.
			DocumentModel documentSupport= new DocumentModel(fPartialWorkItem.getHTMLSummary());
			replaceLineDelimiters(documentSupport.getDocument());
			setEnabled(textWidget, false);
			fSourceViewerSupport.getSourceViewer().setDocument(documentSupport.getDocument(), 
					documentSupport.getAnnotationModel());
		} else {
			setEnabled(textWidget, false);
			// With no input the viewer is emptied.
			fSourceViewerSupport.getSourceViewer().setDocument(null, null);
		}
	}

	
	private void setEnabled(StyledText textWidget, boolean enabled) {
		// Disabling greys the text by giving every current style range the widget-shadow system
		// color; enabling only makes the widget editable again and leaves the colors as they are.
		if (!enabled) {
			Color foreground = textWidget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			StyleRange[] styleRanges = textWidget.getStyleRanges();
			for (int i = 0; i < styleRanges.length; i++)
				styleRanges[i].foreground = foreground;
			textWidget.setStyleRanges(styleRanges);
		}
		textWidget.setEditable(enabled);
	}

	
	private void replaceLineDelimiters(IDocument document) {
		try {
			int lines = document.getNumberOfLines();
			// An empty or single-line document has no delimiter between lines, so nothing is
			// edited.
			if(lines <= 1) {
				return;
			}
			
			// Every replacement uses offsets from the unchanged document and all of them are
			// applied together, so earlier edits do not shift later offsets. For example,
			// "ab\n\ncd\n" (length 7): the delimiter at 2 follows "ab" and 3 < 7, so it becomes a
			// space; the one at 3 follows an empty line, so it is removed; the one at 6 ends at 7,
			// the document length, so it is removed. The result is "ab cd".
			MultiTextEdit edit= new MultiTextEdit();
			for(int i = 0; i < document.getNumberOfLines(); i++) {
				String lineDelimiter= document.getLineDelimiter(i);
				if(lineDelimiter != null && lineDelimiter.length() > 0) {
					IRegion region = document.getLineInformation(i);
					int offset = region.getOffset() + region.getLength();
					int length = lineDelimiter.length();
					edit.addChild(new ReplaceEdit(offset, length,
							(region.getLength() > 0 && offset + length < document.getLength() ?
									LINE_DELIMITER_REPLACEMENT : "")));  //$NON-NLS-1$
				}
			}
			
			// TextEdit.NONE applies the edits without building an undo edit or tracking updated
			// regions.
			edit.apply(document, TextEdit.NONE);
		} catch(BadLocationException exception) {
			// A bad offset is logged and not rethrown, so loading the summary carries on.
			WorkItemIDEUIPlugin.getDefault().log(Messages.SummaryPart_EXCEPTION_REMOVING_LINE_DELIMS, exception);
		}
	}

	
	private void addDecorations() {
		// Attached to the bordered composite at its bottom-left and hidden until a save reports a
		// summary error.
		fErrorDecoration= new ControlDecoration(fSummaryContainer.getParent(), SWT.LEFT | SWT.BOTTOM);
		fErrorDecoration.hide();
		fErrorDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_ERROR).getImage());
	}

	
	private void setErrorMessage(String errorMessage) {
		// A non-null message becomes the decoration's hover text; null hides the decoration.
		if (errorMessage != null) {
			fErrorDecoration.setDescriptionText(errorMessage);
			fErrorDecoration.show();
		} else
			fErrorDecoration.hide();
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// The viewer support is null after dispose, so read-only changes that arrive late are
		// ignored.
		if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null) {
			fSourceViewerSupport.getSourceViewer().setEditable(!readOnly);
		}
	}

	/** The summary is written into the work item when the field loses the focus, so the part holds nothing unsaved. */
	@Override
	protected boolean isDirty() {
		return false;
	}
}
