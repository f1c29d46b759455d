/*
 * Shows the project area's team hierarchy in a single-selection tree and reports the chosen team
 * as a TeamAreaPath rooted at the project area's name. The tree loads in the background through a
 * DeferredTreeContentManager. TeamContentProvider wraps each element in a
 * DeferredProcessAreaAdapter, which fetches either the root teams or one team's direct children
 * from a fresh hierarchy snapshot, using fetchTeamAreas. That static helper turns team handles
 * into fetched team areas and is also called from TeamRoles. The selection is read only in
 * okPressed, so getSelectedTeamPath is meaningful only after the dialog closes through OK.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * A dialog for selecting at most one team area.
 * <p>
 * The entire team area hierarchy is lazily fetched and displayed in an expanding tree control.
 */
class TeamSelectionDialog extends Dialog {
	/**
	 * The tree input, the source of every hierarchy snapshot, and the first segment of every path
	 * built in okPressed.
	 */
	private final IProjectArea fProjectArea;
	private TreeViewer fTeamTreeViewer;
	/**
	 * Stays null until OK is pressed with a team selected.
	 */
	private TeamAreaPath fSelectedTeamPath;

	protected TeamSelectionDialog(Shell parentShell, IProjectArea projectArea) {
		super(parentShell);
		fProjectArea = projectArea;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TeamSelectionDialog_SELECT_TEAM_AREA_TITLE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		Tree tree = new Tree(content, SWT.BORDER);
		// The tree grabs the spare space so it grows with the resizable shell, and starts at about
		// 250 by 300 pixels.
		GridDataFactory.fillDefaults().grab(true, true).hint(250, 300).applyTo(tree);
		fTeamTreeViewer = createTeamViewer(tree);
		return content;
	}
	
	@Override
	protected void okPressed() {
		try {
			ITreeSelection sel = (ITreeSelection) fTeamTreeViewer.getSelection();
			TreePath[] paths = sel.getPaths();
			if (paths.length < 1) {
				return;
			}
			// The tree is created without SWT.MULTI, so at most one path exists and only the first
			// one is used.
			TreePath treePath = paths[0];
			// Tree path segments begin at a top-level team, because the project area is the input
			// and not a segment, so the project name is prepended. For example, selecting Child
			// under Root in project P gives a path with the segments P, Root and Child.
			TeamAreaPath teamPath = new TeamAreaPath(fProjectArea.getName());
			for (int i = 0; i < treePath.getSegmentCount(); i++) {
				ITeamArea teamArea = (ITeamArea) treePath.getSegment(i);
				teamPath = teamPath.child(teamArea.getName());
			}
			
			fSelectedTeamPath = teamPath;
		} finally {
			// The finally block closes the dialog even when nothing is selected, and in that case
			// getSelectedTeamPath returns null.
			super.okPressed();
		}
	}
	
	public TeamAreaPath getSelectedTeamPath() {
		return fSelectedTeamPath;
	}
	
	/**
	 * Fetches each handle as a partial item, with flags 0 and a null property list, from the
	 * repository the handle came from, using one progress tick per handle. A handle that fails to
	 * fetch is logged and skipped, so the list can be shorter than the input, and its order
	 * follows the collection's iteration order.
	 */
	static List<ITeamArea> fetchTeamAreas(Collection<? extends ITeamAreaHandle> teamHandles, IProgressMonitor monitor) {
		List<ITeamArea> teams = new ArrayList<ITeamArea>();
		SubMonitor progress = SubMonitor.convert(monitor, teamHandles.size());
		for (ITeamAreaHandle team : teamHandles) {
			ITeamRepository teamRepository = (ITeamRepository) team.getOrigin();
			IItemManager itemManger = teamRepository.itemManager();
			try {
				ITeamArea t = (ITeamArea) itemManger.fetchPartialItem(team, 0, null, progress.newChild(1));
				teams.add(t);
			} catch (Exception e) {
				WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
			}
		}
		return teams;
	}
	
	/**
	 * Same fetch with no progress reporting, used where no monitor is at hand.
	 */
	static List<ITeamArea> fetchTeamAreas(Collection<? extends ITeamAreaHandle> teamHandles) {
		return fetchTeamAreas(teamHandles, new NullProgressMonitor());
	}
	
	/**
	 * Takes a new hierarchy snapshot on each call. A root team has no parent handle, so the result
	 * is null.
	 */
	private ITeamArea fetchTeamAreaParent(ITeamArea team) {
		ITeamAreaHierarchy hier = fProjectArea.getTeamAreaHierarchySnapshot();
		ITeamAreaHandle parent = hier.getParent(team);
		return (parent == null) ? null : fetchTeamAreas(Collections.singleton(parent)).get(0);
	}
	
