/*
 * Supplies the parts of a tree viewer for picking team areas of one project area. The input
 * provider resolves the project area and every team area in its hierarchy, then wraps them in a
 * TeamAreaTree. The content provider stores that tree in inputChanged and answers roots, children
 * and parents from the hierarchy, returning resolved team areas sorted by name. The filter hides
 * archived team areas unless showing them is switched on or the element is excluded. Callers get
 * instances from the three static factory methods at the end.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provider used with static methods to create a tree-based viewer for selection of Team Areas.
 * 
 *
 */
public class TeamAreaProviders {

		
	/**
	 * Pairs the hierarchy with a map of resolved team areas keyed by item id, so a handle taken
	 * from the hierarchy can be turned back into its full team area.
	 */
	private static class TeamAreaTree {
		
		private final ITeamAreaHierarchy fHierarchy;
		private final Map<UUID, ITeamArea> fTeamAreaMap;
		
		public TeamAreaTree(ITeamAreaHierarchy hierarchy, List<ITeamArea> resolvedTeamAreas) {
			fHierarchy = hierarchy;
			fTeamAreaMap = new HashMap<UUID, ITeamArea>();
			for (ITeamArea teamArea : resolvedTeamAreas) {
				// A later area with the same item id replaces an earlier one.
				fTeamAreaMap.put(teamArea.getItemId(), teamArea);
			}
		}
		

		public ITeamAreaHierarchy getHierarchy() {
			return fHierarchy;
		}


		public ITeamArea getTeamArea(ITeamAreaHandle teamAreaHandle) {
			
			// Looking up by item id lets any handle object naming the same item find the entry; an
			// id that was not resolved gives null.
			return fTeamAreaMap.get(teamAreaHandle.getItemId());
		}
				
	}
	
	private static class TeamAreaInputProvider implements IInputProvider {

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider#createInput(com.ibm.team.process.common.IProjectAreaHandle, java.util.Collection, org.eclipse.core.runtime.IProgressMonitor)
		 */
		public Object createInput(IProjectAreaHandle handle, Collection<Object> selected, IProgressMonitor monitor)
			throws TeamRepositoryException 
		{
			IAuditableClient auditableClient = (IAuditableClient)ClientUtils.getClientLibrary(handle, IAuditableClient.class);
			// The project area is resolved with a full profile before its team area hierarchy is
			// read.
			IProjectArea projectArea = (IProjectArea)auditableClient.resolveAuditable(handle, 
					ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE), monitor);
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			// Every team area in the hierarchy is resolved in this one call, so the content
			// provider later works only from the map and the hierarchy.
			List<ITeamArea> resolvedTeamAreas = auditableClient.resolveAuditables(
					new ArrayList<ITeamAreaHandle>(hierarchy.getTeamAreas()), ItemProfile.TEAM_AREA_DEFAULT, monitor);			
			return new TeamAreaTree(hierarchy, resolvedTeamAreas);
		}
		
	}
	
	static class TeamAreaContentProvider implements ITreeContentProvider {
		
		/**
		 * Set by inputChanged and read by every query method, so a TeamAreaTree must be given as
		 * input before elements are asked for.
		 */
		private TeamAreaTree fTeamAreaTree;

		private TeamAreaContentProvider() {
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// A non-null input of any other type leaves the previously stored tree in place.
			if (newInput == null) {
				fTeamAreaTree = null;
			}
			else if (newInput instanceof TeamAreaTree) {
				fTeamAreaTree = (TeamAreaTree)newInput;
			}
			
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ITeamAreaHandle) {
				ITeamAreaHandle parent = (ITeamAreaHandle)parentElement;
				// Children are taken from the hierarchy by handle, then resolved and sorted by
				// getTeamAreas; elements that are not team area handles have none.
				return getTeamAreas(fTeamAreaTree.getHierarchy().getChildren(parent));
			}
			else {
				return new Object[0];
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			if (element instanceof ITeamAreaHandle) {
				ITeamAreaHandle child = (ITeamAreaHandle)element;
				// The hierarchy gives back a handle, which is mapped to its resolved team area; a
				// root, with no parent, yields null.
				ITeamAreaHandle parent = fTeamAreaTree.getHierarchy().getParent(child);
				if (parent != null) {
					return fTeamAreaTree.getTeamArea(parent);
				}
			}
			return null;		
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof ITeamAreaHandle) {
				ITeamAreaHandle parent = (ITeamAreaHandle)element;
				Set<?> children = fTeamAreaTree.getHierarchy().getChildren(parent);
				return !children.isEmpty();
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof TeamAreaTree) {
				// The viewer's input must be the very tree stored by inputChanged; Assert.isTrue
				// throws otherwise.
				Assert.isTrue(inputElement == fTeamAreaTree);				
				return getTeamAreas(fTeamAreaTree.getHierarchy().getRoots());
			}
			else { 
				return new Object[0];
			}
		}
		
		/*
		 * Utility function to sort & resolve team area handles.
		 * @param handles
		 * @return
		 */
		private ITeamArea[] getTeamAreas(Collection<ITeamAreaHandle> handles) {
			ArrayList<ITeamArea> teamAreas = new ArrayList<ITeamArea>();
			for (ITeamAreaHandle teamAreaHandle : handles) {
				ITeamArea teamArea = fTeamAreaTree.getTeamArea(teamAreaHandle);
				// teamArea may be null if the handle was not resolved
				teamAreas.add(teamArea);
			}
			// Names are compared by the collator's locale rules, not raw character codes: areas
			// named "Beta" and "alpha" come back as alpha, Beta.
			Collections.sort(teamAreas, new Comparator<ITeamArea>() {
				Collator collator = Collator.getInstance();
				public int compare(ITeamArea ta1, ITeamArea ta2) {
					return collator.compare(ta1.getName(), ta2.getName());
				}
			});
			return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
		}



		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			// Dropping the reference releases the hierarchy and resolved areas this provider held.
			fTeamAreaTree = null;
		}	
	}
	
	public static class TeamAreaFilter extends ExcludingViewerFilter {
		
		/**
		 * False by default, so archived team areas start hidden.
		 */
		private boolean fShowArchived = false;
		
		public void showArchived(boolean show) {
			fShowArchived = show;
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// An element is hidden only when archived areas are not shown, it is a team area,
			// isExcluded does not report it for this viewer, and it is archived; everything else
			// passes.
			if (!fShowArchived && element instanceof ITeamArea) {
				if (!isExcluded(element, viewer)) {
					ITeamArea teamArea = (ITeamArea)element;
					if (teamArea.isArchived()) {
						return false;
					}
				}
			}
			return true;
		}
		
	}

	/**
	 * Each factory call returns a new instance; a content provider keeps the input it was last
	 * given, so each viewer gets its own.
	 */
	public static IInputProvider createInputProvider() {
		return new TeamAreaInputProvider();
	}
	
	public static ITreeContentProvider createContentProvider() {
		return new TeamAreaContentProvider();
	}
	
	public static TeamAreaFilter createFilter() {
		return new TeamAreaFilter();
	}
}
