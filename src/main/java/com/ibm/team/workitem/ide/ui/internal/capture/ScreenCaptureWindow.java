/*
 * Shows a floating SWT window that frames part of the screen, captures the pixels behind it and
 * lets the user annotate them with pen strokes, ovals, rounded rectangles, arrows and movable text
 * boxes. create builds a three-by-three grid in which eight ResizeHandle canvases surround a
 * canvas container. WindowMover drags the shell by its border, WindowSizer resizes it from a
 * handle, and Scribbler draws on fCapturedImage. Until an image exists, the shell's region leaves
 * a hole over the canvas so the screen shows through, and capture copies those screen pixels into
 * fCapturedImage. initialize must run before open for saved bounds to apply, and most other
 * methods need open to have built fShell, fCanvas and fDisplay.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ScreenCaptureWindow {

    /**
     * Keys under which saveSettings writes, and initialize reads, the drawing style, the drawing
     * color and the shell bounds in the memento.
     */
    private static final String PREF_SIZE_HEIGHT = "SIZE_HEIGHT"; //$NON-NLS-1$
    private static final String PREF_SIZE_WIDTH = "SIZE_WIDTH"; //$NON-NLS-1$
    private static final String PREF_LOCATION_Y = "LOCATION_Y"; //$NON-NLS-1$
    private static final String PREF_LOCATION_X = "LOCATION_X"; //$NON-NLS-1$
    private static final String PREF_DRAW_COLOR = "DRAW_COLOR"; //$NON-NLS-1$
    private static final String PREF_DRAW_STYLE = "DRAW_STYLE"; //$NON-NLS-1$
    /**
     * Drawing styles that Scribbler switches on. setDrawingStyle and create choose a cursor for
     * each of these values and leave the cursor unchanged for any other value.
     */
    static final int DRAW_PEN = 0;
    static final int DRAW_OVAL = 1;
    static final int DRAW_RECTANGLE = 2;
    static final int DRAW_ARROW = 3;
    static final int DRAW_TEXT = 4;

    /**
     * Size used when no size was saved. With x and y left at -1, fixBounds centers the window
     * instead of placing it at a saved location.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    /**
     * Smallest width and height that a resize handle reports from computeSize. It is also how far
     * above the click point a new text box is placed.
     */
    private static final int BORDER_MIN_SIZE = 10;
    /**
     * Starting width of a text box, and the GridLayout margin inside it. The placement code
     * reserves three margins (15 px) beside a box.
     */
    private static final int TEXT_WIDTH_DEFAULT = 100;
    private static final int TEXT_MARGIN = 5;

    /**
     * Directions of the eight resize handles. A direction chooses the handle image, the Tracker
     * edges, which bounds a drag changes, and where resizeImage anchors the old image.
     */
    private static final int N  = 0;
    private static final int E  = 1;
    private static final int S  = 2;
    private static final int W  = 3;
    private static final int NW = 4;
    private static final int NE = 5;
    private static final int SE = 6;
    private static final int SW = 7;

    /**
     * Stroke width for every shape. It also pads each repaint in redrawBoundingBox and sets the
     * smallest box size in toBoundingBox.
     */
    private static final int LINE_WIDTH = 3;

    /**
     * Platform flags read once. On Mac and GTK, moving and resizing go through a modal Tracker. On
     * Cocoa, focus is not handed back to the parent shell after a mouse-up.
     */
    private static boolean fgIsMac = "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$
    private static boolean fgIsCocoa = "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$
    private static boolean fgIsLinux = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

    private Shell fShell;
    private LocalResourceManager fResources;

    private Canvas fCanvas;
    private Display fDisplay;
    /**
     * Null until a capture is made or open is given image data. While it is null, the shell region
     * has a hole over the canvas and the canvas paints nothing.
     */
    private Image fCapturedImage;
    /**
     * Created only when open receives image data. undo copies it back into fCapturedImage, and
     * clearCapture(null) disposes it.
     */
    private Image fCapturedImageForUndo;
    private Composite fCanvasContainer;

    /**
     * An SWT.COLOR_ constant, not a Color. It is turned into a color through
     * Display.getSystemColor each time something is drawn.
     */
    private int fDrawingColor = SWT.COLOR_RED;
    /**
     * An x and y of -1 mean there is no saved location. create passes this rectangle through
     * fixBounds before applying it.
     */
    private Rectangle fInitialBounds = new Rectangle(-1,-1,DEFAULT_WIDTH,DEFAULT_HEIGHT);

    private int fDrawingStyle = DRAW_PEN;

    private Cursor fPenCursor;
    private Shell fParentShell;
    /**
     * Set by WindowSizer on every mouse-down on a handle. resizeImage reads it to keep the old
     * image against the edge opposite the one dragged.
     */
    private int fLastDirection;
    private Font fTextFont;
    // Text boxes drawn on top of the captured image
    private List<Composite> fTextBoxes = new ArrayList<Composite>();

        /**
         * A small canvas that paints one handle image, shows a directional resize cursor and sends
         * its mouse-down and mouse-up events to its own WindowSizer.
         */
        class ResizeHandle extends Canvas {
            private Image fImage;
        private int fDirection;

            ResizeHandle(Composite parent, int direction, GridData gridData, int cursor) {
                super(parent, SWT.NONE);
            fDirection = direction;
                // getImage loads through fResources, so handles can only be built after create has
                // made the resource manager.
                fImage = getImage(direction);
                setLayoutData(gridData);
                setCursor(fDisplay.getSystemCursor(cursor));
                setSize(fImage.getBounds().width, fImage.getBounds().height);
                addListener(SWT.Paint, new Listener() {

                    public void handleEvent(Event event) {
                        onPaint(event.gc);
                    }
                });
                // A new sizer per handle, so the anchor and the starting bounds of a drag belong
                // to the handle being dragged.
                WindowSizer sizer = new WindowSizer();
                addListener(SWT.MouseDown, sizer);
                addListener(SWT.MouseUp, sizer);
            }

        int getDirection() {
            return fDirection;
        }

            /**
             * The image is drawn only while the handle has a positive size.
             */
            protected void onPaint(GC gc) {
                Point e = getSize();
                if (e.x > 0 && e.y > 0) {
                    gc.drawImage(fImage, 0, 0);
                }
            }

            /*
             * @see Composite#computeSize
             */
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                // An unset hint becomes the image size, but never less than BORDER_MIN_SIZE. For
                // example, a 6 px wide image reports a width of 10.
                if (wHint == SWT.DEFAULT) {
                    wHint = Math.max(fImage.getBounds().width, BORDER_MIN_SIZE);
                }
                if (hHint == SWT.DEFAULT) {
                    hHint = Math.max(fImage.getBounds().height, BORDER_MIN_SIZE);
                }
                return new Point(wHint, hHint);
            }
        }

        /**
         * Handles canvas mouse events for every drawing style. Pen strokes go straight into
         * fCapturedImage. Oval, rectangle and arrow previews are drawn on the canvas GC and erased
         * by repainting their old area from the image, and they reach the image only on mouse-up.
         * Text style creates a text box widget instead of drawing.
         */
        class Scribbler implements Listener {

            // position where mouse button was pressed
            int fAnchorX;
            int fAnchorY;

            // current mouse position
            int fLastX;
            int fLastY;

            /**
             * Position before the latest move. Mouse-down resets it to 0, and a 0 here is read as
             * "no move yet" when the arrow is committed.
             */
            int fLastDrawnX;
            int fLastDrawnY;

            // GC on the captured image
            GC fImageGC;

            // current canvas GC
            GC fCanvasGC;

            public void handleEvent(Event e) {
                // The client area is read once per event. The text box listeners created below
                // keep the value from the click that made the box.
                Rectangle canvasArea = fCanvas.getClientArea();

                switch (e.type) {
                    case SWT.MouseDown: {
                        Color color = fDisplay.getSystemColor(fDrawingColor);
                        fAnchorX = fLastX = e.x;
                        fAnchorY = fLastY = e.y;
                        fLastDrawnX = 0;
                        fLastDrawnY = 0;

                        // Shape styles open two GCs with the same color, width and antialiasing,
                        // one on the image and one on the canvas. Both stay open until mouse-up
                        // disposes them.
                        if (fDrawingStyle != DRAW_TEXT) {
                            fImageGC = new GC(fCapturedImage);
                            fImageGC.setAdvanced(true);
                            fImageGC.setForeground(color);
                            fImageGC.setAntialias(SWT.ON);
                            fImageGC.setLineWidth(LINE_WIDTH);

                            fCanvasGC = new GC(fCanvas);
                            fCanvasGC.setAdvanced(true);
                            fCanvasGC.setForeground(color);
                            fCanvasGC.setAntialias(SWT.ON);
                            fCanvasGC.setLineWidth(LINE_WIDTH);

                            // Moves are tracked only while the button is held. Mouse-up removes
                            // this listener again.
                            fCanvas.addListener(SWT.MouseMove, this);
                        } else {
                            // Draw the text box
                            final Composite textBox = new Composite(fCanvas, SWT.BORDER);
                            // Recorded so that color changes, undo, reset and the cropped export
                            // can reach the box.
                            fTextBoxes.add(textBox);
                            textBox.setCursor(fCanvas.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
                            textBox.setBackground(fCanvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                            textBox.setLayout(new GridLayout(1, false));
                            ((GridLayout)textBox.getLayout()).marginWidth = TEXT_MARGIN;
                            ((GridLayout)textBox.getLayout()).marginHeight = TEXT_MARGIN;
                            // Drags the box inside the canvas. Mouse-down records where the box
                            // was grabbed. Each move maps the pointer into canvas coordinates and
                            // subtracts that offset, so a box grabbed at (10,5) with the pointer
                            // at canvas (200,100) moves to (190,95). Mouse-up or exit ends the
                            // drag.
                            Listener moveListener = new Listener() {

                                Point origin;

                                public void handleEvent(Event e) {
                                    switch (e.type) {
                                    case SWT.MouseDown:
                                        origin = new Point(e.x, e.y);
                                        ((Control)e.widget).addListener(SWT.MouseMove, this);
                                        ((Control)e.widget).addListener(SWT.MouseExit, this);
                                        break;
                                    case SWT.MouseUp:
                                    case SWT.MouseExit:
                                        origin = null;
                                        ((Control) e.widget).removeListener(SWT.MouseMove, this);
                                        ((Control)e.widget).removeListener(SWT.MouseExit, this);
                                        break;
                                    case SWT.MouseMove:
                                        if (origin != null) {
                                            Point p = fShell.getDisplay().map(textBox, fCanvas, e.x, e.y);
                                            textBox.setLocation(p.x - origin.x,
                                                    p.y - origin.y);
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }

                            };
                            textBox.addListener(SWT.MouseDown, moveListener);
                            textBox.addListener(SWT.MouseUp, moveListener);
                            final StyledText text = new StyledText(textBox, SWT.WRAP);
                            text.setForeground(color);
                            text.setBackground(fCanvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                            text.setFont(fTextFont);
                            text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
                            // Measures the height of one line at the default width by setting one
                            // character, computing the size, then clearing the text.
                            // preferredHeight is that one-line height.
                            text.setText("Q"); //$NON-NLS-1$
                            final int preferredHeight = text.computeSize(TEXT_WIDTH_DEFAULT, SWT.DEFAULT).y;
                            text.setText(""); //$NON-NLS-1$
                            // Puts the click just inside the box's top-left corner, 5 px left and
                            // 10 px up, clamped at 0. A click at (3,40) gives (0,30).
                            Point location = new Point(Math.max(0, fAnchorX - TEXT_MARGIN), Math.max(0, fAnchorY - (BORDER_MIN_SIZE)));
                            // Ensure the text box stays within canvas bounds if possible
                            if ((location.x + TEXT_WIDTH_DEFAULT + (TEXT_MARGIN * 3)) > canvasArea.width
                                    && (canvasArea.width -TEXT_WIDTH_DEFAULT - (TEXT_MARGIN * 3)) > 0) {
                                // Pulls the box back inside the right edge. For a canvas 300 px
                                // wide and a click at x 250, the location is 245, and 245+100+15
                                // exceeds 300, so x becomes 300-100-15 = 185. If the canvas is
                                // narrower than 115 px, x is left as is.
                                location.x = canvasArea.width -TEXT_WIDTH_DEFAULT - (TEXT_MARGIN * 3);
                            }
                            // Same rule vertically, using the measured one-line height in place of
                            // the default width.
                            if ((location.y + preferredHeight + (TEXT_MARGIN * 3)) > canvasArea.height
                                    && (canvasArea.height - preferredHeight - (TEXT_MARGIN * 3)) > 0) {
                                location.y = canvasArea.height - preferredHeight - (TEXT_MARGIN * 3);
                            }
                            // The client size is cut down to the space left to the right of and
                            // below the location.
                            Point size = new Point(
                                    Math.min(TEXT_WIDTH_DEFAULT, canvasArea.width - location.x),
                                    Math.min(preferredHeight, canvasArea.height - location.y));
                            // computeTrim adds the border and the layout margins around the client
                            // size, so the text itself gets the computed size.
                            Rectangle trimArea = textBox.computeTrim(location.x, location.y, size.x, size.y);
                            // Add a buffer
                            trimArea.width += 10;
                            trimArea.height += 10;
                            textBox.setBounds(trimArea);
                            // Focus goes to the new box so typing starts there at once.
                            text.setFocus();
                            // Grows the box as text is typed. It takes the unwrapped width capped
                            // at canvas width minus x minus 15, recomputes the wrapped height at
                            // that width, and caps the height the same way. With the box at x 150
                            // on a 300 px canvas, the width cap is 135. The box is resized only
                            // when a dimension reaches its default, and then to at least 100 by
                            // the one-line height.
                            text.addModifyListener(new ModifyListener() {
                                public void modifyText(ModifyEvent e) {
                                    // Ensure that the text may be entered without causing the text area to go off of the screen/canvas
                                    Point location = textBox.getLocation();
                                    Point preferredSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                    preferredSize.x = Math.min(preferredSize.x, canvasArea.width - location.x - (TEXT_MARGIN * 3));
                                    preferredSize = text.computeSize(preferredSize.x, SWT.DEFAULT);
                                    preferredSize.y = Math.min(preferredSize.y, canvasArea.height - location.y - (TEXT_MARGIN * 3));

                                    if (preferredSize.x >= TEXT_WIDTH_DEFAULT || preferredSize.y >= preferredHeight) {
                                        // Text is big enough to overflow the 'normal' size so allow resize of the text area
                                        Rectangle trimArea = textBox.computeTrim(location.x, location.y, Math.max(TEXT_WIDTH_DEFAULT, preferredSize.x), Math.max(preferredHeight, preferredSize.y));
                                        trimArea.width += 10; // Add a buffer
                                        trimArea.height += 10;
                                        textBox.setSize(trimArea.width, trimArea.height);
                                    }
                                }
                            });
                            // A box left empty or holding only whitespace disposes itself. The
                            // composite stays in fTextBoxes, which is why the other loops skip
                            // disposed entries.
                            text.addFocusListener(new FocusAdapter() {
                                @Override
                                public void focusLost(FocusEvent e) {
                                    if (text.getText().trim().length() == 0) {
                                        // Don't leave blank text areas around
                                        text.getParent().dispose();
                                    }
                                }
                            });
                            // Escape moves focus to the shell, which sets off the empty-box
                            // cleanup above. The shell's own traverse listener keeps Escape from
                            // closing the window.
                            text.addTraverseListener(new TraverseListener() {
                                public void keyTraversed(TraverseEvent e) {
                                    if (e.detail == SWT.TRAVERSE_ESCAPE) {
                                        // Send focus back to the shell, leaving the text box
                                        fShell.setFocus();
                                    }
                                }
                            });
                        }

                        break;
                    }
                    // Ends a shape drag: stops tracking moves, commits the shape to the image,
                    // repaints its area and disposes both GCs. Mouse-up does nothing in text
                    // style.
                    case SWT.MouseUp: {
                        if (fDrawingStyle != DRAW_TEXT) {
                            fCanvas.removeListener(SWT.MouseMove, this);
                            if (fImageGC != null && !fImageGC.isDisposed()) {

                                switch (fDrawingStyle) {
                                    case DRAW_PEN: {
                                        // The final pen segment runs from the last tracked point
                                        // to the release point.
                                        fImageGC.drawLine(fLastX, fLastY, e.x, e.y);
                                        redrawBoundingBox(fLastX, fLastY, e.x, e.y, LINE_WIDTH);
                                        break;
                                    }
                                    case DRAW_OVAL: {
                                        // Ovals and rectangles are committed from the anchor to
                                        // the release point, and the repaint replaces the preview
                                        // with the image content.
                                        drawOval(fImageGC, fAnchorX, fAnchorY, e.x, e.y);
                                        redrawBoundingBox(fAnchorX, fAnchorY, e.x, e.y, LINE_WIDTH);
                                        break;
                                    }
                                    case DRAW_RECTANGLE: {
                                        drawRoundRectangle(fImageGC, fAnchorX, fAnchorY, e.x, e.y, 12, 12);
                                        redrawBoundingBox(fAnchorX, fAnchorY, e.x, e.y, LINE_WIDTH);
                                        break;
                                    }
                                    case DRAW_ARROW: {
                                        // The tip is the position before the last move, the same
                                        // tip the last preview used. The arrow is committed only
                                        // after at least one move and only when it spans more than
                                        // 20 px in x or in y. The whole canvas is then repainted
                                        // because the rotated head can fall outside any simple
                                        // box.
                                        if (fLastDrawnX != 0 && fLastDrawnY != 0) {
                                            fLastX = fLastDrawnX;
                                            fLastY = fLastDrawnY;
                                            if (Math.abs(fAnchorX - fLastX) > 20 ||
                                                Math.abs(fAnchorY - fLastY) > 20) {
                                                drawArrow(fImageGC);
                                            }
                                            redrawBoundingBox(canvasArea.x,
                                                              canvasArea.y,
                                                              canvasArea.x + canvasArea.width,
                                                              canvasArea.y + canvasArea.height,
                                                              LINE_WIDTH);
                                        }
                                        break;
                                    }
                                }
                                // The image GC is disposed here and a new one is opened on the
                                // next mouse-down. It is never reused across drags.
                                fImageGC.dispose();
                            }
                            if (fCanvasGC != null) {
                                fCanvasGC.dispose();
                            }
                            // Hands focus back to the parent shell after each stroke, except on
                            // Cocoa.
                            if (!fgIsCocoa) {
                                fParentShell.setFocus();
                            }
                        }
                        break;
                    }
                    case SWT.MouseMove: {
                        // Moves without the first button held are ignored.
                        if ((e.stateMask & SWT.BUTTON1) == 0)
                            break;

                        fLastDrawnX = fLastX;
                        fLastDrawnY = fLastY;

                        switch (fDrawingStyle) {
                            case DRAW_PEN: {
                                // Pen segments are written straight into the image, and repainting
                                // just the segment's box shows them through the canvas painter.
                                fImageGC.drawLine(fLastX, fLastY, e.x, e.y);
                                redrawBoundingBox(fLastX, fLastY, e.x, e.y, LINE_WIDTH);
                                break;
                            }
                            case DRAW_OVAL: {
                                // Erases the previous preview by repainting the old anchor-to-last
                                // box from the image, then draws the new preview on the canvas GC.
                                // redrawBoundingBox calls update, so the erase is painted before
                                // the preview and cannot wipe it out afterwards.
                                redrawBoundingBox(fAnchorX, fAnchorY, fLastX, fLastY, LINE_WIDTH);
                                drawOval(fCanvasGC, fAnchorX, fAnchorY, e.x, e.y);
                                break;
                            }
                            case DRAW_RECTANGLE: {
                                redrawBoundingBox(fAnchorX, fAnchorY, fLastX, fLastY, LINE_WIDTH);
                                drawRoundRectangle(fCanvasGC, fAnchorX, fAnchorY, e.x, e.y, 12, 12);
                                break;
                            }
                            case DRAW_ARROW: {
                                // The arrow preview repaints the whole canvas and draws its tip at
                                // the previous pointer position, so the preview lags one move
                                // event behind the pointer.
                                redrawBoundingBox(canvasArea.x,
                                                      canvasArea.y,
                                                      canvasArea.x + canvasArea.width,
                                                      canvasArea.y + canvasArea.height,
                                                      LINE_WIDTH);
                                if (Math.abs(fAnchorX - fLastX) > 20 ||
                                    Math.abs(fAnchorY - fLastY) > 20) {
                                    drawArrow(fCanvasGC);
                                }

                                break;
                            }
                        }

                        // Updated only after drawing, so the next move can erase the box that
                        // reaches this point.
                        fLastX = e.x;
                        fLastY = e.y;
                        break;
                    }
                }
            }

            /**
             * Draws the shaft from the anchor to fLastX/fLastY. It then rotates the GC about the
             * tip by the shaft angle and draws two strokes, each starting 12 px behind the tip and
             * 6 px to either side, which form a head pointing along the shaft. The line cap is
             * restored and the transform cleared afterwards.
             */
            private void drawArrow(GC gc) {
                gc.drawLine(fAnchorX, fAnchorY, fLastX, fLastY);
                final Transform transform = new Transform(fDisplay);
                final double degrees = calculateVectorDegrees();
                // Translate, rotate, then translate back makes the rotation pivot on the tip and
                // not on the origin. Changing this order moves the head away from the tip.
                transform.translate(fLastX, fLastY);
                transform.rotate((float)degrees);
                transform.translate(-fLastX, -fLastY);
                gc.setTransform(transform);
                final int lineCap = gc.getLineCap();
                gc.setLineCap(SWT.CAP_ROUND);
                // Cap the line
                final int cupDistance = 12; // Distance from tip
                final int cupWidth = 12; // Width of cup
                gc.drawLine(fLastX - cupDistance, fLastY - cupWidth / 2, fLastX, fLastY);
                gc.drawLine(fLastX - cupDistance, fLastY + cupWidth / 2, fLastX, fLastY);
                gc.setLineCap(lineCap);
                transform.dispose();
                gc.setTransform(null);
            }

            /**
             * Gives the direction from anchor to tip in degrees, measured from the positive x axis
             * toward positive y in screen coordinates, within [0,360). For anchor (0,0) and tip
             * (10,10), atan(1) gives 45. For anchor (10,0) and tip (0,10), |45-180| gives 135.
             * Equal points give 0.
             */
            private double calculateVectorDegrees() {
                int x1 = fAnchorX;
                int y1 = fAnchorY;
                int x2 = fLastX;
                int y2 = fLastY;
                double degrees = 0d;

                if (x1 - x2 == 0 && y2 > y1)
                    degrees = 90d;
                else if (x1 - x2 == 0 && y1 > y2)
                    degrees = 270d;
                else if (y1 - y2 == 0 && x1 > x2)
                    degrees = 180d;
                else if (x1 - x2 != 0 && y1 - y2 != 0) {
                    degrees = Math.toDegrees(Math.atan(
                            (double)Math.abs(y1 - y2) / Math.abs(x1 - x2)));
                    if (x1 > x2 && y1 < y2) {
                        degrees = Math.abs((degrees - 180d));
                    } else if (x1 > x2 && y1 > y2) {
                        degrees += 180d;
                    } else if (x1 < x2 && y1 > y2) {
                            degrees = Math.abs((degrees - 360d));
                    }
                }
                return degrees;
            }

            /**
             * The corners are normalized first, so dragging in any direction gives the same
             * rectangle.
             */
            private void drawRoundRectangle(GC canvasGC, int x1, int y1, int x2, int y2,
                    int arcWidth, int arcHeight) {
                Rectangle box = toBoundingBox(x1, y1, x2, y2);
                canvasGC.drawRoundRectangle(box.x, box.y, box.width, box.height,
                        arcWidth, arcHeight);
            }

            private void drawOval(GC canvasGC, int x1, int y1, int x2, int y2) {
                Rectangle box = toBoundingBox(x1, y1, x2, y2);
                canvasGC.drawOval(box.x, box.y, box.width, box.height);
            }

            /**
             * Pads the box by lw on every side so the outer half of a stroke is repainted too.
             * Corners (10,10) and (20,30) with lw 3 repaint (7,7,16,26). false leaves children
             * unpainted, and update paints at once instead of waiting for the event loop.
             */
            private void redrawBoundingBox(int x1, int y1, int x2, int y2,
                                                 int lw) {
                final Rectangle boundingBox = toBoundingBox(x1, y1, x2, y2);
                final Rectangle redrawBox = new Rectangle(
                        boundingBox.x - lw,
                        boundingBox.y - lw,
                        boundingBox.width + (2 * lw),
                        boundingBox.height + (2 * lw));
                fCanvas.redraw(redrawBox.x, redrawBox.y, redrawBox.width,
                        redrawBox.height, false);
                fCanvas.update();
            }

            /**
             * Width and height are at least LINE_WIDTH, so a click without a drag still yields a
             * visible area. (20,5) and (10,5) give (10,5,10,3).
             */
            private Rectangle toBoundingBox(int x1, int y1, int x2, int y2) {
                int minX = Math.min(x1, x2);
                int minY = Math.min(y1, y2);
                int width = Math.max(x1, x2) - minX;
                int height = Math.max(y1, y2) - minY;
                return new Rectangle(minX, minY, Math
                        .max(width, LINE_WIDTH), Math.max(height, LINE_WIDTH));
            }
        }

        /**
         * Moves the whole shell when its border is dragged. On Mac and GTK a modal Tracker runs
         * and the shell moves once the user confirms. Elsewhere the pointer offset is recorded and
         * the location is reset on every move until mouse-up or exit.
         */
        class WindowMover implements Listener {

            Point fOrigin;

            public void handleEvent(Event e) {
                switch (e.type) {
                    case SWT.MouseDown:
                        if (fgIsMac || fgIsLinux) {
                            Rectangle bounds = track(fShell, 0);
                            if (bounds != null)
                                fShell.setLocation(bounds.x, bounds.y);
                        } else {
                            // The grab offset is subtracted on each move, so the grabbed point
                            // stays under the pointer.
                            fOrigin = new Point(e.x, e.y);
                            ((Control)e.widget).addListener(SWT.MouseMove, this);
                            ((Control)e.widget).addListener(SWT.MouseExit, this);
                        }
                        break;
                    case SWT.MouseUp:
                    case SWT.MouseExit:
                        fOrigin = null;
                        ((Control)e.widget).removeListener(SWT.MouseMove, this);
                        ((Control)e.widget).removeListener(SWT.MouseExit, this);
                        if (!fgIsCocoa) {
                            fParentShell.setFocus();
                        }
                        break;
                    case SWT.MouseMove:
                        if (fOrigin != null) {
                            Point p = fShell.getDisplay().map(fShell, null, e.x, e.y);
                            fShell.setLocation(p.x - fOrigin.x, p.y - fOrigin.y);
                        }
                        break;
                }
            }
        }

        /**
         * Resizes the shell from a handle. On Mac and GTK a Tracker on the handle's edges is used,
         * then resize. Elsewhere each move recomputes the bounds from the pointer position and the
         * bounds recorded on mouse-down.
         */
        class WindowSizer implements Listener {

            int fAnchorX;
            int fAnchorY;
            Rectangle fShellBounds;
            Point fMinSize;

            /**
             * Turns a handle direction into Tracker edge flags. An unknown direction gets a plain
             * resize with no edge.
             */
            private int getTrackerStyle(int direction) {

                switch (direction) {
                    case N:
                        return SWT.TOP | SWT.RESIZE;
                    case E:
                        return SWT.RIGHT | SWT.RESIZE;
                    case S:
                        return SWT.BOTTOM | SWT.RESIZE;
                    case W:
                        return SWT.LEFT | SWT.RESIZE;
                    case NW:
                        return SWT.TOP | SWT.LEFT | SWT.RESIZE;
                    case NE:
                        return SWT.TOP | SWT.RIGHT | SWT.RESIZE;
                    case SE:
                        return SWT.BOTTOM | SWT.RIGHT | SWT.RESIZE;
                    case SW:
                        return SWT.BOTTOM | SWT.LEFT | SWT.RESIZE;
                }

                return SWT.RESIZE;
            }
            public void handleEvent(Event e) {
                switch (e.type) {
                    case SWT.MouseDown: {
                        // The cast relies on only ResizeHandle instances registering this
                        // listener.
                        fLastDirection = ((ResizeHandle)e.widget).getDirection();
                        if (fgIsMac || fgIsLinux) {
                            if (e.widget instanceof Control) {
                                Rectangle bounds = track(fShell, getTrackerStyle(fLastDirection));
                                if (bounds != null) {
                                    resize(bounds);
                                }
                            }
                        } else {
                            // The anchor is kept in display coordinates along with the starting
                            // bounds. Each move works from these fixed values, not from the last
                            // move, so offsets never add up.
                            Point p = ((Control)e.widget).toDisplay(e.x, e.y);
                            fAnchorX = p.x;
                            fAnchorY = p.y;
                            fShellBounds = fShell.getBounds();
                            fMinSize = fShell.getMinimumSize();
                            if (e.widget instanceof Control)
                                ((Control)e.widget).addListener(SWT.MouseMove, this);
                        }
                        break;
                    }
                    case SWT.MouseUp:
                        if (e.widget instanceof Control)
                            ((Control)e.widget).removeListener(SWT.MouseMove, this);
                        if (!fgIsCocoa) {
                            fParentShell.setFocus();
                        }
                        break;
                    case SWT.MouseMove:
                        if (e.widget instanceof Control) {
                            Point p = ((Control)e.widget).toDisplay(e.x, e.y);
                            int wDif = p.x - fAnchorX;
                            int hDif = p.y - fAnchorY;
                            Rectangle newBounds = new Rectangle(fShellBounds.x, fShellBounds.y, fShellBounds.width, fShellBounds.height);
                            // Edges on the north or west side move the origin and change the size
                            // by the opposite amount, which keeps the far edge still. Dragging the
                            // W handle 30 px left gives wDif -30, so x drops by 30 and width grows
                            // by 30.
                            switch (fLastDirection) {
                                case N:
                                    newBounds.y += hDif;
                                    newBounds.height -= hDif;
                                    break;
                                case E:
                                    newBounds.width += wDif;
                                    break;
                                case S:
                                    newBounds.height += hDif;
                                    break;
                                case W:
                                    newBounds.x += wDif;
                                    newBounds.width -= wDif;
                                    break;
                                case NW:
                                    newBounds.x += wDif;
                                    newBounds.y += hDif;
                                    newBounds.width -= wDif;
                                    newBounds.height -= hDif;
                                    break;
                                case NE:
                                    newBounds.y += hDif;
                                    newBounds.width += wDif;
                                    newBounds.height -= hDif;
                                    break;
                                case SE:
                                    newBounds.width += wDif;
                                    newBounds.height += hDif;
                                    break;
                                case SW:
                                    newBounds.x += wDif;
                                    newBounds.width -= wDif;
                                    newBounds.height += hDif;
                                    break;
                            }
                            // Only width and height are clamped to the 48x48 minimum set in
                            // create; x and y keep their dragged values.
                            if (newBounds.width < fMinSize.x)
                                newBounds.width = fMinSize.x;
                            if (newBounds.height < fMinSize.y)
                                newBounds.height = fMinSize.y;
                            fShell.setBounds(newBounds);
                        }
                        break;
                }
            }
        }

    /**
     * Only stores the parent. No widgets exist until open.
     */
    public ScreenCaptureWindow(Shell parentShell) {
        this.fParentShell = parentShell;
    }

    /**
     * A null memento or a missing key falls back to the defaults. Called before open,
     * setDrawingColor and setDrawingStyle only store their values, because the shell and canvas do
     * not exist yet.
     */
    void initialize(IMemento settings) {
        setDrawingColor(getInteger(settings, PREF_DRAW_COLOR, SWT.COLOR_RED));
        setDrawingStyle(getInteger(settings, PREF_DRAW_STYLE, DRAW_PEN));
        {
            Rectangle bounds = new Rectangle(0, 0, 0, 0);
            bounds.x = getInteger(settings, PREF_LOCATION_X, -1);
            bounds.y = getInteger(settings, PREF_LOCATION_Y, -1);
            bounds.width = getInteger(settings, PREF_SIZE_WIDTH, DEFAULT_WIDTH);
            bounds.height = getInteger(settings, PREF_SIZE_HEIGHT, DEFAULT_HEIGHT);
            fInitialBounds= bounds;
        }
    }

    /**
     * Style and color are always written. The bounds are written only while the shell is not
     * disposed, and getShell must already be set by open.
     */
    void saveSettings(IMemento memento) {
        memento.putInteger(PREF_DRAW_STYLE, fDrawingStyle);
        memento.putInteger(PREF_DRAW_COLOR, fDrawingColor);

        if (!getShell().isDisposed()) {
            Rectangle capBounds = getShell().getBounds();
            memento.putInteger(PREF_LOCATION_X, capBounds.x);
            memento.putInteger(PREF_LOCATION_Y, capBounds.y);
            memento.putInteger(PREF_SIZE_WIDTH, capBounds.width);
            memento.putInteger(PREF_SIZE_HEIGHT, capBounds.height);
        }
    }

    /**
     * Set the drawing color
     * @param color The new drawing color - should be a COLOR_ constant from org.eclipse.swt.SWT
     */
    public void setDrawingColor(int color) {
        // The new color applies to later strokes and text boxes. Any box with selected text has
        // the foreground of its whole StyledText changed, not just the selection.
        this.fDrawingColor = color;
        if (fShell == null || fShell.isDisposed()) {
            return;
        }
        // Update the color of any selected text
        for (Composite textBox : fTextBoxes) {
            if (!textBox.isDisposed()) {
                // Relies on the StyledText being the box's first child, as the text-box code in
                // Scribbler builds it.
                StyledText text = (StyledText)textBox.getChildren()[0];
                if (text.getSelectionCount() > 0) {
                    text.setForeground(fShell.getDisplay().getSystemColor(color));
                }
            }
        }
    }

    /**
     * Returns the active drawing color
     * @return the drawing color as a COLOR_ constant from org.eclipse.swt.SWT
     */
    public int getDrawingColor() {
        return fDrawingColor;
    }

    /**
     * Returns the active drawing style
     * @return the drawing style as a DRAW_ constant from ScreenCaptureWindow
     */
    public int getDrawingStyle() {
        return fDrawingStyle;
    }

    /**
     * Set the drawing style
     * @param drawingStyle The drawing style - should be a DRAW_ constant from ScreenCaptureWindow
     */
    public void setDrawingStyle(int drawingStyle) {
        // Before the canvas exists the style is only stored, and create applies the matching
        // cursor later.
        this.fDrawingStyle = drawingStyle;
        if (fCanvas == null || fCanvas.isDisposed()) {
            return;
        }
        if (fDrawingStyle == DRAW_PEN) {
            fCanvas.setCursor(fPenCursor);
        } else if (fDrawingStyle == DRAW_OVAL ||
                fDrawingStyle == DRAW_RECTANGLE ||
                fDrawingStyle == DRAW_ARROW) {
            fCanvas.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_CROSS));
        } else if (fDrawingStyle == DRAW_TEXT) {
            fCanvas.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_IBEAM));
        }
    }

    public void open() {
        open(null);
    }

    /**
     * With image data, the shell is an ordinary trimmed window showing that image. Without it, the
     * shell is trimless and on top, and its canvas hole shows the live screen.
     */
    public void open(ImageData imageData) {
        create(imageData);
        fShell.open();
    }

    /**
     * Removes the region, disposes the captured image, the undo image and the pen cursor, but
     * leaves the shell itself open.
     */
    public void dispose() {
        if (!fShell.isDisposed()) {
            setRegion(null);
        }
        clearCapture(null);
        fPenCursor.dispose();
    }

    public Shell getShell() {
        return fShell;
    }

    /**
     * Removes every text box, drops the captured image and cuts the hole back into the shell
     * region, so the screen shows through again.
     */
    public void reset() {
        for (Composite text : fTextBoxes) {
            text.dispose();
        }
        fTextBoxes.clear();
        clearCapture(null);
        clearCapturedImage();
    }

    public void undo() {
        // Remove any text boxes and associated text as only 1 un-do level is supported
        for (Composite text : fTextBoxes) {
            text.dispose();
        }
        fTextBoxes.clear();
        // Filling with white first blanks any part of the image the undo copy does not cover, for
        // example after the canvas grew.
        GC canvasGc = new GC(fCapturedImage);
        // Clear the image
        canvasGc.setBackground(fDisplay.getSystemColor(SWT.COLOR_WHITE));
        canvasGc.fillRectangle(0, 0, fCapturedImage.getBounds().width, fCapturedImage.getBounds().height);
        canvasGc.dispose();
        // copyArea on a GC over the undo image copies its pixels into fCapturedImage at (0,0).
        // This needs fCapturedImageForUndo, which only exists when open received image data.
        GC gc = new GC(fCapturedImageForUndo);
        gc.copyArea(fCapturedImage, 0, 0);
        gc.dispose();
        fCanvas.redraw();
        fCanvas.update();
    }

    /**
     * Captures first if nothing has been captured yet. It copies the canvas client area of the
     * image into a new image, then prints each live text box at its canvas position. The caller
     * must dispose the returned image.
     */
    public Image getCapturedImageCropped() {
        if (fCapturedImage == null) {
            capture();
        }
        Rectangle cBounds = fCanvas.getClientArea();
        Image croppedImage = new Image(fDisplay, cBounds.width, cBounds.height);
        GC gc = new GC(croppedImage);
        // Draw the canvas itself, rather than the in progress draw
        gc.drawImage(fCapturedImage, cBounds.x, cBounds.y, cBounds.width, cBounds.height, 0, 0, cBounds.width, cBounds.height);

        // Now draw any text boxes
        for (Composite textBox : fTextBoxes) {
            if (!textBox.isDisposed()) {
                if (textBox.getChildren().length == 1 && textBox.getChildren()[0] instanceof StyledText) {
                    // Deselect the text so that it is legible in the image
                    ((StyledText)textBox.getChildren()[0]).setSelection(0);
                }

                // Paint the composite to an image and then paint that image on to the original canvas
                Rectangle textBounds = textBox.getBounds();
                // Each box is printed into a temporary image of its own size, which is composited
                // at the box's location and then disposed.
                Image img = new Image(fDisplay, textBounds.width, textBounds.height);
                GC imgGc = new GC(img);
                textBox.print(imgGc);
                gc.drawImage(img, textBounds.x, textBounds.y);
                imgGc.dispose();
                img.dispose();
            }
        }
        gc.dispose();
        return croppedImage;
    }

    public Point getCapturedSize() {
        Rectangle cBounds = fCanvas.getClientArea();
        return new Point(cBounds.width, cBounds.height);
    }

    /**
     * Resets the region and frame through clearCapturedImage without disposing the old image.
     * internalCapture then either adopts the new capture or draws it over the existing image.
     */
    public Image capture() {
        clearCapturedImage();
        // On Mac the shell is hidden before the screen is copied.
        if (fgIsMac) {
            fShell.setVisible(false);
        }
        internalCapture();
        return fCapturedImage;
    }

    /**
     * Called after the GTK resize path rebuilds the shell. It does nothing here, and subclasses
     * can override it to restore state tied to the old shell.
     */
    protected void recreateHook() {
    }

    /**
     * Builds the widget tree in grid order, then sets the cursor, listeners and bounds. When image
     * data is given, both the working image and the undo copy are made from it.
     */
    private void create(ImageData imageData) {

        fDisplay = PlatformUI.getWorkbench().getDisplay();

        if (imageData != null) {
            fCapturedImage = new Image(fDisplay, imageData);
            fCapturedImageForUndo = new Image(fDisplay, imageData);
        }

        // A fresh capture needs a borderless, always-on-top frame. Viewing existing image data
        // uses a normal shell.
        int shellStyle = (imageData == null ? SWT.NO_TRIM | SWT.ON_TOP : SWT.NONE);

        fShell = new Shell(fParentShell, shellStyle );
        fShell.setMinimumSize(48, 48);

        fShell.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    // Don't let escape close the shell
                    e.doit = false;
                }
            }});
        // Resources are tied to the shell and released with it. The text font is the system font
        // two points larger and bold, or the system font itself when it reports no font data.
        fResources = new LocalResourceManager(JFaceResources.getResources(), fShell);
        Font systemFont = fDisplay.getSystemFont();
        if (systemFont.getFontData().length != 0) {
            fTextFont = fResources.createFont(
                    FontDescriptor.createFrom(systemFont.getFontData()[0].getName(), systemFont.getFontData()[0].getHeight() + 2, SWT.BOLD));
        } else {
            fTextFont = systemFont;
        }
        Composite sizeContainer = null;
        // On Mac the shell itself is the bordered grid container. Elsewhere a bordered composite
        // fills the shell.
        if (fgIsMac) {
            sizeContainer = fShell;
        } else {
            fShell.setLayout(new FillLayout());
            sizeContainer = new Composite(fShell, SWT.BORDER);
        }
        sizeContainer.setCursor(fDisplay.getSystemCursor(fgIsMac ? SWT.CURSOR_HAND : SWT.CURSOR_SIZEALL));

        // Three columns filled in creation order: NW, N, NE; then W, the canvas container, E; then
        // SW, S, SE. The E handle must therefore be created after the canvas container.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        sizeContainer.setLayout(layout);

        Listener windowMover = new WindowMover();
        sizeContainer.addListener(SWT.MouseDown, windowMover);
        sizeContainer.addListener(SWT.MouseUp, windowMover);

        new ResizeHandle(sizeContainer, NW, new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false), SWT.CURSOR_SIZENW);
        new ResizeHandle(sizeContainer, N, new GridData(GridData.CENTER, GridData.BEGINNING, false, false), SWT.CURSOR_SIZEN);
        new ResizeHandle(sizeContainer, NE, new GridData(GridData.END, GridData.BEGINNING, false, false), SWT.CURSOR_SIZENE);
        new ResizeHandle(sizeContainer, W, new GridData(GridData.BEGINNING, GridData.CENTER, false, true), SWT.CURSOR_SIZEW);

        layout = new GridLayout(1, false);
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        // The 1 px layout margin leaves the container's background visible as a thin frame. It is
        // mid shadow before a capture and dark green when showing supplied image data.
        fCanvasContainer = new Composite(sizeContainer, SWT.NONE);
        fCanvasContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        fCanvasContainer.setLayout(layout);
        fCanvasContainer.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_SIZEALL));
        // NO_BACKGROUND plus the double-buffered painter means painting consists only of drawing
        // fCapturedImage at (0,0), and nothing when it is null.
        fCanvas = new Canvas(fCanvasContainer, SWT.NO_BACKGROUND);
        new DoubleBufferPainter(fCanvas) {
            @Override
            public void doPaint(PaintEvent event) {
                if (fCapturedImage != null)
                    event.gc.drawImage(fCapturedImage, 0, 0);
            }
        };
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        fCanvas.setLayoutData(data);

        // The pen cursor is loaded from a bundled image with its hot spot at (8,20), and dispose
        // releases it.
        ImageData source = new ImageData(getClass().getResourceAsStream("/icons/pointer/cursr_pen.gif")); //$NON-NLS-1$
        fPenCursor = new Cursor(fDisplay, source, 8, 20);
        if (fDrawingStyle == DRAW_PEN) {
            fCanvas.setCursor(fPenCursor);
        } else if (fDrawingStyle == DRAW_OVAL ||
                fDrawingStyle == DRAW_RECTANGLE ||
                fDrawingStyle == DRAW_ARROW) {
            fCanvas.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_CROSS));
        } else if (fDrawingStyle == DRAW_TEXT) {
            fCanvas.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_IBEAM));
        }
        // Created here, after the canvas container, so it takes the third column of the middle
        // row.
        new ResizeHandle(sizeContainer, E, new GridData(GridData.END, GridData.CENTER, false, true), SWT.CURSOR_SIZEE);

        new ResizeHandle(sizeContainer, SW, new GridData(GridData.BEGINNING, GridData.END, false, false), SWT.CURSOR_SIZESW);
        new ResizeHandle(sizeContainer, S, new GridData(GridData.CENTER, GridData.END, false, false), SWT.CURSOR_SIZES);
        new ResizeHandle(sizeContainer, SE, new GridData(GridData.END, GridData.END, false, false), SWT.CURSOR_SIZESE);
        Scribbler scribbleListener = new Scribbler();
        fCanvas.addListener(SWT.MouseDown, scribbleListener);
        fCanvas.addListener(SWT.MouseUp, scribbleListener);
        // Saved bounds survive only if enough of them lies on some monitor, otherwise the window
        // is centered.
        fInitialBounds= fixBounds(fInitialBounds);
        fShell.setBounds(fInitialBounds);

        // Without image data the hole is cut at once so the screen shows through the canvas.
        if (imageData == null)
            clearCapturedImage();
        else
            fCanvasContainer.setBackground(fDisplay.getSystemColor(SWT.COLOR_DARK_GREEN));
        // Before a capture, a canvas resize moves the hole. After a capture, it grows or shifts
        // the image to the new canvas size.
        fCanvas.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                if (fCapturedImage == null)
                    updateRegion();
                else
                    resizeImage();
            }
        });
    }

    /**
     * Disposes the current image before adopting newImage. Passing null also disposes the undo
     * image, which reset and dispose rely on.
     */
    private void clearCapture(Image newImage) {
        if (fCapturedImage != null && !fCapturedImage.isDisposed())
            fCapturedImage.dispose();
        fCapturedImage = newImage;
                if (newImage == null) {
            if (fCapturedImageForUndo != null && !fCapturedImageForUndo.isDisposed()) {
                fCapturedImageForUndo.dispose();
            }
        }
    }

    /**
     * Does nothing when the region is unchanged. A non-null region also sets the shell size to the
     * region's bounds. The replaced region is disposed.
     */
    private void setRegion(Region region) {
        Region oldRegion = fShell.getRegion();
        if (oldRegion != region) {
            fShell.setRegion(region);
            if (region != null) { // resize window in order to keep the same size for the canvas
                Rectangle size = region.getBounds();
                fShell.setSize(size.width, size.height);
            }
            if (oldRegion != null)
                oldRegion.dispose();
        }
    }

    /**
     * Copies the screen pixels under the canvas, found through its display position, into an image
     * of the canvas size. The hole in the region is what lets those pixels belong to the screen
     * and not to this window. If an image already exists, the copy is drawn over it and the
     * temporary is disposed.
     */
    private void internalCapture() {
        Rectangle bounds = fCanvas.getBounds();
        Image capture = new Image(fDisplay, bounds.width, bounds.height);
        Point p = fCanvas.toDisplay(0, 0);

        GC gc = new GC(fDisplay);
        gc.copyArea(capture, p.x, p.y);
        gc.dispose();

        // The first capture becomes the working image directly, with no extra copy.
        if (fCapturedImage == null)
            fCapturedImage = capture;
        else {
            gc = new GC(fCapturedImage);
            gc.drawImage(capture, 0, 0);
            gc.dispose();
            capture.dispose();
        }
    }

    /**
     * Makes an image the size of the canvas and draws the old one at an offset, which keeps it
     * against the edge opposite the dragged handle. When an N drag grows the canvas from 300 to
     * 350 px high, y is 50 and the picture stays at the bottom, while shrinking gives a negative
     * offset that crops the top.
     */
    private void resizeImage() {
        if (fCapturedImage == null || fCapturedImage.isDisposed())
            return;

        Rectangle newBounds = fCanvas.getBounds();
        Image biggerImage = new Image(fDisplay, newBounds.width, newBounds.height);

        Rectangle imgBounds = fCapturedImage.getBounds();

        int x = 0;
        int y = 0;
        // Each switch falls through to the end of the block, so no break is needed.
        switch (fLastDirection) {
            case N: case NW: case NE:
                y = newBounds.height - imgBounds.height;
        }
        switch (fLastDirection) {
            case W: case NW: case SW:
                x = newBounds.width - imgBounds.width;
        }
        GC gc = new GC(biggerImage);
        gc.drawImage(fCapturedImage, x, y);
        gc.dispose();

        clearCapture(biggerImage);
    }

    /**
     * Outside GTK this just applies the bounds. On GTK the shell is rebuilt at the new bounds, and
     * the captured image is carried across as ImageData because dispose frees the image itself.
     */
    private final void resize(Rectangle bounds) {
        if (!fgIsLinux) {
            fShell.setBounds(bounds);
            return;
        }

        // Stays null when nothing was captured, and the restore step below is then skipped.
        ImageData captureData= null;

        if (fCapturedImage != null)
            captureData= fCapturedImage.getImageData();

        fInitialBounds= bounds;
        // fInitialBounds is set first so the reopened shell uses the tracked bounds. dispose and
        // close then release the old shell, and open builds a new one.
        dispose();
        fShell.close();
        open();
        recreateHook();

        if (captureData != null) {
            clearCapture(new Image(fDisplay, captureData));
            resizeImage();
            // With an image restored, the hole is removed so the image is shown instead of the
            // screen.
            setRegion(null);
            fCanvas.redraw();
            fShell.update();
        }
    }

    /**
     * Restores the pre-capture look: the hole region and the mid-shadow frame. The image is not
     * disposed here.
     */
    private void clearCapturedImage() {
        updateRegion();
        fCanvasContainer.setBackground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
        fShell.update();
    }

    /**
     * The region is the whole shell minus the canvas client area mapped into shell coordinates, so
     * the canvas area shows whatever is beneath the window.
     */
    private void updateRegion() {
        Rectangle canvasBounds = fCanvas.getClientArea();
        canvasBounds = fDisplay.map(fCanvas, fShell, canvasBounds);
        Region r = new Region();
        Point size = fShell.getSize();
        r.add(0, 0, size.x, size.y);
        r.subtract(canvasBounds);
        setRegion(r);
    }

    /**
     * Saved bounds are kept only if some monitor's client area holds at least a quarter of their
     * area. At 640x480 the quarter is 76800, so an overlap of 100x480 = 48000 is too little and
     * the window is recentered. Bounds with both x and y at -1 are always recentered.
     */
    private Rectangle fixBounds(Rectangle bounds) {
        if (bounds.x != -1 || bounds.y != -1) {

            int totalArea = bounds.width * bounds.height;

            Monitor monitors[] = fDisplay.getMonitors();

            for (int i = 0; i < monitors.length; i++) {
                Rectangle clientArea = monitors[i].getClientArea();

                Rectangle r = clientArea.intersection(bounds);

                int area = r.width * r.height;

                if (area >= totalArea / 4)
                    return bounds;
            }
        }

        return getInitialBounds(bounds);
    }

    /**
     * Uses the parent's monitor when there is a parent, otherwise the monitor under the active
     * workbench window. It centers horizontally on the parent or the monitor.
     */
    private Rectangle getInitialBounds(Rectangle initialBounds) {
        Composite parent= fShell.getParent();

        Monitor monitor= getActiveWorkbenchMonitor();
        if (parent != null)
            monitor= parent.getMonitor();

        Rectangle monitorBounds= monitor.getClientArea();

        Point centerPoint;
        if (parent != null)
            centerPoint= centerPoint(parent.getBounds());
        else
            centerPoint= centerPoint(monitorBounds);

        int x= centerPoint.x - (initialBounds.width / 2);
        // The top sits two-thirds of the height above the center point, limited so the window
        // neither passes the monitor's bottom nor rises above its top. With a monitor at y 0 and
        // 1000 high, a center of 500 and a height of 480: 500-320 = 180, min(180, 520) = 180,
        // max(0, 180) = 180.
        int y= Math.max(monitorBounds.y, Math.min(centerPoint.y - initialBounds.height * 2 / 3, monitorBounds.y + monitorBounds.height - initialBounds.height));
        int w= initialBounds.width;
        int h= initialBounds.height;

        return new Rectangle(x, y, w, h);
    }

    /**
     * With more than one monitor and an active workbench window, returns the monitor that overlaps
     * that window the most. Otherwise it returns the primary monitor.
     */
    private Monitor getActiveWorkbenchMonitor() {
        Monitor[] monitors= fDisplay.getMonitors();
        if (monitors.length > 1) {
            IWorkbenchWindow activeWorkbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (activeWorkbenchWindow != null) {
                Rectangle activeWorkbenchBounds= activeWorkbenchWindow.getShell().getBounds();
                Monitor eclipseMonitor= null;
                int maxArea=0;
                for (int i= 0; i < monitors.length; i++) {
                    Monitor monitor= monitors[i];
                    Rectangle monitorBounds= monitor.getBounds();
                    Rectangle intersection= monitorBounds.intersection(activeWorkbenchBounds);
                    int area= intersection.width * intersection.height;
                    // Using >= means a later monitor wins a tie, and a monitor is picked even when
                    // no overlap exists.
                    if (area >= maxArea) {
                        eclipseMonitor= monitor;
                        maxArea= area;
                    }
                }
                return eclipseMonitor;
            }
        }
        return fDisplay.getPrimaryMonitor();
    }

    private Point centerPoint(Rectangle rect) {
        return new Point(rect.x + rect.width/2, rect.y + rect.height/2);
    }

    /**
     * Loads each handle image through fResources, so the images are freed with the shell. An
     * unknown direction yields null.
     */
    private Image getImage(int direction) {
        switch (direction) {
            case N:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_top-mid.gif"));
            case E:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_rt-mid.gif"));
            case S:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_bot-mid.gif"));
            case W:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_lft-mid.gif"));
            case NW:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_top-lft.gif"));
            case NE:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_top-rt.gif"));
            case SE:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_bot-rt.gif"));
            case SW:
                return JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/hndl_bot-lft.gif"));
        }
        return null;
    }

    /**
     * A null memento or a missing key returns the default.
     */
    private int getInteger(IMemento memento, String key, int defaultValue) {
            if (memento == null)
        return defaultValue;
        Integer value = memento.getInteger(key);
        if (value == null)
        return defaultValue;
        return value.intValue();
        }

    /**
     * Opens a modal Tracker over the control's current bounds. open blocks until the user
     * finishes. The method returns the tracked rectangle, or null when open returns false, for
     * example when the user cancels.
     */
    private static Rectangle track(Control control, int flags) {
        Rectangle bounds = control.getBounds();
        Tracker tracker = new Tracker(control.getDisplay(), flags);
        tracker.setRectangles(new Rectangle[] { bounds });
        if (tracker.open())
            return tracker.getRectangles()[0];
        return null;
    }

}
