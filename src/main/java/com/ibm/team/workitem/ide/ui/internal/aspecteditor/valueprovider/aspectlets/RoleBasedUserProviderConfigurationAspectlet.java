/*
 * Edits a configuration tree whose "projectArea" and "teamArea" children each name a role, and
 * shows those roles in a table with Add and Remove buttons. The table's rows are not stored
 * anywhere: each refresh rebuilds them from the configuration with getRolesFromConfig, so Add and
 * Remove change the configuration through ValueProviderUtil, then mark the editor dirty and
 * refresh. setInput first shows a loading placeholder row, loads team roles in a background job,
 * and only then shows the configuration and enables Add. createContent must run before setInput,
 * because setInput uses the viewer and buttons it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.editors.form.RootAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.RoleSource.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Configures roles used to compute the users value set.
 * 
 */
public class RoleBasedUserProviderConfigurationAspectlet extends ValueProviderAspectlet {
	// A dummy used in the role viewer while we are fetching roles from the server.
	private static final Object fLOADING_ROLES = new Object();

	// The roles from this configuration are inserted into the role viewer.
	private Configuration fValueSetProvidersConfig;
	/**
	 * Its input is either the fLOADING_ROLES placeholder or the configuration itself.
	 */
	private TableViewer fRoleViewer;
	/**
	 * Created against the parent composite and released in dispose; it supplies the role image for
	 * every real row.
	 */
	private LocalResourceManager fResourceManager;
	
	// The project area being configured.
	private IProjectArea fProcessItem;
	
	// Cached data used for computing and displaying real roles
	private TeamRoles fTeamRoles;
	/**
	 * Filled on first use from the root aspect and kept after that; fIdsToDefinedRoles is built
	 * from this list.
	 */
	private List<IRole> fDefinedRoles;
	private Map<String, IRole> fIdsToDefinedRoles;
	
	// Buttons needed for being enabled and disabled
	private Button fAdd;
	/**
	 * Enabled only while the selection is non-empty and its first element is not the loading
	 * placeholder.
	 */
	private Button fRemove;

	/**
	 * Turns configuration children into role entries. A projectArea child with no role is skipped,
	 * and a teamArea child needs both a role and a path. For example, a teamArea child with role
	 * "dev" and path "${current}" becomes forCurrentTeamArea("dev"), while any other path is
	 * parsed into a specific team area.
	 */
	@SuppressWarnings("boxing")
	private static List<ValueSetRole> getRolesFromConfig(Configuration valueSetProvidersConfig) {
		List<ValueSetRole> roles = new ArrayList<ValueSetRole>();
		
		List<IConfiguration> projects = valueSetProvidersConfig.getChildren("projectArea"); //$NON-NLS-1$
		for (IConfiguration project : projects) {
			String roleId = project.getString("role"); //$NON-NLS-1$
			if (roleId == null) {
				continue;
			}
			
			roles.add(ValueSetRole.forCurrentProjectArea(roleId));
		}
		
		List<IConfiguration> teams = valueSetProvidersConfig.getChildren("teamArea"); //$NON-NLS-1$
		for (IConfiguration team : teams) {
			String roleId = team.getString("role"); //$NON-NLS-1$
			String teamPath = team.getString("path"); //$NON-NLS-1$
			if (roleId == null || teamPath == null) {
				continue;
			}
			
			// The literal "${current}" is a marker for the work item's own team area, so it is not
			// parsed as a path.
			if (teamPath.equals("${current}")) { //$NON-NLS-1$
				roles.add(ValueSetRole.forCurrentTeamArea(roleId));
			} else {
				roles.add(ValueSetRole.forSpecificTeamArea(roleId, TeamAreaPath.fromPathString(teamPath)));
			}
		}
		
		return roles;
	}
	
	/**
	 * Removes each selected role from the configuration, then marks dirty and refreshes only if at
	 * least one removal reported a change.
	 */
	private void removeSelectedRoles() {
		IStructuredSelection sel = (IStructuredSelection) fRoleViewer.getSelection();
		boolean dirty = false;
		for (Iterator it = sel.iterator(); it.hasNext();) {
			ValueSetRole role = (ValueSetRole) it.next();
			// Any source other than the current project area, whether the current or a specific
			// team area, is stored under the teamArea tag.
			String tagName = role.getSource().getType() == Type.CURRENT_PROJECT_AREA ?
					"projectArea" : "teamArea"; //$NON-NLS-1$ //$NON-NLS-2$
			boolean didIt = ValueProviderUtil.removeRole(fValueSetProvidersConfig, tagName, role.getRoleId(),
					asPathString(role.getSource().getSpecificTeamAreaPath()));
			// removeRole has already run before this OR, so short-circuiting never skips a
			// removal.
			dirty = dirty || didIt;
		}
		
		if (dirty) {
			setDirty();
			fRoleViewer.refresh();
		}
	}

