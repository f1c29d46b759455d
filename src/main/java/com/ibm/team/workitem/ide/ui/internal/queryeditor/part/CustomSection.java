package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A Section control that shows up with a nice custom border design. The Section
 * consists of 4 regions: A title, an optional status bar, title action
 * items (toolbar) and the client area for the actual contents of the section.
 * 
 */
public class CustomSection extends Composite {

    /**
     * Antialiasing is skipped on win32; elsewhere it is turned on only for drawing the border and
     * turned off again afterwards.
     */
    private final static boolean DISABLE_ANTIALIASING = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$

    /**
     * Style bit that adds the status bar at the bottom of the section.
     */
    public final static int STYLE_STATUS = 1 << 1;

    private static final int BORDER_RADIUS = 6;

    private PaintListener fBorderPaintListener = new PaintListener() {
        public void paintControl(PaintEvent e) {
            onPaint(e);
        }
    };

    /**
     * Whether the section title has active title actions.
     */
    private final boolean fIsTitleActive;

    private Label fTitleLabel;

    private ToolBarManager fToolBarManager;

    private Composite fTitleComposite;

    private Composite fClientComposite;

    private Color fBorderColor;

    private CustomSectionTitle fSectionTitle;

    private CLabel fStatusLabel;

    private MenuManager fMenuManager;

    private HashMap<String, String> fMessageMap;

    private Stack<String> fKeyStack;

    private Image fInfoIcon;

    private ConditionSelectionProvider fSelectionProvider;

    /**
     * Creates a new instance of this class.
     * 
     * @param parent
     *            the parent control.
     * @param activeTitleActions
     *            if <code>true</code>, the title has active title actions.
     * @param style
     *            the style of the section.
     */
    public CustomSection(Composite parent, boolean activeTitleActions, int style) {
        super(parent, SWT.NONE);
        fIsTitleActive = activeTitleActions;
        fBorderColor = WorkItemIDEUIPlugin.getDefault().getMidShadow();
        fMessageMap = new HashMap<String, String>();
        fKeyStack = new Stack<String>();
        // Children inherit the section background so the painted rounded border shows through
        // around them.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        addPaintListener(fBorderPaintListener);
        createControls(style);
    }

    private void createControls(int style) {
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 2;
        formLayout.marginWidth = 2;
        setLayout(formLayout);

        fTitleComposite = new Composite(this, SWT.NONE);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.top = new FormAttachment(0, 0);
        fTitleComposite.setLayoutData(formData);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 1, 1).applyTo(fTitleComposite);

        fSectionTitle = new CustomSectionTitle(fTitleComposite, fIsTitleActive, SWT.NONE);
        GridDataFactory.swtDefaults().grab(true, false).applyTo(fSectionTitle);

