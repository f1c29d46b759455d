/*
 * Adapts the generic tree viewer control to categories. The constructor wires in providers from
 * CategoryProviders, including separate content and label providers for the popup. Two check-box
 * menu actions switch the filter's archived and invisible modes and then refresh. Each refresh or
 * selection change first hands the selected elements to the filter as exclusions, so checked
 * categories stay visible even when they would otherwise be hidden. On new input, only nodes
 * linked to the team areas selected for the project area are expanded.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.CategoryProviders.CategoryInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.ui.actions.ActionGroup;

public class CategoryTreeViewerControl extends TreeViewerControl {

	private Action fShowArchivedAction= new Action(Messages.CategoryTreeViewerControl_FILTER_SHOW_ARCHIVED, IAction.AS_CHECK_BOX) {
		@Override
		public void run() {
			// Copies the check-box state into the filter, then refresh reapplies the filtering
			// with the current exclusions.
			fFilter.showArchived(isChecked());
			refresh();
		}
	};

	private Action fShowDetailedAction= new Action(Messages.CategoryTreeViewerControl_FILTER_SHOW_INVISIBLE, IAction.AS_CHECK_BOX) {
		@Override
		public void run() {
			fFilter.showDetailed(isChecked());
			refresh();
		}
	};

	/**
	 * Assigned in the constructor and shared by both actions, refresh and setSelectedElements.
	 */
	private CategoryProviders.CategoryFilter fFilter;

	/**
	 * Check events on nodes report the node's category, matching what CategoryConverter produces
	 * for selections.
	 */
	protected Object getEventElement(CheckStateChangedEvent event) {
		if (event.getElement() instanceof CategoryTreeNode)
			return ((CategoryTreeNode) event.getElement()).getCategory();
		return event.getElement();
	}

	public CategoryTreeViewerControl() {
		setInputProvider(CategoryProviders.createInputProvider());
		setContentProvider(CategoryProviders.createContentProvider());
		setPopupContentProvider(CategoryProviders.createContentProvider());
		setLabelProvider(CategoryProviders.createLabelProvider());
		setPopupLabelProvider(CategoryProviders.createLabelProvider());
		setComparator(CategoryProviders.createComparator());
		setConverter(CategoryProviders.createConverter());
		setElementComparer(CategoryProviders.createElementComparer());
		fFilter= CategoryProviders.createFilter();
		setFilters(fFilter);
		setWidthHintInChars(30);
	}

	protected void refresh() {
		// The exclusions are recomputed from the current selection before every refresh, so the
		// filter never hides a checked category.
		fFilter.setExcludedElements(getSelectedElements());
		super.refresh();
	}

	@Override
	protected void setSelectedElements(Object[] elements) {
		// Exclusions are set before the base class applies the selection, so the filter already
		// knows the new elements.
		fFilter.setExcludedElements(elements);
		super.setSelectedElements(elements);
	}

	@Override
	protected void inputChanged(Object input) {
		// The base class is called first so the viewer holds the new input before any node is
		// expanded.
		super.inputChanged(input);
		
		// expand only the categories of the selected team areas
		if(input instanceof CategoryInput) {
			CategoryInput categoryInput= (CategoryInput) input;
			List<CategoryTreeNode> categoriesToExpand = getCategoriesToExpand(categoryInput);
			for (CategoryTreeNode category : categoriesToExpand) {
				// Level 1 opens just this node's children. Because addMatching also collects
				// matching descendants, nested matches are expanded as well.
				getViewer().expandToLevel(category, 1);
			}
		} else {
			// When there is no CategoryInput, the whole tree is expanded.
			getViewer().expandAll();
		}
	}

	private List<CategoryTreeNode> getCategoriesToExpand(CategoryInput categoryInput) {
		List<CategoryTreeNode> categoriesToExpand= new ArrayList<CategoryTreeNode>();
		IProjectAreaHandle projectArea= categoryInput.getCategoriesManager().getProjectArea();
		List connectedTeamAreas= ConnectedProjectAreaRegistry.getDefault().getSelectedTeamAreas(projectArea);
		Set<ITeamAreaHandle> teamAreas= new ItemHandleAwareHashSet<ITeamAreaHandle>(connectedTeamAreas);
		// Starts at the root's children, so the root itself is never tested.
		addMatching(categoriesToExpand, categoryInput.getCategoriesManager().getRoot().getChildren(), teamAreas);
		return categoriesToExpand;
	}
	
	private void addMatching(List<CategoryTreeNode> categoriesToExpand, 
			Collection<CategoryTreeNode> categoryNodes, Set<ITeamAreaHandle> teamAreas) {
		for (CategoryTreeNode categoryNode : categoryNodes) {
			if (containsAny(categoryNode, teamAreas)) {
				categoriesToExpand.add(categoryNode);
			}
			// Recurses whether or not the current node matched, so a descendant tied to a selected
			// team area is collected even under a parent that is not.
			addMatching(categoriesToExpand, categoryNode.getChildren(), teamAreas);
		}
	}

	private boolean containsAny(CategoryTreeNode category, Set<ITeamAreaHandle> teamAreas) {
		for (ITeamAreaHandle teamAreaHandle : category.getTeamAreas()) {
			if (teamAreas.contains(teamAreaHandle)) {
				return true;
			}
		}
		return false;
	}
 
	protected ActionGroup createFilterActionGroup() {
		return new ActionGroup() {
			@Override
			public void fillContextMenu(IMenuManager menu) {
				menu.add(fShowDetailedAction);
				menu.add(fShowArchivedAction);
			}
		};
	}

	@Override
	public AttributeOperation validateOperator(AttributeOperation currentOperator, Collection<Object> values) {
		// For any operator other than EQUALS or NOT_EQUALS, a "my categories" variable among the
		// values forces EQUALS. Otherwise the base class decides.
		if (AttributeOperation.EQUALS != currentOperator && AttributeOperation.NOT_EQUALS != currentOperator) {
			for (Object object : values) {
				if (object instanceof IAttributeVariable) {
					@SuppressWarnings("rawtypes")
					IAttributeVariable variable= (IAttributeVariable) object;
					if ("my categories".equals(variable.getId())) //$NON-NLS-1$
						return AttributeOperation.EQUALS;
				}
			}
		}
		return super.validateOperator(currentOperator, values);
	}

}
