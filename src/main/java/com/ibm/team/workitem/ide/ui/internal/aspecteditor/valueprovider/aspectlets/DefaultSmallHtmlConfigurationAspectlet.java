/*
 * Edits an HTML default value in a single-line styled text viewer whose document lives in a
 * DocumentModel. Unlike the plain text aspectlets, this one writes the configuration only when the
 * viewer loses focus and the model is dirty. At that point the document's HTML is stored as XML
 * text in the "content" attribute of a "value" child, and the model is marked clean. setInput
 * loads stored XML text into the document, and dispose releases the viewer support.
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

public class DefaultSmallHtmlConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Created in the constructor, so the document exists before any widget is built.
	 */
	private DocumentModel documentModel;
	private StyledTextViewerSupport styledTextViewerSupport;
	private Configuration configuration;
	/**
	 * Handed out by the form site below whenever the viewer support asks for an
	 * ActiveControlTracker adapter.
	 */
	private ActiveControlTracker activeControlTracker;

	public DefaultSmallHtmlConfigurationAspectlet() {
		documentModel = new DocumentModel();
	}

	public void createContent(Composite parent, FormToolkit formToolkit) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite container = formToolkit.createComposite(parent);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label label = formToolkit.createLabel(container,
				Messages.DefaultHtmlConfigurationAspectlet_HTML, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		activeControlTracker = new ActiveControlTracker(parent);
		// A site with a null constructor argument that answers only two adapter requests, the
		// tracker and the active workbench window as service locator, and returns null for any
		// other.
		TeamFormPartSite modifiedTeamForm = new TeamFormPartSite(null) {
			@Override
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
				if (ActiveControlTracker.class.equals(adapter)) {
					return activeControlTracker;
				}
				if (IServiceLocator.class.equals(adapter)) {
					return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				}
				return null;
			}
		};
		// Margin, site and style are set before createContent, which builds the viewer from them.
		styledTextViewerSupport = SourceViewerSupport.createStyledTextViewerSupport();
		styledTextViewerSupport.setMargin(new Point(1,1));
		styledTextViewerSupport.init(modifiedTeamForm);
		styledTextViewerSupport.setStyle(SWT.SINGLE | SWT.BORDER);

		styledTextViewerSupport.createContent(container);

		SourceViewer sourceViewer = styledTextViewerSupport.getSourceViewer();
		Control control = sourceViewer.getControl();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		control.setLayoutData(data);
		// Attaches the model's document and annotation model, so typing in the viewer edits
		// documentModel.
		styledTextViewerSupport.getSourceViewer().setDocument(documentModel.getDocument(), documentModel.getAnnotationModel());
		styledTextViewerSupport.updateContext();

		styledTextViewerSupport.getSourceViewer().getTextWidget().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A focus loss without edits since the last write does nothing.
				if (!documentModel.isDirty()) {
					return;
				}
				XMLString newHtml = documentModel.getDocument().getHTML();
				Configuration value = DefaultSmallHtmlConfigurationAspectlet.this.configuration
						.getChild("value"); //$NON-NLS-1$
				// A missing value child is built under the configuration's element and added so
				// later lookups find it.
				if (value == null) {
					ProcessConfigurationElement element = new ProcessConfigurationElement(
							(AbstractElement) DefaultSmallHtmlConfigurationAspectlet.this.configuration
									.internalGetElement(), null, "value", null); //$NON-NLS-1$
					value = new Configuration(element);
					DefaultSmallHtmlConfigurationAspectlet.this.configuration.addChild(value);
				}
				// A null HTML or unchanged XML text skips the write and the dirty flag, but the
				// model is still marked clean below.
				if (newHtml != null && !newHtml.getXMLText().equals(value.getString("content"))) { //$NON-NLS-1$
					value.setString("content", newHtml.getXMLText()); //$NON-NLS-1$
					DefaultSmallHtmlConfigurationAspectlet.this.setDirty();
				}
				// Reset so that the next focus loss writes only after further edits.
				documentModel.markClean();
			}
		});

		// enable HTML editing specific keybindings
		final IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
		// Activates the key binding context for styled HTML editing.
		contextService.activateContext("com.ibm.magnolia.styledEditingScope"); //$NON-NLS-1$
	}

	/**
	 * Nulling the field makes a second dispose skip the viewer support.
	 */
	public void dispose() {
		if (styledTextViewerSupport != null) {
			styledTextViewerSupport.dispose();
			styledTextViewerSupport = null;
		}
		activeControlTracker = null;
	}

	/**
	 * Without stored content the document is left as it is.
	 */
	public void setInput(Configuration configuration, IProcessItem processItem) {
		this.configuration = configuration;
		Configuration value = configuration.getChild("value"); //$NON-NLS-1$
		if (value != null && value.getString("content") != null) { //$NON-NLS-1$
			String content = value.getString("content"); //$NON-NLS-1$
			// Read as XML text, the same form focusLost writes through getXMLText.
			XMLString xmlContent= XMLString.createFromXMLText(content);
			documentModel.getDocument().setHTML(xmlContent);
		}
	}
}
