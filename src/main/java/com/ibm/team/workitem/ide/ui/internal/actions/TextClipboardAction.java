/*
 * Bridges an SWT Text widget's cut, copy and paste to JFace actions identified by the standard
 * Eclipse edit command ids. The static install methods each build one action and add it to a
 * HandlerUpdater. Cut and copy are also passed to updateSelectionChanged.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.HandlerUpdater;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.IUpdate;

public class TextClipboardAction extends Action implements IUpdate {

	private Text fText;

	public TextClipboardAction(String cmd, Text text) {
		fText = text;
		setActionDefinitionId(cmd);
	}
	
	public void run() {
		// Dispatches on the command id given at construction; an unrecognised id makes run do
		// nothing.
		if ("org.eclipse.ui.edit.cut".equals(getActionDefinitionId()))
			fText.cut();
		else if ("org.eclipse.ui.edit.copy".equals(getActionDefinitionId()))
			fText.copy();
		else if ("org.eclipse.ui.edit.paste".equals(getActionDefinitionId()))
			fText.paste();
	}
	
	/*
	 * Paste is always enabled; cut and copy need a selection.
	 */
	public void update() {
		setEnabled("org.eclipse.ui.edit.paste".equals(getActionDefinitionId()) || fText.getSelectionCount() > 0);
	}

    public static void installCut(Text text, HandlerUpdater handler) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.cut", text);
        handler.addAction(action);
        // Cut and copy depend on the selection, so they also go to updateSelectionChanged; paste
        // skips this because update always enables it.
        handler.updateSelectionChanged(action);
    }
    
    public static void installCopy(Text text, HandlerUpdater handler) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.copy", text);
        handler.addAction(action);
        handler.updateSelectionChanged(action);
    }
    
    public static void installPaste(Text text, HandlerUpdater handler) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.paste", text);
        handler.addAction(action);
    }
}
