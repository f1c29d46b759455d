package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.internal.editor.TeamFormData;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A control with a status decoration: the decoration shows the severity and message of the status
 * set with setStatus, and is hidden for an OK status.
 */
public abstract class DecoratedControl {

	protected final ControlDecoration fStatusDecoration;
	private final Control fLayoutControl;

	public DecoratedControl(Composite parent, int style) {
		this(parent, style, 0);
	}

	/**
	 * @param options the position of the decoration (SWT.LEFT or SWT.RIGHT with SWT.TOP, SWT.CENTER
	 * or SWT.BOTTOM), 0 for top left
	 */
	public DecoratedControl(Composite parent, int style, int options) {
		// Runs before the subclass's own field initializers. A field set in createControl must
		// have no initializer, or that initializer would overwrite it.
		fLayoutControl = createControl(parent, style);
		// laid out in a team form like the control it shows, until a part sets other data; only
		// the team form data is kept here, the team form layout applies it when the control is added
		if (TeamFormLayouts.getLayoutData(fLayoutControl) == null) {
			fLayoutControl.setData(TeamFormData.KEY, createTeamFormData(style));
		}
		// Subclasses return controls made in createControl, so getDecoratedControl must not be
		// called before that.
		fStatusDecoration = new ControlDecoration(getDecoratedControl(), options == 0 ? SWT.TOP | SWT.LEFT : options);
		// Hidden until setStatus gets a status that is not OK.
		fStatusDecoration.hide();
	}

	/** Creates the control; the returned control is the one to lay out. */
	protected abstract Control createControl(Composite parent, int style);

	/** The team form layout data of the layout control: a single line that grows horizontally, for a multi-line control one that grows both ways. */
	protected ITeamFormData createTeamFormData(int style) {
		// For example, a style with SWT.MULTI grows both ways, and any other style gives a single
		// line.
		return (style & SWT.MULTI) != 0 ? ITeamFormData.MULTI_LINE_TEXT : ITeamFormData.SINGLE_LINE_STYLED_TEXT;
	}

	/** The control that carries the decoration; the layout control unless a subclass wraps it. */
	protected Control getDecoratedControl() {
		return fLayoutControl;
	}

	public void setDecorationMarginWidth(int width) {
		fStatusDecoration.setMarginWidth(width);
	}

	public Control getLayoutControl() {
		return fLayoutControl;
	}

	/** Whether the control shows a value. */
	protected abstract boolean isSet();

	public abstract ISelection getSelection();

	public abstract void setSelection(ISelection selection);

	public void setStatus(IStatus status) {
		// The control may already be disposed, for example once the editor is closed.
		if (fStatusDecoration.getControl() == null || fStatusDecoration.getControl().isDisposed()) {
			return;
		}
		String id = null;
		if (status != null) {
			switch (status.getSeverity()) {
			case IStatus.ERROR:
			// A cancel status is shown with the error image.
			case IStatus.CANCEL:
				id = FieldDecorationRegistry.DEC_ERROR;
				break;
			case IStatus.WARNING:
				id = FieldDecorationRegistry.DEC_WARNING;
				break;
			case IStatus.INFO:
				id = FieldDecorationRegistry.DEC_INFORMATION;
				break;
			// OK and any other severity leave id null, which hides the decoration.
			default:
				break;
			}
		}
		if (id == null) {
			fStatusDecoration.hide();
			// Cleared so that the hover does not show an old message.
			fStatusDecoration.setDescriptionText(null);
			return;
		}
		fStatusDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
		fStatusDecoration.setDescriptionText(status.getMessage());
		fStatusDecoration.show();
	}
}
