/*
 * Builds and serves the data behind a process-area tree in the query editor. The input provider
 * resolves either the given project area or every connected project area of its repository. Unless
 * only project areas are shown, it also resolves their team areas through the permission-aware
 * call, and it wraps everything in a ProcessAreaTree. That tree answers root, child and parent
 * questions from two maps keyed by item id and sorts siblings by locale-aware name. The content
 * provider takes the tree in inputChanged and forwards each viewer query to it, so inputChanged
 * must run before getElements and the child queries. The filter combines name matching with an
 * archived-state rule and keeps any element whose children match.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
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

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProcessAreaProviders {

    public static enum ContentMode {TEAM_AREA, PROCESS_AREA, PROJECT_AREA}
    public static enum ProjectMode {SINGLE, MULTI}

    /**
     * Static, so every ProcessAreaInputProvider writes to this one slot and each createInput call
     * replaces the tree built by the previous one.
     */
    private static ProcessAreaTree fProcessAreaTree;

    private static class ProcessAreaInputProvider implements IInputProvider {

        private final ContentMode fContentMode;
        private final ProjectMode fProjectMode;

        public ProcessAreaInputProvider(ContentMode contentMode, ProjectMode projectMode) {
            fContentMode = contentMode;
            fProjectMode = projectMode;
        }

		public Object createInput(IProjectAreaHandle projectAreaHandle, Collection<Object> values, IProgressMonitor monitor)
				throws TeamRepositoryException {
            IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectAreaHandle, IAuditableClient.class);
        	
        	// SINGLE uses only the given project area; MULTI asks the registry for all connected
        	// project areas of the repository the handle came from, and resolves them with the
        	// handle's own client library.
        	if (fProjectMode == ProjectMode.SINGLE) {
                fProcessAreaTree = createProcessAreaTree(auditableClient, Collections.singletonList(projectAreaHandle), monitor);
        	} else {
            	List<IProjectAreaHandle> projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(
            			(ITeamRepository) projectAreaHandle.getOrigin(), true);
                fProcessAreaTree = createProcessAreaTree(auditableClient, projectAreas, monitor);
        	}
        	
        	return fProcessAreaTree;
		}

        private ProcessAreaTree createProcessAreaTree(IAuditableClient auditableClient, List<IProjectAreaHandle>
                projectAreas, IProgressMonitor monitor) throws TeamRepositoryException {
            // Entries that resolve to null are dropped, so projects can be shorter than
            // projectAreas; if it ends up empty, the ProcessAreaTree constructor's Assert.isLegal
            // throws.
            List<IProjectArea> projects = CollectionUtils.removeNulls(auditableClient.resolveAuditables(projectAreas,
                    ItemProfile.PROJECT_AREA_FULL, monitor));
            
            // In PROJECT_AREA mode no team areas are resolved, and the tree's hasChildren reports
            // project areas as leaves, so the empty list is not consulted.
            List<ITeamArea> teams = Collections.emptyList();
            
            if (fContentMode != ContentMode.PROJECT_AREA) {
                ArrayList<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
                for (IProjectArea projectArea : projects) {
                    teamAreaHandles.addAll(projectArea.getTeamAreas());
                }
                teams = auditableClient.resolveAuditablesPermissionAware(teamAreaHandles,
                        ItemProfile.TEAM_AREA_DEFAULT, monitor);
            }
            
            return new ProcessAreaTree(fContentMode, projects, teams);
        }
    }

    static class ProcessAreaTree {

        private final Comparator<IProcessArea> fProcessAreaComparator = new Comparator<IProcessArea>() {
            private final Collator collator = CollatorCache.getInstance();

            public int compare(IProcessArea pa1, IProcessArea pa2) {
                return collator.compare(pa1.getName(), pa2.getName());
            }
        };

        private final ContentMode fContentMode;
        private final Map<UUID, ITeamArea> fTeamAreaMap;
        private final Map<UUID, IProjectArea> fProjectAreaMap;

        /**
         * Requires at least one project area; the maps are keyed by item id, so a later entry with
         * the same id replaces an earlier one.
         */
        public ProcessAreaTree(ContentMode contentMode, List<IProjectArea> projectAreas,
                List<ITeamArea> resolvedTeamAreas) {
            Assert.isLegal(!projectAreas.isEmpty());
            fContentMode = contentMode;
            
            fProjectAreaMap = new HashMap<UUID, IProjectArea>();
            for (IProjectArea projectArea : projectAreas) {
            	fProjectAreaMap.put(projectArea.getItemId(), projectArea);
            }

            fTeamAreaMap = new HashMap<UUID, ITeamArea>();
            for (ITeamArea teamArea : resolvedTeamAreas) {
                fTeamAreaMap.put(teamArea.getItemId(), teamArea);
            }
        }

        /**
         * With exactly one project in TEAM_AREA mode the project itself is hidden and its
         * top-level team areas become the roots; otherwise the project areas are the roots, sorted
         * by name. For example, two projects in TEAM_AREA mode give both projects as roots, while
         * one project in PROCESS_AREA mode gives that single project.
         */
        public List<? extends IProcessArea> getRoots() {
        	if (fProjectAreaMap.size() == 1 && fContentMode == ContentMode.TEAM_AREA) {
        		IProjectArea projectArea= fProjectAreaMap.values().iterator().next();
        		return getTeamAreas(projectArea.getTeamAreaHierarchy().getRoots());
        	}
        	
        	List<IProjectArea> projectAreas= new ArrayList<IProjectArea>(fProjectAreaMap.values());
        	Collections.sort(projectAreas, fProcessAreaComparator);
        	return projectAreas;
        }

        /**
         * A project area reports children in every mode except PROJECT_AREA without checking its
         * hierarchy, so a project with no team areas can still show an expander.
         */
        public boolean hasChildren(IProcessAreaHandle parent) {
            if (parent instanceof IProjectAreaHandle) {
                if (fContentMode != ContentMode.PROJECT_AREA) {
                    return true;
                }
                return false;
            }
            // Any handle that is not a project area handle is treated as a team area, and its
            // answer comes from its project's team area hierarchy.
            ITeamAreaHandle teamArea = (ITeamAreaHandle) parent;
            return !getHierarchy(teamArea).getChildren(teamArea).isEmpty();
        }

        public List<ITeamArea> getChildren(IProcessAreaHandle parent) {
            if (parent instanceof IProjectAreaHandle) {
            	IProjectArea projectArea= getProjectArea((IProjectAreaHandle)parent);
                return getTeamAreas(projectArea.getTeamAreaHierarchy().getRoots());
            } else {
                ITeamAreaHandle teamArea = (ITeamAreaHandle) parent;
                return getTeamAreas(getHierarchy(teamArea).getChildren(teamArea));
            }
        }

        /**
         * A nested team area's parent is its parent team. A top-level team area maps to its
         * project area only when several projects are loaded, and otherwise returns null.
         */
        public IProcessArea getParent(ITeamAreaHandle handle) {
        	ITeamAreaHandle parent= getHierarchy(handle).getParent(handle);
        	if (parent != null)
        		return getTeamArea(parent);

        	if (fProjectAreaMap.size() > 1) {
        		ITeamArea teamArea= getTeamArea(handle);
        		return getProjectArea(teamArea.getProjectArea());
        	}

        	return null;
        }

		/**
		 * Returns null for a team area that is not in the map, such as one the permission-aware
		 * resolve did not return.
		 */
		private ITeamArea getTeamArea(ITeamAreaHandle handle) {
			return fTeamAreaMap.get(handle.getItemId());
		}
		
		private IProjectArea getProjectArea(IProjectAreaHandle handle) {
			return fProjectAreaMap.get(handle.getItemId());
		}

        /**
         * Needs both the team area and its owning project area in the maps, because the lookup
         * goes handle to resolved team to project area to hierarchy.
         */
        private ITeamAreaHierarchy getHierarchy(ITeamAreaHandle handle) {
        	ITeamArea teamArea= getTeamArea(handle);
        	IProjectArea projectArea= getProjectArea(teamArea.getProjectArea());
            return projectArea.getTeamAreaHierarchy();
        }
        /**
         * Gives one entry per handle, in name order, by looking each handle up in fTeamAreaMap
         * rather than fetching it.
         */
        private List<ITeamArea> getTeamAreas(Collection<ITeamAreaHandle> handles) {
            ArrayList<ITeamArea> teamAreas = new ArrayList<ITeamArea>();
            for (ITeamAreaHandle teamAreaHandle : handles) {
                ITeamArea teamArea = getTeamArea(teamAreaHandle);
                teamAreas.add(teamArea);
            }
            Collections.sort(teamAreas, fProcessAreaComparator);
            return teamAreas;
        }
    }

    /**
     * Keeps its own reference to the tree, taken from the viewer input, independent of the static
     * field the input provider writes.
     */
    private static class ProcessAreaContentProvider implements ITreeContentProvider {
        private ProcessAreaTree fProcessAreaTree;


        /**
         * A non-null input that is not a ProcessAreaTree leaves the previously stored tree in
         * place.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if (newInput == null) {
                fProcessAreaTree = null;
            } else if (newInput instanceof ProcessAreaTree) {
                fProcessAreaTree = (ProcessAreaTree) newInput;
            }
        }

        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof IProcessAreaHandle) {
                IProcessAreaHandle parent = (IProcessAreaHandle) parentElement;
                return fProcessAreaTree.getChildren(parent).toArray();
            } else {
                return new Object[0];
            }
        }

        public Object getParent(Object element) {
            if (element instanceof ITeamAreaHandle) {
                ITeamAreaHandle child = (ITeamAreaHandle) element;
                return fProcessAreaTree.getParent(child);
            } else {
                return null;
            }
        }

        public boolean hasChildren(Object element) {
            if (element instanceof IProcessAreaHandle) {
                IProcessAreaHandle parent = (IProcessAreaHandle) element;
                return fProcessAreaTree.hasChildren(parent);
            } else {
                return false;
            }
        }

        /**
         * The input passed here must be the same tree object stored by inputChanged, which the
         * assertion enforces.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ProcessAreaTree) {
                Assert.isTrue(inputElement == fProcessAreaTree);
                return fProcessAreaTree.getRoots().toArray();
            } else {
                return new Object[0];
            }
        }

        /**
         * Dropping the reference means any later query throws until inputChanged supplies a new
         * tree.
         */
        public void dispose() {
            fProcessAreaTree = null;
        }
    }

    public static class ProcessAreaFilter extends ExcludingViewerFilter{
        private boolean fShowArchived = false;

        public void showArchived(boolean show) {
            fShowArchived = show;
        }

        /**
         * An element is shown when it matches the name filter and passes the archive rule, or when
         * one of its children matched. For example, an archived, unselected team area with showing
         * archived off has matchesByLogic false. It stays visible only if a child matches.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            boolean matchesByName = true;
            boolean matchesByLogic = true;
            boolean aChildMatched = false;
            
            matchesByName = matchesByName(viewer, element);
            
            // Only process items go through the archive and child checks; any other element is
            // judged by its name alone.
            if (element instanceof IProcessItem) {
        		IProcessArea processArea = (IProcessArea) element;
        		// Archived areas pass when showing archived is on or the element is excluded.
        		// Non-archived areas always pass the logic test, even if they are
        		// excluded.
        		matchesByLogic = fShowArchived || isExcluded(element, viewer);
				matchesByLogic |= !processArea.isArchived();
                aChildMatched = matchesByChildren(viewer, parentElement, element);
            }

            if ((matchesByLogic && matchesByName) || aChildMatched) {
        		return true;
            }
            return false;
        }
    }
    
    /**
     * Each call returns a new provider, but all of them share the static tree field.
     */
    public static IInputProvider createInputProvider(ContentMode contentMode, ProjectMode projectMode) {
        return new ProcessAreaInputProvider(contentMode, projectMode);
    }
    
    public static ITreeContentProvider createContentProvider() {
        return new ProcessAreaContentProvider();
    }
    
    public static ProcessAreaFilter createFilter() {
    	return new ProcessAreaFilter();
    }

}
