package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedControl;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorFindReplaceTarget;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemFindReplaceTargetWrapper;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class SmallHTMLAttributePart extends AttributePart {

	private StyledTextViewerSupport fSourceViewerSupport;
	private RequiredPropertyLabel fAttributeName;
	private ViewerPart fViewerPart;
	private HTMLDecoratedControl fDecoratedControl;
	private Composite fContainer;

	public SmallHTMLAttributePart() {
	}

	public void createContent(ITeamFormLayout formLayout) {
		
		// create layout control with ITeamFormLayout
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();

		Composite parent = formLayout.getContainer();
		
		if (isLabelVisible()) {			
			// create the attribute name label 
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());	
			formLayout.add(fAttributeName.getLayoutControl(), "label");
		} 
		
		Composite[] result = Util.singleLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
		fContainer = result[0];
		Composite border = result[1];
		TeamFormLayouts.setLayoutData(fContainer, TeamFormData.SINGLE_LINE_STYLED_TEXT.addOffset(4,2));
		Util.addNarrowWidthHint(fContainer);
		formLayout.add(fContainer, "content");
		if (getBackgroundStyle() != -1) {
			((GridData) fContainer.getLayoutData()).horizontalIndent = 4;
		}
		
		fSourceViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		fSourceViewerSupport.setStyle(SWT.SINGLE);
		fSourceViewerSupport.setMargin(new Point(1, 1));
		fSourceViewerSupport.init(getSite());
		fSourceViewerSupport.setContentAssistContextProvider(new WorkItemContextProvider() {
			protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
				return fWorkingCopy;
			}
		});
		
		fDecoratedControl = new HTMLDecoratedControl(border, SWT.NONE, 0);
		fDecoratedControl.setDecorationMarginWidth(5);
		final SourceViewer sourceViewer = fSourceViewerSupport.getSourceViewer();
		toolkit.adapt(sourceViewer, false, false);
		Control control = sourceViewer.getControl();
		
		initAccessible(control);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		control.setLayoutData(data);
		
		Utils.runAfterTyping(fSourceViewerSupport.getSourceViewer().getTextWidget(), 900, new Runnable() {
			public void run() {
				updateAttribute();				
			}
		});
		
		fSourceViewerSupport.getSourceViewer().appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				// move focus to next part on an Enter
				if (event.stateMask == 0 && event.character == '\r') {
					getSite().passFocus(SmallHTMLAttributePart.this);
					event.doit = false;
				}
			}
        });
		
		 fSourceViewerSupport.getSourceViewer().getTextWidget().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				//A paste operation can happen only when the source viewer has focus.
				registerCommandListener();
			}
			public void focusLost(FocusEvent e) {
				//Remove paste operation listener
				unregisterCommandListener();
			}				
		});
		
		SourceViewerPane sourceViewerPane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
		if (sourceViewerPane != null) {
			sourceViewerPane.addSourceViewer(sourceViewer);
		}
		ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
		if (viewerPane != null) {
			fViewerPart = new ViewerPart(sourceViewer, getAttribute().getIdentifier());
			viewerPane.addViewerPart(fViewerPart);
		}
		IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget) getSite().getAdapter(IFindReplaceTarget.class);
		if (findReplaceTarget instanceof WorkItemEditorFindReplaceTarget) {
			WorkItemEditorFindReplaceTarget workItemFindTargets = (WorkItemEditorFindReplaceTarget) findReplaceTarget;
			workItemFindTargets.addTarget(new WorkItemFindReplaceTargetWrapper(sourceViewer));
		}
		
		if (isReadOnly()) {
			sourceViewer.setEditable(false);
		}
	}

	/**
	 * Called after typing stops to indicate the widget contents have changed.
	 * This could be expensive
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null) {
			return ;
		}
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		DocumentModel documentModel = uiCopy.getDocumentModel(getAttribute());
		boolean isClean = !documentModel.isDirty();
		if (!isClean) {
			XMLString newHtml = documentModel.getDocument().getHTML();
			fWorkingCopy.getWorkItem().setValue(getAttribute(), newHtml.getXMLText());
			documentModel.markClean();
		}
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
			fSourceViewerSupport.getSourceViewer().setEditable(!readOnly);
		}
	}

	@Override
	public void setFocus() {
		if (fSourceViewerSupport != null && fSourceViewerSupport.getSourceViewer() != null && !fSourceViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
			fSourceViewerSupport.getSourceViewer().getTextWidget().setFocus();
		}
	}

	@Override
	public void setInput(Object input) {
		if(getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
		
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			
			if(getSite() != null) {
				PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
				if (mgr != null) {
					mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
				}
			}
			
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			DocumentModel model = uiCopy.getDocumentModel(getAttribute(), false);
			
			fSourceViewerSupport.updateContext();
			fSourceViewerSupport.getSourceViewer().setDocument(model.getDocument(), model.getAnnotationModel());
			
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
		} else {
			fWorkingCopy= null;
			fSourceViewerSupport.getSourceViewer().setDocument(new StyledDocument(), null);
		}
	}

	@Override
	public void dispose() {
		
		if(getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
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
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}
	
	private class HTMLDecoratedControl extends DecoratedControl {

		HTMLDecoratedControl(Composite parent, int style, int options) {
			super(parent, style, options);
		}

		protected Control createControl(Composite parent, int style) {
			fSourceViewerSupport.createContent(parent);
			return fSourceViewerSupport.getSourceViewer().getControl();
		}

		public void setDecorationMarginWidth(int width) {
			fStatusDecoration.setMarginWidth(width);
		}
		
		protected boolean isSet() {
			if (fSourceViewerSupport.getSourceViewer().getDocument().get().length() != 0)
				return true;
			else
				return false;
		}
		
		public ISelection getSelection() {
			return (ISelection)fSourceViewerSupport.getSourceViewer().getSelection();
		}
		
		public void setSelection(ISelection selection) {
			fSourceViewerSupport.getSourceViewer().setSelection(selection);
		}
	}
	
	
	private IExecutionListener fPasteExecutionListener = new IExecutionListener() {
		public void notHandled(String commandId, NotHandledException exception) {
		    // don't care
		}
        public void postExecuteFailure(String commandId, ExecutionException exception) {
            // don't care
        }
        public void postExecuteSuccess(String commandId, Object returnValue) {
        	if (PASTE_ID.equals(commandId)) {                 
                SourceViewer sourceViewer = (fSourceViewerSupport != null) ? fSourceViewerSupport.getSourceViewer() : null; 
                StyledText sourceViewerSupportWidget = (sourceViewer !=null) ? sourceViewer.getTextWidget() : null;
                if (sourceViewerSupportWidget != null) {
                	// strip NUL characters that a paste may have brought in
                	sourceViewerSupportWidget.setText(sourceViewerSupportWidget.getText().replaceAll("\u0000", ""));
                }
            }                 
        }
        public void preExecute(String commandId, ExecutionEvent event) {
        	// don't care
        }
    };
    
    private void registerCommandListener() {
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		service.addExecutionListener(fPasteExecutionListener);
	}
    
    private void unregisterCommandListener() {
    	ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
    	service.removeExecutionListener(fPasteExecutionListener);
    }
    
    private static final String PASTE_ID = "org.eclipse.ui.edit.paste"; //$NON-NLS-1$
    
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}
		
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		@Override
		public void setStatus(IStatus status) {
			if (fDecoratedControl != null && !fDecoratedControl.getLayoutControl().isDisposed()) {
				fDecoratedControl.setStatus(status);
			}				
		}

		@Override
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			
			if (fContainer != null && !fContainer.isDisposed()) {
				TeamFormUtil.setVisible(fContainer, visible);
				changedControls.add(fContainer);
			}
			
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

	};
}
