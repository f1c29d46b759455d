/*
 * Edits a default HTML value in a styled text viewer and copies it into the "content" attribute of
 * the configuration's "value" child when the text widget loses focus. createContent builds the
 * viewer over documentModel and hands it a part site that answers only the adapter types in
 * getAdapter; setInput loads saved content into the same document model. The focus listener reads
 * configuration, so setInput must have been called before edited text can lose focus.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.ui.editor.TeamFormPartSite;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This aspectlet uses the {@link StyledTextViewerSupport} in conjunction with the {@link DocumentModel} to provide a 
 * styled text viewer for editing a default HTML value.
 */
public class DefaultHtmlConfigurationAspectlet extends ValueProviderAspectlet {
	
	private Configuration configuration;
	private StyledTextViewerSupport styledTextViewerSupport;
	/**
	 * Created with the aspectlet, so setInput can fill it whether or not the viewer exists yet;
	 * its dirty flag decides whether a focus loss saves anything.
	 */
	private DocumentModel documentModel = new DocumentModel();
	/**
	 * Supplied to the viewer through the part site's getAdapter; cleared in dispose.
	 */
	private ActiveControlTracker activeControlTracker;

	public void createContent(Composite parent, FormToolkit formToolkit) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Composite container = formToolkit.createComposite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		
		Label label = formToolkit.createLabel(container, Messages.DefaultHtmlConfigurationAspectlet_HTML, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		activeControlTracker = new ActiveControlTracker(parent);
		// A site without a real part: it answers the tracker for ActiveControlTracker, the active
		// workbench window for IServiceLocator, and null for any other adapter.
		TeamFormPartSite modifiedTeamForm = new TeamFormPartSite(null) {
			@SuppressWarnings("rawtypes")
			public Object getAdapter(Class adapter) {
				if (ActiveControlTracker.class.equals(adapter)) {
					return activeControlTracker;
				} else if (IServiceLocator.class.equals(adapter)) {
					return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				}
				return null;
			}
		};
		
		// Margin, site and style are set on the support before createContent builds its control.
		styledTextViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		styledTextViewerSupport.setMargin(new Point(1, 1));
		styledTextViewerSupport.init(modifiedTeamForm);
		styledTextViewerSupport.setStyle(SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.FULL_SELECTION);
		styledTextViewerSupport.createContent(container);
		SourceViewer sourceViewer = styledTextViewerSupport.getSourceViewer();
		Control control = sourceViewer.getControl();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true); 
		control.setLayoutData(data);
		
		// The viewer edits the document model's document directly, so the typed text is what the
		// focus listener reads.
		styledTextViewerSupport.getSourceViewer().setDocument(documentModel.getDocument(), documentModel.getAnnotationModel());
		styledTextViewerSupport.updateContext();
		
		styledTextViewerSupport.getSourceViewer().getTextWidget().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Without edits since the last save, a focus loss writes nothing.
				if (documentModel.isDirty()) {
					XMLString newHtml = documentModel.getDocument().getHTML();
					Configuration value = configuration.getChild("value"); //$NON-NLS-1$
					// The "value" child is created on first save when the configuration has none.
					if (value == null) {
						ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement)configuration.internalGetElement(), null, "value", null); //$NON-NLS-1$
						value = new Configuration(element);
						configuration.addChild(value);	
					}
					
					// A null HTML result leaves the stored content as it was, but the model is
					// still marked clean below.
					if (newHtml != null) {
						// The editor is dirtied only when the text differs from what is stored.
						if (!newHtml.getXMLText().equals(value.getString("content"))) {	 //$NON-NLS-1$
							value.setString("content",newHtml.getXMLText());	 //$NON-NLS-1$
							setDirty();
						}
					}
					// Marking clean means a later focus loss without new edits does not compare
					// and write again.
					documentModel.markClean();
				}
			}
		});		
		
		IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
		contextService.activateContext("com.ibm.magnolia.styledEditingScope"); //$NON-NLS-1$
	}
	
	/**
	 * The null check and reset make a second dispose call do nothing.
	 */
	public void dispose() {
		if (styledTextViewerSupport != null) {
			styledTextViewerSupport.dispose();
			styledTextViewerSupport = null;
		}
		activeControlTracker = null;
	}

	public void setInput(Configuration configuration, IProcessItem processItem) {
		this.configuration = configuration;
		Configuration value = configuration.getChild("value"); //$NON-NLS-1$
		// With no saved content the document is left as it is.
		if (value != null && value.getString("content") != null) { //$NON-NLS-1$
			String content = value.getString("content"); //$NON-NLS-1$
			// The stored text is XML markup, parsed into an XMLString before it is set as the
			// document's HTML.
			XMLString xmlContent = XMLString.createFromXMLText(content);
			documentModel.getDocument().setHTML(xmlContent);
		}
	}

}
