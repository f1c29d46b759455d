package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.process.common.IProjectArea;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the work item pages (categories, releases) of the project area editor: the project
 * area. Two inputs are equal when they are of the same project area.
 */
public class WorkItemProjectAreaEditorInput extends PlatformObject implements IEditorInput {

	private final IProjectArea fProjectArea;

	public WorkItemProjectAreaEditorInput(IProjectArea projectArea) {
		fProjectArea = projectArea;
	}

	public IProjectArea getProjectArea() {
		return fProjectArea;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return fProjectArea.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return fProjectArea.getName();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality goes by item id alone, so inputs holding different instances or states of the
		// same project area are equal.
		return obj instanceof WorkItemProjectAreaEditorInput && fProjectArea.sameItemId(((WorkItemProjectAreaEditorInput) obj).fProjectArea);
	}

	@Override
	public int hashCode() {
		// Hashes the same item id that equals compares, so equal inputs always have equal hash
		// codes.
		return fProjectArea.getItemId().hashCode();
	}
}
