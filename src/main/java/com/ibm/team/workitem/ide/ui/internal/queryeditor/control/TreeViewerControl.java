/*
 * Shows condition choices as a checkbox tree and keeps the chosen elements in the inherited
 * fSelectedItems set. The check listener adds or removes the element, unchecks instances of
 * configured non-checkable classes, and can cascade the check to the subtree. setSelectedElements
 * expands and checks given elements, and getSelectedElements reads from the set rather than from
 * the viewer. setFiltered installs or removes a filter. The filter keeps elements that equal an
 * entry of fSelection, or that have a descendant which does. Expand-all is applied after each
 * input change and whenever filtering is switched off.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.Iterator;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class TreeViewerControl extends StructuredViewerControl {
	
	private ICheckStateListener fCheckStateListener = new ICheckStateListener() {		
		public void checkStateChanged(CheckStateChangedEvent event) {
			Object eventElement = getEventElement(event);
			Class<?> selectedClass = eventElement.getClass();
			// The set is updated before the type check, so a disallowed element is added here and
			// removed again below.
			if(event.getChecked())
				((ItemHandleAwareHashSet) fSelectedItems).add(eventElement);
			else
				((ItemHandleAwareHashSet) fSelectedItems).remove(eventElement);
				
			// prevent non-selectable item types from being selected
			if(fNonCheckableClasses != null) {
				for(Class<?> clazz : fNonCheckableClasses) {
					// isAssignableFrom also catches subclasses of each configured class.
					if(clazz.isAssignableFrom(selectedClass)) {
						((ItemHandleAwareHashSet) fSelectedItems).remove(eventElement);
						event.getCheckable().setChecked(eventElement, false);
						// Returning skips the subtree cascade, so a disallowed element's children
						// keep their check state.
						return;
					}
				}
			}
			if(fAutoCheckChildren) {
				// Only the viewer's check marks change for the children; this listener records
				// just eventElement in fSelectedItems.
				fTreeViewer.setSubtreeChecked(eventElement, event.getChecked());
			}
		}
	};

	protected CheckboxTreeViewer fTreeViewer;

	/**
	 * Returns the element whose check state changed. Subclasses may map it to a different element.
	 * 
	 * @param event the check state event that occurred
	 * @return the item to use as the selected element
	 */
	protected Object getEventElement(CheckStateChangedEvent event) {
		return event.getElement();
	}
	
	private boolean fExpandAll = false;
	private boolean fAutoCheckChildren = false;
	private Class<?>[] fNonCheckableClasses;
	/**
	 * Tracks whether fViewerFilter is currently installed, so setFiltered can skip repeated
	 * requests.
	 */
	private boolean fIsFiltered = false;
	private ViewerFilter fViewerFilter = new TreeViewerFilter();
	
	public void setExpandAll(boolean expandAll) {
		fExpandAll = expandAll;
	}
	
	public void setAutoCheckChildren(boolean auto) {
		fAutoCheckChildren = auto;
	}
	
	public void setNonCheckableClasses(Class<?>... classes) {
		fNonCheckableClasses = classes;
	}

	@Override
	protected StructuredViewer createStructuredViewer(Composite parent) {
		// SWT.CHECK gives each item a checkbox, and SWT.MULTI allows several rows to be selected.
		Tree tree = getSite().getToolkit().createTree(parent, SWT.H_SCROLL | SWT.CHECK | SWT.MULTI);
        fTreeViewer = new CheckboxTreeViewer(tree);
        fTreeViewer.addCheckStateListener(fCheckStateListener);
		return fTreeViewer;
	}
	
	@Override
	protected boolean isFiltered() {
		return fIsFiltered;
	}
	
	@Override
	protected void setFiltered(boolean isFiltered) {
		// Nothing happens when the state is unchanged or the viewer is missing or disposed, and
		// then fIsFiltered keeps its old value.
		if(fIsFiltered == isFiltered || fTreeViewer == null || fTreeViewer.getControl().isDisposed()) {
			return;
		}
		
		if(isFiltered) {
			fTreeViewer.addFilter(fViewerFilter);
		} else {
			fTreeViewer.removeFilter(fViewerFilter);
			if(fExpandAll) {
				// Items hidden by the filter come back collapsed, so expand-all is reapplied.
				fTreeViewer.expandAll();
			}
		}
		// Reads from fSelectedItems, so the revealed element is one recorded in the set, not
		// necessarily one visible after filtering.
		Object[] selectedElements = getSelectedElements();
		if(selectedElements.length > 0) {
			fTreeViewer.reveal(selectedElements[0]);
		}
		this.fIsFiltered = isFiltered;
	}
	
	@Override
	protected int getMinWidth() {
		// Derives the minimum width from the inherited width hint in characters, measured with the
		// tree's font.
		return Utils.convertWidthInCharsToPixels(fTreeViewer.getControl(), getWidthHintInChars());
	}

	@Override
	protected int getMinHeight() {
		// For example, an item height of 18 pixels and a hint of 10 lines give 180 pixels.
		return fTreeViewer.getTree().getItemHeight() * getHeightHintInLines();
	}

	@Override
	protected CheckboxTreeViewer getViewer() {
		return fTreeViewer;
	}

	protected CheckboxTreeViewer getCheckboxTreeViewer() {
		return getViewer();
	}

	@Override
	protected Object[] getSelectedElements() {
		return fSelectedItems.toArray();
	}	
	
	@Override
	protected void inputChanged(Object input) {
		super.inputChanged(input);
		// Expands after the superclass has set the input, so the new tree items exist.
		if(fExpandAll)
			fTreeViewer.expandAll();
	}
	
	@Override
	protected void setSelectedElements(Object[] elements) {
		// Without input, nothing is checked and fSelectedItems is left unchanged.
		if(fTreeViewer.getInput() != null) {
			for(Object element : elements) {
				// Level 0 expands only the element's ancestors, so its tree item exists before
				// setCheckedElements runs.
				fTreeViewer.expandToLevel(element, 0);
				// Only IAuditableHandle elements are added to fSelectedItems, and existing entries
				// are never cleared here.
				if(element instanceof IAuditableHandle) {
					((ItemHandleAwareHashSet) fSelectedItems).add(element);
				}
			}
			fTreeViewer.setCheckedElements(elements);
			if(elements.length > 0) {
				fTreeViewer.reveal(elements[0]);
			}
		}
	}
	
	private final class TreeViewerFilter extends SearchableViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// An empty fSelection lets every element through.
			if(!fSelection.isEmpty()) {
				for(Iterator<?> i = ((IStructuredSelection) fSelection).iterator(); i.hasNext();) {
					Object curSel = i.next();
					if(isSelected(element, curSel))
						return true;
				}
				return false;
			}
			return true;			
		}
		
		private boolean isSelected(Object obj1, Object obj2) {
			if(isEqual(obj1, obj2)) {
				return true;
			} else {
				// The viewer's content provider must be an ITreeContentProvider; the search walks
				// the whole subtree below each element being tested.
				ITreeContentProvider provider = (ITreeContentProvider) fTreeViewer.getContentProvider();
				Object[] children = provider.getChildren(obj1);
				for(Object curChild : children) {
					if(isSelected(curChild, obj2)) {
						return true;
					}
				}
			}
			return false;
		}		

		private boolean isEqual(Object obj1, Object obj2) {
			// Matches by fElementComparer or by equals. When a non-empty fSearchString is set and
			// the selection entry is a String, that entry must also match it as a regular
			// expression; for example, "abc" matches "a.*".
			if((fElementComparer != null && fElementComparer.equals(obj2, obj1)) || obj2.equals(obj1)) {
				if(fSearchString != null && !fSearchString.isEmpty() && obj2 instanceof String) {
					return ((String) obj2).matches(fSearchString); 
				} else {
					return true;
				}
			}
			return false;
		}
	}
}
