/*
 * Collects link references for a dropped structured selection in a background job: the selection's
 * elements go as an array to TeamJFaceURIUtils.createURIReferences, with null as the second
 * argument. Every reference it returns is appended to the references list inherited from
 * ReferencesUpdaterJob.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.TeamJFaceURIUtils;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

class RichTextAttributePart$2$9$2 extends RichTextAttributePart.ReferencesUpdaterJob {
	private final IStructuredSelection selection;

	/**
	 * Creates a structured selection updater job.
	 */
	RichTextAttributePart$2$9$2(RichTextAttributePart$2$9 outer, RichTextAttributePart part,
			final IStructuredSelection selection) {
		part.super();
		this.selection = selection;
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		references.addAll(Arrays.asList(TeamJFaceURIUtils.createURIReferences(selection.toArray(), null)));
		return Status.OK_STATUS;
	}

}
