/*
 * Editor part with no widgets and no input that only lays out its parent, with zero margins and
 * spacing except a one-pixel top margin and a fixed left indent. It is never dirty and ignores
 * read-only changes.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SeparatorPart extends PresentationPart {
	
	private static final int SPACING = 10;
	
	public void createContent(Composite parent) {
		// Background styles 1 and 2 reset the parent's background to its default.
		if(getBackgroundStyle()==1 || getBackgroundStyle()==2)
			parent.setBackground(null);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		layout.marginTop = 1;
		layout.marginLeft = SPACING;
		
		parent.setLayout(layout);
	}
	
	public boolean stretchHorizontally() {
		return false;
	}

	public void setInput(Object input) {
		// do nothing		
	}

	protected void doUpdateReadOnly(boolean readOnly) {
		// do nothing		
	}

	protected boolean isDirty() {
		return false;
	}


}
