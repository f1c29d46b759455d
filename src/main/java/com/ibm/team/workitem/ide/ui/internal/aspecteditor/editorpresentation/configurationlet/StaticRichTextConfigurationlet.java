/*
 * Builds a panel with a rich text editor. Its HTML is loaded from the richText property and
 * written back to that property on every text change. The editor's context menu offers bold,
 * italic and insert-hyperlink actions whenever a workbench part is active.
 * fStyledTextViewerSupport is set only in createHTMLTextField, so createContent must run before
 * setupValidation and isValid.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerMenuListener;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledViewerConfiguration;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.StyleAction;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.actions.InsertHyperLinkAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Suppresses warnings about using restricted internal API from the foundation packages.
 */
@SuppressWarnings("restriction")
public class StaticRichTextConfigurationlet extends Configurationlet {

	/**
	 * One document model per instance. Its document receives the stored HTML and is handed to the
	 * viewer together with its annotation model.
	 */
	private final DocumentModel fDocumentModel = new DocumentModel();

	/**
	 * Null until createHTMLTextField runs.
	 */
	private StyledTextViewerSupport fStyledTextViewerSupport;

	@Override
	public void createContent(Composite parent) {
		// Spacer:
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.verticalIndent = 10;
		spacer.setLayoutData(data);

		// Text:
		createHTMLTextField(parent, Messages.StaticRichTextConfigurationlet_RICHTEXT, Messages.StaticRichTextConfigurationlet_RICHTEXT_DESCRIPTION,
				"richText"); //$NON-NLS-1$

		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

	/**
	 * Creates a HTML text field with read/write capabilities. Inbuilt LayoutData is given outof the box: all gravitation, 150x96 size.
	 * 
	 * @param parent
	 *            the parent component
	 * @param label
	 *            the label to display left to the text field. Should not be <code>null</code>
	 * @param description
	 *            the field description. May be <code>null</code>.
	 * @param key
	 *            the key for the property this should write into. Should not be <code>null</code>.
	 */
	protected void createHTMLTextField(final Composite parent, String label, String description, final String key) {
		addManagedKey(key);
		final Label labelWidget = new Label(parent, SWT.NONE);
		// The label pattern is filled in with the field label.
		labelWidget.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
		labelWidget.setToolTipText(description);
		labelWidget.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		fStyledTextViewerSupport = new StyledTextViewerSupport();
		fStyledTextViewerSupport.setMargin(new Point(1, 1));
		// Wrapping, multi-line and vertical scrolling let long rich text fit the fixed size hints
		// below.
		fStyledTextViewerSupport.setStyle(SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fStyledTextViewerSupport.createContent(parent);
		final SourceViewer sourceViewer = fStyledTextViewerSupport.getSourceViewer();
		Control control = sourceViewer.getControl();
		// Spanning both columns puts the editor on its own row below the label, sized by the 150
		// by 96 hints.
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		data.widthHint = 150;
		data.heightHint = 96;
		control.setLayoutData(data);

		String value = getProperty(key);

		// When the property is absent, the document is left empty and the editor starts blank.
		if (value != null) {
			fDocumentModel.getDocument().setHTML(XMLString.createFromXMLText(value));
		}
		// The document is attached before the listener below is added, so loading the stored value
		// does not write it back as a change.
		fStyledTextViewerSupport.getSourceViewer().setDocument(fDocumentModel.getDocument(), fDocumentModel.getAnnotationModel());
		fStyledTextViewerSupport.updateContext();
		// On each change the editor's content is stored as XML text. Null or empty content removes
		// the property, so an empty editor leaves no richText property. A document that is not
		// styled is ignored.
		sourceViewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				IDocument document = sourceViewer.getDocument();

				// Check if the document is styled
				if (document instanceof IStyledDocument) {
					XMLString content = ((IStyledDocument) document).getHTML();
					if (content != null && content.getXMLText().length() > 0) {
						setProperty(key, content.getXMLText());
					} else {
						unSetProperty(key);
					}
				}
			}
		});
		// Reset old scanners
		sourceViewer.unconfigure();
		// Create Resource Manager
		LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());
		// Create Context Provider
		StandardContextProvider contextProvider = new StandardContextProvider(null);
		// Links are resolved against the dialog's shell.
		contextProvider.setUIContext(parent.getShell());
		// Create new Scanner and configure viewer
		StyledViewerConfiguration configuration = new StyledViewerConfiguration(resourceManager, contextProvider, true, null, null) {
			// Returning null for every content type turns text hovers off in this editor.
			@Override
			public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
				return null;
			}

		};
		sourceViewer.configure(configuration);

		hookContextMenu(fStyledTextViewerSupport);
	}

	/**
	 * Attaches a context menu to the viewer's text widget and registers the menu with the active
	 * part's site, so that other contributors can add items.
	 */
	private void hookContextMenu(final StyledTextViewerSupport viewerSupport) {
		final ISourceViewer textViewer = viewerSupport.getSourceViewer();
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time before it is shown, and menuAboutToShow fills it again
		// from scratch.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new StyledTextViewerMenuListener(viewerSupport) {
			/**
			 * Fills the menu manager with our actions.
			 */
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				super.menuAboutToShow(manager);

				// The active part is looked up each time the menu opens. With no active part, only
				// the entries from the superclass appear.
				final IWorkbenchPart part = getWorkbenchPart();

				if (part != null) {
					// Add bold and italic actions
					manager.add(new StyleAction(Messages.StaticRichTextConfigurationlet_BOLD_ACTION, SWT.BOLD, "com.ibm.magnolia.edit.text.bold", //$NON-NLS-1$
							null, getViewerSupport().getSourceViewer()));
					manager.add(new StyleAction(Messages.StaticRichTextConfigurationlet_ITALIC_ACTION, SWT.ITALIC, "com.ibm.magnolia.edit.text.italic", //$NON-NLS-1$
							null, getViewerSupport().getSourceViewer()));

					// The additions group marks where contributed items go. The hyperlink action
					// is placed after it.
					manager.add(new Separator("additions")); //$NON-NLS-1$
					manager.add(new InsertHyperLinkAction(part, getViewerSupport().getSourceViewer()));
				}
			}
		});
		Menu menu = menuMgr.createContextMenu(textViewer.getTextWidget());
		textViewer.getTextWidget().setMenu(menu);
		// Make menu available to different contributors
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Each step is checked for null. Without an active window, page or part, the menu is not
		// registered at all.
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IWorkbenchPart part = page != null ? page.getActivePart() : null;
		if (part != null) {
			part.getSite().registerContextMenu("", menuMgr, viewerSupport.getStructuredSelectionProvider()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the active part of the active window's active page, or null when there is no window
	 * or page.
	 */
	private IWorkbenchPart getWorkbenchPart() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		return page != null ? page.getActivePart() : null;
	}

	@Override
	public void setupValidation(final AddEditPresentationDialog dialog) {
		// This is a second text listener, separate from the one that writes the property. It makes
		// the dialog validate again on every edit.
		fStyledTextViewerSupport.getSourceViewer().addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				dialog.validate();
			}
		});
	}

	/**
	 * Ensure that a value is specified.
	 * 
	 * @return status
	 */
	@Override
	public IStatus isValid() {
		String htmlText = null;
		IDocument document = fStyledTextViewerSupport.getSourceViewer().getDocument();
		// The cast depends on the document set in createHTMLTextField being an IStyledDocument. A
		// different document type would throw a ClassCastException here.
		XMLString content = ((IStyledDocument) document).getHTML();
		if (content != null) {
			htmlText = content.getXMLText();
		}
		// Null or empty XML text is an error. These are the same cases in which the listener
		// removes the property.
		if (htmlText != null && !htmlText.equals("")) { //$NON-NLS-1$
			return Status.OK_STATUS;
		}

		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
				Messages.StaticRichTextConfigurationlet_RICHTEXT_EMPTY);
	}

}
