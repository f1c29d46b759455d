// Stand-in for the team platform's constrained table viewer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class ConstrainedTableViewer extends org.eclipse.jface.viewers.TableViewer {

	/**
	 * A table adapted to the form toolkit, for a viewer whose columns share the width (see
	 * Utils.updateColumnWidths); with header, lines shown as asked.
	 */
	public static org.eclipse.swt.widgets.Table createTable(org.eclipse.swt.widgets.Composite parent, org.eclipse.ui.forms.widgets.FormToolkit toolkit, int style, boolean linesVisible) {
		org.eclipse.swt.widgets.Table table = toolkit != null ? toolkit.createTable(parent, style) : new org.eclipse.swt.widgets.Table(parent, style);
		table.setHeaderVisible(true);
		table.setLinesVisible(linesVisible);
		return table;
	}

	/** A viewer on a table made by createTable. */
	public ConstrainedTableViewer(org.eclipse.ui.forms.widgets.FormToolkit toolkit, org.eclipse.swt.widgets.Composite parent, int style, boolean linesVisible) {
		super(createTable(parent, toolkit, style, linesVisible));
	}
}