	/**
	 * Adapts both ProjectAreas and TeamAreas for fetching deferred children.
	 */
	private class DeferredProcessAreaAdapter implements IDeferredWorkbenchAdapter {
		/**
		 * Read only by isContainer. fetchDeferredChildren works on its object argument instead.
		 */
		private final IProcessArea fAdapted;

		public DeferredProcessAreaAdapter(IProcessArea adaptedArea) {
			fAdapted = adaptedArea;
		}
		
		@Override
		public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
			// A project area yields its root teams, and a team area yields its direct children.
			// Any other element adds nothing to the collector.
			if (object instanceof IProjectArea) {
				IProjectArea pa = (IProjectArea) object;
				ITeamAreaHierarchy teamHier = pa.getTeamAreaHierarchySnapshot();
				List<ITeamArea> teams = fetchTeamAreas(teamHier.getRoots());
				collector.add(teams.toArray(new Object[teams.size()]), monitor);
			} else if (object instanceof ITeamArea) {
				ITeamArea parentTeam = (ITeamArea) object;
				ITeamAreaHierarchy hier = fProjectArea.getTeamAreaHierarchySnapshot();
				List<ITeamArea> teams = fetchTeamAreas(hier.getChildren(parentTeam));
				collector.add(teams.toArray(new ITeamArea[teams.size()]), monitor);
			}
				
		}

		@Override
		public ISchedulingRule getRule(Object object) {
			// A null rule means the deferred fetch jobs are not serialized against any scheduling
			// rule.
			return null;
		}

		@Override
		public boolean isContainer() {
			// A team is a container only when the snapshot lists children for it, so leaf teams
			// get no expand arrow. A project area always counts as a container.
			if (fAdapted instanceof ITeamArea) {
				ITeamArea selfTeam = (ITeamArea) fAdapted;
				ITeamAreaHierarchy hier = fProjectArea.getTeamAreaHierarchySnapshot();
				return !hier.getChildren(selfTeam).isEmpty();
			}
			return true;
		}

		@Override
		public Object[] getChildren(Object o) {
			// Children are fetched through fetchDeferredChildren instead.
			assert false : "Unexpected call to IDeferredWorkbenchAdapter.getChildren";
			return new Object[0];
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			assert false : "Unexpected call to getImageDescriptor";
			return null;
		}

		@Override
		public String getLabel(Object o) {
			assert false : "Unexpected call to getImageDescriptor";
			return null;
		}

		@Override
		public Object getParent(Object o) {
			// Uses the same parent lookup as TeamContentProvider.getParent.
			return (o instanceof ITeamArea) ? fetchTeamAreaParent((ITeamArea) o) : null;
		}
		
	}

	private class TeamContentProvider implements ITreeContentProvider {
		/**
		 * Replaced on every inputChanged call, so getElements and getChildren depend on the input
		 * having been set first.
		 */
		private DeferredTreeContentManager fDeferred;

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Every element is wrapped as an IProcessArea, which holds because the tree only ever
			// contains the project area and its team areas.
			fDeferred = new DeferredTreeContentManager((AbstractTreeViewer) viewer) {
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					return new DeferredProcessAreaAdapter((IProcessArea) element);
				}
			};
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Returns a pending placeholder right away and schedules a background fetch. The real
			// children reach the tree later through the collector.
			return fDeferred.getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return fDeferred.getChildren(parentElement);
		}

		@Override
		public boolean hasChildren(Object element) {
			// The pending placeholder is never expandable.
			if (element instanceof PendingUpdateAdapter) {
				return false;
			} else {
				// For process areas this ends up in DeferredProcessAreaAdapter.isContainer.
				return fDeferred.mayHaveChildren(element);
			}
		}

		@Override
		public Object getParent(Object element) {
			return (element instanceof ITeamArea) ? fetchTeamAreaParent((ITeamArea) element) : null;
		}
	}

	private TreeViewer createTeamViewer(Tree teamTree) {
		TreeViewer teamViewer = new TreeViewer(teamTree);
		// Archived project or team areas are hidden. Hiding an archived team also hides its whole
		// subtree, because its children are never reached.
		teamViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IProcessArea) {
					if (((IProcessArea) element).isArchived()) {
						return false;
					}
				}
				return true;
			}
		});
		teamViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		teamViewer.setContentProvider(new TeamContentProvider());
		// The default comparator sorts siblings by their label text.
		teamViewer.setComparator(new ViewerComparator());
		// Set last, after the content provider is installed, because setInput triggers
		// inputChanged and the first deferred fetch of the root teams.
		teamViewer.setInput(fProjectArea);
		return teamViewer;
	}
}
