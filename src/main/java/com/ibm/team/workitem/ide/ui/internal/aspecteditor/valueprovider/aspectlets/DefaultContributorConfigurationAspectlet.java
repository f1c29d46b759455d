/*
 * Edits a default-contributor configuration, storing in a "value" child's "content" string either
 * a user ID or the literal "${currentUser}". Two radio buttons choose between a specific
 * contributor and the authenticated user. The Select button opens the contributor picker and
 * resolves the chosen handle to a full contributor in a background job. On the UI thread the job
 * then stores that contributor's user ID and refreshes the radios and the name label.
 * fSelectedContributor is shared by these jobs and the radio handlers, and setInput calls
 * updateUI, which may look up the stored user ID in the background to show a name.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultContributorConfigurationAspectlet extends ValueProviderAspectlet {
	
	private Text fContributorLabel;
	private Configuration fConfiguration;
	private IProcessItem fProcessItem;
	private final static String NONE_CONTRIBUTOR = Messages.DefaultContributorConfigurationAspectlet_NONE_CONTRIBUTOR;
	/**
	 * Last contributor resolved by the picker job or the user ID lookup. It is written on
	 * background threads and read on the UI thread, and it is null until something has been
	 * resolved.
	 */
	private IContributor fSelectedContributor;
	private Button fCurrentUserRadio;
	private Button fContributorRadio;
	
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		fContributorRadio = toolkit.createButton(container, Messages.DefaultContributorConfigurationAspectlet_CONTRIBUTOR, SWT.RADIO);
		fContributorRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Starts with the pending message until updateUI or a job sets a name.
		fContributorLabel = toolkit.createText(container, Messages.DefaultContributorConfigurationAspectlet_PENDING, SWT.READ_ONLY);
		fContributorLabel.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);		
		fContributorLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		
		Button select = toolkit.createButton(container, Messages.DefaultContributorConfigurationAspectlet_SELECT, SWT.FLAT);
		select.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));		
				
		fCurrentUserRadio = toolkit.createButton(container, Messages.DefaultContributorConfigurationAspectlet_AUTHENTICATED_USER, SWT.RADIO);
		// The authenticated-user radio gets its own row across all three columns.
		GridDataFactory.swtDefaults().span(3, 1).applyTo(fCurrentUserRadio);
		
		select.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final IItemPicker itemPicker = ItemPickerManager.getItemPicker(IContributor.ITEM_TYPE);
				IItemPickerContext context = ItemPickerContext.builder()
					.shell(fContributorLabel.getShell())
					.processItem(fProcessItem)
					.title(Messages.DefaultContributorConfigurationAspectlet_SELECT_USER)
					.message(Messages.DefaultContributorConfigurationAspectlet_SELECT_USER_MESSAGE)
					.includeArchived(false)
					.build();
				final IContributorHandle itemResult = (IContributorHandle) itemPicker.getItemResult(context);
				
				// A null result or a non-OK picker status ends here with no change.
				if (itemResult != null && itemPicker.getStatus().isOK()) {
					UIUpdaterJob job = new UIUpdaterJob(Messages.DefaultContributorConfigurationAspectlet_UPDATING_VALUE) {					
						@Override
						public IStatus runInBackground(IProgressMonitor monitor) {
							try {
								ITeamRepository repo = (ITeamRepository)fProcessItem.getOrigin();
								IAuditableCommon auditLib = (IAuditableCommon) repo.getClientLibrary(IAuditableCommon.class);
								// The default contributor profile gives runInUI both the user ID
								// to store and the name to display.
								fSelectedContributor = (IContributor)auditLib.resolveAuditable(itemResult, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);

							} catch (TeamRepositoryException e) {
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DefaultContributorConfigurationAspectlet_ERROR_FETCHING_USER, e); //$NON-NLS-1$
							}
							return Status.OK_STATUS;				
						}
						
						@Override
						public IStatus runInUI(IProgressMonitor monitor) {
							// Storing first lets updateUI read the new user ID, select the
							// specific-user radio and show the name from fSelectedContributor
							// without a second lookup.
							selectSpecificUser();
							updateUI();
							return Status.OK_STATUS;
						}
					};
					
					job.setUser(true);
					job.schedule();
				}
			}		
		});
		
		fContributorRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT fires selection on the radio losing selection too, so only the newly
				// selected radio writes a value.
				if (fContributorRadio.getSelection()) {
					selectSpecificUser();
				}
			}
		});
		
		fCurrentUserRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fCurrentUserRadio.getSelection()) {
					selectAuthenticatedUser();
				}
			}
		});
	}
	
	private void selectSpecificUser() {
		IContributor contributor = fSelectedContributor;
		// With no contributor resolved yet, an empty string is stored; updateUI shows an empty ID
		// as NONE_CONTRIBUTOR.
		setConfigurationValue(contributor != null ? contributor.getUserId() : ""); //$NON-NLS-1$
	}
	
	@SuppressWarnings("nls") // Do not nls ${currentUser}
	private void selectAuthenticatedUser() {
		// The placeholder is stored literally and must not be translated.
		setConfigurationValue("${currentUser}");
	}
	
	/**
	 * Creates the "value" child when missing and marks the editor dirty only when the new string
	 * differs from the stored content. cfgValue must not be null.
	 */
	private void setConfigurationValue(String cfgValue) {
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		if (value == null) {
			ProcessConfigurationElement cfg = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
			value = new Configuration(cfg);
			fConfiguration.addChild(value);
		}
		if (!cfgValue.equals(value.getString("content"))) { //$NON-NLS-1$
			value.setString("content", cfgValue); //$NON-NLS-1$
			setDirty();
		}
	}
	
	private void updateUI() {
		final String userId = getUserId();
		// For the placeholder, the label shows fSelectedContributor, or NONE_CONTRIBUTOR when it
		// is null.
		if ("${currentUser}".equals(userId)) { //$NON-NLS-1$
			fContributorRadio.setSelection(false);
			fCurrentUserRadio.setSelection(true);
			updateContributorLabel(fSelectedContributor);
		} else {
			fContributorRadio.setSelection(true);
			fCurrentUserRadio.setSelection(false);
			
			if (userId != null && userId.length() > 0) {
				IContributor contributor = fSelectedContributor;
				// A cached contributor with the same user ID is shown directly; otherwise the ID
				// is looked up in the background.
				if (contributor != null && contributor.getUserId().equals(userId)) {
					updateContributorLabel(contributor);
				} else {
					UIUpdaterJob job = new UIUpdaterJob(Messages.DefaultContributorConfigurationAspectlet_UPDATING_VALUE) {					
						@Override
						public IStatus runInBackground(IProgressMonitor monitor) {
							try {
								ITeamRepository repo = (ITeamRepository)fProcessItem.getOrigin();
								IAuditableCommon auditLib = (IAuditableCommon) repo.getClientLibrary(IAuditableCommon.class);
								// Only the first contributor matching the user ID is used. With no
								// match, fSelectedContributor keeps its earlier value, and runInUI
								// shows that value.
								QueryIterator<IContributorHandle> contributorHandles = WorkItemQueries.contributorByUserId(auditLib, userId);
								try {
									if (contributorHandles.hasNext(monitor)) {
										IContributorHandle itemResult = contributorHandles.next(monitor);
										if (itemResult != null) {
											fSelectedContributor = (IContributor)auditLib.resolveAuditable(itemResult, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
										}
									}
								} finally {
									// The iterator is closed even when hasNext, next or
									// resolveAuditable throws.
									contributorHandles.close();
								}

							} catch (TeamRepositoryException e) {
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.DefaultContributorConfigurationAspectlet_ERROR_FETCHING_USER_USERID, userId), e); //$NON-NLS-1$
							}
							return Status.OK_STATUS;				
						}
						
						@Override
						public IStatus runInUI(IProgressMonitor monitor) {
							updateContributorLabel(fSelectedContributor);
							return Status.OK_STATUS;
						}
					};
					
					// Unlike the picker job, this lookup is not marked as a user job.
					job.schedule();
				}
			} else {
				// A null or empty user ID shows NONE_CONTRIBUTOR.
				updateContributorLabel(null);
			}
		}
	}

	/**
	 * Returns null when the configuration has no "value" child.
	 */
	private String getUserId() {
		String userId = null;
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		if (value != null) {
			userId = value.getString("content"); //$NON-NLS-1$
		}
		return userId;
	}
	
	private void updateContributorLabel(IContributor contributor) {
		// Jobs can finish after the widget is gone, so a disposed label is skipped.
		if (fContributorLabel != null && !fContributorLabel.isDisposed()) {
			if (contributor != null) {
				fContributorLabel.setText(contributor.getName());
			} else {
				fContributorLabel.setText(NONE_CONTRIBUTOR);
			}
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
		fConfiguration = configuration;
		fProcessItem = processItem;
		// Both radios and the label are derived from the stored value, so a new input refreshes
		// everything from the configuration.
		updateUI();
	}
}
