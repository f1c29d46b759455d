/*
 * Lays out the query editor header as a single grid row with one column per part from createParts,
 * each part filling its cell and stretching only as the part asks, and with backgrounds reset to
 * null.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.QueryEditorParts;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The query editor header section.
 */
public class QueryEditorHeaderSection extends TeamFormPartContainer
{
	
	public void createContent(Composite parent) {
		parent.setBackground(null);
		TeamFormPart[] parts = getParts();
		// The column count equals the number of parts, so all parts sit side by side in one row;
		// with the single name part, the grid has one column.
		GridLayout layout = new GridLayout(parts.length, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		for (TeamFormPart part : parts) {
			Control content = createPartContent(parent, part);
			content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, part.stretchHorizontally(), part.stretchVertically()));
			content.setBackground(null);
		}
	}
	
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] {
				QueryEditorParts.getInstance().createPart("com.ibm.team.query.part.name") //$NON-NLS-1$
			};
	}
	
}
