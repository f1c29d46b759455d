// Stand-in for the team platform's resource reference content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.preview;

import com.ibm.team.repository.client.ITeamRepository;
import org.eclipse.jface.viewers.Viewer;

public abstract class ResourceReferenceContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {

	/*
	 * Shows references and starts the resolution of what they point to. References of the stand-in
	 * repository resolve on demand (their items are in memory), so the elements are shown as they are.
	 */
	private final ITeamRepository fTeamRepository;

	protected ResourceReferenceContentProvider(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/** The elements of an array input, none for another input. */
	public Object[] getElements(Object inputElement) {
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	/** Starts resolving the elements; they are shown as they are meanwhile. */
	protected Object[] triggerElementResolution(Object[] elements) {
		return elements;
	}

	protected Object triggerElementResolution(Object element) {
		return element;
	}
}
