/*
 * Wraps an SWT Text in a decorated control: createControl makes the Text, and the value, the set
 * state and the selection all read and write that one widget, with the selection converted between
 * SWT's start/end form and JFace's offset/length form.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field with a status decoration. Its value is the text.
 */
public class DecoratedText extends DecoratedControl {

	private Text fText;

	public DecoratedText(Composite parent, int style) {
		super(parent, style);
	}

	public DecoratedText(Composite parent, int style, int options) {
		super(parent, style, options);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		fText = new Text(parent, style);
		return fText;
	}

	public Text getText() {
		return fText;
	}

	public Object getValue() {
		return fText.getText();
	}

	/**
	 * Null shows as the empty string, so isSet then reports false.
	 */
	public void setValue(Object value) {
		fText.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}

	@Override
	protected boolean isSet() {
		return fText.getText().length() > 0;
	}

	@Override
	public ISelection getSelection() {
		Point selection = fText.getSelection();
		// SWT gives start and end; for example, a point (3, 7) becomes offset 3 and length 4.
		return new TextSelection(selection.x, selection.y - selection.x);
	}

	@Override
	public void setSelection(ISelection selection) {
		// A selection that is not a text selection leaves the widget unchanged.
		if (selection instanceof ITextSelection) {
			ITextSelection textSelection = (ITextSelection) selection;
			// Converts back from offset and length to SWT's start and end.
			fText.setSelection(textSelection.getOffset(), textSelection.getOffset() + textSelection.getLength());
		}
	}
}
