/*
 * Holds an input object beside the selection that SelectionProvider manages, so callers of
 * IInputSelectionProvider can read it back with getInput; the two-argument constructor sets the
 * input before the selection, and the empty constructor leaves the input null.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.jface.viewerutilities.SelectionProvider;

import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;

/**
 * Selection provider that also carries an input
 * 
 */
public class InputSelectionProvider extends SelectionProvider implements IInputSelectionProvider {

    private Object fInput;

    public InputSelectionProvider() {

    }

    public InputSelectionProvider(Object input, ISelection selection) {
        setInput(input);
        setSelection(selection);
    }

    public Object getInput() {
        return fInput;
    }

    public void setInput(Object input) {
        fInput = input;
    }
}
