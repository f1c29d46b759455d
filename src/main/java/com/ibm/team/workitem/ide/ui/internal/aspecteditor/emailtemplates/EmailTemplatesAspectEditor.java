/*
 * Edits the list of email templates stored in a process aspect's configuration. init reads the
 * templates from the configuration element, falls back to the defaults when none are stored, and
 * sorts them; createControl then builds a table of templates on the left and a details pane on the
 * right. Selecting a row sets fCurrentTemplate and fills the name, description and subject fields.
 * One body text field serves both the HTML and plain-text tabs, and tabChanged reloads it from the
 * template for the selected tab. Modify listeners write edits straight back into the selected
 * template and mark the editor dirty; saveState writes the whole list to a memento, and revert
 * rereads it.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplateFactory;
import com.ibm.team.workitem.common.internal.emailtemplates.HtmlTemplateUtils;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * An Editor for manipulation of Template information for Email.
 */
@SuppressWarnings("restriction")
public class EmailTemplatesAspectEditor extends AbstractConfigurationDataAspectEditor implements ISelectionChangedListener {

	/**
	 * Template type keys stored as CTabItem data and read back by tabChanged, modelUpdateBody,
	 * testTemplate and convertFromHTML; the two values only need to differ.
	 */
	private final int HTML_TEMPLATE_TYPE = 1;
	private final int TEXT_TEMPLATE_TYPE = 2;
	
	/**
	 * Kept so revert can reread the templates from the same configuration element that init used.
	 */
	private ProcessAspect inputAspect;
	/**
	 * Aspect ID passed in by the factory; saveState writes it as the "id" attribute.
	 */
	private final String fProcessAspectId;
	/**
	 * Model shown in the table; edits change these template objects in place, and saveState writes
	 * the whole list. Filled by init, so init must run before createControl, and replaced by
	 * revert.
	 */
	private List<EmailTemplate> fTemplates;

	// UI widgets
	private TableViewer fTableViewer;
	private Label fNameLabel;
	private Label fDescriptionLabel;
	private Text fSubjectText;
	private CTabFolder fTabFolder;
	private Text fTabContent;
	private Composite fDetailsSectionClient;
	/**
	 * Template selected in the table, or null; the model update methods and tabChanged check it
	 * before touching the model.
	 */
	private EmailTemplate fCurrentTemplate;
	private Button fConvertButton;
	private Button fTestTemplateButton;
	/**
	 * Created lazily by getLocalizationContext and reused after that.
	 */
	private LocalizationContext fLocalizationContext;

	public EmailTemplatesAspectEditor(String dataId) {
		fProcessAspectId = dataId;
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		this.inputAspect = inputAspect;
		LocalizationContext localizationContext = getLocalizationContext();
		// An aspect with no stored templates still gets a list from the defaults, and saveState
		// then writes those defaults out once the editor is saved.
		fTemplates = EmailTemplateFactory.readTemplates(inputAspect.getConfigurationElement(), localizationContext);
		if (fTemplates.isEmpty()) {
			fTemplates = EmailTemplateFactory.getDefaultTemplates(localizationContext);
		}
		// Sorted here and again in revert, so the table order is the same after a reload.
		EmailTemplateFactory.sortTemplates(fTemplates);
	}

