/*
 * Switches the work item editor's binding context while the rich-text pane holds focus: on gain it
 * activates the extended rich-text context with the wrapper actions, on loss it resets the
 * context. Both steps run later on the SWT display thread and do nothing when no work item editor
 * is returned. The action wrappers are built from the part's editor bean on first use and reused
 * on every later focus gain.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;

/**
 * Handle focus events to set and unset the context for the part
 * Also creates the action wrappers lazily
 */
class RichTextAttributePart$2$7 implements FocusListener {
	
	private RichTextActionWrappers fActionWrappers;
	
	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$7(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	public void focusGained(FocusEvent e) {
		outer.part.fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				WorkItemEditor workItemEditor = outer.part.getWorkItemEditor(true);
				if (workItemEditor == null) {
					return;
				}
				workItemEditor.switchContext("com.ibm.team.workitem.extendedRichText.context", getRichTextActionWrappers().getActions());
			}
		});
	}

	public void focusLost(FocusEvent e) {
		outer.part.fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				WorkItemEditor workItemEditor = outer.part.getWorkItemEditor(false);
				if (workItemEditor != null) {
					workItemEditor.resetContext();
				}
			}
		});
	}
	
	final RichTextActionWrappers getRichTextActionWrappers() {
		if (fActionWrappers == null) {
			fActionWrappers = new RichTextActionWrappers(outer.part.fELJbean);
		}
		return fActionWrappers;
	}
	
}
