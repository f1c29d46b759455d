/*
 * Modal dialog that picks a role and the source it comes from, and on OK packs the role id and
 * source into a ValueSetRole read back through getSelectedRole. createDialogArea builds a source
 * combo and a role combo, then selects the project-area source; each source selection change runs
 * refreshRolesForSource, which fills the role combo from fTeamRoles or the project-area role list.
 * When fTeamRoles is not yet initialized, the role combo shows a loading placeholder and a
 * background job waits for it, then repeats the refresh on the UI thread. A sentinel entry in the
 * source combo opens a team selection dialog whose result is added to the shared
 * fSpecificTeamAreaSources list.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class AddRoleDialog extends Dialog {

	/**
	 * Sentinel entry that opens the team selection dialog; every check uses ==, so another
	 * RoleSource with the same type and a null path is not treated as the sentinel.
	 */
	private final static RoleSource SELECT_TEAM_AREA_SOURCE = new RoleSource(
			RoleSource.Type.SPECIFIC_TEAM_AREA, null);
	/**
	 * Placeholder used both as the role viewer input and as its only element while team roles
	 * load; OK stays disabled while it is selected.
	 */
	private final static Object LOADING_ROLES = new Object();

	/**
	 * Stays null unless OK is pressed while an IRole is selected in the role combo.
	 */
	private ValueSetRole fSelectedRole;
	private ComboViewer fSourceViewer;
	private ComboViewer fRoleViewer;
	
	// The scopes that are cached and show up in the sources dropdown
	private final List<RoleSource> fSpecificTeamAreaSources;
	private final IProjectArea fProjectArea;
	private final List<IRole> fRolesForProjectArea;
	/**
	 * Last source selected other than the sentinel, restored when the team selection dialog is
	 * cancelled.
	 */
	private Object fLastSelectedSource;
	private TeamRoles fTeamRoles;

	AddRoleDialog(IShellProvider parentShell, List<ValueSetRole> currentRoles, List<IRole> rolesInProjectArea,
			TeamRoles teamRoles, IProjectArea projectArea) {
		super(parentShell);
		this.fRolesForProjectArea = rolesInProjectArea;
		this.fProjectArea = projectArea;
		this.fTeamRoles = teamRoles;
		// Seeds the specific-team-area entries from the current roles, skipping other source types
		// and duplicates; e.g. two roles on the same team path plus one project-area role give one
		// entry.
		this.fSpecificTeamAreaSources = new ArrayList<RoleSource>(currentRoles.size());
		for (ValueSetRole role : currentRoles) {
			RoleSource currentSource = role.getSource();
			if (currentSource.getType() == RoleSource.Type.SPECIFIC_TEAM_AREA
					&& !this.fSpecificTeamAreaSources.contains(currentSource))
				this.fSpecificTeamAreaSources.add(currentSource);
		}
	}

	/**
   * {@inheritDoc}
   */
	protected void okPressed() {
		// Each early return still runs the finally block, so the dialog closes with OK and
		// fSelectedRole is left unset.
		try {
			if (this.fRoleViewer == null || this.fSourceViewer == null)
				return;
			
			IStructuredSelection sourceSel = (IStructuredSelection) this.fSourceViewer.getSelection();
			IStructuredSelection roleSel = (IStructuredSelection) this.fRoleViewer.getSelection();
			if (sourceSel.isEmpty() || roleSel.isEmpty())
				return;
			
			RoleSource source = (RoleSource) sourceSel.getFirstElement();
			Object firstRole = roleSel.getFirstElement();
			// The role selection can be the loading placeholder, which is not an IRole and so sets
			// no role.
			if (firstRole instanceof IRole) {
				IRole roleDef = (IRole) firstRole;
				this.fSelectedRole = new ValueSetRole(roleDef.getId(), source);
			}
		} finally {
			super.okPressed();
		}
	}

	/**
	 * Gets the selected role and location. This value should only be used when
	 * the dialog opened returns <code>Dialog.OK</code>.
	 */
	ValueSetRole getSelectedRole() {
	  // Must be called on the workbench display thread; the check only runs with assertions
	  // enabled.
	  assert Thread.currentThread() == PlatformUI.getWorkbench().getDisplay().getThread();
		return this.fSelectedRole;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.AddRoleDialog_ADD_ROLE_TITLE);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout());
		// Two columns, so each label sits to the left of its combo.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(content);

		Label scopeLabel = new Label(content, SWT.NONE);
		scopeLabel.setText(Messages.AddRoleDialog_ROLE_COMES_FROM_LABEL);
		Combo sourcesCombo = new Combo(content, SWT.BORDER | SWT.READ_ONLY);
		sourcesCombo.setVisibleItemCount(10);
		GridDataFactory.fillDefaults().grab(true, false).minSize(250, 0).applyTo(sourcesCombo);
		this.fSourceViewer = createSourceViewer(sourcesCombo);
		// With no teams the source combo is disabled and the project-area source stays selected.
		if (this.fTeamRoles.getTeamCount() == 0)
			sourcesCombo.setEnabled(false);

		Label roleLabel = new Label(content, SWT.NONE);
		roleLabel.setText(Messages.AddRoleDialog_ROLE_LABEL);
		Combo roleCombo = new Combo(content, SWT.BORDER | SWT.READ_ONLY);
		roleCombo.setVisibleItemCount(10);
		// Enabled by refreshRolesForSource only once the team roles are initialized.
		roleCombo.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(roleCombo);
		this.fRoleViewer = createRoleViewer(roleCombo, this.fRolesForProjectArea);
		
		this.fLastSelectedSource = new RoleSource(RoleSource.Type.CURRENT_PROJECT_AREA, null);
		// Setting the selection fires the selection listeners, which fill the role combo for the
		// project-area source.
		this.fSourceViewer.setSelection(new StructuredSelection(this.fLastSelectedSource));

		return area;
	}

	/**
	 * OK is disabled only while the loading placeholder is selected; the button is null until
	 * createButtonBar runs, which Dialog does after createDialogArea.
	 */
	private void enableDisableOk() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null)
			return;
		
		IStructuredSelection roleSel = (IStructuredSelection) this.fRoleViewer.getSelection();
		ok.setEnabled(!LOADING_ROLES.equals(roleSel.getFirstElement()));
	}

	@Override
	protected Control createButtonBar(Composite parent) {
	  Control bar = super.createButtonBar(parent);
	  // The first role refresh happened before the button existed, so the OK state is set here
	  // once it does.
	  enableDisableOk();
	  return bar;
	}
	
	private void refreshRolesForSource(RoleSource source) {
		Combo roleCombo = this.fRoleViewer.getCombo();
		if (roleCombo.isDisposed())
			return;

		// Without initialized team roles the method stops here; the wait job calls it again on the
		// UI thread once loading ends.
		if (!this.fTeamRoles.isInited()) {
			startAwaitForInitTeamRolesJob();
			return;
		} else {
			roleCombo.setEnabled(true);
		}
		
		switch (source.getType()) {
		case CURRENT_PROJECT_AREA :
			this.fRoleViewer.setInput(this.fRolesForProjectArea);
			break;
		case CURRENT_TEAM_AREA :
			// Roles are copied into a new list so the viewer input is not the collection returned
			// by fTeamRoles.
			ArrayList<IRole> currentTeamRoles = new ArrayList<IRole>(this.fTeamRoles.getAllRoles());
			this.fRoleViewer.setInput(currentTeamRoles);
			break;
		case SPECIFIC_TEAM_AREA :
			List<IRole> teamRoles = new ArrayList<IRole>(this.fTeamRoles.getRolesForTeamPath(source
					.getSpecificTeamAreaPath()));
			this.fRoleViewer.setInput(teamRoles);
			break;
		}
		
		this.fRoleViewer.refresh();
		// Selects the first role in sorted order; with no roles nothing is selected, OK stays
		// enabled and okPressed returns without a role.
		roleCombo.select(0);
		enableDisableOk();
	}

	private void startAwaitForInitTeamRolesJob() {
		// The placeholder replaces the role list and the combo is disabled until the refresh runs.
		this.fRoleViewer.setInput(LOADING_ROLES);
		this.fRoleViewer.setSelection(new StructuredSelection(LOADING_ROLES));
    this.fRoleViewer.getControl().setEnabled(false);
		this.fRoleViewer.refresh();

		UIUpdaterJob job = new UIUpdaterJob(Messages.AddRoleDialog_LOADING_TEAM_ROLES_JOB) {
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// Blocks the background thread for at most 5 * 60 = 300 seconds; an interrupt
					// restores the thread's flag and cancels, a timeout yields an error status.
					fTeamRoles.awaitInit(5 * 60, TimeUnit.SECONDS);
					return Status.OK_STATUS;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return Status.CANCEL_STATUS;
				} catch (TimeoutException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							Messages.AddRoleDialog_WAITED_TOO_LONG_FOR_ROLES);
				}
			}

			public IStatus runInUI(IProgressMonitor monitor) {
				// The dialog may have closed while waiting, so disposed widgets end the job.
				if (monitor.isCanceled() || fSourceViewer.getCombo().isDisposed())
					return Status.CANCEL_STATUS;
				
				// Reads the source selected now, not the one when the job started, so a source
				// changed during loading is the one refreshed.
				IStructuredSelection sourceSel = (IStructuredSelection) fSourceViewer.getSelection();
				if (!sourceSel.isEmpty())
					refreshRolesForSource((RoleSource) sourceSel.getFirstElement());
				
				return Status.OK_STATUS;
			}
		};
		
		// A system job is hidden from the normal progress views.
		job.setSystem(true);
		job.schedule();
	}
	
	private ComboViewer createSourceViewer(Combo sourcesCombo) {
		ComboViewer sourceViewer = new ComboViewer(sourcesCombo);
		sourceViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element == SELECT_TEAM_AREA_SOURCE)
					return Messages.AddRoleDialog_SPECIFIC_TEAM_AREA;
				
				RoleSource source = (RoleSource) element;
				switch (source.getType()) {
				case CURRENT_PROJECT_AREA :
					return Messages.RoleSource_WORK_ITEMS_PROJECT_AREA;
				case CURRENT_TEAM_AREA :
					return Messages.RoleSource_WORK_ITEMS_TEAM_AREA;
				case SPECIFIC_TEAM_AREA :
					return NLS.bind(Messages.AddRoleDialog_TEAM_AREA_X,
							source.getSpecificTeamAreaPath().toPathStringNoProjectArea());
				default :
				  assert false : "Unknown role source: " + source; //$NON-NLS-1$
				  return source.toString();
				}
			}
		});
		
		sourceViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}

			// Ignores the viewer input and rebuilds the list from fSpecificTeamAreaSources on each
			// call, so a refresh shows newly added team areas; fresh project-area and team-area
			// entries are added each time.
			public Object[] getElements(Object inputElement) {
				List<RoleSource> sources = new ArrayList<RoleSource>(fSpecificTeamAreaSources.size() + 3);
				sources.add(new RoleSource(RoleSource.Type.CURRENT_PROJECT_AREA, null));
				sources.add(new RoleSource(RoleSource.Type.CURRENT_TEAM_AREA, null));
				sources.addAll(fSpecificTeamAreaSources);
				sources.add(SELECT_TEAM_AREA_SOURCE);
				return sources.toArray(new RoleSource[sources.size()]);
			}
		});
		
		sourceViewer.setComparator(new ViewerComparator() {
			// Categories order the combo: project area 0, team area 1, specific team areas 3,
			// sentinel 4; entries in one category are sorted by label, so specific team areas come
			// alphabetically between the team area and the sentinel.
			public int category(Object element) {
				RoleSource source = (RoleSource) element;
				if (source == SELECT_TEAM_AREA_SOURCE)
					return 4;

				switch (source.getType()) {
				case CURRENT_PROJECT_AREA :
					return 0;
				case CURRENT_TEAM_AREA :
					return 1;
				case SPECIFIC_TEAM_AREA :
					return 3;
				default :
					assert false : "Unknown role source type " + source.getType(); //$NON-NLS-1$
					return 5;
				}
			}
		});
		
		// Listeners run in order: this one handles the sentinel, the next ignores it and null and
		// refreshes roles for real sources; selection changes made inside the first listener fire
		// both again.
		sourceViewer.addSelectionChangedListener(new SpecificTeamAreaListener(sourcesCombo));
		sourceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sourceSel = (IStructuredSelection) event.getSelection();
				
				RoleSource source = (RoleSource) sourceSel.getFirstElement();
				if (source == null || source == SELECT_TEAM_AREA_SOURCE)
					return;
				
				refreshRolesForSource(source);
			}
		});
		
		// The content provider ignores this input value.
		sourceViewer.setInput(this.fSpecificTeamAreaSources);
		
		return sourceViewer;
	}

	private static ComboViewer createRoleViewer(Combo roleCombo, List<IRole> roles) {
		ComboViewer roleViewer = new ComboViewer(roleCombo);
		roleViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element == LOADING_ROLES)
					return Messages.AddRoleDialog_LOADING_ROLES;
				
				IRole role = (IRole) element;
				return TeamRoles.getRoleLabel(role);
			}
		});
		
		roleViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public void dispose() {
			}
			
			// Input is either the placeholder or a List of IRole; anything else fails the cast.
			public Object[] getElements(Object inputElement) {
				if (inputElement == LOADING_ROLES)
					return new Object[] { LOADING_ROLES };
				
				@SuppressWarnings("unchecked")
        List<IRole> list = (List<IRole>) inputElement;
				return list.toArray(new IRole[list.size()]);
			}
		});
		
		roleViewer.setComparator(new ViewerComparator());
		
		return roleViewer;
	}

	/**
	 * Handles the sentinel source by opening a team selection dialog and turning its choice into a
	 * selectable specific team area.
	 */
	private class SpecificTeamAreaListener implements ISelectionChangedListener {
		private final Combo fSourcesCombo;

		private SpecificTeamAreaListener(Combo scopesCombo) {
			this.fSourcesCombo = scopesCombo;
		}

		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			Object roleSource = sel.getFirstElement();
			// Any other selection, including an empty one, is recorded as the source to restore.
			if (roleSource != SELECT_TEAM_AREA_SOURCE) {
				fLastSelectedSource = roleSource;
				return;
			}
			
			TeamSelectionDialog d = new TeamSelectionDialog(fSourcesCombo.getShell(), fProjectArea);
			int result = d.open();
			TeamAreaPath teamPath = d.getSelectedTeamPath();
			// Cancel or no team chosen reselects the previous source, which also refreshes its
			// roles.
			if (result != Dialog.OK || teamPath == null) {
				fSourceViewer.setSelection(new StructuredSelection(fLastSelectedSource));
				return;
			}
			
			RoleSource newRoleSource = new RoleSource(RoleSource.Type.SPECIFIC_TEAM_AREA, teamPath);
			// Adds the team area only if not already listed; selecting it then refreshes the roles
			// for that team.
			if (!fSpecificTeamAreaSources.contains(newRoleSource)) {
				fSpecificTeamAreaSources.add(newRoleSource);
				fSourceViewer.refresh();
			}
			fSourceViewer.setSelection(new StructuredSelection(newRoleSource));
		}
	}
}