        fToolBarManager = new ToolBarManager(SWT.FLAT);
        ToolBar toolBar = fToolBarManager.createControl(fTitleComposite);
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);

        // Status Bar (Optional)
        if ((style & STYLE_STATUS) != 0) {
            fStatusLabel = new CLabel(this, SWT.NO_FOCUS);
            fInfoIcon = ImagePool.INFO_ICON.createImage();
            new TooltipSupport(fStatusLabel, true, false) {
                @Override
                protected Object mapElement(int x, int y) {
                    // The tooltip appears only while the info icon is shown and the pointer is
                    // over the image bounds; it then resolves the selection provider.
                    if (fStatusLabel != null && !fStatusLabel.isDisposed() && fStatusLabel.getImage() != null) {
                        Rectangle bounds = fStatusLabel.getImage().getBounds();
                        if (bounds.contains(x, y)) {
                            return fSelectionProvider;
                        }
                    }
                    return null;
                }
                
                protected String getMarkup(Object element, boolean isFocus) {
                    if (element == null) {
                        return null;
                    }
                    Object finalElem = doResolve(element);
                    if (finalElem == null) {
                        return null;
                    }
                    IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(finalElem);
                    if (adapter == null) {
                        return null;
                    }
                    IDomainAdapter.Info info = new IDomainAdapter.Info();
                    info.isHoverTooltip = !isFocus;
                    info.isFocusTooltip = isFocus;
                    return getMarkupInBackground(adapter, finalElem, info, null);
                };
            }.setPreferredFocusSize(TooltipSupport.PREFERRED_SIZE);
            formData = new FormData();
            // Offsets of 5 + 5 and -5 - 5 inset children 10 pixels from each side, clear of the
            // rounded border drawn in onPaint.
            formData.left = new FormAttachment(0, 5 + 5);
            formData.right = new FormAttachment(100, -5 - 5);
            formData.bottom = new FormAttachment(100, -5 - 2);
            fStatusLabel.setLayoutData(formData);
        }

        // Client Area
        fClientComposite = new Composite(this, SWT.BEGINNING);
        fClientComposite.setBackground(null);
        formData = new FormData();
        formData.left = new FormAttachment(0, 5 + 5);
        formData.right = new FormAttachment(100, -5 - 5);
        // With a status bar the client area ends 4 pixels above the label; otherwise it is inset
        // 10 pixels from the bottom.
        formData.bottom = fStatusLabel != null ? new FormAttachment(fStatusLabel, -1 - 3) : new FormAttachment(100, -5 - 5);
        formData.top = new FormAttachment(fTitleComposite, 5 + 5);
        fClientComposite.setLayoutData(formData);
    }

    /**
     * Sets the border color of the section.
     * 
     * @param color
     *            a non-<code>null</code> color instance.
     */
    public void setBorderColor(Color color) {
        Assert.isNotNull(color);
        fBorderColor = color;
    }

    /**
     * Sets the foreground color of the section title.
     * 
     * @param color
     *            the color to set.
     */
    public void setTitleForegroundColor(Color color) {
        if (fSectionTitle != null) {
            fSectionTitle.setForeground(color);
        }
    }

    /**
     * Sets the background color of the section title.
     * 
     * @param color
     *            the color to set.
     */
    public void setTitleBackgroundColor(Color color) {
        if (fTitleComposite != null) {
            fTitleComposite.setBackground(color);
        }
    }

    /**
     * Sets the title of the section.
     * 
     * @param text
     *            the title of the section.
     */
    public void setTitle(String text) {
        if (fSectionTitle != null) {
            Assert.isNotNull(text);
            fSectionTitle.setText(text);
        }
    }

    /**
     * Sets the tooltip of the section title.
     * 
     * @param toolTipText
     *            the tooltip of the title.
     */
    public void setTitleToolTip(String toolTipText) {
        // The tooltip is set on the section title control.
        fSectionTitle.setToolTipText(toolTipText);
    }

    /**
     * Sets the menu text hover background color.
     * 
     * @param color
     *            non-<code>null</code> color instance.
     */
    public void setMenuHoverBackgroundColor(Color color) {
        if (fSectionTitle != null) {
            fSectionTitle.setMenuTextHoverBackground(color);
        }
    }

    /**
     * Sets a custom menu label.
     * 
     * @param label
     *            the menu label.
     */
    public void setMenuLabel(String label) {
        if (fSectionTitle != null) {
            fSectionTitle.setMenuText(label);
        }
    }

    /**
     * Sets the status text and the value of the status associated to a key.
     * Setting or clearing a new status using the same key will replace the
     * existing status. Clearing the text for a key will remove that entry. If
     * the section has a <i>status-bar</i> and there are status entries, the
     * latest added text will be shown in the status bar.
     * 
     * @param key
     *            the key.
     * @param statusText
     *            the status text.
     */
    public void setStatusText(String key, String statusText) {
        // Without a status bar, status messages are ignored and nothing is stored.
        if (fStatusLabel == null) {
            return;
        }

        // A null or empty text clears the key from both the map and the stack, so older messages
        // show again.
        if (statusText == null || "".equals(statusText)) { //$NON-NLS-1$
            fMessageMap.remove(key);
            fKeyStack.remove(key);
        } else {
            fMessageMap.put(key, statusText);
            // Re-setting an existing key updates its text but keeps its place in the stack; only
            // new keys become the one shown.
            if (!fKeyStack.contains(key)) {
                fKeyStack.push(key);
            }
        }
        if (fKeyStack.isEmpty()) {
            fStatusLabel.setText(""); //$NON-NLS-1$
            fStatusLabel.setImage(null);
        } else {
            // The most recently added key that is still set wins; for example after setting A then
            // B, clearing B shows A again.
            fStatusLabel.setText(fMessageMap.get(fKeyStack.peek()));
            fStatusLabel.setImage(fInfoIcon);
        }
    }

    /*
     * Returns the menu manager attached to the section title.
     */
    public IMenuManager getMenuManager() {
        // The context menu is created lazily on first request and attached to the title.
        if (fMenuManager == null) {
            fMenuManager = new MenuManager("#popup"); //$NON-NLS-1$
            Menu menu = fMenuManager.createContextMenu(fSectionTitle);
            fSectionTitle.setMenu(menu);
        }
        return fMenuManager;
    }

    /**
     * Returns the toolbar manager attached to this section.
     * 
     * @return the toolbar manager.
     */
    public IToolBarManager getToolBarManager() {
        return fToolBarManager;
    }

    /**
     * Returns the client composite of this section.
     * 
     * @return the client composite.
     */
    public Composite getClientComposite() {
        return fClientComposite;
    }

    @Override
    public void dispose() {
        // The info icon was created by this section, so it is disposed here; it is null without a
        // status bar.
        if (fInfoIcon != null) {
            fInfoIcon.dispose();
        }
        super.dispose();
    }

    private void onPaint(PaintEvent e) {
        GC gc = e.gc;
        Color foreground = getForeground();
        try {
            Rectangle r = getClientArea();
            if (!DISABLE_ANTIALIASING) {
                gc.setAntialias(SWT.ON);
            }
            gc.setForeground(fBorderColor);
            // Width and height are reduced by one so the right and bottom edges fall inside the
            // client area.
            gc.drawRoundRectangle(0, 0, r.width - 1, r.height - 1, BORDER_RADIUS, BORDER_RADIUS);

            // Hide the bottom 2 corners
            gc.setForeground(getBackground());
            gc.drawPoint(0, r.height - 1);
            gc.drawPoint(r.width - 1, r.height - 1);

        } finally {
            if (!DISABLE_ANTIALIASING) {
                gc.setAntialias(SWT.OFF);
            }
            gc.setForeground(foreground);
        }
    }

    public void setSelectionProvider(ConditionSelectionProvider selectionProvider) {
        fSelectionProvider = selectionProvider;
    }

    public void updateStatusLabel(boolean isParameter) {
        // Requires a section created with STYLE_STATUS; otherwise the status label is null.
        fStatusLabel.setVisible(!isParameter);
    }
}
