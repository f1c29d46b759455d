/*
 * Wraps an SWT push button in a zero-margin container so that it can carry a status decoration
 * like other decorated controls. createControl builds the container and the button, while
 * getDecoratedControl hands the inner button, not the container, to the decoration logic.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedControl;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Simple button with added support for decoration.
 */
public class DecoratedButton extends DecoratedControl {

	private Button fButton;

	/**
	 * The status decoration gets a one-pixel margin around the button.
	 */
	public DecoratedButton(Composite parent, int style) {
		super(parent, style, 0);
		fStatusDecoration.setMarginWidth(1);
	}

	/**
	 * Returns the container as the layout control. The button sits indented seven pixels from the
	 * left, and INHERIT_FORCE makes it paint with the container's background.
	 */
	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 7;
		container.setLayout(layout);
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		fButton = new Button(container, style);
		return container;
	}

	@Override
	protected Control getDecoratedControl() {
		return fButton;
	}

	public Button getButton() {
		return fButton;
	}

	/**
	 * A button counts as set once it shows either non-empty text or an image. For example, an
	 * icon-only button with empty text is still set.
	 */
	@Override
	protected boolean isSet() {
		if (fButton.getText().length() > 0) {
			return true;
		}
		if (fButton.getImage() != null) {
			return true;
		}
		return false;
	}

	/**
	 * The button has no selection model, so both selection accessors throw rather than return a
	 * value.
	 */
	@Override
	public ISelection getSelection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSelection(ISelection selection) {
		throw new UnsupportedOperationException();
	}
}
