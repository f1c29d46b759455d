/*
 * Builds an Eclipse form page that edits the HTTP settings of a value-set provider configuration,
 * stored as attributes under an "httpparams" element. createContent must run first to build the
 * widgets and attach listeners; setInput then binds a Configuration, copies its attributes into
 * the widgets and picks the authentication page. After that, each edit flows from a widget
 * listener into setConfigurationAttribute, which writes the attribute and, when the write reports
 * true, marks the editor dirty and sets the filtered flag on the script element. A combo switches
 * a PageBook between no-auth, basic, form-based and OAuth pages, and setAuthMethod keeps the use
 * flags in the configuration in step with the visible page. A test button opens a dialog on the
 * live configuration and its project area.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.PageBook;

public class HttpFilteredValueSetProviderAspectlet extends ValueProviderAspectlet {
	
	/**
	 * Bound by setInput; every attribute read and write in this class goes through it, so it must
	 * be set before any widget is filled or edited.
	 */
	private Configuration fConfiguration;

	/**
	 * Element and attribute set to "true" after each stored change; they go into the script
	 * element, not into HTTPPARAMS.
	 */
	private static final String SCRIPT_PARAM = "script";                             //$NON-NLS-1$
	private static final String FILTERED_PARAM = "filtered";                         //$NON-NLS-1$
	private static final String TRUE = "true";                                       //$NON-NLS-1$
	
	/**
	 * Element under which all the keys below are stored; getConfigurationElementName returns it.
	 */
	private static final String HTTPPARAMS = "httpparams";                           //$NON-NLS-1$
	
	private static final String URL_PARAM = "url";                                   //$NON-NLS-1$
	private static final String XPATH_PARAM = "xpath";                               //$NON-NLS-1$
	private static final String COLUMNXPATHS_PARAM = "columnxpath";                  //$NON-NLS-1$
	private static final String COLUMNIDS_PARAM = "columnid";                        //$NON-NLS-1$
	private static final String FORMBASEDURL_PARAM = "formbasedurl";                 //$NON-NLS-1$
	private static final String FORMBASEDUSER_PARAM = "formbaseduser";               //$NON-NLS-1$
	private static final String FORMBASEDPASS_PARAM = "formbasedpass";               //$NON-NLS-1$
	/**
	 * One key shared by the basic and form credential ID fields, so a value entered on one page
	 * shows up on the other.
	 */
	private static final String CREDENTIALSID_PARAM = "credentialid";                //$NON-NLS-1$
	private static final String USEFORM_PARAM = "useform";                           //$NON-NLS-1$
	private static final String USEBASIC_PARAM = "usebasic";                         //$NON-NLS-1$
	private static final String USEOAUTH_PARAM = "useoauth";                         //$NON-NLS-1$
	/**
	 * Like PASSWORD_PARAM, written from both the basic and the form page.
	 */
	private static final String USERNAME_PARAM = "username";                         //$NON-NLS-1$
	private static final String PASSWORD_PARAM = "password";                         //$NON-NLS-1$
	/**
	 * Written by all three ignore-certificates checkboxes, one per page.
	 */
	private static final String IGNORECERTIFICATES_PARAM = "ignorecertificates";     //$NON-NLS-1$
	private static final String FORMAT_PARAM = "format";                             //$NON-NLS-1$
	private static final String FILTER_PARAM = "filterByLabel";                      //$NON-NLS-1$
	private static final String SORT_PARAM = "sortByLabel";                          //$NON-NLS-1$
	/**
	 * Stored only when the text parses as an int; setInput shows 150 when the attribute is absent.
	 */
	private static final String MAX_NUMBER_OF_ENTRIES = "maxNumberOfEntries";        //$NON-NLS-1$
	
	private Text fUrl;
	private Text fXpath;
	private Text fColumnXPaths;
	private Text fColumnIds;
	private Text fFormBasedUrl;
	private Text fFormBasedUser;
	private Text fFormBasedPass;
	private Text fFormBasedCredentialId;
	private Text fBasicCredentialId;
	private Text fUsername;
	private Text fPassword;
	/**
	 * DecoratedText so a status can be shown next to the field when its text is not a number.
	 */
	private DecoratedText fMaxNumberOfEntries;
	private Button fFilterByLabel;
	private Button fSortByLabel;
	/**
	 * Items are added in the same order as the AuthMethod constants, so a selection index and an
	 * ordinal convert directly.
	 */
	private Combo fAuthMethod;
	private Text fFormat;
	
	/**
	 * Stacks the four authentication pages and shows one at a time.
	 */
	private PageBook fPageBook;
		
	private Composite fContentContainer;
	
	private Composite fNoAuthPage;
	/**
	 * Created with no controls; choosing OAuth only sets the useoauth flag.
	 */
	private Composite fOAuthPage;
	private Composite fFormBasedAuthPage;
	private Composite fBasicAuthPage;
	
	private Text fFormUsername;
	private Text fFormPassword;
	
	private Button fFormIgnoreCertificates;
	private Button fIgnoreCertificates;
	private Button fNoAuthIgnoreCertificates;
	
	/**
	 * Declaration order must match the combo items added in createContent, because the code maps
	 * index to constant with values()[index] and back with ordinal().
	 */
	private enum AuthMethod {
		NONE,
		BASIC,
		FORM,
		OAUTH
	}
	
	/**
	 * Builds every widget and attaches the listeners; fields stay null until this runs, so it has
	 * to come before setInput.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		ScrolledForm form = toolkit.createScrolledForm(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		fContentContainer = form.getBody();
		// Two-column grid: labels in the first column, input fields grabbing the spare width in
		// the second.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5).extendedMargins(0, 10, 0, 0).applyTo(fContentContainer);
		
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.ide.ui.http_value_set_provider"); //$NON-NLS-1$
		
		Label label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_URL, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fUrl = toolkit.createText(fContentContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fUrl);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_XPATH, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fXpath = toolkit.createText(fContentContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fXpath);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_COLUMNXPATHS, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fColumnXPaths = toolkit.createText(fContentContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fColumnXPaths);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_COLUMNIDS, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fColumnIds = toolkit.createText(fContentContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fColumnIds);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_OUTPUT_FORMAT, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormat = toolkit.createText(fContentContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormat);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_MAX_NUMBER_OF_ENTRIES, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fMaxNumberOfEntries = new DecoratedText(fContentContainer, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormat);
		
		// Spans both columns so the filter and sort checkboxes sit side by side on one row.
		Composite sortAndOrderComposite = toolkit.createComposite(fContentContainer);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5).applyTo(sortAndOrderComposite);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(sortAndOrderComposite);
		
		fFilterByLabel = toolkit.createButton(sortAndOrderComposite, Messages.HttpFilteredValueSetProviderAspectlet_FILTER_BY_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(fFilterByLabel);
		
		fSortByLabel = toolkit.createButton(sortAndOrderComposite, Messages.HttpFilteredValueSetProviderAspectlet_SORT_BY_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(fSortByLabel);
		
		label = toolkit.createLabel(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_AUTH_METHOD);
		GridDataFactory.swtDefaults().indent(0, 20).applyTo(label);
		
		fAuthMethod = new Combo(fContentContainer, SWT.READ_ONLY | SWT.BORDER);
		fAuthMethod.add(Messages.HttpFilteredValueSetProviderAspectlet_NONE);
		fAuthMethod.add(Messages.HttpFilteredValueSetProviderAspectlet_BASIC);
		fAuthMethod.add(Messages.HttpFilteredValueSetProviderAspectlet_FORM);
		fAuthMethod.add(Messages.HttpFilteredValueSetProviderAspectlet_OAuth);
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 20).grab(false, false).applyTo(fAuthMethod);
		
		fAuthMethod.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Converts the selected combo index straight to an enum constant; for example
				// index 2 gives FORM.
				setAuthMethod(AuthMethod.values()[fAuthMethod.getSelectionIndex()]);
			}
		});
		
		fPageBook = new PageBook(fContentContainer, SWT.NONE);
		toolkit.adapt(fPageBook);
		
		// Made directly in the page book because the OAuth page needs no fields.
		fOAuthPage = toolkit.createComposite(fPageBook, SWT.NONE);
		
		// The three pages are built here, before the hookText and hookOption calls below, because
		// those calls reach the fields these methods create.
		createControlsForNoAuth(toolkit);
		createControlsForBasicAuth(toolkit);
		createControlsForFormBasedAuth(toolkit);
		
		Hyperlink helpHyperlink = toolkit.createHyperlink(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_OPEN_HELP, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.CENTER).grab(true, false).indent(0, 20).applyTo(helpHyperlink);
		helpHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				PlatformUI
					.getWorkbench()
					.getHelpSystem()
					.displayHelp("com.ibm.team.workitem.ide.ui.http_value_set_provider"); //$NON-NLS-1$
			}
		});
		
		final Button testButton = toolkit.createButton(fContentContainer, Messages.HttpFilteredValueSetProviderAspectlet_TEST_CONFIGURATION, SWT.PUSH);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.CENTER).applyTo(testButton);
		
		testButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doTest();
			}
		});
					
		// Listeners go on only after every widget exists; from here on, any change to these
		// fields, including the setText calls in setInput, goes through setConfigurationAttribute.
		hookText(fUrl, URL_PARAM);
		hookText(fXpath, XPATH_PARAM);
		hookText(fColumnXPaths, COLUMNXPATHS_PARAM);
		hookText(fColumnIds, COLUMNIDS_PARAM);
		hookText(fFormat, FORMAT_PARAM);
		
		hookOption(fFilterByLabel, FILTER_PARAM);
		hookOption(fSortByLabel, SORT_PARAM);
		
		hookText(fFormBasedUrl, FORMBASEDURL_PARAM);
		hookText(fFormBasedUser, FORMBASEDUSER_PARAM);
		hookText(fFormBasedPass, FORMBASEDPASS_PARAM);
		// Both credential ID fields write CREDENTIALSID_PARAM; setAuthMethod reloads the shown
		// page's field, so the pages stay in step.
		hookText(fFormBasedCredentialId, CREDENTIALSID_PARAM);
		hookText(fBasicCredentialId, CREDENTIALSID_PARAM);
		hookText(fUsername, USERNAME_PARAM);
		hookText(fPassword, PASSWORD_PARAM);
		// The form page's username and password reuse the basic page's keys rather than having
		// their own.
		hookText(fFormUsername, USERNAME_PARAM);
		hookText(fFormPassword, PASSWORD_PARAM);
		
		hookMaxNumberOfEntries(fMaxNumberOfEntries, MAX_NUMBER_OF_ENTRIES);
		
		// Three checkboxes, one key: ticking any of them stores the same attribute.
		hookOption(fIgnoreCertificates, IGNORECERTIFICATES_PARAM);
		hookOption(fFormIgnoreCertificates, IGNORECERTIFICATES_PARAM);
		hookOption(fNoAuthIgnoreCertificates, IGNORECERTIFICATES_PARAM);
		
		// The size hint is taken from the form-based page, which has the most controls, so the
		// space reserved for the page book fits whichever page is shown.
		GridDataFactory.fillDefaults().span(2, 1).hint(fFormBasedAuthPage.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(fPageBook);
			
	}

	/**
	 * The no-auth page holds only an ignore-certificates checkbox.
	 */
	private void createControlsForNoAuth(FormToolkit toolkit) {
		
		fNoAuthPage = toolkit.createComposite(fPageBook, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fNoAuthPage);
		
		fNoAuthIgnoreCertificates = toolkit.createButton(fNoAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_IGNORECERTIFICATES, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(fNoAuthIgnoreCertificates);
	
	}

	/**
	 * Holds the login URL, user and password values and credential ID, then username and password
	 * fields bound to the shared keys, plus its own certificates checkbox.
	 */
	private void createControlsForFormBasedAuth(FormToolkit toolkit) {
		
		fFormBasedAuthPage = toolkit.createComposite(fPageBook, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fFormBasedAuthPage);
		
		Label label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_FORMBASEDURL, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormBasedUrl = toolkit.createText(fFormBasedAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormBasedUrl);
		
		label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_FORMBASEDUSER, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormBasedUser = toolkit.createText(fFormBasedAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormBasedUser);
		
		label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_FORMBASEDPASS, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormBasedPass = toolkit.createText(fFormBasedAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormBasedPass);
		
		label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_CREDENTIALID, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormBasedCredentialId = toolkit.createText(fFormBasedAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormBasedCredentialId);
		
		label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_USERNAME, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fFormUsername = toolkit.createText(fFormBasedAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormUsername);
		
		label = toolkit.createLabel(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_PASSWORD, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		// SWT.PASSWORD masks the typed characters.
		fFormPassword = toolkit.createText(fFormBasedAuthPage, "", SWT.PASSWORD | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fFormPassword);
		
		fFormIgnoreCertificates = toolkit.createButton(fFormBasedAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_IGNORECERTIFICATES, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(fFormIgnoreCertificates);
	
	}

	/**
	 * Holds the credential ID, username, password and a certificates checkbox, all bound to keys
	 * the form page also uses.
	 */
	private void createControlsForBasicAuth(FormToolkit toolkit) {
		
		fBasicAuthPage = toolkit.createComposite(fPageBook, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fBasicAuthPage);
		
		Label label = toolkit.createLabel(fBasicAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_CREDENTIALID, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fBasicCredentialId = toolkit.createText(fBasicAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fBasicCredentialId);
		
		label = toolkit.createLabel(fBasicAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_USERNAME, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fUsername = toolkit.createText(fBasicAuthPage, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fUsername);
		
		label = toolkit.createLabel(fBasicAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_PASSWORD, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		
		fPassword = toolkit.createText(fBasicAuthPage, "", SWT.PASSWORD | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fPassword);
		
		fIgnoreCertificates = toolkit.createButton(fBasicAuthPage, Messages.HttpFilteredValueSetProviderAspectlet_IGNORECERTIFICATES, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(0, 20).applyTo(fIgnoreCertificates);
	
	}

	/**
	 * Passes the live fConfiguration, so edits not yet saved are what the dialog tests; runs from
	 * the button listener on the UI thread, where Display.getCurrent() is set.
	 */
	protected void doTest() {
		new HttpFilteredValueSetProviderTestDialog(Display.getCurrent().getActiveShell(), getProjectAreaHandle(), fConfiguration).open();
	}

	/**
	 * Throws AssertionError rather than returning null when the configuration data provider's
	 * process item is not a project area handle.
	 */
	private IProjectAreaHandle getProjectAreaHandle() {
		IProcessItemHandle underlyingProcessItem = getConfigurationDataProvider().getProcessItem();
		if (underlyingProcessItem instanceof IProjectAreaHandle) {
			return (IProjectAreaHandle) underlyingProcessItem;
		} else {
			throw new AssertionError("underlying process item is not instance of project area"); //$NON-NLS-1$
		}
	}

	/**
	 * Clears all three use flags first so at most one ends up true, then sets the chosen one,
	 * reloads that page's fields from the configuration and shows it; switching from BASIC to FORM
	 * leaves usebasic false, useform true, and a username typed on the basic page appears in the
	 * form page's username field.
	 */
	protected void setAuthMethod(AuthMethod authMethod) {
		
		setConfigurationAttribute(USEBASIC_PARAM, Boolean.toString(false));
		setConfigurationAttribute(USEFORM_PARAM, Boolean.toString(false));
		setConfigurationAttribute(USEOAUTH_PARAM, Boolean.toString(false));
		
		switch (authMethod) {
			
			case NONE:
			{
				// NONE sets no flag, so all three stay false, which setInput reads back as NONE.
				fPageBook.showPage(fNoAuthPage);
				fNoAuthIgnoreCertificates.setSelection(Boolean.valueOf(getConfigurationAttribute(IGNORECERTIFICATES_PARAM, Boolean.toString(false))));
				break;
			}
			
			case BASIC:
			{
				setConfigurationAttribute(USEBASIC_PARAM, Boolean.toString(true));
				// When the text changes, the modify listener from hookText runs and passes the
				// same value back to setConfigurationAttribute.
				fBasicCredentialId.setText(getConfigurationAttribute(CREDENTIALSID_PARAM, "")); //$NON-NLS-1$
				fUsername.setText(getConfigurationAttribute(USERNAME_PARAM, "")); //$NON-NLS-1$
				fPassword.setText(getConfigurationAttribute(PASSWORD_PARAM, "")); //$NON-NLS-1$
				fIgnoreCertificates.setSelection(Boolean.valueOf(getConfigurationAttribute(IGNORECERTIFICATES_PARAM, Boolean.toString(false))));
				fPageBook.showPage(fBasicAuthPage);
				break;
			}
			
			case FORM:
			{
				setConfigurationAttribute(USEFORM_PARAM, Boolean.toString(true));
				fFormBasedUrl.setText(getConfigurationAttribute(FORMBASEDURL_PARAM, "")); //$NON-NLS-1$
				fFormBasedUser.setText(getConfigurationAttribute(FORMBASEDUSER_PARAM, "")); //$NON-NLS-1$
				fFormBasedPass.setText(getConfigurationAttribute(FORMBASEDPASS_PARAM, "")); //$NON-NLS-1$
				fFormBasedCredentialId.setText(getConfigurationAttribute(CREDENTIALSID_PARAM, "")); //$NON-NLS-1$
				fFormUsername.setText(getConfigurationAttribute(USERNAME_PARAM, "")); //$NON-NLS-1$
				fFormPassword.setText(getConfigurationAttribute(PASSWORD_PARAM, "")); //$NON-NLS-1$
				fFormIgnoreCertificates.setSelection(Boolean.valueOf(getConfigurationAttribute(IGNORECERTIFICATES_PARAM, Boolean.toString(false))));
				fPageBook.showPage(fFormBasedAuthPage);
				break;
			}
			
			case OAUTH:
			{
				// Only the flag changes; the OAuth page has no fields to reload.
				setConfigurationAttribute(USEOAUTH_PARAM, Boolean.toString(true));
				fPageBook.showPage(fOAuthPage);
				break;
			}
			
		}
		
	}
	
	/**
	 * Accepts any text Integer.parseInt takes after trimming: " 42 " stores "42", "-5" stores
	 * "-5", while "abc" or "99999999999" (beyond int range) throws and only sets an error status.
	 */
	private void hookMaxNumberOfEntries(final DecoratedText text, final String key) {
		text.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String content = text.getText().getText().trim();
				try {
					Integer.parseInt(content);
					setConfigurationAttribute(key, content);
					fMaxNumberOfEntries.setStatus(Status.OK_STATUS);
				} catch (NumberFormatException nfe) {
						// The previously stored value stays in place; the error is shown on the
						// field alone.
						fMaxNumberOfEntries.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.HttpFilteredValueSetProviderAspectlet_NOT_A_NUMBER, content))); //$NON-NLS-1$
				}
			}
		});
	}
	
	/**
	 * Writes the whole text on every modification, so clearing a field stores an empty string
	 * rather than removing the attribute.
	 */
	private void hookText(final Text text, final String key) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setConfigurationAttribute(key, text.getText());
			}
		});
	}
	
	/**
	 * Stores the checkbox state as the text "true" or "false".
	 */
	private void hookOption(final Button checkBox, final String key) {
		checkBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String value = Boolean.toString(checkBox.getSelection());
				setConfigurationAttribute(key, value);
			}
		});
	}

	/**
	 * Dirty marking and the filtered flag happen only when the utility call returns true; the
	 * filtered flag is written into the script element, not into httpparams.
	 */
	private void setConfigurationAttribute(String key, String value) {
		if (ValueProviderUtil.setConfigurationAttribute(fConfiguration, key, value, new String[] {getConfigurationElementName()})) {
			setDirty();
			ValueProviderUtil.setConfigurationAttribute(fConfiguration, FILTERED_PARAM, TRUE, new String[] {SCRIPT_PARAM});
		}
	}

	/**
	 * Falls back to the default only when the utility returns null, so a stored empty string is
	 * returned as is.
	 */
	private String getConfigurationAttribute(String key, String defaultValue) {
		String value = ValueProviderUtil.getConfigurationAttribute(fConfiguration, key, new String[] {getConfigurationElementName()});
		return value != null ? value : defaultValue;
	}

	/**
	 * Single place where the element name for all keys in this class is chosen.
	 */
	private String getConfigurationElementName() {
		return HTTPPARAMS;
	}
	
	/**
	 * fConfiguration is assigned first because every getConfigurationAttribute call below reads
	 * it; widgets must already exist from createContent.
	 */
	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
		fConfiguration = configuration;
		
		fUrl.setText(getConfigurationAttribute(URL_PARAM, "")); //$NON-NLS-1$
		fXpath.setText(getConfigurationAttribute(XPATH_PARAM, "")); //$NON-NLS-1$
		fColumnXPaths.setText(getConfigurationAttribute(COLUMNXPATHS_PARAM, "")); //$NON-NLS-1$
		fColumnIds.setText(getConfigurationAttribute(COLUMNIDS_PARAM, "")); //$NON-NLS-1$
		fFormat.setText(getConfigurationAttribute(FORMAT_PARAM, "")); //$NON-NLS-1$
		fFilterByLabel.setSelection(Boolean.valueOf(getConfigurationAttribute(FILTER_PARAM, Boolean.toString(false))));
		fSortByLabel.setSelection(Boolean.valueOf(getConfigurationAttribute(SORT_PARAM, Boolean.toString(false))));
		// When the text changes, the listener from hookMaxNumberOfEntries runs, so a missing
		// attribute is passed back to setConfigurationAttribute as "150".
		fMaxNumberOfEntries.getText().setText(getConfigurationAttribute(MAX_NUMBER_OF_ENTRIES, "150")); //$NON-NLS-1$
		
		Boolean useBasicAuth = Boolean.valueOf(getConfigurationAttribute(USEBASIC_PARAM, Boolean.toString(false)));
		Boolean useFormAuth = Boolean.valueOf(getConfigurationAttribute(USEFORM_PARAM, Boolean.toString(false)));
		Boolean useOAuth = Boolean.valueOf(getConfigurationAttribute(USEOAUTH_PARAM, Boolean.toString(false)));
		
		AuthMethod auth;
		
		// Basic wins over form, and form over OAuth; if both usebasic and useform are true, BASIC
		// is chosen and setAuthMethod then sets useform to false.
		if (useBasicAuth) {
			auth = AuthMethod.BASIC;
		} else if (useFormAuth) {
			auth = AuthMethod.FORM;
		} else if (useOAuth) {
			auth = AuthMethod.OAUTH;
		} else {
			auth = AuthMethod.NONE;
		}
		
		// Combo.select raises no selection event, so setAuthMethod is called explicitly below to
		// set the flags and show the page.
		fAuthMethod.select(auth.ordinal());
		
		setAuthMethod(auth);
	}

	/**
	 * Holds no resources of its own to release; the widgets are children of the parent composite
	 * passed to createContent.
	 */
	@Override
	public void dispose() {
	}

}
