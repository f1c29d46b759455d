/*
 * Adds a team-navigator domain that shows a process area's work item categories as a tree and
 * opens the project area editor on its categories page. The content provider fetches the
 * categories under a DomainSubtreeRoot, sorts them by id and builds the roots and a
 * parent-to-children map. The label provider draws each CategoryNode with a fixed icon and its
 * name. The convert methods map between a CategoryNode and its ICategory, and the providers are
 * created lazily and released in dispose().
 */
package com.ibm.team.workitem.ide.ui.internal.processparticipants;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.TeamRepositoryExceptionNode;
import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class WorkItemCategoriesDomain extends Domain {

	private static final String PAGE_ID= "com.ibm.team.workitem.category"; //$NON-NLS-1$

	/**
	 * A tree element that wraps a category, or only a category id; equality and hash use only the
	 * id.
	 */
	private static class CategoryNode {
		private final ICategory fWorkItemCategory;
		private final String fHierarchicalName;
		private final CategoryId fCategoryId;
		
		public CategoryNode(ICategory category) {
			this(category, category.getCategoryId(), null);
		}
		
		/**
		 * Used for parent lookups: it equals any full node that has the same id, so it can find
		 * entries in the map and lists.
		 */
		public CategoryNode(CategoryId categoryId) {
			this(null, categoryId, null);
		}
		
		public CategoryNode(ICategory category, String hierarchicalName) {
			this(category, category.getCategoryId(), hierarchicalName);
		}
			
		private CategoryNode(ICategory category, CategoryId categoryId, String hierarchicalName) {
			fWorkItemCategory= category;
			fCategoryId= categoryId;
			fHierarchicalName = hierarchicalName;
		}
		
		/**
		 * The name comes from the hierarchical name (roots), else the category's own name
		 * (children), else the raw id text.
		 */
		public String getName() {
			if (fHierarchicalName != null) {
				return fHierarchicalName;
			}
			if (fWorkItemCategory != null) {
				return fWorkItemCategory.getName();
			}
			return fCategoryId.getInternalRepresentation();
		}
		
		public CategoryId getCategoryId() {
			return fCategoryId;
		}
		
		/*
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return getCategoryId().hashCode();
		}
		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			// Two nodes that both lack an id are equal to each other.
			if (getCategoryId() == null) {
				if (((CategoryNode) o).getCategoryId() == null) {
					return true;
				} else {
					return false;
				}
			} else {
				return getCategoryId().equals(((CategoryNode) o).getCategoryId());
			}
		}		
	}

	private static class WorkItemCategoryLabelProvider extends TypeLabelProvider implements ITreePathLabelProvider {
		public WorkItemCategoryLabelProvider() {
			super();
		}
		
		/**
		 * Elements that are not CategoryNode keep their labels unchanged.
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof CategoryNode) {
		    	ImageDescriptor descriptor= ImagePool.WORKITEM_CATEGORIES;
				Image image= getResources().createImageWithDefault(descriptor);
				label.setImage(image);
		    	
				CategoryNode node= (CategoryNode) element;
				label.setText(node.getName());
			}
		}
		
		/**
		 * Tree paths are labelled by their last segment only.
		 */
		public void updateLabel(ViewerLabel label, TreePath elementPath) {
			updateLabel(label, elementPath.getLastSegment());
		}
	}
	
	private class WorkItemCategoriesContentProvider extends AbstractDeferredContentProvider {

	    /**
	     * Roots and children are rebuilt on every computeChildren call; the parent-children map
	     * keeps entries across calls, and a node's entry is reset when that node is added again.
	     */
	    private List fRoots = new ArrayList();
	    /**
	     * Holds the non-root nodes placed in the current pass; isTreeNode checks it together with
	     * fRoots.
	     */
	    private List fChildren = new ArrayList();
	    /**
	     * Maps a node to its direct children; having a key is what hasChildren reports.
	     */
	    private HashMap fParentChildrenMap = new HashMap();
	    
		/**
		 * Only a DomainSubtreeRoot triggers a fetch; the children of a category node come from
		 * getChildren, which reads the map built here. Progress is 500 units, split 100 for the
		 * fetch and 400 for the build.
		 */
		protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor) {
			if (parentElement instanceof DomainSubtreeRoot) {
				final IProcessArea area= (IProcessArea) ((DomainSubtreeRoot)parentElement).getCategoryElement();
				final ITeamRepository repository= (ITeamRepository) area.getOrigin();
				final IWorkItemClient workItemClient= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);

				monitor.beginTask(Messages.WorkItemCategoriesDomain_COMPUT_CATEGORIES, 500);
				try {
					List categories = workItemClient.findCategoriesOfProcessArea(area, ICategory.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 100));
					buildTree(categories, workItemClient, new SubProgressMonitor(monitor, 400));
					return fRoots.toArray();
				} catch (TeamRepositoryException x) {
					WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.WorkItemCategoriesDomain_ERROR_MESSAGE_ACCESSING_CATEGORIES, area.getName()), x);
					// The error is logged and shown as a single node in the tree instead of being
					// thrown.
					return new Object[] { new TeamRepositoryExceptionNode(x) };
				} finally {
					monitor.done();
				}
			}
			return EMPTY;
		}
		
		private void buildTree(List categories, IWorkItemClient workItemClient, IProgressMonitor monitor) throws TeamRepositoryException {
			// Sorts the fetched list in place by CategoryId.
			Collections.sort(categories, new Comparator() {
				public int compare(Object o1, Object o2) {
					ICategory c1= (ICategory) o1;
					ICategory c2= (ICategory) o2;
					return c1.getCategoryId().compareTo(c2.getCategoryId());
				}});

			fRoots.clear();
			fChildren.clear();
			// Each category counts 100 units: children report them with worked(), and roots pass
			// them to the name resolution.
			monitor.beginTask(Messages.WorkItemCategoriesDomain_RESOLVING_CATEGORY_NAMES, categories.size() * 100);
			try {
				for (Iterator e = categories.iterator(); e.hasNext();) {
					ICategory category= (ICategory) e.next();
					// Archived categories are skipped, so their children find no placed parent and
					// become roots with full hierarchical names.
					if (category.isArchived())
						continue;
					CategoryNode parent= new CategoryNode(category.getParentId2());
					// A category goes under its parent only if that parent was already placed
					// earlier in this sorted pass; for example, with [A, A/B], A becomes a root
					// and B becomes its child.
					if (isTreeNode(parent)) {
						List directChildren= (List) fParentChildrenMap.get(parent);
						if (directChildren == null) {
							directChildren= new ArrayList();
							fParentChildrenMap.put(parent, directChildren);
						}
						CategoryNode child = new CategoryNode(category);
						// Without this removal, a map entry kept from an earlier call would grow
						// again: after A→[B] on the first pass, the second pass would give A→[B,
						// B].
						fParentChildrenMap.remove(child);
						directChildren.add(child);
						fChildren.add(child);
						monitor.worked(100);						
					} else {
						// Roots show the full hierarchical name, which is resolved from the
						// repository; a failure here reaches the catch in computeChildren.
						final String hierarchicalName = workItemClient.resolveHierarchicalName(category, new SubProgressMonitor(monitor, 100));
						CategoryNode root= new CategoryNode(category, hierarchicalName);
						fParentChildrenMap.remove(root);
						fRoots.add(root);
					}
				}
			} finally {
				monitor.done();
			}
		}
	    
	    /**
	     * List.contains compares nodes by id, and each scan is linear, so a build takes time that
	     * grows with the square of the number of categories.
	     */
	    private boolean isTreeNode(CategoryNode parent) {
			if (fRoots.contains(parent)) { // parent is already a root
				return true;
			}
			if (fChildren.contains(parent)) { // parent was already added as a child
				return true;
			}
			return false;
		}

		/**
		 * A node is reported as having children only if one was attached under it in a pass.
		 */
		public boolean hasChildren(Object parentElement) {
			if (parentElement instanceof CategoryNode) {
				return fParentChildrenMap.containsKey(parentElement);
			}
			return super.hasChildren(parentElement);
	    }
	    
	    public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof CategoryNode) {
				List children= (List) fParentChildrenMap.get(parentElement);
				if (children != null) {
					return children.toArray();
				}
			}
			return super.getChildren(parentElement);
	    }

	    /**
	     * No parent links are kept, so this returns null for every element.
	     */
	    public Object getParent(Object element) {
			return null;
	    }
	}
	
	private WorkItemCategoriesContentProvider fWorkItemCategoriesContentProvider;
	private WorkItemCategoryLabelProvider fWorkItemCategoryLabelProvider;

	public boolean supportsCategory(Category category) {
		return category instanceof IProcessAreaEditorCategory;
	}

	public boolean confineToSupportedCategories() {
		return true;
	}

	/**
	 * The provider is created once and reused until dispose() clears it; the next call after that
	 * creates a new one.
	 */
	public ITreePathContentProvider getContentProvider() {
		if (fWorkItemCategoriesContentProvider == null) {
			fWorkItemCategoriesContentProvider = new WorkItemCategoriesContentProvider();
		}
		return fWorkItemCategoriesContentProvider;
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fWorkItemCategoryLabelProvider == null) {
			fWorkItemCategoryLabelProvider = new WorkItemCategoryLabelProvider();
		}
		return fWorkItemCategoryLabelProvider;
	}

	public void dispose() {
		if (fWorkItemCategoriesContentProvider != null) {
			fWorkItemCategoriesContentProvider.dispose();
			fWorkItemCategoriesContentProvider = null;
		}
		if (fWorkItemCategoryLabelProvider != null) {
			fWorkItemCategoryLabelProvider.dispose();
			fWorkItemCategoryLabelProvider = null;
		}
		super.dispose();
	}
	
	/**
	 * The site is captured when the menu is built, but the category and process area are read when
	 * the action runs.
	 */
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		final IWorkbenchPartSite workbenchPartSite= getWorkbenchPart().getSite();
		manager.appendToGroup("jazz.open.group", new Action(Messages.WorkItemCategoriesDomain_MANAGE_CATEGORIES) { //$NON-NLS-1$
			public void run() {
				IProcessAreaEditorCategory category= (IProcessAreaEditorCategory) WorkItemCategoriesDomain.this.getCategory();
				IProcessArea processArea= category.getProcessArea();
				EditorUtilities.openProjectAreaEditor(workbenchPartSite.getPage(), processArea.getProjectArea(),
						PAGE_ID);
			}
		});
	}

	/**
	 * Raw categories as well as tree nodes count as part of this domain.
	 */
	public boolean contains(Object element) {
		if ((element instanceof ICategory) || (element instanceof CategoryNode))
			return true;
		return false;
	}

	/**
	 * Returns the wrapped ICategory, which is null for a node built only from an id.
	 */
	public Object convertToModel(Object object) {
		if (object instanceof CategoryNode) {
			CategoryNode node= (CategoryNode) object;
			return node.fWorkItemCategory;
		}
		return super.convertToModel(object);
	}

	/**
	 * The new node has no hierarchical name, but it equals the tree node that has the same id, so
	 * a selection can match it.
	 */
	public Object convertToSelection(Object object) {
		if (object instanceof ICategory) {
			return new CategoryNode((ICategory) object);
		}
		return super.convertToSelection(object);
	}
}
