package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.ui.editor.TeamFormPartSite;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.services.IServiceLocator;

public class ScriptProviderAspectlet extends ValueProviderAspectlet implements IScriptProviderView {
	/**
	 * The number of visible lines of text in the status label widget
	 */
	private static final int STATUS_VISIBLE_LINES = 2;
	/**
	 * The minimum number of visible lines in the Styled Text view.
	 */
	private static final int STYLED_TEXT_MIN_VISIBLE_LINES = 10;
	/**
	 * The minimum number of visible columns in the Styled Text view.
	 */
	private static final int STYLED_TEXT_MIN_VISIBLE_COLS = 60;
	
	/**
	 * A reference to the configuration described by this view.
	 */
	private Configuration fConfiguration;
	
	
	private LocalResourceManager fResourceManager;
	
	/**
	 * The presenter driving this view.
	 */
	private ScriptProviderPresenter fPresenter;
	
	/**
	 * Contains the status image and the status message.
	 */
	private Label fStatusImage;
	private Link fStatusLink;
	
	/**
	 * Holds the buttons.
	 */
	private Button fLoadButton;
	private Button fSaveAsButton;
	private Button fRevertButton;
	
	/**
	 * Holds the path to the JavaScript attachment. Editable.
	 */
	private Text fPathText;
	
	/**
	 * Holds the name of the Java class to which the provider
	 * is being bound. Not editable.
	 */
	private Text fClassNameText;
	
	/**
	 * Link to load example scripts from the provider
	 */
	private Hyperlink fLoadSampleLink;
	
	/**
	 * Script editor content helper.
	 */
    private StyledTextViewerSupport fStyledTextViewerSupport;
    private ScriptProviderViewerConfiguration fStyledTextViewerConfiguration;
    private DocumentModel fStyledTextDocumentModel;

	public void createContent(final Composite parent, FormToolkit toolkit) {		
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);

		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		ScrolledForm form = toolkit.createScrolledForm(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);

		Composite container = form.getBody();
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(container);
		
