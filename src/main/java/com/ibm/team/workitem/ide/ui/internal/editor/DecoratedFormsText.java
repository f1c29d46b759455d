package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormPartSite;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A text field of a form part: adapted to the toolkit of the part's site, in a bordered
 * container, which is the control to lay out. With a label provider, its value is an object that
 * is shown by its label.
 */
public class DecoratedFormsText extends DecoratedText {

	/**
	 * Assigned in createControl, which runs from the superclass constructor, so it must keep
	 * having no initializer.
	 */
	private GridData fTextData;
	private ILabelProvider fLabelProvider;
	private Object fValue;

	/**
	 * @param backgroundStyle a positive style keeps the background of the parent (the header), any
	 *        other gives the form's background
	 */
	public DecoratedFormsText(Composite parent, ITeamFormPartSite site, int style, int options, int backgroundStyle) {
		super(parent, style, options);
		FormToolkit toolkit = site.getToolkit();
		Composite container = (Composite) getLayoutControl();
		if (toolkit != null) {
			toolkit.adapt(container);
			toolkit.adapt(getText(), true, false);
			// Only an editable text gets the form's border.
			if ((style & SWT.READ_ONLY) == 0) {
				getText().setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
				toolkit.paintBordersFor(container);
			}
		}
		// Zero and negative styles keep the toolkit's form background.
		if (backgroundStyle > 0) {
			container.setBackground(parent.getBackground());
			getText().setBackground(parent.getBackground());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 1;
		layout.marginHeight = 2;
		container.setLayout(layout);
		// Creates the text inside the container, which gives the border its margin.
		super.createControl(container, style);
		fTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		getText().setLayoutData(fTextData);
		return container;
	}

	@Override
	protected Control getDecoratedControl() {
		return getText();
	}

	/** The preferred height of the text, in pixels. */
	public void setHeightHint(int height) {
		fTextData.heightHint = height;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}

	@Override
	public Object getValue() {
		// With a label provider, this returns the object that was set, not its label.
		return fLabelProvider != null ? fValue : super.getValue();
	}

	@Override
	public void setValue(Object value) {
		fValue = value;
		// The text shows the label of the value. Without a label provider the value is passed on
		// as it is.
		super.setValue(fLabelProvider != null ? fLabelProvider.getText(value) : value);
	}
}
