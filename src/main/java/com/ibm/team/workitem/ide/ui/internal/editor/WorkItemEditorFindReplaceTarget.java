/*
 * Merges the find and replace targets of the editor's text parts into one. Every call is passed to
 * the visible parts, and getOffset maps offsets between global and local. findAndSelect walks the
 * parts, starting at the one that holds the offset, and keeps the part with the match in fActive.
 * Selection, replace, scope and line calls then act on that part alone. With no active part they
 * fall back to defaults or to the editor. Session, highlight colour and replace-all mode go to
 * every visible part that supports them.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;

/**
 * The find and replace target of the work item editor. It searches the visible targets that the
 * editor's text parts add, in the order they were added, as one text: an offset is global, i.e. a
 * target's local offset plus the char counts of the visible targets before it. The target of the
 * last match is the active one, on which selection, replace and scope act.
 */
public class WorkItemEditorFindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension,
		IFindReplaceTargetExtension2, IFindReplaceTargetExtension3 {

	private final WorkItemEditor fEditor;
	/**
	 * Visibility is checked on each call, so a hidden part adds no characters and is skipped.
	 */
	private final List<IWorkItemFindReplaceTarget> fTargets = new ArrayList<IWorkItemFindReplaceTarget>();
	/**
	 * Set only by a match; getActive ignores it while its part is hidden.
	 */
	private IWorkItemFindReplaceTarget fActive;

	public WorkItemEditorFindReplaceTarget(WorkItemEditor editor) {
		fEditor = editor;
	}

	public void addTarget(IWorkItemFindReplaceTarget target) {
		fTargets.add(target);
	}

	private List<IWorkItemFindReplaceTarget> getVisibleTargets() {
		List<IWorkItemFindReplaceTarget> visible = new ArrayList<IWorkItemFindReplaceTarget>();
		for (IWorkItemFindReplaceTarget target : fTargets) {
			if (target.isVisible()) {
				visible.add(target);
			}
		}
		return visible;
	}

	/** The global offset at which the target's text starts. */
	private int getOffset(IWorkItemFindReplaceTarget target) {
		// Sums the char counts of the visible parts before the target. With counts 10 and 20, the
		// second part starts at 10. A target that is not visible gets the total of all counts.
		int offset = 0;
		for (IWorkItemFindReplaceTarget visible : getVisibleTargets()) {
			if (visible == target) {
				return offset;
			}
			offset += visible.getCharCount();
		}
		return offset;
	}

	private IWorkItemFindReplaceTarget getActive() {
		// A hidden active part counts as none, because getOffset could not place it.
		return fActive != null && fActive.isVisible() ? fActive : null;
	}

	public boolean canPerformFind() {
		for (IWorkItemFindReplaceTarget target : getVisibleTargets()) {
			if (target.getFindReplaceTarget().canPerformFind()) {
				return true;
			}
		}
		return false;
	}

	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
		return findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord, false);
	}

	/**
	 * Searches from the global offset (-1: from the start, or the end when searching backward)
	 * through the target at that offset and then the following ones, each from its start (or end).
	 */
	public int findAndSelect(int offset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		List<IWorkItemFindReplaceTarget> targets = getVisibleTargets();
		// Without an offset, forward search starts at the first part and backward search at the
		// last; a local offset of -1 lets a part search from its own start or end.
		int start = searchForward ? 0 : targets.size() - 1;
		int local = -1;
		if (offset >= 0) {
			int begin = 0;
			for (int i = 0; i < targets.size(); i++) {
				int count = targets.get(i).getCharCount();
				// The end of a part's range still belongs to it. With counts 10 and 20, offset 10
				// maps to the first part at local 10, and offset 15 maps to the second at local 5.
				// An offset past the total keeps the default start.
				if (offset <= begin + count) {
					start = i;
					local = offset - begin;
					break;
				}
				begin += count;
			}
		}
		for (int i = start; i >= 0 && i < targets.size(); i += searchForward ? 1 : -1) {
			IWorkItemFindReplaceTarget target = targets.get(i);
			IFindReplaceTarget findTarget = target.getFindReplaceTarget();
			if (findTarget.canPerformFind()) {
				int found;
				if (findTarget instanceof IFindReplaceTargetExtension3) {
					found = ((IFindReplaceTargetExtension3) findTarget).findAndSelect(local, findString, searchForward, caseSensitive, wholeWord, regExSearch);
				} else {
					// A part without extension 3 cannot search by regular expression, so such a
					// search finds nothing there.
					found = regExSearch ? -1 : findTarget.findAndSelect(local, findString, searchForward, caseSensitive, wholeWord);
				}
				if (found > -1) {
					fActive = target;
					// Converts the part's local match offset back to a global one.
					return found + getOffset(target);
				}
			}
			// Parts after the first are searched from their start (or from their end when going
			// backward).
			local = -1;
		}
		return -1;
	}

	public Point getSelection() {
		IWorkItemFindReplaceTarget target = getActive();
		if (target == null) {
			return new Point(0, 0);
		}
		Point selection = target.getFindReplaceTarget().getSelection();
		// Only x is shifted, because y is the selection length.
		return new Point(selection.x + getOffset(target), selection.y);
	}

	public String getSelectionText() {
		IWorkItemFindReplaceTarget target = getActive();
		return target == null ? "" : target.getFindReplaceTarget().getSelectionText(); //$NON-NLS-1$
	}

	public boolean isEditable() {
		IWorkItemFindReplaceTarget target = getActive();
		// Without an active part, whether the editor input is modifiable decides.
		return target != null ? target.getFindReplaceTarget().isEditable() : fEditor.isEditorInputModifiable();
	}

	public void replaceSelection(String text) {
		replaceSelection(text, false);
	}

	public void replaceSelection(String text, boolean regExReplace) {
		IWorkItemFindReplaceTarget active = getActive();
		IFindReplaceTarget target = active == null ? null : active.getFindReplaceTarget();
		// A regular-expression replace needs extension 3; on other targets it does nothing.
		if (target != null && target.isEditable()) {
			if (target instanceof IFindReplaceTargetExtension3) {
				((IFindReplaceTargetExtension3) target).replaceSelection(text, regExReplace);
			} else if (!regExReplace) {
				target.replaceSelection(text);
			}
		}
	}

	public void beginSession() {
		for (IWorkItemFindReplaceTarget target : getVisibleTargets()) {
			if (target.getFindReplaceTarget() instanceof IFindReplaceTargetExtension) {
				((IFindReplaceTargetExtension) target.getFindReplaceTarget()).beginSession();
			}
		}
	}

	public void endSession() {
		for (IWorkItemFindReplaceTarget target : getVisibleTargets()) {
			if (target.getFindReplaceTarget() instanceof IFindReplaceTargetExtension) {
				((IFindReplaceTargetExtension) target.getFindReplaceTarget()).endSession();
			}
		}
	}

	private IFindReplaceTargetExtension getActiveExtension() {
		IWorkItemFindReplaceTarget target = getActive();
		if (target != null && target.getFindReplaceTarget() instanceof IFindReplaceTargetExtension) {
			return (IFindReplaceTargetExtension) target.getFindReplaceTarget();
		}
		return null;
	}

	public IRegion getScope() {
		IFindReplaceTargetExtension extension = getActiveExtension();
		IRegion scope = extension == null ? null : extension.getScope();
		// Converts the active part's local scope to a global one.
		return scope == null ? null : new Region(scope.getOffset() + getOffset(getActive()), scope.getLength());
	}

	public void setScope(IRegion scope) {
		IFindReplaceTargetExtension extension = getActiveExtension();
		if (extension != null) {
			// Converts a global scope to the active part's local one; nothing is set without an
			// active part.
			extension.setScope(scope == null ? null : new Region(scope.getOffset() - getOffset(getActive()), scope.getLength()));
		}
	}

	public Point getLineSelection() {
		IFindReplaceTargetExtension extension = getActiveExtension();
		if (extension == null) {
			return new Point(0, 0);
		}
		Point selection = extension.getLineSelection();
		// Only the offset is shifted, because y is the length.
		return new Point(selection.x + getOffset(getActive()), selection.y);
	}

	public void setSelection(int offset, int length) {
		IFindReplaceTargetExtension extension = getActiveExtension();
		if (extension != null) {
			// Converts a global offset to the active part's local one; without an active part it
			// does nothing.
			extension.setSelection(offset - getOffset(getActive()), length);
		}
	}

	public void setScopeHighlightColor(Color color) {
		for (IWorkItemFindReplaceTarget target : getVisibleTargets()) {
			if (target.getFindReplaceTarget() instanceof IFindReplaceTargetExtension) {
				((IFindReplaceTargetExtension) target.getFindReplaceTarget()).setScopeHighlightColor(color);
			}
		}
	}

	public void setReplaceAllMode(boolean replaceAll) {
		for (IWorkItemFindReplaceTarget target : getVisibleTargets()) {
			IFindReplaceTarget findTarget = target.getFindReplaceTarget();
			// Only editable parts are put into replace-all mode.
			if (findTarget instanceof IFindReplaceTargetExtension && findTarget.isEditable()) {
				((IFindReplaceTargetExtension) findTarget).setReplaceAllMode(replaceAll);
			}
		}
	}

	public boolean validateTargetState() {
		IWorkItemFindReplaceTarget target = getActive();
		if (target != null && target.getFindReplaceTarget() instanceof IFindReplaceTargetExtension2) {
			return ((IFindReplaceTargetExtension2) target.getFindReplaceTarget()).validateTargetState();
		}
		// Without an active part that can check itself, the editor checks its input state.
		return fEditor.validateEditorInputState();
	}
}
