// Stand-in for the team platform's domain (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A subtree that a plug-in adds to the team navigator under the nodes of the categories it
 * supports (e.g. process areas): its content and labels, its context menu actions and how its
 * elements map to model objects. The navigator initializes it with its part and the category.
 */
public abstract class Domain {

	private IWorkbenchPart fWorkbenchPart;
	private Category fCategory;

	/** Called by the navigator before it shows the domain under a node of the category. */
	public void init(IWorkbenchPart part, Category category) {
		fWorkbenchPart = part;
		fCategory = category;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return fWorkbenchPart;
	}

	public Category getCategory() {
		return fCategory;
	}

	public abstract boolean supportsCategory(Category category);

	/** True when the domain is shown only under the categories it supports. */
	public boolean confineToSupportedCategories() {
		return false;
	}

	public abstract ITreePathContentProvider getContentProvider();

	public abstract ITreePathLabelProvider getLabelProvider();

	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
	}

	/** True when the element belongs to this domain's tree. */
	public boolean contains(Object element) {
		return false;
	}

	/** The model object of a tree element. */
	public Object convertToModel(Object object) {
		return object;
	}

	/** The tree element that shows a model object. */
	public Object convertToSelection(Object object) {
		return object;
	}

	public void dispose() {
	}
}
