/*
 * Builds an editor panel for a value-provider configuration that maps each process role to one
 * literal of a chosen enumeration. createContent lays out an enumeration field, a Select button
 * and an empty table composite, and it must run before setInput, which reads fTable and fToolkit.
 * setInput stores the configuration and process item and calls createTable. For project areas,
 * createTable schedules a job that loads the roles and resolves the enumeration in the background,
 * then builds one role/combo row per role in the UI thread. The Select dialog rewrites the
 * "enumeration" child and clears the role map; combo changes write into that map through setValue,
 * and both mark the editor dirty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;

public class RoleBasedLiteralConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Sentinel placed first in every combo to mean "no literal"; choosing it stores null for that
	 * role.
	 */
	static private final String NONE_LITERAL = Messages.RoleBasedLiteralConfigurationAspectlet_NONE_LITERAL;

	/**
	 * Configuration being edited: its "enumeration" child carries the chosen id in an "id"
	 * attribute, and ValueProviderUtil keeps the role-to-literal map in it; set by setInput and
	 * read by the Select listener and createTable.
	 */
	private Configuration fConfiguration;
	private FormToolkit fToolkit;
	private Text fEnumerationField;
	private Composite fTable;
	/**
	 * Its origin is cast to ITeamRepository in the background job; only project area handles get a
	 * role table.
	 */
	private IProcessItem fProcessItem;
	/**
	 * Passed to the enumeration dialog and released in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	public RoleBasedLiteralConfigurationAspectlet() {
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;

		parent.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = toolkit.createLabel(container, Messages.RoleBasedLiteralConfigurationAspectlet_ENUMERATION, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Read-only; its text changes only through createTable and the job's UI step, which show
		// the configured enumeration id.
		fEnumerationField = fToolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY); //$NON-NLS-1$
		fEnumerationField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button select = toolkit.createButton(container, Messages.RoleBasedLiteralConfigurationAspectlet_SELECT, SWT.PUSH);
		select.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		select.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null when no enumeration has been configured yet.
				Configuration enumeration = fConfiguration.getChild("enumeration"); //$NON-NLS-1$
				List<UIEnumeration> enumerations = UIEnumerationManager.readEnumerations(fProcessItem,
						getConfigurationData("com.ibm.team.workitem.configuration.enumerations")); //$NON-NLS-1$
				EnumerationSelectionDialog d = new EnumerationSelectionDialog(
						Workbench.getInstance().getActiveWorkbenchWindow().getShell(),
						Messages.RoleBasedLiteralConfigurationAspectlet_SELECT_ENUMERATION,
						enumeration, enumerations, fResourceManager);
				if (d.open() == Window.OK) {
					String enumerationId = d.getEnumerationId();
					// True when exactly one of the chosen id and the current child is null, or
					// when both exist and the ids differ; e.g. current "a" and chosen "a" does
					// nothing, while chosen "b" takes the switch branch and clears the mapping.
					if ((enumerationId == null && enumeration != null) || (enumerationId != null && enumeration == null)
							|| (enumerationId != null) && (enumeration != null) && !enumerationId.equals(enumeration.getString("id"))) { //$NON-NLS-1$
						// Enumeration changed: Clear old enumeration data
						ValueProviderUtil.clearMap(fConfiguration);

						if (enumeration == null) {
							// No enumeration yet: create one
							ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(),
									null, "enumeration", null); //$NON-NLS-1$
							Configuration enumerationC = new Configuration(element);
							fConfiguration.addChild(enumerationC);
							enumerationC.internalGetElement().modifyAttribute("id", enumerationId); //$NON-NLS-1$
							setDirty();
							createTable();
						} else if (enumerationId == null) {
							// Enumeration to be removed
							for (Iterator<?> it = fConfiguration.internalGetChildren().iterator(); it.hasNext();) {
								Configuration configuration = (Configuration) it.next();
								if ("enumeration".equals(configuration.getElementName())) { //$NON-NLS-1$
									it.remove();
									setDirty();
									createTable();
									break;
								}
							}
						} else {
							// Switch enumeration
							enumeration.internalGetElement().modifyAttribute("id", enumerationId); //$NON-NLS-1$
							setDirty();
							createTable();
						}
					}
				}
			}
		});

		// Spans all three columns; its contents are filled by setInput and createTable.
		fTable = toolkit.createComposite(container, SWT.NONE);
		fTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	}

	private void createTable() {
		// Outside a project area no roles are loaded and the old table children are not disposed;
		// only the enumeration text is refreshed, and setInput has already added the explanatory
		// label.
		if (! (fProcessItem instanceof IProjectAreaHandle)) {
			Configuration enumeration = fConfiguration.getChild("enumeration"); //$NON-NLS-1$
			String enumId = null;
			if (enumeration != null)
				enumId = enumeration.getString("id"); //$NON-NLS-1$
			if (enumId != null) {
				fEnumerationField.setText(enumId);
			} else {
				fEnumerationField.setText(""); //$NON-NLS-1$
			}
			return;
		}
		// Old rows are disposed so that a rebuild after an enumeration change does not stack new
		// rows under the old ones.
		for (Control child : fTable.getChildren()) {
			child.dispose();
		}
		UIUpdaterJob job = new UIUpdaterJob(Messages.RoleBasedLiteralConfigurationAspectlet_UPDATING_VALUES) {
			// Written in runInBackground and read afterwards in runInUI.
			private List<IRole> fRoles;
			private Exception fException;
			private IEnumeration<?> fEnumeration;
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// The repository comes from the process item's origin; any
					// TeamRepositoryException from here or from the role lookup lands in
					// fException and leaves fRoles null.
					WorkItemCommon workItemCommon = (WorkItemCommon) ((ITeamRepository) fProcessItem.getOrigin()).getClientLibrary(IWorkItemCommon.class);
					IAuditableCommonProcess process = workItemCommon.getAuditableCommon().getProcess((IProcessAreaHandle) fProcessItem, monitor);
					fRoles = new ArrayList<IRole>(process.getRoles((IProcessArea) fProcessItem, monitor));

					Configuration enumeration = fConfiguration.getChild("enumeration"); //$NON-NLS-1$
					if (enumeration != null) {
						String enumId = enumeration.getString("id"); //$NON-NLS-1$
						if (enumId != null) {
							// A failure to resolve the enumeration is kept apart from the role
							// lookup, so fRoles is still filled, but runInUI shows the error
							// instead of the table.
							try {
								fEnumeration = workItemCommon.internalResolveEnumeration((IProjectAreaHandle) fProcessItem, enumId, monitor);
							} catch (TeamRepositoryException e) {
								fException = e;
							}
						}
					}
				} catch (TeamRepositoryException e) {
					fException = e;
				}
				// Returns OK even after a failure; errors surface through fException in runInUI.
				return Status.OK_STATUS;
			}
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// The table may be disposed if the editor closed while the job ran; the job then
				// returns CANCEL and touches no widgets.
				if (fTable != null && !fTable.isDisposed()) {
					// The short-circuit matters: if the role lookup threw, fRoles is null but
					// fException is set first. Messages go by precedence: exception text, then "no
					// roles", else the generic message, e.g. roles loaded but no enumeration id
					// gives the generic one.
					if (fException != null || fEnumeration == null || fRoles.isEmpty()) {
						fTable.setLayout(GridLayoutFactory.fillDefaults().create());
						String message = Messages.RoleBasedLiteralConfigurationAspectlet_NO_CONFIG_UI;
						if (fException != null)
							message = fException.getLocalizedMessage();
						else if (fRoles.isEmpty())
							message = Messages.RoleBasedLiteralConfigurationAspectlet_NO_ROLES;
						Label label = fToolkit.createLabel(fTable, message);
						label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
						fTable.layout();
					} else {
						fTable.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
						// Shared by every combo: literals show their name, and plain strings, the
						// sentinel or an unmatched stored id, show as they are.
						final LabelProvider labelProvider = new LabelProvider() {
							@Override
							public String getText(Object element) {
								if (element instanceof ILiteral)
									return ((ILiteral)element).getName();
								else if (NONE_LITERAL.equals(element))
									return NONE_LITERAL;
								else if (element instanceof String)
									return ((String)element);
								else
									return null;
							}
						};

						Label r = fToolkit.createLabel(fTable, Messages.RoleBasedLiteralConfigurationAspectlet_ROLE);
						r.setLayoutData(new GridData());
						Label l = fToolkit.createLabel(fTable, Messages.RoleBasedLiteralConfigurationAspectlet_LITERAL);
						l.setLayoutData(GridDataFactory.fillDefaults().indent(20, 0).create());

						// Each role adds a read-only label cell and a combo cell, filling one row
						// of the two-column grid.
						for (final IRole role : fRoles) {
							Text rText = fToolkit.createText(fTable, getRoleLabel(role), SWT.READ_ONLY);
							rText.setToolTipText(role.getDescription());
							rText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
							rText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
								@Override
								public void getName(AccessibleEvent e) {
									// Screen readers hear the role label wrapped in the localized
									// role text.
									e.result = NLS.bind(Messages.RoleBasedLiteralConfigurationAspectlet_ROLE_ACCESSIBLE, getRoleLabel(role));
								}
							});

							final DecoratedCombo combo = new DecoratedCombo(fTable, SWT.READ_ONLY, 4);
							combo.getLayoutControl().setLayoutData(GridDataFactory.fillDefaults().indent(20, 0).create());
							combo.setLabelProvider(labelProvider);
							combo.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
								@Override
								public void getName(AccessibleEvent e) {
									if (e.childID == ACC.CHILDID_SELF)
										e.result = Messages.RoleBasedLiteralConfigurationAspectlet_LITERAL;
								}
							});
							// The sentinel comes first, followed by the literals returned by
							// getEnumerationLiterals(false).
							List<Object> valueSet = new ArrayList<Object>();
							valueSet.add(NONE_LITERAL);
							valueSet.addAll(fEnumeration.getEnumerationLiterals(false));
							combo.setValueSet(valueSet.toArray());
							Object value = null;
							// The map stores the literal's string identifier; it is matched
							// against getEnumerationLiterals() here, and if nothing matches the
							// raw string is shown so the stored mapping stays visible.
							Object lit = ValueProviderUtil.getMappedLiteral(fConfiguration, role.getId());
							if (lit != null) {
								// Find the matching literal in the enumeration
								for (ILiteral literal : fEnumeration.getEnumerationLiterals()) {
									if (lit.equals(literal.getIdentifier2().getStringIdentifier())) {
										value = literal;
										break;
									}
								}
								if (value == null)
									// Not a known value, just set the string
									value = lit;
							}
							if (value == null)
								combo.setValue(NONE_LITERAL);
							else
								combo.setValue(value);
							// Registered after the initial setValue, so filling the combo neither
							// writes the map nor marks the editor dirty.
							combo.addSelectionChangedListener(new ISelectionChangedListener() {
								@Override
								public void selectionChanged(SelectionChangedEvent event) {
									Object value = combo.getValue();
									// A literal is written only when its identifier differs from
									// the stored one; any other selection, the sentinel or an
									// unmatched string, stores null.
									if (value instanceof ILiteral) {
										ILiteral literal = (ILiteral)value;
										Object oldValue = ValueProviderUtil.getMappedLiteral(fConfiguration, role.getId());
										if (oldValue == null || !oldValue.equals(literal.getIdentifier2().getStringIdentifier()))
											setValue(role, literal);
									} else
										setValue(role, null);
								}
							});
						}
						fTable.layout(true);
					}
					// The enumeration field is refreshed from the configuration whether or not the
					// table could be built.
					Configuration enumeration = fConfiguration.getChild("enumeration"); //$NON-NLS-1$
					if (enumeration != null) {
						String enumId = enumeration.getString("id"); //$NON-NLS-1$
						if (enumId != null) {
							fEnumerationField.setText(enumId);
						} else {
							fEnumerationField.setText(""); //$NON-NLS-1$
						}
					} else {
						fEnumerationField.setText(""); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private void setValue(IRole role, ILiteral literal) {
		// A null literal is passed on as a null identifier for that role.
		ValueProviderUtil.putMapLiteral(fConfiguration,
				role.getId(), literal != null ? literal.getIdentifier2().getStringIdentifier() : null);
		setDirty();
	}

	@Override
	public void dispose() {
		// Nulling the field makes a second dispose call do nothing.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Roles that implement IRole2 show their label; others fall back to the role id.
	 */
	private static String getRoleLabel(IRole role) {
		if (role instanceof IRole2)
			return ((IRole2)role).getRoleLabel();
		else
			return role.getId();
	}

	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
		this.fConfiguration = configuration;
		this.fProcessItem = processItem;
		// Needs createContent to have run, since fTable and fToolkit are used here; createTable
		// then only updates the enumeration text for this case.
		if (!(fProcessItem instanceof IProjectAreaHandle)) {
			fTable.setLayout(GridLayoutFactory.fillDefaults().create());
			Label label = fToolkit.createLabel(fTable, Messages.RoleBasedLiteralConfigurationAspectlet_NO_CONFIG_TEMPLATES);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
			fTable.layout();
		}
		createTable();
	}

}
