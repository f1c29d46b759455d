// Stand-in for the team platform's default check state behavior (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class DefaultCheckStateBehavior {

	/*
	 * The usual behaviour of a tree of check boxes: checking an item checks (or unchecks) all its
	 * children; a parent is checked when all its children are, grey-checked when some are, and
	 * unchecked when none is. Children not yet created (collapsed nodes of a viewer) follow their
	 * parent when they are expanded.
	 */
	public static void install(final org.eclipse.swt.widgets.Tree tree) {
		tree.addListener(org.eclipse.swt.SWT.Selection, event -> {
			if (event.detail == org.eclipse.swt.SWT.CHECK && event.item instanceof org.eclipse.swt.widgets.TreeItem) {
				org.eclipse.swt.widgets.TreeItem item = (org.eclipse.swt.widgets.TreeItem) event.item;
				item.setGrayed(false);
				setSubtree(item, item.getChecked());
				for (org.eclipse.swt.widgets.TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem())
					updateFromChildren(parent);
			}
		});
		tree.addListener(org.eclipse.swt.SWT.Expand, event -> {
			org.eclipse.swt.widgets.TreeItem item = (org.eclipse.swt.widgets.TreeItem) event.item;
			if (item.getChecked() && !item.getGrayed())
				setSubtree(item, true);
		});
	}

	/** Sets the parents' states from their leaves (e.g. after the leaves were checked by the program); a fully checked item checks its children first. */
	public static void checkTree(org.eclipse.swt.widgets.Tree tree) {
		for (org.eclipse.swt.widgets.TreeItem item : tree.getItems())
			checkTree(item, false);
	}

	private static void checkTree(org.eclipse.swt.widgets.TreeItem item, boolean parentChecked) {
		if (parentChecked) {
			item.setChecked(true);
			item.setGrayed(false);
		}
		boolean checked = item.getChecked() && !item.getGrayed();
		for (org.eclipse.swt.widgets.TreeItem child : item.getItems())
			checkTree(child, checked);
		updateFromChildren(item);
	}

	private static void setSubtree(org.eclipse.swt.widgets.TreeItem item, boolean checked) {
		for (org.eclipse.swt.widgets.TreeItem child : item.getItems()) {
			child.setChecked(checked);
			child.setGrayed(false);
			setSubtree(child, checked);
		}
	}

	/** Leaves an item without real children (none, or only a viewer's placeholder) as it is. */
	private static void updateFromChildren(org.eclipse.swt.widgets.TreeItem item) {
		int all = 0, checked = 0, partly = 0;
		for (org.eclipse.swt.widgets.TreeItem child : item.getItems()) {
			if (child.getData() == null)
				continue;
			all++;
			if (child.getChecked() && !child.getGrayed())
				checked++;
			else if (child.getChecked())
				partly++;
		}
		if (all == 0)
			return;
		item.setChecked(checked + partly > 0);
		item.setGrayed(checked < all && checked + partly > 0);
	}
}
