/*
 * Adapts a source viewer to the editor's list of find targets: the viewer supplies the target, and
 * its text widget decides both visibility and the char count that global offsets are built from.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;

/**
 * The find and replace target of a source viewer, visible while its text widget is.
 */
public class WorkItemFindReplaceTargetWrapper implements IWorkItemFindReplaceTarget {

	private final ISourceViewer fSourceViewer;

	public WorkItemFindReplaceTargetWrapper(ISourceViewer sourceViewer) {
		fSourceViewer = sourceViewer;
	}

	public IFindReplaceTarget getFindReplaceTarget() {
		return fSourceViewer.getFindReplaceTarget();
	}

	public boolean isVisible() {
		StyledText widget = fSourceViewer.getTextWidget();
		// A missing or disposed widget counts as hidden.
		return widget != null && !widget.isDisposed() && widget.isVisible();
	}

	public int getCharCount() {
		StyledText widget = fSourceViewer.getTextWidget();
		// A missing or disposed widget counts as zero characters, so the offsets of later parts
		// can still be computed.
		return widget == null || widget.isDisposed() ? 0 : widget.getCharCount();
	}
}
