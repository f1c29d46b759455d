/*
 * Shows read-only rich text, taken from the presentation's "richText" property, in a wrapping
 * multi-line source viewer that edits no attribute. createContent builds a grid-layout container,
 * creates the viewer inside it, makes it non-editable and installs a static rich text
 * configuration. That configuration's context provider reads the working copy lazily. setInput
 * stores the working copy, parses the property into a new DocumentModel and shows its document,
 * then hands on to StaticTextPart.setInput for updater registration. getVisibleControl returns the
 * viewer control, so the inherited visibility and dispose logic act on the viewer.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext.StaticRichTextSourceViewerConfiguration;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A presentation part that allows editors to display Rich Text that does not
 * edit a particular attribute
 * @see PresentationPart
 */
public class StaticRichTextPart extends StaticTextPart {
	
	/**
	 * Display area for static rich text html
	 */
	private StyledTextViewerSupport fStyledTextViewerSupport;
	/**
	 * Working copy of the last resolved input; stays null until setInput receives one, and the
	 * context provider reads it at call time.
	 */
	private WorkItemWorkingCopy fWorkingCopy;

	@Override
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite container= toolkit.createComposite(formLayout.getContainer(), SWT.NONE, getBackgroundStyle());
		TeamFormLayouts.setLayoutData(container, TeamFormData.SINGLE_LINE_GROW);
		// Zero horizontal margin lets the viewer span the container's full width.
		GridLayout gridLayout= new GridLayout();
		gridLayout.marginWidth= 0;
		container.setLayout(gridLayout);
        Util.addWidthHint(container);

        formLayout.add(container, "wideContent");

		fStyledTextViewerSupport = new StyledTextViewerSupport();
		fStyledTextViewerSupport.setStyle(SWT.MULTI | SWT.WRAP);
		fStyledTextViewerSupport.setMargin(new Point(1, 1));
		fStyledTextViewerSupport.createContent(container);
		
		SourceViewer sourceViewer= fStyledTextViewerSupport.getSourceViewer();
		sourceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The part only displays text, so the viewer never accepts edits.
		sourceViewer.setEditable(false);
		WorkItemContextProvider teamContextProvider = new WorkItemContextProvider() {
			protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
				return StaticRichTextPart.this.fWorkingCopy;
			}
		};
		// Clears whatever configuration the viewer already has, so the static rich text
		// configuration configured below replaces it rather than being applied on top.
		sourceViewer.unconfigure();
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());
		// Context provider has no initial context; the shell is set as its UI context on the next
		// line.
		StandardContextProvider contextProvider = new StandardContextProvider(null);
		contextProvider.setUIContext(container.getShell());
		StaticRichTextSourceViewerConfiguration configuration = new StaticRichTextSourceViewerConfiguration(resourceManager, contextProvider,true, null, teamContextProvider);
		sourceViewer.configure(configuration);
	}

    public void setInput(Object input) {
    	if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
    		fWorkingCopy = ((WorkItemEditorInput)input).getWorkingCopy();
    		// A fresh DocumentModel is parsed from the property on every resolved input, so
    		// nothing is shared between inputs.
    		DocumentModel model= getDocumentModel((String)getPresentation().getProperties().get("richText"));
    		IStyledDocument document= model.getDocument();
    		// Guards against setInput running before createContent has created the viewer support.
    		if (fStyledTextViewerSupport != null) {
    			fStyledTextViewerSupport.updateContext();
    			fStyledTextViewerSupport.getSourceViewer().setDocument(document, model.getAnnotationModel());
    		}
    	}
    	// Runs for every input. For unresolved input the previous working copy and document stay
    	// in the viewer, and only the updater registration changes.
    	super.setInput(input);
    }

    /**
     * Replaces the label returned by the superclass, which is never created here because
     * createContent is overridden.
     */
    protected Control getVisibleControl() {
    	return fStyledTextViewerSupport.getSourceViewer().getControl();
    }
    
    /**
	 * Creates a DocumentModel from the given XML text.
	 * 
	 * @param text
	 *            The XML text to display.
	 * @return The DocumentModel.
	 */
	public DocumentModel getDocumentModel(String text) {
		// Wraps the given text as XML and builds a model around the parsed document.
		return new DocumentModel(XMLString.createFromXMLText(text));
	}

}
