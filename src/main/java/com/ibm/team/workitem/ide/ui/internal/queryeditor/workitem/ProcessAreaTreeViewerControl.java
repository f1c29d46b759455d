/*
 * Tree control for picking process areas in a query, wired to the providers for both its main and
 * popup viewers, each with its own content provider instance. It keeps the filter's excluded
 * elements equal to the current selection, so selected areas stay visible even when archived or
 * not matching the name text. A checkbox in the filter menu toggles whether archived areas are
 * shown.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.ProcessAreaProviders.ContentMode;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.ProcessAreaProviders.ProcessAreaFilter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.ProcessAreaProviders.ProjectMode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionGroup;

public class ProcessAreaTreeViewerControl extends TreeViewerControl {

    
    /**
     * Toggling updates the filter and calls refresh, which re-applies the filter after resetting
     * the excluded elements from the selection.
     */
    private Action fShowArchivedAction = new Action(Messages.TeamAreaTreeViewerControl_FILTER_SHOW_ARCHIVED, Action.AS_CHECK_BOX) {
		@Override
		public void run() {
			fFilter.showArchived(isChecked());
			refresh();
		}
	};
	private ProcessAreaFilter fFilter;


    public ProcessAreaTreeViewerControl(ContentMode contentMode, ProjectMode projectMode) {
        setInputProvider(ProcessAreaProviders.createInputProvider(contentMode, projectMode));
        setContentProvider(ProcessAreaProviders.createContentProvider());
        setPopupContentProvider(ProcessAreaProviders.createContentProvider());
        setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        setPopupLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        // In TEAM_AREA mode project areas appear only as grouping nodes and cannot be checked, so
        // only team areas become values.
        if (ContentMode.TEAM_AREA == contentMode) {
            setNonCheckableClasses(IProjectAreaHandle.class);
        }
        fFilter= ProcessAreaProviders.createFilter();
        setFilters(fFilter);
        setWidthHintInChars(50);
        setHeightHintInLines(8);
    }

    @Override
    protected void inputChanged(Object input) {
    	super.inputChanged(input);
    	// Expands the whole hierarchy each time a new input arrives, so nested team areas are
    	// visible without manual expansion.
    	getViewer().expandAll();
    }

	@Override
	protected void refresh() {
		// The current selection is marked as excluded before refreshing, so the filter does not
		// hide checked elements.
		fFilter.setExcludedElements(getSelectedElements());
		super.refresh();
	}

	@Override
	protected void setSelectedElements(Object[] elements) {
		// The filter is updated before super applies the selection, so the elements are not
		// filtered out while they are being selected.
		fFilter.setExcludedElements(elements);
		super.setSelectedElements(elements);
	}

	@Override
	protected ActionGroup createFilterActionGroup() {
		return new ActionGroup() {
			@Override
			public void fillContextMenu(IMenuManager menu) {
				menu.add(fShowArchivedAction);
			}
		};
	}

}