	/**
	 * Current-area sources have no specific path, so null is passed through and no path is given
	 * to the util calls.
	 */
	private String asPathString(TeamAreaPath teamPath) {
		return teamPath == null ? null : teamPath.toPathString();
	}

	/**
	 * Opens the add dialog with the roles already configured, the defined roles, the team roles
	 * and the project area. A role equal to one already present is not added again, but the viewer
	 * still refreshes, the editor is marked dirty, and the matching row is selected.
	 */
	private void addRole() {
		// Despite its name, this is a workbench window, not an SWT shell.
		IWorkbenchWindow shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		AddRoleDialog dialog = new AddRoleDialog(shell, getRolesFromConfig(fValueSetProvidersConfig),
				getDefinedRoles(), fTeamRoles, fProcessItem);
		
		int result = dialog.open();
		if (result != Window.OK) {
			return;
		}
		
		ValueSetRole newRole = dialog.getSelectedRole();
		if (newRole == null) {
			return;
		}
		
		// The configuration is read again so the duplicate check uses the entries as they are now.
		List<ValueSetRole> currentRoles = getRolesFromConfig(fValueSetProvidersConfig);
		if (!currentRoles.contains(newRole)) {
			switch (newRole.getSource().getType()) {
			case CURRENT_PROJECT_AREA:
				ValueProviderUtil.addRoleForCurrentProjectArea(fValueSetProvidersConfig, newRole.getRoleId());
				break;
			case CURRENT_TEAM_AREA:
				ValueProviderUtil.addRoleForCurrentTeamArea(fValueSetProvidersConfig, newRole.getRoleId());
				break;
			case SPECIFIC_TEAM_AREA:
				ValueProviderUtil.addRoleForSpecificTeamArea(fValueSetProvidersConfig, newRole.getRoleId(),
						asPathString(newRole.getSource().getSpecificTeamAreaPath()));
				break;
			default:
				assert false : "Unknown role source type. Coding error"; //$NON-NLS-1$
			}
		}
		// The refresh must come before setSelection so that the new role exists as a row that can
		// be selected.
		fRoleViewer.refresh();
		setDirty();
		
		// Show the new role and give it focus
		fRoleViewer.getControl().setFocus();
		// Passing true reveals the row; the selection listener then enables Remove.
		fRoleViewer.setSelection(new StructuredSelection(newRole), true);
	}

