/*
 * Checkbox tree control for choosing iterations in a query editor, wired to the providers and
 * converter from IterationProviders. It keeps the working copy of the current input so its label
 * providers can read it through getWorkingCopy. When an input arrives, the tree is expanded to
 * each development line's current iteration. A filter hides archived lines and iterations, and
 * optionally completed iterations, switched by two check-box actions in the filter menu. Selected
 * elements are passed to the filter as excluded, so they stay visible when the filter would
 * otherwise hide them.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.internal.ide.ui.editors.IIterationStructureWorkingCopyProvider;
import com.ibm.team.process.internal.ide.ui.editors.IterationsLabelProvider;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter;

import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.actions.ActionGroup;

public class IterationTreeViewerControl extends TreeViewerControl implements IIterationStructureWorkingCopyProvider {

	private static class IterationFilter extends ExcludingViewerFilter {

		/**
		 * Defaults: archived elements hidden, completed iterations shown.
		 */
		private boolean fShowArchived = false;

		private boolean fShowCompleted = true;

		public void showArchived(boolean showArchived) {
			fShowArchived = showArchived;
		}

		public void showCompleted(boolean showCompleted) {
			fShowCompleted = showCompleted;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// With both flags on, nothing is hidden. Excluded elements, meaning the current
			// selection, are always shown.
			if ((fShowArchived && fShowCompleted) || isExcluded(element, viewer)) {
				return true;
			}
			if (element instanceof IDevelopmentLine) {
				IDevelopmentLine developmentLine = (IDevelopmentLine) element;
				if (developmentLine.isArchived() && !fShowArchived) {
					return false;
				}
				return true;
			}
			if (element instanceof IIteration) {
				IIteration iteration = (IIteration) element;
				// Hides an iteration that is archived while archived items are hidden, or one that
				// is completed while completed items are hidden.
				if ((iteration.isArchived() && !fShowArchived) || (!fShowCompleted && isCompleted(viewer, iteration))) {
					return false;
				}
				return true;
			}
			return true;
		}

		/**
		 * Asks the working copy of the viewer's input. For any other input it answers false, so
		 * the completed filter then hides nothing.
		 */
		private boolean isCompleted(Viewer viewer, IIterationHandle iterationHandle) {
			Object input = viewer.getInput();
			if (input instanceof IterationProviders.IterationInput) {
				IIterationStructureWorkingCopy workingCopy = ((IterationProviders.IterationInput) input).getIterationStructure();
				return workingCopy.isCompletedIteration(iterationHandle);
			}
			return false;
		}

	}

	private Action fShowArchivedAction = new Action(Messages.IterationTreeViewerControl_FILTER_SHOW_ARCHIVED, IAction.AS_CHECK_BOX) {

		@Override
		public void run() {
			// Updates the filter flag, then refreshes so the tree applies it again.
			fFilter.showArchived(isChecked());
			refresh();
		}
	};

	private Action fShowCompleteAction = new Action(Messages.IterationTreeViewerControl_FILTER_SHOW_COMPLETED, IAction.AS_CHECK_BOX) {
		@Override
		public void run() {
			fFilter.showCompleted(isChecked());
			refresh();
		}
	};

	private IterationFilter fFilter;

	private IIterationStructureWorkingCopy fWorkingCopy;

	public IterationTreeViewerControl() {
		setInputProvider(IterationProviders.createInputProvider());
		setContentProvider(IterationProviders.createContentProvider());
		setPopupContentProvider(IterationProviders.createContentProvider());
		setConverter(IterationProviders.createConverter());
		// Label providers get this control as their working-copy source and read fWorkingCopy
		// through getWorkingCopy.
		setLabelProvider(new IterationsLabelProvider(this));
		setPopupLabelProvider(new IterationsLabelProvider(this));
		// Development lines cannot be checked, which matches the converter turning them into null.
		setNonCheckableClasses(IDevelopmentLineHandle.class);
		fFilter = new IterationFilter();
		setFilters(fFilter);

		// Puts the check marks and the filter in the same starting state: archived hidden,
		// completed shown.
		fShowArchivedAction.setChecked(false);
		fShowCompleteAction.setChecked(true);
		fFilter.showArchived(fShowArchivedAction.isChecked());
		fFilter.showCompleted(fShowCompleteAction.isChecked());

		setWidthHintInChars(65);
		setHeightHintInLines(10);
	}

	@Override
	protected void inputChanged(Object input) {
		Assert.isLegal(input == null || input instanceof IterationProviders.IterationInput);
		// Set before calling super, so getWorkingCopy already returns the new structure while the
		// superclass handles the input.
		fWorkingCopy = input != null ? ((IterationProviders.IterationInput) input).getIterationStructure() : null;
		super.inputChanged(input);
		if (fWorkingCopy != null) {
			for (IIterationHandle iteration : getCurrentIterations()) {
				// A level of 0 reveals each current iteration by expanding its ancestors without
				// opening the iteration itself.
				getCheckboxTreeViewer().expandToLevel(iteration, 0);
			}
		}
	}

	/**
	 * Collects each development line's current iteration plus all its ancestors, climbing
	 * getParentIteration until null. A line with no current iteration adds nothing. Example:
	 * current C under B under A gives {C, B, A}.
	 */
	private Set<IIterationHandle> getCurrentIterations() {
		Set<IIterationHandle> currentIterations = new ItemHandleAwareHashSet();
		for (IDevelopmentLine developmentLine : fWorkingCopy.getDevelopmentLines()) {
			IIterationHandle current = developmentLine.getCurrentIteration();
			while (current != null) {
				currentIterations.add(current);
				current = fWorkingCopy.getParentIteration(current);
			}
		}
		return currentIterations;
	}

	@Override
	protected ActionGroup createFilterActionGroup() {
		return new ActionGroup() {
			@Override
			public void fillContextMenu(IMenuManager menu) {
				menu.add(fShowArchivedAction);
				menu.add(fShowCompleteAction);
			}
		};
	}

	protected void refresh() {
		// Excludes the current selection before refreshing so that checked elements are never
		// filtered out.
		fFilter.setExcludedElements(getSelectedElements());
		getCheckboxTreeViewer().refresh();
		getCheckboxTreeViewer().expandAll();
	}

	@Override
	protected void setSelectedElements(Object[] elements) {
		// The filter learns the new selection before the superclass applies it to the tree.
		fFilter.setExcludedElements(elements);
		super.setSelectedElements(elements);
	}

	public IIterationStructureWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

}
