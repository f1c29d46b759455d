// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class Utils {

	/** The width of the number of average characters in the control's font. */
	public static int convertWidthInCharsToPixels(org.eclipse.swt.widgets.Control control, int chars) {
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
		try {
			gc.setFont(control.getFont());
			return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * chars);
		} finally {
			gc.dispose();
		}
	}

	/** The height of the number of lines in the control's font. */
	public static int convertHeightInCharsToPixels(org.eclipse.swt.widgets.Control control, int chars) {
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
		try {
			gc.setFont(control.getFont());
			return gc.getFontMetrics().getHeight() * chars;
		} finally {
			gc.dispose();
		}
	}

	/** Shares the client width of the table among its columns by the weights (one per column). */
	public static void updateColumnWidths(org.eclipse.swt.widgets.Table table, int[] weights) {
		org.eclipse.swt.widgets.TableColumn[] columns = table.getColumns();
		int total = 0;
		for (int i = 0; i < columns.length && i < weights.length; i++)
			total += weights[i];
		int width = table.getClientArea().width;
		if (total <= 0 || width <= 0)
			return;
		for (int i = 0; i < columns.length && i < weights.length; i++)
			columns[i].setWidth(width * weights[i] / total);
	}

	/**
	 * A reference to the object: an item reference for an item handle, a URI reference for a link
	 * (URIReference), a URI or a file; null for anything else.
	 */
	public static com.ibm.team.links.common.IReference createReference(Object object) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.links.common.factory.IReferenceFactory factory = com.ibm.team.links.common.factory.IReferenceFactory.INSTANCE;
		if (object instanceof com.ibm.team.repository.common.IItemHandle)
			return factory.createReferenceToItem(object instanceof com.ibm.team.repository.common.IItem ? ((com.ibm.team.repository.common.IItem) object).getItemHandle() : (com.ibm.team.repository.common.IItemHandle) object);
		if (object instanceof com.ibm.team.foundation.common.URIReference)
			return factory.createReferenceFromURI(((com.ibm.team.foundation.common.URIReference) object).getURI(), ((com.ibm.team.foundation.common.URIReference) object).getName());
		if (object instanceof java.net.URI)
			return factory.createReferenceFromURI((java.net.URI) object, object.toString());
		if (object instanceof java.io.File)
			return factory.createReferenceFromURI(((java.io.File) object).toURI(), ((java.io.File) object).getName());
		return null;
	}
}
