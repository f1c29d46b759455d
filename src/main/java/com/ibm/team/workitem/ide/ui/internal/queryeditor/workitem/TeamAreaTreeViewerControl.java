/*
 * Sets up a checkbox tree for choosing team areas, wiring the providers and the filter from
 * TeamAreaProviders into both the main tree and its popup. A check-box context menu action toggles
 * showing archived areas. Each refresh and each setSelectedElements call first passes the current
 * selection to the filter as excluded elements, so selected archived areas stay visible. The whole
 * tree is expanded after new input and after each refresh.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionGroup;

/**
 * TreeViewer control for selection of team area(s).
 * 
 */
public class TeamAreaTreeViewerControl extends TreeViewerControl {
	
	/**
	 * The field initializer runs before the constructor assigns fFilter, but run reads fFilter
	 * only when invoked, after construction.
	 */
	private Action fShowArchivedAction = new Action(Messages.TeamAreaTreeViewerControl_FILTER_SHOW_ARCHIVED, Action.AS_CHECK_BOX) {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			fFilter.showArchived(isChecked());
			refresh();
		}
		
	};
	
	private TeamAreaProviders.TeamAreaFilter fFilter;


	public TeamAreaTreeViewerControl() {
		setInputProvider(TeamAreaProviders.createInputProvider());
		setContentProvider(TeamAreaProviders.createContentProvider());
		// A separate content provider instance, because each one stores the input it was last
		// given.
		setPopupContentProvider(TeamAreaProviders.createContentProvider());
		setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		setPopupLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		fFilter = TeamAreaProviders.createFilter();
		setFilters(fFilter);
		// Size hints: 50 characters wide and 8 lines high.
		setWidthHintInChars(50);
		setHeightHintInLines(8);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl#inputChanged(java.lang.Object)
	 */
	protected void inputChanged(Object input) {
		super.inputChanged(input);
		getCheckboxTreeViewer().expandAll();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl#createFilterActionGroup()
	 */
	protected ActionGroup createFilterActionGroup() {
		return new ActionGroup() {
			public void fillContextMenu(IMenuManager menu) {
				menu.add(fShowArchivedAction);
			}
		};
	}

	protected void refresh() {
		// The current selection is excluded before refreshing, so checked archived areas are not
		// filtered out while archived areas are hidden.
		fFilter.setExcludedElements(getSelectedElements());
		getCheckboxTreeViewer().refresh();
		// Expanding again after the refresh keeps the whole tree open, as inputChanged does for
		// new input.
		getCheckboxTreeViewer().expandAll();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl#setSelectedElements(java.lang.Object[])
	 */
	protected void setSelectedElements(Object[] selected) {
		// The filter learns the excluded elements before the parent class takes the selection, so
		// these elements are already spared when the viewer next filters.
		fFilter.setExcludedElements(selected);
		super.setSelectedElements(selected);
	}
}