	/**
	 * Builds the context once per editor from the repository's IAuditableClient and the project
	 * area; getProjectArea throws AssertionError if the process item is not a project area.
	 */
	private LocalizationContext getLocalizationContext() {
		if (fLocalizationContext == null) {
			IAuditableClient clientLibrary = (IAuditableClient) getRepository().getClientLibrary(
				IAuditableClient.class);
			fLocalizationContext = LocalizationContext.createProjectAreaContext(clientLibrary, getProjectArea());
		}

		return fLocalizationContext;
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		// parent contains 2 sections: Email Templates Viewer Section & Template Information Section
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

		// Email Templates table
		Section emailTemplatesSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite emailTemplatesSectionClient = toolkit.createComposite(emailTemplatesSection);
		emailTemplatesSection.setClient(emailTemplatesSectionClient);
		emailTemplatesSection.setText(Messages.EmailTemplatesAspectEditor_LABEL_EMAIL_TEMPLATES_SECTION);
		createEmailTemplatesSection(emailTemplatesSectionClient, toolkit);
		// no horizontal grab here otherwise the table copies horizontal space
		GridDataFactory.fillDefaults().grab(false, true).applyTo(emailTemplatesSection);

		// Template Details part
		Section detailsSection = toolkit.createSection(parent, Section.TITLE_BAR);
		// Kept in a field because selectionChanged and clear call layout() on it after the label
		// texts change, so that a wrapped description gets its new size.
		fDetailsSectionClient = toolkit.createComposite(detailsSection);
		detailsSection.setClient(fDetailsSectionClient);
		detailsSection.setText(Messages.EmailTemplatesAspectEditor_LABEL_DETAILS_SECTION);
		createTemplateDetailsSection(fDetailsSectionClient, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsSection);
	}

