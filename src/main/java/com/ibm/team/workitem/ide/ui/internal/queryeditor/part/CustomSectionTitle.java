/*
 * Draws a section title as a hyperlink with two zones: a bold title, then a menu text in the
 * regular font with a small triangular handle. Each paint records the menu zone's rectangle. Mouse
 * moves, enter and exit handling, and activation test the pointer's x coordinate against that
 * rectangle to switch between title mode and menu mode. The mode decides the href reported to
 * listeners, the text colour and whether the menu box gets a filled background. Activating over
 * the menu zone, or by key press, opens the control's menu below that rectangle. A nested holder
 * derives and caches a bold variant of the control font and releases it when the control is
 * disposed.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class CustomSectionTitle extends Hyperlink {

    /**
     * Registered in the constructor; when the control is disposed it releases the bold font
     * resources.
     */
    private final DisposeListener fDisposeListener = new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
            onDispose(e);
        }
    };

    /**
     * ID of the title hyperlink.
     */
    public final static String TITLE_HREF = "title_href"; //$NON-NLS-1$

    /**
     * ID of the menu hyperlink.
     */
    public final static String MENU_HREF = "menu_href"; //$NON-NLS-1$

    /**
     * Width in pixels reserved for the menu handle glyph; drawMenuHandle draws a triangle five
     * pixels wide, from hx to hx + 4.
     */
    private static final int MENU_HANDLE_WIDTH = 5;
    private String fMenuText = ""; //$NON-NLS-1$
    /**
     * Bounds of the menu zone in widget coordinates, recomputed on every paint; it is null until
     * the first paint, so isOverMenu reports false before then.
     */
    private Rectangle fMenuTextBox;
    /**
     * True between a MouseEnter and the next MouseExit; it only affects the colour when hover
     * highlighting is on.
     */
    private boolean fHovering = false;
    /**
     * True while the pointer's x lies inside fMenuTextBox; this drives the href, the title colour
     * and the menu background fill.
     */
    private boolean fMenuMode = false;
    private boolean fHoverHighlighting = false;

    private final BoldFontHolder fBoldFontHolder;

    /**
     * Both start as the widget's own foreground and background, so hovering shows no change until
     * the setters are called.
     */
    private Color fTextHoverColor;
    private Color fMenuTextHoverBackground;

    /**
     * Vertical margin around the menu text box
     */
    private final int fMenuBoxVMargin = 1;
    /**
     * Horizontal margin around the menu text box
     */
    private final int fMenuBoxHMargin = 2;
    /**
     * Spacing between title and menu text
     */
    private final int fMenuTextSpacing = 5;

    /**
     * When isActive is false the control is disabled and no mouse-move listener is added, so the
     * menu mode changes only on enter and exit; the menu handle is also not painted.
     */
    public CustomSectionTitle(Composite parent, boolean isActive, int align) {
        super(parent, align);

        fBoldFontHolder = new BoldFontHolder();
        fTextHoverColor = getForeground();
        fMenuTextHoverBackground = getBackground();
        setEnabled(isActive);
        if (isActive) {
            addMouseMoveListener(new MouseMoveListener() {
                @Override
                public void mouseMove(MouseEvent e) {
                    handleMouseMove(e);
                }
            });
        }
        addDisposeListener(fDisposeListener);
        addAccessibility();
    }

    public void setHoverHighlighting(boolean on) {
        fHoverHighlighting = on;
    }

    public void setMenuText(String menuText) {
        // Null becomes the empty string so measuring and drawing never receive null; the parent is
        // laid out again because the preferred width depends on this text.
        fMenuText = menuText == null ? "" : menuText; //$NON-NLS-1$
        getParent().layout();
        redraw();
    }

    public void setTextHoverColor(Color textColor) {
        fTextHoverColor = textColor;
    }

    public void setMenuTextHoverBackground(Color menuBackground) {
        fMenuTextHoverBackground = menuBackground;
    }

    public Color getTextColor() {
        // The hover colour applies only when highlighting is on, the pointer is inside the widget
        // and it is over the title zone rather than the menu zone.
        return fHoverHighlighting && fHovering && !fMenuMode ? fTextHoverColor : getForeground();
    }

    @Override
    public Object getHref() {
        // Listeners receive MENU_HREF when the pointer is in the menu zone, otherwise TITLE_HREF.
        return fMenuMode ? MENU_HREF : TITLE_HREF;
    }

    /**
     * The title is measured in bold and the menu in the regular font, and the widest of the menu
     * text and all menu item labels is used, so the width covers any item's label. Example: title
     * 80 and widest menu text 40 give 80 + 40 + 5 + 2 + 5 + 2 = 134; the height is the taller of
     * the two. Hints can only enlarge the result.
     */
    protected Point computeTextSize(int wHint, int hHint) {
        GC gc = new GC(this);
        String text = getText();
        gc.setFont(fBoldFontHolder.getBoldFont(this));
        Point titleTextSize = gc.textExtent(text != null ? text : ""); //$NON-NLS-1$

        gc.setFont(getFont());
        Point menuTextSize = getMaxMenuExtent(gc);

        int width = titleTextSize.x + menuTextSize.x + fMenuTextSpacing + fMenuBoxHMargin + MENU_HANDLE_WIDTH + fMenuBoxHMargin;
        Point preferredSize = new Point(width, Math.max(titleTextSize.y, menuTextSize.y));
        if (preferredSize.x < wHint)  preferredSize.x = wHint;
        if (preferredSize.y < hHint)  preferredSize.y = hHint;
        // The GC is created on every call and must be disposed here.
        gc.dispose();

        return preferredSize;
    }

    private Point getMaxMenuExtent(GC gc) {
        // Geometry.max keeps the larger x and the larger y separately, so the result can combine
        // the width of one label with the height of another.
        Point maxExtent = gc.textExtent(getMenuText());
        Menu menu = getMenu();
        if (menu == null || menu.getItemCount() == 0) {
            return maxExtent;
        }

        for (MenuItem menuItem : menu.getItems()) {
            Point extent = gc.textExtent(menuItem.getText());
            maxExtent = Geometry.max(maxExtent, extent);
        }
        return maxExtent;
    }

    /**
     * The title is drawn bold in the hover-aware colour, then the menu text in the regular font
     * and plain foreground, starting fMenuTextSpacing pixels after the title.
     */
    protected void paintText(GC gc, Rectangle textBounds) {
        gc.setFont(fBoldFontHolder.getBoldFont(this));
        gc.setForeground(getTextColor());
        String title = getText();
        Point titleTextSize = gc.textExtent(title);
        gc.drawText(title, textBounds.x, textBounds.y, true);

        gc.setFont(getFont());
        gc.setForeground(getForeground());
        String menuText = getMenuText();
        Point menuTextSize = gc.textExtent(menuText);

        int menuTextStart = textBounds.x + titleTextSize.x + fMenuTextSpacing;
        // Example: with textBounds at x 10, y 4, height 16 and a title 80 wide, the menu text
        // starts at 95, the box at x 93, y 3, height 18, and its width is the menu text width + 10
        // + 5.
        fMenuTextBox = new Rectangle(menuTextStart - fMenuBoxHMargin, textBounds.y - fMenuBoxVMargin, menuTextSize.x + 2 * fMenuTextSpacing + MENU_HANDLE_WIDTH, textBounds.height + 2 * fMenuBoxVMargin);
        // The background is filled before the handle and text so that both stay on top of it.
        if (fMenuMode) {
            gc.setBackground(fMenuTextHoverBackground);
            gc.fillRoundRectangle(fMenuTextBox.x, fMenuTextBox.y, fMenuTextBox.width, fMenuTextBox.height, 2, 2);
        }
        if (isEnabled()) {
            // The handle's left edge sits 4 + MENU_HANDLE_WIDTH pixels in from the box's right
            // edge and is centred vertically.
            drawMenuHandle(gc, fMenuTextBox.x + fMenuTextBox.width - 4 - MENU_HANDLE_WIDTH, fMenuTextBox.y + (fMenuTextBox.height / 2));
        }
        gc.drawText(menuText, menuTextStart, textBounds.y, true);
    }

    /**
     * Three rows narrowing from five pixels to one form a downward-pointing triangle whose middle
     * row is at hy.
     */
    private void drawMenuHandle(GC gc, int hx, int hy) {
        gc.drawLine(hx, hy - 1, hx + 4, hy - 1);
        gc.drawLine(hx + 1, hy, hx + 3, hy);
        gc.drawLine(hx + 2, hy + 1, hx + 2, hy + 1);
    }

    private String getMenuText() {
        return fMenuText;
    }

    protected void handleActivate(Event e) {
        super.handleActivate(e);
        // After the inherited activation, the menu opens when the pointer is in the menu zone or
        // the activation came from a key; it is placed at the box's lower-left corner, converted
        // to display coordinates.
        if (isOverMenu(e.x) || e.type == SWT.KeyDown) {
            Menu menu = getMenu();
            if (menu != null) {
                Point lowerLeft = toDisplay(fMenuTextBox.x, fMenuTextBox.y + fMenuTextBox.height);
                menu.setLocation(lowerLeft);
                menu.setVisible(true);
            }
        }
    }

    protected void handleEnter(Event e) {
        if (e.type == SWT.MouseEnter) {
            fHovering = true;
            // The mode is set before delegating so the inherited enter handling sees the current
            // zone.
            fMenuMode = isOverMenu(e.x);
        }
        super.handleEnter(e);
    }

    protected void handleExit(Event e) {
        if (e.type == SWT.MouseExit) {
            fHovering = false;
            // Leaving the widget always returns to title mode.
            fMenuMode = false;
        }
        super.handleExit(e);
    }

    private void handleMouseMove(MouseEvent e) {
        boolean menuMode = isOverMenu(e.x);
        // The widget is redrawn only when the pointer crosses between zones, so moving within one
        // zone triggers no repaint.
        if (menuMode != fMenuMode) {
            fMenuMode = menuMode;
            redraw();
        }
    }

    private boolean isOverMenu(int x) {
        if (fMenuTextBox == null)
            return false;
        // The bounds are exclusive, so a pointer exactly on the box's left or right edge counts as
        // the title zone.
        if (x > fMenuTextBox.x && x < fMenuTextBox.x + fMenuTextBox.width)
            return true;
        return false;
    }

    private void onDispose(DisposeEvent e) {
        fBoldFontHolder.dispose();
    }

    private void addAccessibility() {
        // Reports the control to accessibility clients with the menu role.
        getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            @Override
            public void getRole(AccessibleControlEvent e) {
                e.detail = ACC.ROLE_MENU;
            }
        });
    }

    /**
     * Caches one bold font derived from the last regular font it was given; resources are created
     * through a local manager layered on the shared JFace resources.
     */
    private static class BoldFontHolder {

        private Font fNormalFont;
        private Font fBoldFont;
        private final ResourceManager fResources;

        public BoldFontHolder() {
            fResources = new LocalResourceManager(JFaceResources.getResources());
        }

        public Font getBoldFont(Font regularFont) {
            initBoldFont(regularFont);
            return fBoldFont;
        }

        public Font getBoldFont(Control control) {
            return getBoldFont(control.getFont());
        }

        private void initBoldFont(Font font) {
            // An equal font reuses the cached bold font; a different one releases the resources
            // created so far and clears the cache before rebuilding.
            if (fNormalFont == null || !fNormalFont.equals(font)) {
                fNormalFont = font;
                dispose();
                fBoldFont = null;
            }
            if (fBoldFont == null) {
                fBoldFont = createBoldFont(fNormalFont);
            }
        }

        private Font createBoldFont(Font regularFont) {
            FontData[] fontData = regularFont.getFontData();
            for (int i = 0; i < fontData.length; i++) {
                // Adds the bold bit to each FontData entry and keeps the other style bits, so an
                // italic font becomes bold italic.
                fontData[i].setStyle(fontData[i].getStyle() | SWT.BOLD);
            }
            return fResources.createFont(FontDescriptor.createFrom(fontData));
        }

        public void dispose() {
            // Releases every resource created through this manager, including the cached bold
            // font.
            fResources.dispose();
        }
    }

}
