/*
 * Lays out child controls left to right and wraps them onto a new row when the next child would
 * pass the right edge. Each child keeps its preferred width. Every child in a row is given the
 * height of the tallest child in that row. computeSize and layout use the same wrapping rule, so
 * the size that is reported matches the placement that is done.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class WrapLayout extends Layout {

	public int horizontalSpacing = 0;
	public int verticalSpacing = 0;

	public void setSpacing(int horizontal, int vertical) {
		horizontalSpacing = horizontal;
		verticalSpacing = vertical;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {

		Control[] children = composite.getChildren();
		int x = 0;
		int y = 0;
		// With no width hint, the current client width is the wrap limit.
		int rightEdge = (wHint != SWT.DEFAULT) ? wHint : composite.getClientArea().width;
		int maxRowHeight = 0;
		int width = 0;
		int height = 0;
		
		for(Control child : children) {
			Point pt = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);

			// A child raises the row height only if it fits on the current row; a child that wraps
			// starts the new row with its own height instead.
			if(pt.y > maxRowHeight && x + pt.x <= rightEdge) maxRowHeight = pt.y;

			if(x + pt.x > rightEdge) {
				x = 0;
				y += maxRowHeight + verticalSpacing;
				maxRowHeight = pt.y;
			}
			// Example with a limit of 100 and no spacing: children 60x20 and 50x30 give a first
			// row of 20 high; 60+50 > 100, so the second child wraps to y=20, and the result is
			// (60, 50).
			width = Math.max(width, x + pt.x);
			height = Math.max(height, y + maxRowHeight);

			x += pt.x + horizontalSpacing;
		}
		
		return new Point(width, height);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {

		Control[] children = composite.getChildren();
		Rectangle area = composite.getClientArea();

		int x = area.x;
		int y = area.y;
		int rightEdge = area.x + area.width;
		int maxRowHeight = 0;
		int columns = 0;

		for(int i=0; i<children.length; i++) {
			Control child = children[i];
			Point pt = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);

			if(pt.y > maxRowHeight && x + pt.x <= rightEdge) {
				maxRowHeight = pt.y;
				// When a taller child joins the row, the children already placed on it are
				// stretched to the new height; children[i-j-1] walks back over those 'columns'
				// peers.
				for(int j=0; j<columns; j++) {
					Control peer = children[i-j-1];
					Rectangle bounds = peer.getBounds();
					bounds.height = maxRowHeight;
					peer.setBounds(bounds);
				}
			}

			if(x + pt.x > rightEdge) {
				x = area.x;
				y += maxRowHeight + verticalSpacing;
				maxRowHeight = pt.y;
				// The count restarts because earlier rows must not be resized by a later row.
				columns = 0;
			}

			columns++;
			child.setBounds(x, y, pt.x, maxRowHeight);

			x += pt.x + horizontalSpacing;
		}
	}

	@Override
	protected boolean flushCache(Control control) {
		// Always true, so cached sizes are never relied on.
		return true;
	}

}
