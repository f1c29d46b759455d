/*
 * Gathers everything a category tree viewer needs, each piece built fresh by a static factory. The
 * input provider loads a CategoriesManager and the user's visible categories into a CategoryInput.
 * The content provider walks that manager's CategoryTreeNode tree from its root, and can also
 * resolve bare category handles to nodes. The converter and element comparer let a node and its
 * category stand for each other, so selections match either form. The filter hides archived or
 * invisible nodes unless told otherwise, and reads the visible set from the viewer's current
 * input.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValueConverter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;

public class CategoryProviders {

	private static class CategoryComparator implements Comparator<CategoryTreeNode>{
		
		/**
		 * Compares node names with a collator rather than by raw string order, so sorting follows
		 * the locale's rules.
		 */
		private Collator collator = CollatorCache.getInstance();
		
		public int compare(CategoryTreeNode node1, CategoryTreeNode node2) {
			return collator.compare(node1.getName(), node2.getName());
		}
		
	}
	
	public static class CategoryInput {
		private CategoriesManager fCategoriesManager;
		private ItemHandleAwareHashSet<ICategory> fVisibleCategories;
		private CategoryInput(CategoriesManager categoriesManager,
				List<ICategory> visibleCategories) {
			fCategoriesManager= categoriesManager;
			// The visible categories are copied into an ItemHandleAwareHashSet so that
			// CategoryFilter.isVisible can test a node's category against them with contains().
			fVisibleCategories= new ItemHandleAwareHashSet<ICategory>(visibleCategories);
		}
		public CategoriesManager getCategoriesManager() {
			return fCategoriesManager;
		}
		
		public Set<ICategory> getVisibleCategories(){
			return fVisibleCategories;
		}
	}
	
	private static class CategoryInputProvider implements IInputProvider {

		public Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
			monitor = ClientUtils.getProgressMonitor(monitor);
			try {
				// The 100 work units are split evenly: 50 for building the manager and 50 for
				// finding the visible categories.
				monitor.beginTask(Messages.CategoryProviders_COMPUTING_CATEGORIES, 100);
				IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
				CategoriesManager manager = CategoriesManager.createInstance(client, false, projectArea, new SubProgressMonitor(monitor, 50));
				List<ICategory> visibleCategories= CategoriesHelper.findVisibleCategories(client, projectArea, client.getUser(), true, ICategory.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 50));
				return new CategoryInput(manager, visibleCategories);
			} finally {
				// Called in finally so the monitor is ended even when a repository call throws.
				monitor.done();
			}
		}
	    
	}
	
	private static class CategoryContentProvider implements ITreeContentProvider {

		private static final Object[] EMPTY_ARRAY= new Object[]{};
		private CategoryInput fCategoryInput;

		/**
		 * Accepts either a node or a category handle. Any other element, or a handle arriving
		 * before inputChanged has stored an input, yields an empty array.
		 */
		public Object[] getChildren(Object parentElement) {
			CategoryTreeNode element= getCategoryTreeNode(parentElement);
			if(element != null)
				return element.getChildren().toArray();
			return EMPTY_ARRAY;
		}

		public Object getParent(Object element) {
			CategoryTreeNode node= getCategoryTreeNode(element);
			if(node != null)
				return node.getParent();
			return null;
		}

		public boolean hasChildren(Object element) {
			CategoryTreeNode node= getCategoryTreeNode(element);
			if(node != null)
				return !node.getChildren().isEmpty();
			return false;
		}

		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof CategoryInput) {
				CategoryInput input= (CategoryInput) inputElement;
				// Top-level elements are the root's children, so the root node itself never
				// appears in the viewer.
				return getChildren(input.getCategoriesManager().getRoot());
			}
			return EMPTY_ARRAY;
		}

		public void dispose() {
			fCategoryInput= null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Rejects any input other than a CategoryInput or null. A null input clears the stored
			// input, after which handle lookups return null.
			Assert.isLegal(newInput == null || newInput instanceof CategoryInput);
			fCategoryInput= (CategoryInput) newInput;
		}
		
		private CategoryTreeNode getCategoryTreeNode(Object element) {
			if (element instanceof CategoryTreeNode) {
				return (CategoryTreeNode) element;
			} else if (element instanceof ICategoryHandle && fCategoryInput != null) {
				CategoryTreeNode root= fCategoryInput.getCategoriesManager().getRoot();
				return findNode(root, (ICategoryHandle)element);
			}
			return null;
		}

		/**
		 * Depth-first search by item id that returns the first match. Every handle-based
		 * getChildren, getParent or hasChildren call walks the tree again from the root.
		 */
		private CategoryTreeNode findNode(CategoryTreeNode root, ICategoryHandle element) {
			if (root.getCategory().sameItemId(element))
				return root;
			
			for (Iterator iterator = root.getChildren().iterator(); iterator.hasNext();) {
				CategoryTreeNode child = (CategoryTreeNode) iterator.next();
				CategoryTreeNode node = findNode(child, element);
				if (node != null)
					return node;
			}
			return null;
		}
	}

	private static class CategoryLabelProvider extends TypeLabelProvider {

		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof CategoryTreeNode) {
				CategoryTreeNode node= (CategoryTreeNode) element;
				label.setText(node.getName());
				// Archived nodes keep their name but are drawn in the plugin's mid-shadow colour.
				// Elements that are not nodes leave the label untouched.
				if (node.isArchived()) 
					label.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
			}
		}
	}

	private static class CategoryConverter implements IValueConverter {

		/**
		 * Turns a selected node into its category and passes any other value through unchanged;
		 * convertTo is the identity.
		 */
		public Object convertFrom(Object object) {
			if (object instanceof CategoryTreeNode) {
				CategoryTreeNode node= (CategoryTreeNode) object;
				return node.getCategory();
			}
			return object;
		}

		public Object convertTo(Object object) {
			return object;
		}
	}

	public static class CategoryFilter extends ExcludingViewerFilter {
		
		private boolean fShowArchived= false;
		private boolean fShowDetailed= false;
		
		public CategoryFilter() {
		}
		
		public void showArchived(boolean show) {
			fShowArchived= show;
		}
		
		public void showDetailed(boolean show) {
			fShowDetailed= show;
		}
		
		/**
		 * Keeps an element if one of its children matched, or if its name matches and it either
		 * passes the archive/visibility logic or is excluded. For example, an archived node with
		 * fShowArchived false fails the logic, but it still shows when it is excluded and its name
		 * matches. Elements that are not nodes keep matchesByLogic true and aChildMatched false,
		 * so only the name test applies.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean matchesByName= true;
			boolean matchesByLogic= true;
			boolean aChildMatched= false;
				
			matchesByName= matchesByName(viewer, element);
			
			if (element instanceof CategoryTreeNode) {
				CategoryTreeNode node= (CategoryTreeNode) element;
				matchesByLogic= fShowArchived ? true : !node.isArchived();
				// Uses &= so a node must pass both the archived test and the visibility test.
				matchesByLogic&= fShowDetailed ? true : isVisible(node, viewer);
				aChildMatched= matchesByChildren(viewer, parentElement, element);
			}
			
			if (!((matchesByLogic || isExcluded(element, viewer)) && matchesByName)
			&& !aChildMatched)
				return false;
			
			return true;
		}

		private boolean isVisible(CategoryTreeNode node, Viewer viewer) {
			Object input= viewer.getInput();
			if (input instanceof CategoryInput) {
				CategoryInput categoryInput = (CategoryInput) input;
				return categoryInput.getVisibleCategories().contains(node.getCategory());
			}
			return true; // be lenient
		}
		
	}

	private static class CategoryElementComparer extends ItemComparer{

		/**
		 * Unwraps nodes to their categories before delegating, so a node and its category handle
		 * compare equal. hashCode unwraps the same way to keep it consistent with equals.
		 */
		@Override
		public boolean equals(Object a, Object b) {
			if (a instanceof CategoryTreeNode)
				a= ((CategoryTreeNode) a).getCategory();
			if (b instanceof CategoryTreeNode)
				b= ((CategoryTreeNode) b).getCategory();
			return super.equals(a, b);
		}
		
		@Override
		public int hashCode(Object element) {
			if (element instanceof CategoryTreeNode)
				element= ((CategoryTreeNode) element).getCategory();
			return super.hashCode(element);
		}
		
	}

	public static IInputProvider createInputProvider() {
		return new CategoryInputProvider();
	}
	
	/**
	 * Each call returns a new provider because the provider stores its viewer's input; one
	 * instance shared by two viewers would mix their inputs.
	 */
	public static ITreeContentProvider createContentProvider() {
		return new CategoryContentProvider();
	}
	
	public static ILabelProvider createLabelProvider() {
		return new CategoryLabelProvider();
	}
	
	public static Comparator<CategoryTreeNode> createComparator() {
		return new CategoryComparator();
	}

	public static IValueConverter createConverter() {
		return new CategoryConverter();
	}

	public static IElementComparer createElementComparer() {
		return new CategoryElementComparer();
	}

	public static CategoryFilter createFilter() {
		return new CategoryFilter();
	}

}
