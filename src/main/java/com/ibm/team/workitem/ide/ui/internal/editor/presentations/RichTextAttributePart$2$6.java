/*
 * Moves keyboard focus to the work item editor the first time the rich-text window gains focus.
 * The switch is queued on the SWT display thread, and fFocusInitialized is set only after setFocus
 * runs, so when no work item editor is found a later focus gain tries again.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;

/**
 * Listener added so we can send focus back to the editor when the ELJ window gains focus
 */
class RichTextAttributePart$2$6 implements WindowFocusListener {
	boolean fFocusInitialized = false;

	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$6(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	public void windowGainedFocus(WindowEvent e) {
		if (!fFocusInitialized) {
			outer.part.fShell.getDisplay().asyncExec(new Runnable(){
				public void run() {
					WorkItemEditor workItemEditor = outer.part.getWorkItemEditor(true);
					if (workItemEditor == null) {
						return;
					}
					workItemEditor.setFocus();
					fFocusInitialized = true;
				}
			});
		}
	}

	public void windowLostFocus(WindowEvent e) {
		
	}
}