	/**
	 * Lays out two columns: a help label spanning both, the role table on the left and a button
	 * column on the right. Add stays disabled until setInput's background job has loaded the
	 * roles.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		// Display a description spanning both columns.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		Control helpText = toolkit.createLabel(parent, Messages.RoleBasedUserProviderConfigurationAspectlet_HELP_TEXT, SWT.WRAP);
		// The 350 width hint keeps the wrapping label from widening the layout to fit its full
		// text.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).span(2, 1).grab(true, false).hint(350, SWT.DEFAULT).applyTo(helpText);
		
		// Roles shown in a list
		Table roleTable = toolkit.createTable(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(roleTable);
		TableLayout tableLayout = new TableLayout();
		roleTable.setLayout(tableLayout);
		// One column with weight 100 takes the whole table width.
		tableLayout.addColumnData(new ColumnWeightData(100, false));
		new TableColumn(roleTable, SWT.NONE);
		fRoleViewer = new TableViewer(roleTable);
		fRoleViewer.setContentProvider(new RoleContentProvider());
		fRoleViewer.setLabelProvider(new RoleLabelProvider());
		// The default ViewerSorter orders rows by the text from RoleLabelProvider.
		fRoleViewer.setSorter(new ViewerSorter());

		// Add and remove buttons at the side of the table.
		Composite buttons = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttons);
		buttons.setLayout(new GridLayout(1, true));
		
		fAdd = toolkit.createButton(buttons, Messages.RoleBasedUserProviderConfigurationAspectlet_ADD_ROLE_BUTTON, SWT.NONE);
		fAdd.setEnabled(false);
		fAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addRole();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fAdd);
		
		fRemove = toolkit.createButton(buttons, Messages.RoleBasedUserProviderConfigurationAspectlet_REMOVE_ROLE_BUTTON, SWT.NONE);
		fRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedRoles();
			}
		});
		fRemove.setEnabled(false);
		fRoleViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) fRoleViewer.getSelection();
				fRemove.setEnabled(!sel.isEmpty() && sel.getFirstElement() != fLOADING_ROLES);
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemove);
	}
	
	/**
	 * Accepts either the placeholder, giving a single placeholder row, or a Configuration, whose
	 * roles are read again on every call.
	 */
	private class RoleContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Not used
		}

		public void dispose() {
			// Not used
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement == fLOADING_ROLES) {
				return new Object[] {fLOADING_ROLES}; 
			}
			
			Configuration config = (Configuration) inputElement;
			List<ValueSetRole> roles = getRolesFromConfig(config);
			return roles.toArray(new ValueSetRole[roles.size()]);
		}
	}
	
	/**
	 * Text combines the role's label with its source. A specific team area shows only the last
	 * component of its path.
	 */
	private final class RoleLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element == fLOADING_ROLES) {
				return Messages.AddRoleDialog_LOADING_ROLES;
			}
			
			ValueSetRole valueRole = (ValueSetRole) element;
			// fTeamRoles is set in setInput before the configuration becomes the input, so real
			// rows never see it null.
			String roleLabel = fTeamRoles.getLabelForRoleId(valueRole.getRoleId(), getIdsToDefinedRoles());
			
			Type type = valueRole.getSource().getType();
			switch (type) {
			case CURRENT_PROJECT_AREA:
				return NLS.bind(Messages.ValueSetRole_ROLE_X_IN_WORK_ITEMS_PROJECT_AREA, roleLabel);
			case CURRENT_TEAM_AREA:
				return NLS.bind(Messages.ValueSetRole_ROLE_X_IN_WORK_ITEMS_TEAM_AREA, roleLabel);
			case SPECIFIC_TEAM_AREA:
				return NLS.bind(Messages.ValueSetRole_ROLE_X_IN_TEAM_AREA_X, roleLabel,
						valueRole.getSource().getSpecificTeamAreaPath().getLastPathComponent());
			default:
				assert false : "Unknown role source: " + valueRole; //$NON-NLS-1$
				return valueRole.toString();
			}
		}
		
		@Override
		public Image getImage(Object element) {
			// The placeholder row has no icon.
			if (element == fLOADING_ROLES) {
				return null;
			}
			
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ROLE);
		}
	}
	
	/**
	 * Follows parent links up to the topmost aspect and casts it; a top aspect that is not a
	 * RootAspect throws ClassCastException.
	 */
	public final RootAspect getRootAspect(ProcessAspect aspect){
		ProcessAspect a = aspect;
		while (a.getParentAspect() != null)
			a = a.getParentAspect();
		return (RootAspect) a ;
	}
	
	/**
	 * Keyed by role id. If two defined roles share an id, the later one in the list wins.
	 */
	private Map<String, IRole> getIdsToDefinedRoles() {
		if (fIdsToDefinedRoles == null) {
			List<IRole> definedRoles = getDefinedRoles();
			fIdsToDefinedRoles = new HashMap<String, IRole>();
			for (IRole role : definedRoles) {
				fIdsToDefinedRoles.put(role.getId(), role);
			}
		}
		return fIdsToDefinedRoles;
	}

	/**
	 * Arrays.asList gives a fixed-size view of the root aspect's array.
	 */
	private List<IRole> getDefinedRoles() {
		if (fDefinedRoles == null) {
			RootAspect rootAspect = getRootAspect(getConfigurationDataProvider().getProcessAspect());
			fDefinedRoles = Arrays.asList(rootAspect.getDefinedRoles());
		}
		return fDefinedRoles;
	}
	
	/**
	 * Other process items are ignored, so the viewer keeps whatever input it had.
	 */
	@Override
	public void setInput(final Configuration configuration, IProcessItem processItem) {
		// This aspectlet is only valid for project areas
		if (!(processItem instanceof IProjectArea)) {
			return;
		}
		
		fProcessItem = (IProjectArea) processItem;
		final TeamRoles teamRoles = new TeamRoles(fProcessItem);
		fTeamRoles = teamRoles;
		
		fValueSetProvidersConfig = configuration;
		// The placeholder shows until the job swaps in the configuration; Remove is blocked on it
		// by the selection listener.
		fRoleViewer.setInput(fLOADING_ROLES);

		UIUpdaterJob job = new UIUpdaterJobWithCleanUp(Messages.RoleBasedUserProviderConfigurationAspectlet_GETTING_ROLES_JOB) {
			@Override
			public IStatus safeRunInBackground(IProgressMonitor monitor) {
				try {
					// Loading runs off the UI thread; a repository failure returns an ERROR status
					// with the cause attached.
					teamRoles.init(monitor);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.RoleBasedUserProviderConfigurationAspectlet_COULD_NOT_LOAD_TEAM_ROLES, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// The viewer may be gone if the editor closed while loading, so nothing is touched
				// in that case.
				if (monitor.isCanceled() || fRoleViewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				fRoleViewer.setInput(configuration);
				// Adding is enabled only once team roles are loaded, because the dialog and the
				// labels rely on them.
				fAdd.setEnabled(true);
				return Status.OK_STATUS;
			}

			@Override
			public void cleanUpInUI() {
				// Clears the viewer and disables both buttons, leaving no rows or actions.
				fRoleViewer.setInput(null);
				for (Control child : Arrays.asList(fAdd, fRemove)) {
					child.setEnabled(false);
				}
			}
		};
		// A non-system job appears in the platform's progress views.
		job.setSystem(false);
		job.schedule();
	}
	
	@Override
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
		}
	}
}
