// Stand-in for the team platform's double buffer painter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.events.PaintEvent;

/** Paints a control through an off-screen image, so what doPaint draws appears at once without flicker. */
public abstract class DoubleBufferPainter {

	public DoubleBufferPainter(final Canvas control) {
		control.addListener(org.eclipse.swt.SWT.Paint, event -> paint(control, event));
	}

	private void paint(Canvas control, Event event) {
		Rectangle area = control.getClientArea();
		if (area.width <= 0 || area.height <= 0)
			return;
		Image buffer = new Image(control.getDisplay(), area.width, area.height);
		GC gc = new GC(buffer);
		try {
			gc.setBackground(control.getBackground());
			gc.fillRectangle(0, 0, area.width, area.height);
			Event copy = new Event();
			copy.widget = control;
			copy.display = event.display;
			copy.gc = gc;
			copy.x = event.x;
			copy.y = event.y;
			copy.width = event.width;
			copy.height = event.height;
			doPaint(new PaintEvent(copy));
		} finally {
			gc.dispose();
		}
		event.gc.drawImage(buffer, 0, 0);
		buffer.dispose();
	}

	/** Draws the control's content with the event's GC (which draws into the off-screen image). */
	public abstract void doPaint(PaintEvent event);
}