		// Status Row:
		// Status Image + Status Link
		// Spans 3 Columns
		Composite statusContainer = toolkit.createComposite(container);
			// The status row spans all three grid columns; the link below is given a height hint
			// of two text lines so wrapping messages do not resize the layout.
			GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(statusContainer);
			GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 5, 5, 5).applyTo(statusContainer);
			statusContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);
			
			fStatusImage = new Label(statusContainer, SWT.NULL);
				toolkit.adapt(fStatusImage, false, false);
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fStatusImage);
				fStatusImage.setImage(fResourceManager.createImage(ImagePool.EMPTY_ICON));

			fStatusLink = new Link(statusContainer, toolkit.getOrientation());
				int minStatusHeight = Utils.convertHeightInCharsToPixels(fStatusLink, STATUS_VISIBLE_LINES);
				GridDataFactory.fillDefaults().hint(SWT.DEFAULT, minStatusHeight).grab(true,  true).applyTo(fStatusLink);
		
		// File Path Row
		// Label, Text (Editable)
		// Spans 2 Columns
		toolkit.createLabel(container, Messages.ScriptProviderAspectlet_LABEL_PATH);
		fPathText = toolkit.createText(container, "", SWT.BORDER);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).indent(7, 0).applyTo(fPathText);
			fPathText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					handlePathChanged();
				}
			});
		
		// Class Name Row
		// Label, Text (Not Editable)
		// Spans 2 Columns
		toolkit.createLabel(container, Messages.ScriptProviderAspectlet_LABEL_CLASS_NAME);
		fClassNameText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(7, 0).applyTo(fClassNameText);
		
		// Optional Provider-specific Row(s)
		// Passes control to providers
		createProviderSpecificContent(container, toolkit);
		
		// Script Editor Row
		// Label + Example Link column, Viewer (Editable), Buttons column
		
		Composite leftOfEditorContainer = toolkit.createComposite(container);
			GridLayoutFactory.fillDefaults().numColumns(1).applyTo(leftOfEditorContainer);
			// Both side columns span two rows so the script viewer can fill the space between the
			// label column and the button column.
			GridDataFactory.fillDefaults().grab(false, true).span(1, 2).applyTo(leftOfEditorContainer);

			toolkit.createLabel(leftOfEditorContainer, Messages.ScriptProviderAspectlet_LABEL_SCRIPT);
		
		// Site for the viewer support that supplies the active control tracker and
		// the active editor's site as service locator
		ActiveControlTracker activeControlTracker= new ActiveControlTracker(parent);
		// The site has no form part; the adaptable supplies only the active control tracker and
		// the active editor's site as service locator, and returns null for any other adapter. The
		// service locator lookup assumes an active window, page and editor exist when asked.
		TeamFormPartSite modifiedTeamForm= new TeamFormPartSite((AbstractFormPart)null, new IAdaptable() {
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
				if (ActiveControlTracker.class.equals(adapter))
					return activeControlTracker;
				if (IServiceLocator.class.equals(adapter))
					return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getSite();
		
				return null;
			}
		});
		
		fStyledTextViewerSupport = new StyledTextViewerSupport();
		fStyledTextViewerSupport.setMargin(new Point(1, 1));
		// init must run before createContent so the viewer support has its site when building the
		// source viewer; style and margin are set before the control is created.
		fStyledTextViewerSupport.init(modifiedTeamForm);
		fStyledTextViewerSupport.setStyle(SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fStyledTextViewerSupport.createContent(container);
		final SourceViewer sourceViewer = fStyledTextViewerSupport.getSourceViewer();
		final StyledText textWidget = sourceViewer.getTextWidget();
		// The minimum size keeps at least 60 columns by 10 lines visible, measured in the widget's
		// own font before the text font is applied.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
			.grab(true,true)
			.minSize(
					Utils.convertWidthInCharsToPixels(textWidget, STYLED_TEXT_MIN_VISIBLE_COLS),
					Utils.convertHeightInCharsToPixels(textWidget, STYLED_TEXT_MIN_VISIBLE_LINES))
			.span(1, 1).indent(7, 0).applyTo(sourceViewer.getControl());
		
		// Set up the document model for the styled editor, and configure the viewer with it.
		fStyledTextViewerConfiguration = new ScriptProviderViewerConfiguration();
		textWidget.setFont(JFaceResources.getTextFont());
		// The editor follows the workbench text font. The listener ignores other font keys and
		// disposed widgets, and is removed from the global font registry when the text widget is
		// disposed so the registry does not keep this view alive.
		final IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
					if (!textWidget.isDisposed()) {						
						textWidget.setFont(JFaceResources.getTextFont());
					}
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontChangeListener);
		textWidget.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
		fStyledTextDocumentModel = new DocumentModel();
		sourceViewer.setDocument(fStyledTextDocumentModel.getDocument(), fStyledTextDocumentModel.getAnnotationModel());
		// The viewer is unconfigured before configure so the script-specific configuration
		// replaces whatever the viewer support installed by default.
		sourceViewer.unconfigure();
		sourceViewer.configure(fStyledTextViewerConfiguration);
		fStyledTextDocumentModel.getDocument().addDocumentListener(new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) { }

			public void documentChanged(DocumentEvent event) {
				handleEditorChanged();
			}
		});
		
		// Button column
		Composite rightOfEditorContainer = toolkit.createComposite(container);
			GridLayoutFactory.fillDefaults().numColumns(1).applyTo(rightOfEditorContainer);
			GridDataFactory.fillDefaults().grab(false, true).span(1, 2).applyTo(rightOfEditorContainer);

		// Add and set up the load button
		fLoadButton = toolkit.createButton(rightOfEditorContainer, Messages.ScriptProviderAspectlet_LABEL_LOAD, SWT.FLAT);
		GridDataFactory.fillDefaults().applyTo(fLoadButton);
		fLoadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLoadButton();
			}
		});
		
		// Add and set up the save as button
		fSaveAsButton = toolkit.createButton(rightOfEditorContainer, Messages.ScriptProviderAspectlet_LABEL_SAVE_AS, SWT.FLAT);
		GridDataFactory.fillDefaults().applyTo(fSaveAsButton);
		fSaveAsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSaveAsButton();
			}
		});
		
		// Add and set up the revert button
		fRevertButton = toolkit.createButton(rightOfEditorContainer, Messages.ScriptProviderAspectlet_LABEL_REVERT, SWT.FLAT);
		GridDataFactory.fillDefaults().applyTo(fRevertButton);
		fRevertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRevertButton();
			}
		});
		
		// Link for loading the sample script
		fLoadSampleLink = toolkit.createHyperlink(leftOfEditorContainer, Messages.ScriptProviderAspectlet_LABEL_LOAD_EXAMPLE, SWT.NONE);
			fLoadSampleLink.setData(new GridData(SWT.LEFT, SWT.FILL, true, false));
			fLoadSampleLink.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					handleLoadExampleHyperlink();
				}
			});
	}
	
	/**
	 * Builds a fresh model and presenter for each input. The presenter's init pushes initial state
	 * into this view, so createContent must already have run.
	 */
	public void setInput(Configuration configuration, IProcessItem processItem) {
		this.fConfiguration = configuration;
		
		// Create the model
		ProcessAspect processAspect = getConfigurationDataProvider().getProcessAspect();
		IProcessContainerWorkingCopy processContainerWorkingCopy = processAspect.getProcessContainerWorkingCopy();
		ScriptProviderModel scriptProviderModel = new ScriptProviderModel(this.fConfiguration, processContainerWorkingCopy, getAllConfigurations());
		
		// Create the presenter
		fPresenter = new ScriptProviderPresenter(this, scriptProviderModel);
		fPresenter.init();
	}
	
	/**
	 * Hook for subclasses to add rows between the class name row and the script editor; the
	 * container has three grid columns.
	 */
	protected void createProviderSpecificContent(Composite container, FormToolkit toolkit) {
	}
	
	protected String getConfigurationAttribute(String key, String defaultValue) {
		// Attributes are read and written under the "script" element path of the configuration; a
		// missing value falls back to defaultValue.
		String value = ValueProviderUtil.getConfigurationAttribute(this.fConfiguration, key, new String[] { "script" }); //$NON-NLS-1$
		return (value != null ? value : defaultValue);
	}
	protected void setConfigurationAttribute(String key, String value) {
		// The view is only marked dirty when the utility reports the stored value actually
		// changed.
		if (ValueProviderUtil.setConfigurationAttribute(this.fConfiguration, key, value, new String[] { "script" })) { //$NON-NLS-1$
			super.setDirty();
		}
	}

	/**
	 * This is an SWT view, so we need to be responsible and dispose
	 * all members allocated with new so we do not introduce leaks.
	 */
	public void dispose() {
		if (fStyledTextViewerSupport != null) {
			fStyledTextViewerSupport.dispose();
			fStyledTextViewerSupport = null;
		}
		
		if (fStyledTextViewerConfiguration != null) {
			fStyledTextViewerConfiguration.dispose();
			fStyledTextViewerConfiguration = null;
		}
	}
	
	/**
	 * This method is called by the Styled Text document change event
	 * listener. It extracts the updated text from the Styled Text editor
	 * and updates the presenter.
	 */
	private void handleEditorChanged() {
		// Only dirty changes are forwarded, and the model is marked clean right after, so each
		// user edit reaches the presenter once and programmatic loads through setEditorContent are
		// not reported back.
		if (fStyledTextDocumentModel.isDirty()) {
			fPresenter.onViewScriptChanged(fStyledTextDocumentModel.getDocument().get());
			fStyledTextDocumentModel.markClean();
		}
	}
	
	/**
	 * This function is triggered by the modification of fPathText.
	 */
	private void handlePathChanged() {
		fPresenter.onViewAttachmentPathChanged(fPathText.getText());
	}
	
	/**
	 * This is the event handler for the Load button. Shows the
	 * file picker and forwards the result to the presenter.
	 */
	private void handleLoadButton() {
		FileDialog dialog = new FileDialog(fLoadButton.getShell(), SWT.OPEN | SWT.SINGLE);

		String lastPath = fPresenter.getLastUsedDialogFilePath();
		if (lastPath != null) {
			dialog.setFilterPath(lastPath);
		}
		dialog.setFilterExtensions(new String[] { "*.js", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$

		String path = dialog.open();
		// The dialog returns null when cancelled; that null is still stored as the last used path
		// and passed to the presenter, which must accept it.
		fPresenter.setLastUsedDialogFilePath(path);
		
		fPresenter.onViewClickLoadButton(path);
	}
	
	/**
	 * This is the event handler for the Save As button. Shows the
	 * file picker and forwards the result to the presenter.
	 */
	private void handleSaveAsButton() {
		FileDialog dialog = new FileDialog(fSaveAsButton.getShell(), SWT.SAVE);
		
		String lastPath = fPresenter.getLastUsedDialogFilePath();
		if (lastPath != null) {
			dialog.setFilterPath(lastPath);
		}
		dialog.setFileName(fPresenter.getSuggestedSaveAsDialogFilePath());
		// Overwrite confirmation is left to the dialog, so the presenter receives a path the user
		// already agreed to overwrite.
		dialog.setOverwrite(true);
		
		String path = dialog.open();		
		fPresenter.setLastUsedDialogFilePath(path);
		
		fPresenter.onViewClickSaveAsButton(path);
	}
	
	/**
	 * This is the event handler for the Revert button click.
	 * Simply forward to the presenter.
	 */
	private void handleRevertButton() {
		fPresenter.onViewClickRevertButton();
	}
	
	/**
	 * This is the event handler for the Load Example hyperlink.
	 * Simply forward to the presenter.
	 */
	private void handleLoadExampleHyperlink() {
		fPresenter.onViewClickLoadExampleHyperlink();
	}

	
	
	
	
	
	/*
	 * Begin IScriptProviderView Implementation
	 */
	
	public void setEditorContent(String newContent) {
		if (newContent == null) {
			throw new IllegalArgumentException("Script content cannot be null."); //$NON-NLS-1$
		} else if ((fStyledTextViewerSupport != null)
				&& (fStyledTextViewerSupport.getSourceViewer() != null)
				&& (fStyledTextViewerSupport.getSourceViewer().getTextWidget() != null)
				&& !fStyledTextViewerSupport.getSourceViewer().getTextWidget().isDisposed()
				&& !newContent.equals(fStyledTextDocumentModel.getDocument().get())) {
			// Loading content set by the presenter marks the model clean afterwards, so the
			// document listener's dirty check does not echo the presenter's own text back as a
			// user edit. The equals check above skips the set entirely when nothing changed, which
			// also avoids resetting the viewer plugins needlessly.
			fStyledTextDocumentModel.getDocument().set(newContent);
			fStyledTextDocumentModel.markClean();
			fStyledTextViewerSupport.getSourceViewer().resetPlugins();
		}
	}
	
	/**
	 * Every control is checked for disposal first, since the presenter may call this after the
	 * form is torn down.
	 */
	public void setEnabled(boolean enabled) {
		if (!fPathText.isDisposed()) {			
			fPathText.setEditable(enabled);
		}
		if ((fStyledTextViewerSupport != null)
				&& (fStyledTextViewerSupport.getSourceViewer() != null)
				&& (fStyledTextViewerSupport.getSourceViewer().getTextWidget() != null)
				&& !fStyledTextViewerSupport.getSourceViewer().getTextWidget().isDisposed()) {
			fStyledTextViewerSupport.getSourceViewer().getTextWidget().setEditable(enabled);
		}
		if (!fLoadButton.isDisposed()) {
			fLoadButton.setEnabled(enabled);
		}
		if (!fSaveAsButton.isDisposed()) {
			fSaveAsButton.setEnabled(enabled);
		}
		if (!fRevertButton.isDisposed()) {
			fRevertButton.setEnabled(enabled);
		}
		if (!fLoadSampleLink.isDisposed()) {
			fLoadSampleLink.setEnabled(enabled);
		}
	}
	
	public void setAttachmentPath(String newAttachmentPath) {
		if (newAttachmentPath == null) {
			throw new IllegalArgumentException("New attachment path cannot be null."); //$NON-NLS-1$
		} else if (!fPathText.isDisposed() && !newAttachmentPath.equals(fPathText.getText())) {
			fPathText.setText(newAttachmentPath);
		}
	}
	
	/**
	 * Unlike the other setters, a null name is not checked here and is passed straight to the text
	 * widget.
	 */
	public void setClassName(String newClassname) {
		if (!fClassNameText.isDisposed()) {
			fClassNameText.setText(newClassname);
		}
	}
	
	
	
	public void setStatus(IStatus status) {
		if (!fStatusImage.isDisposed() && !fStatusLink.isDisposed()) {
			Image newImg = fResourceManager.createImage(getImageDescriptor(status));
			String newMsg = status.getMessage();
			
			// Don't trigger a re-render unless the image or message actually changes
			if ((fStatusImage.getImage() != null) && !fStatusImage.getImage().equals(newImg)) {
				fStatusImage.setImage(newImg);
			}
			// Messages are compared before setting to avoid needless relayout of the two-line
			// status area.
			if ((fStatusLink.getText() != null) && !fStatusLink.getText().equals(newMsg)) {
				fStatusLink.setText(newMsg);
			}
		}
	}
	
	/**
	 * Public so the presenter can mark the editor dirty through the view interface.
	 */
	public void setDirty() {
		super.setDirty();
	}
	
	/*
	 * End IScriptProviderView Implementation
	 */
	
	
	
	
	/*
	 * Maps a status severity to the icon shown in the status row.
	 */
	
	private ImageDescriptor getImageDescriptor(IStatus status) {
		if (status != null) {
			switch (status.getSeverity()) {
				case IStatus.OK:
					return ImagePool.SUCCESS_ICON;
				case IStatus.INFO:
					return ImagePool.INFO_ICON;
				case IStatus.WARNING:
					return ImagePool.WARNING_ICON;
				case IStatus.ERROR:
					return ImagePool.ERROR_ICON;
				default:
					break;
			}
		}
		return ImagePool.INFO_ICON;
	}
}