	private void createEmailTemplatesSection(Composite composite, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 3, 0).applyTo(composite);
		// SWT.SINGLE allows at most one selected row, which matches selectionChanged using only
		// the first element.
		Table table = toolkit.createTable(composite, SWT.BORDER | SWT.SINGLE);
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new ArrayContentProvider());
		fTableViewer.setLabelProvider(new EmailTemplatesLabelProvider());
		// The viewer keeps a reference to this list, so revert has to call setInput with the new
		// list.
		fTableViewer.setInput(fTemplates);
		// The editor itself receives selection events in selectionChanged.
		fTableViewer.addSelectionChangedListener(this);
		// A width hint of 50 characters keeps the table readable even though it does not grab
		// horizontal space.
		int minWidth = Utils.convertWidthInCharsToPixels(table, 50);
		GridDataFactory.fillDefaults().grab(false, true).hint(minWidth, -1).applyTo(table);
	}

	private void createTemplateDetailsSection(Composite composite, FormToolkit toolkit) {
		// Details for the selected Template will be entered here.
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 3, 0).numColumns(2).applyTo(composite);

		// Template name label (to the right). NOT EDITABLE
		toolkit.createLabel(composite, Messages.EmailTemplatesAspectEditor_NAME_LABEL);
		// Stays empty until a template is selected; the name is shown here and cannot be edited.
		fNameLabel = toolkit.createLabel(composite, "", SWT.NONE); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNameLabel);

		// Template description label (to the right). NOT EDITABLE
		Label description = toolkit.createLabel(composite, Messages.EmailTemplatesAspectEditor_DESCRIPTION_LABEL);
		GridDataFactory.fillDefaults().applyTo(description);

		// SWT.WRAP lets a long description wrap, which is why the details client is laid out again
		// after each update.
		fDescriptionLabel = toolkit.createLabel(composite, "", SWT.WRAP); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fDescriptionLabel);

		// Subject Label and field
		toolkit.createLabel(composite, Messages.EmailTemplatesAspectEditor_MAIL_SUBJECT_LABEL);
		int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		fSubjectText = toolkit.createText(composite, "", style); //$NON-NLS-1$
		// A height hint of two text lines, so the subject field shows more than a single line.
		int minHeight = Utils.convertHeightInCharsToPixels(fSubjectText, 2);
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, minHeight).applyTo(fSubjectText);

		// Label above tab folder (to the far left)
		Label bodyLabel = toolkit.createLabel(composite, Messages.EmailTemplatesAspectEditor_MAIL_BODY_LABEL);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(bodyLabel);

		// tab folder, buttons and text field are combined in one composite
		Composite mailBodyComposite = toolkit.createComposite(composite);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(mailBodyComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(mailBodyComposite);

		// Tab folder where CTabItems will be added corresponding to each template type.
		fTabFolder = new CTabFolder(mailBodyComposite, SWT.FLAT | SWT.TOP);
		toolkit.adapt(fTabFolder, true, true);
		Color selectedColor = toolkit.getColors().getColor(IFormColors.TB_BG);
		fTabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() },
				new int[] { 50 });
		toolkit.paintBordersFor(fTabFolder);
		// The type constant is autoboxed into the item data; readers unbox it with an (Integer)
		// cast.
		createTab(toolkit, fTabFolder, Messages.EmailTemplatesAspectEditor_HTML_TAB_LABEL, HTML_TEMPLATE_TYPE);
		createTab(toolkit, fTabFolder, Messages.EmailTemplatesAspectEditor_PLAIN_TAB_LABEL, TEXT_TEMPLATE_TYPE);

		// Height hint 0 and no vertical grab keep the folder from taking body space; the tabs only
		// switch what the shared text field below shows.
		GridDataFactory.fillDefaults().span(1, 1).hint(-1, 0).grab(true, false).applyTo(fTabFolder);

		// Buttons to test the template and to generate the plain text body from the HTML body.
		Composite buttonBar = toolkit.createComposite(mailBodyComposite);
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(buttonBar);
		buttonBar.setLayout(fillLayout);
		fTestTemplateButton = toolkit.createButton(buttonBar, Messages.EmailTemplatesAspectEditor_TEST_BUTTON,
				SWT.PUSH);
		// Disabled until a template is selected; tabChanged enables it.
		fTestTemplateButton.setEnabled(false);
		fTestTemplateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				testTemplate();
			}
		});
		fConvertButton = toolkit.createButton(buttonBar, Messages.EmailTemplatesAspectEditor_GENERATE_BUTTON,
				SWT.PUSH);
		// tabChanged enables this only on the plain-text tab, the only tab convertFromHTML
		// accepts.
		fConvertButton.setEnabled(false);
		fConvertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				convertFromHTML();
			}
		});

		// Text field which will contain template data for each tab.
		style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		// One text widget serves both tabs. tabChanged swaps its content, and modelUpdateBody uses
		// the selected tab to decide which body receives the edits.
		fTabContent = toolkit.createText(mailBodyComposite, "", style); //$NON-NLS-1$
		fTabContent.setFont(JFaceResources.getTextFont());
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(fTabContent);

		fTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tabChanged();
			}
		});

		// Selects the HTML tab. tabChanged is called directly because setting the selection from
		// code does not fire the listener; with no template selected yet it disables the folder
		// and the body field.
		fTabFolder.setSelection(0);
		tabChanged();
	}

	private void createTab(FormToolkit toolkit, CTabFolder tabFolder, String title, Object data) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(title);
		item.setData(data);
	}

	/**
	 * Example: with a template selected, switching to the plain-text tab loads getPlainTextBody
	 * and enables both buttons. With no template, the body is emptied and disabled, the test
	 * button is disabled and the folder itself is disabled; selectionChanged enables it again
	 * before it calls here.
	 */
	private void tabChanged() {
		// Whenever the selected tab is changed, set the text content (or enable/disable)
		// based on the newly selected tab.
		fConvertButton.setEnabled(false);
		if (fCurrentTemplate != null) {
			CTabItem item = fTabFolder.getSelection();
			// The item data is the Integer set by createTab.
			int templateType = (Integer) item.getData();
			fTestTemplateButton.setEnabled(true);
			switch (templateType) {
			case HTML_TEMPLATE_TYPE:
				updateTabContentText(fCurrentTemplate.getHTMLBody(), true);
				break;
			case TEXT_TEMPLATE_TYPE:
				// The plain text body can be generated from the HTML body with the
				// "convert" button.
				updateTabContentText(fCurrentTemplate.getPlainTextBody(), true);
				fConvertButton.setEnabled(true);
				break;
			default:
				// Reached only if a tab carries data other than the two type constants.
				throw new AssertionError("unknown template type"); //$NON-NLS-1$
			}
		} else {
			updateTabContentText("", false); //$NON-NLS-1$
			fTestTemplateButton.setEnabled(false);
			fTabFolder.setEnabled(false);
		}
	}

	/**
	 * When a selection change occurs in table, find the current Template and set content for
	 * Subject, content and tabs.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Reset first, so an empty selection or one that is not an EmailTemplate falls through to
		// clear().
		fCurrentTemplate = null;
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();

		if (!selection.isEmpty()) {
			Object selected = selection.getFirstElement();

			if (selected instanceof EmailTemplate) {
				fCurrentTemplate = (EmailTemplate) selected;
			}
		}

		if (fCurrentTemplate != null) {
			updateSubjectText(fCurrentTemplate.getSubject(), true);
			updateLabel(fNameLabel, fCurrentTemplate.getName(), true);
			updateLabel(fDescriptionLabel, fCurrentTemplate.getfDescription(), true);
			// Relayout so the new description text wraps to the available width.
			fDetailsSectionClient.layout();

			// tabChanged only ever disables the folder, so it has to be enabled again here for a
			// selected template.
			fTabFolder.setEnabled(true);
			tabChanged();

		} else {
			// no template selected
			clear();
		}
	}
	
	/**
	 * The subject field stays enabled but empty; modelUpdateSubject ignores edits while no
	 * template is selected. tabChanged then sets the body state from fCurrentTemplate.
	 */
	private void clear() {
		updateSubjectText("", true); //$NON-NLS-1$
		updateLabel(fNameLabel, "", true); //$NON-NLS-1$
		updateLabel(fDescriptionLabel, "", true); //$NON-NLS-1$
		fDetailsSectionClient.layout();
		tabChanged();
	}

	/**
	 * Copies the full subject text on every change; the null check drops edits made while no
	 * template is selected.
	 */
	private void modelUpdateSubject() {
		if (fCurrentTemplate != null) {

			fCurrentTemplate.setSubject(fSubjectText.getText());
			setDirty(true);
		}
	}

	private void modelUpdateBody() {
		if (fCurrentTemplate != null) {

			// The selected tab decides which body receives the text. tabChanged reloads the field
			// on every tab switch without firing this listener, so content from one tab is not
			// written into the other body.
			CTabItem item = fTabFolder.getSelection();
			int templateType = (Integer) item.getData();
			switch (templateType) {
			case HTML_TEMPLATE_TYPE:
				fCurrentTemplate.setHTMLBody(fTabContent.getText());
				setDirty(true);
				break;
			case TEXT_TEMPLATE_TYPE:
				fCurrentTemplate.setPlainTextBody(fTabContent.getText());
				setDirty(true);
				break;
			default:
				throw new AssertionError("unknown template type"); //$NON-NLS-1$
			}
		}
	}

	/*
	 * Subject and body Modify Listeners
	 */

	private final ModifyListener subjectListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			modelUpdateSubject();
		}
	};

	/**
	 * The listener is removed around setText so that loading a template does not write back into
	 * it or mark the editor dirty; null is shown as an empty string.
	 */
	private void updateSubjectText(String value, boolean enabled) {
		// remove listener, change text, enable text field, add listener
		fSubjectText.removeModifyListener(subjectListener);
		fSubjectText.setText(value != null ? value : ""); //$NON-NLS-1$
		fSubjectText.setEnabled(enabled);
		fSubjectText.addModifyListener(subjectListener);
	}

	private final ModifyListener tabContentListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			modelUpdateBody();
		}
	};

	/**
	 * Same listener handling as updateSubjectText, for the shared body field.
	 */
	private void updateTabContentText(String value, boolean enabled) {
		fTabContent.removeModifyListener(tabContentListener);
		fTabContent.setText(value != null ? value : ""); //$NON-NLS-1$
		fTabContent.setEnabled(enabled);
		fTabContent.addModifyListener(tabContentListener);
	}

	private void updateLabel(Label label, String value, boolean enabled) {
		label.setText(value != null ? value : ""); //$NON-NLS-1$
		label.setEnabled(enabled);
	}

	/*
	 * SAVE
	 */
	protected boolean saveState(IMemento memento) {
		// The xmlns attribute is written only when the aspect has a schema namespace; the
		// templates follow as children written by the factory.
		memento.putString("id", fProcessAspectId); //$NON-NLS-1$
		String namespace = getAspect().getSchemaNamespaceURI();
		if (namespace != null) {
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		}
		EmailTemplateFactory.writeTemplatesToMemento(memento, fTemplates);

		return true;
	}

	/**
	 * Rereads the stored templates and throws away in-memory edits, since edits change the
	 * template objects in place. Unlike init there is no fallback to the defaults, so a
	 * configuration with no stored templates reverts to an empty table.
	 */
	public final void revert() {
		// reloads the templates from the aspect's configuration element
		clear();
		// No template is selected afterwards, so modify events find nothing to update.
		fCurrentTemplate = null;
		fTemplates = new ArrayList<EmailTemplate>(
				EmailTemplateFactory.readTemplates(inputAspect.getConfigurationElement(), getLocalizationContext()));
		EmailTemplateFactory.sortTemplates(fTemplates);
		// setInput is needed because the viewer still holds the old list.
		fTableViewer.setInput(fTemplates);
		fTableViewer.refresh();
	}
	
	/**
	 * The editor asks for Apply and Revert buttons, and revert is what the Revert button uses.
	 */
	public boolean needsApplyAndRevertButtons() {
		return true;
	}

	public void dispose() {

	}

	/**
	 * Reached only with a template selected, because the button is enabled only then;
	 * fCurrentTemplate is used without a null check. The dialog gets the current text of the
	 * widgets, and the selected tab decides whether the body is tested as HTML.
	 */
	protected void testTemplate() {
		// find out if current tab is the one for HTML or for the plain text template.
		CTabItem item = fTabFolder.getSelection();
		int templateType = (Integer) item.getData();
		boolean testHTML = (templateType == HTML_TEMPLATE_TYPE);

		AbstractTemplateTestDialog dialog = null;
		// The work item change template gets its own dialog; every other template ID goes to
		// SimpleTemplateTestDialog along with the ID.
		if (fCurrentTemplate.getID().equals(EmailTemplateFactory.TemplateDescription.WORK_ITEM_CHANGE.getId())) {
			dialog = new WorkItemChangeTemplateTestDialog(Display.getCurrent().getActiveShell(), 
					getRepository(), 
					getProjectArea(), 
					fSubjectText.getText(), 
					fTabContent.getText(), 
					testHTML);

		} else { //class is SimpleTemplateTestDialog
			dialog = new SimpleTemplateTestDialog(Display.getCurrent().getActiveShell(), 
					getRepository(), 
					getProjectArea(), 
					fCurrentTemplate.getID(), 
					fSubjectText.getText(), 
					fTabContent.getText(), 
					testHTML);
		}
		
		// Only OK copies the dialog's subject and body back. The explicit model updates then store
		// both fields in the template and mark the editor dirty; Cancel changes nothing.
		if (dialog.open() == Dialog.OK) {
			fSubjectText.setText(dialog.getTemplateSubject());
			fTabContent.setText(dialog.getTemplateBody());
			modelUpdateSubject();
			modelUpdateBody();
		}
	}

	/**
	 * Converts the stored HTML body from the model, not the text field, which on this tab holds
	 * the plain body. The result opens in ConversionDialog for editing, and on OK it replaces the
	 * plain-text body. The type check matches the button only being enabled on the plain-text tab.
	 */
	private void convertFromHTML() {
		CTabItem item = fTabFolder.getSelection();
		int templateType = (Integer) item.getData();
		if (templateType != TEXT_TEMPLATE_TYPE)
			throw new IllegalStateException();

		String plainText = HtmlTemplateUtils.HTMLTemplateToPlainTextTemplate(fCurrentTemplate.getHTMLBody());
		ConversionDialog conversionDialog = new ConversionDialog(Display.getCurrent().getActiveShell(), plainText);
		if (conversionDialog.open() == Dialog.OK) {
			fTabContent.setText(conversionDialog.getText());
			modelUpdateBody();
		}
	}

	/**
	 * Callers rely on the aspect belonging to a project area; any other process item ends in
	 * AssertionError.
	 */
	private IProjectArea getProjectArea() {
		IProcessItem underlyingProcessItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		if (underlyingProcessItem instanceof IProjectArea)
			return (IProjectArea) underlyingProcessItem;
		
		throw new AssertionError("underlying process item is not instance of project area in email templates aspect editor"); //$NON-NLS-1$
	}

	private ITeamRepository getRepository() {
		// The repository is the origin of the underlying process item, cast to ITeamRepository.
		return (ITeamRepository) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
	}

}
