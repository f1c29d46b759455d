/*
 * Checks the quick search of SearchableViewerFilter against a real SWT TreeViewer. The viewer is
 * created in a new Shell before each test and disposed after it. Labels are the element prefixed
 * with "Label ", and in the content provider only "Core" has a child, "UI (1.0)". NameFilter keeps
 * an element when its own label matches or when a descendant's label does, and tests switch the
 * search on and off with notifyQuicksearched and notifyQuicksearchCanceled.
 * NullAwareArrayContentProvider is checked separately for null input.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The quick search of the condition controls' viewers (SearchableViewerFilter) and their null-aware content. */
public class SearchableViewerFilterTest {

	private static class NameFilter extends SearchableViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// The children are only checked when the element's own label fails to match.
			return matchesByName(viewer, element) || matchesByChildren(viewer, parentElement, element);
		}
	}

	private Shell fShell;
	private TreeViewer fViewer;
	private final NameFilter fFilter = new NameFilter();

	@Before
	public void createViewer() {
		fShell = new Shell(Display.getDefault());
		fViewer = new TreeViewer(fShell);
		fViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Matching is done against these labels, so every pattern is tested against text
				// that starts with "Label ".
				return "Label " + element; //$NON-NLS-1$
			}
		});
		// "Core" has the child "UI (1.0)"; the others have no children
		fViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input is the top-level element array itself.
				return (Object[]) input;
			}

			public Object[] getChildren(Object parent) {
				return "Core".equals(parent) ? new Object[] { "UI (1.0)" } : new Object[0]; //$NON-NLS-1$ //$NON-NLS-2$
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
	}

	@After
	public void dispose() {
		fShell.dispose();
	}

	@Test
	public void quickSearchMatchesTheLabelIgnoringCaseWithWildcards() {
		// "CORE" matches "Label Core", so case is ignored and the match does not have to start at
		// the start of the label.
		fFilter.notifyQuicksearched("CORE"); //$NON-NLS-1$
		assertTrue(fFilter.matchesByName(fViewer, "Core")); //$NON-NLS-1$
		// Against "Label UI (1.0)", "l" matches the first letter, "*" covers "abel " and "?"
		// matches the "(".
		fFilter.notifyQuicksearched("l*ui ?1.0)"); //$NON-NLS-1$
		assertTrue(fFilter.matchesByName(fViewer, "UI (1.0)")); //$NON-NLS-1$
		// "Label Core" has no "ui", so it no longer matches.
		assertFalse(fFilter.matchesByName(fViewer, "Core")); //$NON-NLS-1$
		// regular expression characters in the text are plain characters
		fFilter.notifyQuicksearched("(1.0)"); //$NON-NLS-1$
		// "." and the parentheses match only themselves, so "(1.0)" does not match "UI 1x0".
		assertFalse(fFilter.matchesByName(fViewer, "UI 1x0")); //$NON-NLS-1$
		// With the search canceled, every label matches.
		fFilter.notifyQuicksearchCanceled();
		assertTrue(fFilter.matchesByName(fViewer, "anything")); //$NON-NLS-1$
	}

	@Test
	public void anElementStaysWhenADescendantMatches() {
		fFilter.notifyQuicksearched("ui"); //$NON-NLS-1$
		// "Core" stays because its child's label "Label UI (1.0)" contains "ui"; "Docs" has no
		// children to match.
		assertTrue(fFilter.matchesByChildren(fViewer, null, "Core")); //$NON-NLS-1$
		assertFalse(fFilter.matchesByChildren(fViewer, null, "Docs")); //$NON-NLS-1$
		// Once the filter is installed, "Docs" is filtered out and only "Core" remains at the top
		// level.
		fViewer.setFilters(fFilter);
		fViewer.setInput(new Object[] { "Core", "Docs" }); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, fViewer.getTree().getItemCount());
		assertEquals("Core", fViewer.getTree().getItem(0).getData()); //$NON-NLS-1$
	}

	@Test
	public void noInputGivesNoElements() {
		// A null input gives an empty array, and an array input comes back as its elements.
		assertArrayEquals(new Object[0], new NullAwareArrayContentProvider().getElements(null));
		assertArrayEquals(new Object[] { "a" }, new NullAwareArrayContentProvider().getElements(new Object[] { "a" })); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
