package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class TeamSashForm extends Composite {

    private static final int HYSTERESIS = 10;

    public int SASH_WIDTH = 3;

    public int SPACING = 3;

    private ListenerList fListeners = new ListenerList();

    private IExpansionListener fExpansionListener = new ExpansionAdapter() {
        @Override
        public void expansionStateChanging(ExpansionEvent e) {
            notifyExpanding(e);
            // getState is the new state, so false means a section is collapsing. Another section
            // is then expanded if needed, so that one stays open.
            if (!e.getState())
                ensureExpanded((Control) e.getSource());
        }

        @Override
        public void expansionStateChanged(ExpansionEvent e) {
            notifyExpanded(e);
        }
    };

    /**
     * @see SWT#VERTICAL
     * @see SWT#HORIZONTAL
     */
    int sashStyle;

    Sash[] sashes = new Sash[0];

    Color background = null;

    Color foreground = null;

    Control[] controls = new Control[0];

    Listener sashListener;



    /**
     * Constructs a new instance of this class given its parent and a style value describing its
     * behavior and appearance.
     * <p>
     * The style value is either one of the style constants defined in class <code>SWT</code> which
     * is applicable to instances of this class, or must be built by <em>bitwise OR</em>'ing
     * together (that is, using the <code>int</code> "|" operator) two or more of those
     * <code>SWT</code> style constants. The class description lists the style constants that are
     * applicable to the class. Style bits are also inherited from superclasses.
     * </p>
     * 
     * @param parent a widget which will be the parent of the new instance (cannot be null)
     * @param style the style of widget to construct
     * 
     * @exception IllegalArgumentException <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
     *                </ul>
     * @exception SWTException <ul>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
     *                the parent</li>
     *                </ul>
     * 
     * @see SWT#LEFT_TO_RIGHT
     * @see SWT#RIGHT_TO_LEFT
     * @see Widget#getStyle
     */
    public TeamSashForm(Composite parent, int style) {
        super(parent, checkStyle(style));
        setLayout(new TeamSashFormLayout());
        // Style VERTICAL stacks the controls, so the sashes between them run horizontally.
        // sashStyle holds the sash direction, which is the inverse of the form's orientation.
        sashStyle = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;

        sashListener = new Listener() {
            public void handleEvent(Event e) {
                onDragSash(e);
            }
        };
    }

    static int checkStyle(int style) {
        int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return style & mask;
    }

    /**
     * Returns <code>SWT.VERTICAL</code> or <code>SWT.HORIZONTAL</code> depending on the
     * orientation of the receiver.
     * 
     * @return the orientation style
     */
    public int getOrientation() {
        return (sashStyle & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#getStyle()
     */
    public int getStyle() {
        int style = super.getStyle();
        style |= getOrientation() == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
        return style;
    }

    Control[] getControls(boolean onlyVisible) {
        Control[] children = getChildren();
        Control[] result = new Control[0];
        for (int i = 0; i < children.length; i++) {
            // Sashes are children too and are skipped. With onlyVisible false, hidden controls are
            // counted, and updateWeights checks the weight count against that number.
            if (!(children[i] instanceof Sash) && (!onlyVisible || children[i].getVisible())) {
                Control[] newResult = new Control[result.length + 1];
                System.arraycopy(result, 0, newResult, 0, result.length);
                newResult[result.length] = children[i];
                result = newResult;
            }
        }
        return result;
    }

    /*
     * Event handler for dragging sashes.
     */
    void onDragSash(Event event) {

        // we need weight values to be normalized
        normalizeWeights(false);

        // Only a sash of this form is handled. controls[sashIndex] and controls[sashIndex + 1] are
        // the controls on either side of it.
        Sash sash = (Sash) event.widget;
        int sashIndex = -1;
        for (int i = 0; i < sashes.length; i++) {
            if (sashes[i] == sash) {
                sashIndex = i;
                break;
            }
        }
        if (sashIndex == -1)
            return;
        Control c1 = controls[sashIndex];
        Control c2 = controls[sashIndex + 1];

        Rectangle b1 = c1.getBounds(), b2 = c2.getBounds();
        Rectangle sashBounds = sash.getBounds();
        Rectangle area = getClientArea();
        // The shift is clamped so neither control gets narrower than its preferred width. For
        // example, with b1.width 100, a preferred width of 80 and a shift of -30, the shift
        // becomes -20, and event.x moves the sash to match.
        if (getOrientation() == SWT.HORIZONTAL) {
            int minWidth1 = c1.computeSize(SWT.DEFAULT, area.height, false).x;
            int minWidth2 = c2.computeSize(SWT.DEFAULT, area.height, false).x;
            int shift = event.x - sashBounds.x;
            if (b1.width + shift < minWidth1) {
                shift = minWidth1 - b1.width;
                event.x = shift + sashBounds.x;
            }
            if (b2.width - shift < minWidth2) {
                shift = b2.width - minWidth2;
                event.x = shift + sashBounds.x;
            }
            if (shift == 0)
                return;
            b1.width += shift;
            b2.x += shift;
            b2.width -= shift;
            setWeight(c1, b1.width);
            setWeight(c2, b2.width);
        } else {
            // totalHeight runs from the top of c1 to the bottom of c2, so it includes the sash and
            // the SPACING above and below it. Every reflow below keeps it fixed.
            int totalHeight = (b2.y + b2.height - b1.y);
            int shift = event.y - sashBounds.y;
            b1.height += shift;
            b2.y += shift;
            b2.height -= shift;
            if (c1 instanceof ExpandableComposite) {
                if (!((ExpandableComposite) c1).isExpanded()) {
                    // For a collapsed section the reopen height is cached in the layout data,
                    // where -1 means not yet computed. It is then the client's height plus 5 plus
                    // the collapsed height.
                    int minHeight = ((TeamSashFormData) c1.getLayoutData()).getMinHeight();
                    if (minHeight == -1) {
                        Control client = ((ExpandableComposite) c1).getClient();
                        minHeight = client != null ? client.computeSize(area.width, SWT.DEFAULT, false).y
                                : 0;
                        minHeight = minHeight + 5 + c1.computeSize(area.width, SWT.DEFAULT, false).y;
                        ((TeamSashFormData) c1.getLayoutData()).setMinHeight(minHeight);
                    }
                    // Dragging a collapsed section open past that height stores the new weights
                    // and expands it. Clearing doit cancels the sash move itself.
                    if (b1.height >= minHeight) {
                        setWeight(c1, b1.height);
                        setWeight(c2, b2.height);
                        setExpanded((ExpandableComposite) c1, true);
                        event.doit = false;
                        return;
                    }
                    // Otherwise the sash is held at its old position, so a collapsed section
                    // cannot be resized a little.
                    event.y = sashBounds.y;
                    return;
                }
                // An expanded section's preferred height is stored as its minimum, and after a
                // later collapse it serves as the reopen height.
                int minHeight = c1.computeSize(area.width, SWT.DEFAULT, false).y;
                ((TeamSashFormData) c1.getLayoutData()).setMinHeight(minHeight);
                // Below the minimum, the first HYSTERESIS (10) pixels are ignored and only a
                // deeper drag collapses the section. For example, with a minimum of 120, heights
                // 110 to 119 change nothing and 109 collapses it.
                if (b1.height < minHeight) {
                    if (b1.height < minHeight - HYSTERESIS) {
                        setExpanded((ExpandableComposite) c1, false);
                        event.doit = false;
                        return;
                    }
                    return;
                }
            } else {
                // A plain control is clamped to its preferred height. The sash and c2 move below
                // it, and c2 takes the rest of totalHeight.
                int minHeight = c1.computeSize(area.width, SWT.DEFAULT, false).y;
                if (b1.height < minHeight) {
                    b1.height = minHeight;
                    event.y = b1.y + b1.height + SPACING;
                    b2.y = event.y + sashBounds.height + SPACING;
                    b2.height = (b1.y + totalHeight) - b2.y;
                }
            }
            if (c2 instanceof ExpandableComposite) {
                if (!((ExpandableComposite) c2).isExpanded()) {
                    int minHeight = ((TeamSashFormData) c2.getLayoutData()).getMinHeight();
                    if (minHeight == -1) {
                        Control client = ((ExpandableComposite) c2).getClient();
                        minHeight = client != null ? client.computeSize(area.width, SWT.DEFAULT, false).y
                                : 0;
                        minHeight = minHeight + 5 + c2.computeSize(area.width, SWT.DEFAULT, false).y;
                        ((TeamSashFormData) c2.getLayoutData()).setMinHeight(minHeight);
                    }
                    if (b2.height >= minHeight) {
                        setWeight(c1, b1.height);
                        setWeight(c2, b2.height);
                        setExpanded((ExpandableComposite) c2, true);
                        event.doit = false;
                        return;
                    }
                    event.y = sashBounds.y;
                    return;
                }
                int minHeight = c2.computeSize(area.width, SWT.DEFAULT, false).y;
                ((TeamSashFormData) c2.getLayoutData()).setMinHeight(minHeight);
                // When c2 collapses, it shrinks to its collapsed height at the bottom of the span
                // and c1 takes the rest. layout runs here because this path returns before the
                // bounds are set at the end.
                if (b2.height < minHeight) {
                    if (b2.height < minHeight - HYSTERESIS) {
                        setExpanded((ExpandableComposite) c2, false);
                        b2.height = c2.computeSize(area.width, SWT.DEFAULT, false).y;
                        b2.y = b1.y + totalHeight - b2.height;
                        b1.height = totalHeight - b2.height - sashBounds.height - 2 * SPACING;
                        event.y = b1.y + b1.height + SPACING;
                        setWeight(c1, b1.height);
                        setWeight(c2, b2.height);
                        layout();
                        event.doit = false;
                        return;
                    }
                    return;
                }
            } else {
                // A plain c2 is clamped to its preferred height, and c1 and the sash give way
                // above it.
                int minHeight = c2.computeSize(area.width, SWT.DEFAULT, false).y;
                if (b2.height < minHeight) {
                    b2.height = minHeight;
                    b1.height = totalHeight - b2.height - sashBounds.height - 2 * SPACING;
                    event.y = b1.y + b1.height + SPACING;
                    b2.y = event.y + sashBounds.height + SPACING;
                }
            }
            // After a drag the weights hold pixel heights, in the same units as the normalized
            // weights.
            setWeight(c1, b1.height);
            setWeight(c2, b2.height);
        }
        c1.setBounds(b1);
        sash.setBounds(event.x, event.y, event.width, event.height);
        c2.setBounds(b2);
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.graphics.Color)
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        background = color;
        // The color also goes to the existing sashes.
        for (int i = 0; i < sashes.length; i++) {
            sashes[i].setBackground(background);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        foreground = color;
        for (int i = 0; i < sashes.length; i++) {
            sashes[i].setForeground(foreground);
        }
    }


    private boolean fSashEnabled = true;

    /**
     * Returns <code>true</code> if sashes are enabled, and <code>false</code> otherwise.
     * 
     * @return true if sashes are enabled, and false otherwise
     */
    public boolean isSashEnabled() {
        return fSashEnabled;
    }

    /**
     * Makes the sashes enabled and visible if the argument is <code>true</code>, and disabled and
     * hidden otherwise. A disabled sash cannot be selected by the user.
     * 
     * @param sashEnabled the new enabled/disabled state
     */
    public void setSashEnabled(boolean sashEnabled) {
        // Nothing happens when the state is unchanged. Disabled sashes are hidden as well.
        if (fSashEnabled != sashEnabled) {
            fSashEnabled = sashEnabled;
            for (Sash sash : sashes) {
                sash.setEnabled(sashEnabled);
                sash.setVisible(sashEnabled);
            }
        }
    }



    /**
     * Specify the relative sizes of the controls contained in the receiver.
     * 
     * @param weights an array of weights, one per control, indicating the percentage of the
     *            available space that each control is allocated.
     * @exception SWTError <ul>
     *                <li>ERROR_INVALID_ARGUMENT - if the array is null, if the array is not the
     *                same size as the number of controls, or if any of the weights are less than
     *                -1.</li>
     *                </ul>
     * @see #updateWeights(int[])
     */
    public void setWeights(int[] weights) {
        updateWeights(weights);
        // false keeps the cached sizes when laying out.
        layout(false);
    }

    /**
     * Specify how the available size should be distributed among the controls contained in the
     * receiver, without laying out the receiver.
     * <p>
     * Specify a weight of <code>-1</code> to indicate that the control doesn't actually have a
     * weight; its preferred size is used instead.
     * </p>
     * 
     * @param weights an array of weights, one per control, indicating the amount of the available
     *            space that each control is allocated.
     * @exception SWTError <ul>
     *                <li>ERROR_INVALID_ARGUMENT - if the array is null, if the array is not the
     *                same size as the number of controls, or if any of the weights are less than
     *                -1.</li>
     *                </ul>
     * @see #setWeights(int[])
     */
    public void updateWeights(int[] weights) {
        checkWidget();
        Control[] targets = getControls(false);
        // There must be one weight for every non-sash child, hidden ones included. -1 is allowed
        // and means preferred size.
        if (weights == null || weights.length != targets.length)
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);

        for (int i = 0; i < weights.length; i++) {
            if (weights[i] < -1)
                SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }

        for (int i = 0; i < targets.length; ++i) {
            Object data = targets[i].getLayoutData();
            // Layout data of any other type is replaced, so the caller's own layout data on these
            // controls is lost.
            if (data == null || !(data instanceof TeamSashFormData)) {
                data = new TeamSashFormData();
                targets[i].setLayoutData(data);
            }
            ((TeamSashFormData) data).setWeight(weights[i]);
            // Expandable children are watched so that a collapse can reopen another section.
            if (targets[i] instanceof ExpandableComposite) {
                ((ExpandableComposite) targets[i]).addExpansionListener(fExpansionListener);
            }
        }
    }

    /**
     * 
     * Re-normalize the weights of the controls, taking into account the actual dimensions of the
     * control, and the width of the sashes.
     * 
     */
    void normalizeWeights(boolean flushCache) {
        int size = getOrientation() == SWT.HORIZONTAL ? getClientArea().width : getClientArea().height;
        long totalWeight = 0;
        int fixedSize = 0;
        for (Control control : controls) {
            long weight = ((TeamSashFormData) control.getLayoutData()).getWeight();
            if (weight != -1) {
                totalWeight += weight;
            } else {
                // Controls with weight -1 use their preferred size along the orientation, measured
                // against the full client extent.
                if (getOrientation() == SWT.HORIZONTAL)
                    fixedSize += control.computeSize(SWT.DEFAULT, size, flushCache).x;
                else
                    fixedSize += control.computeSize(size, SWT.DEFAULT, flushCache).y;
            }
        }

        // With no weighted control there is nothing to share, and returning here also avoids
        // dividing by zero in normalize.
        if (totalWeight == 0)
            return;

        // The minimal size of sashes
        long clientSize = size - (sashes.length * (SASH_WIDTH + 2 * SPACING)) - fixedSize;
        // Each sash takes SASH_WIDTH plus SPACING on both sides, and controls with weight -1 keep
        // their preferred size. If no space is left, the weights stay as they are.
        if (clientSize <= 0)
            return;

        long weightSum = 0;
        for (Control control : controls) {
            TeamSashFormData data = (TeamSashFormData) control.getLayoutData();
            long weight = data.getWeight();
            if (weight != -1) {
                // Weights become pixel sizes by scaling running totals and taking differences, so
                // rounding never loses pixels. For example, weights 1, 1, 1 over 100 px give 33,
                // 33 and 34, which sum exactly to 100.
                setWeight(control, normalize(weightSum + weight, clientSize, totalWeight)
                        - normalize(weightSum, clientSize, totalWeight));
                weightSum += weight;
            }
        }
    }

    private int normalize(long oldValue, long newTotal, long oldTotal) {
        // The product is taken in long so that a large weight times the client size does not
        // overflow before the division.
        return (int) ((oldValue * newTotal) / oldTotal);
    }

    private void setWeight(Control control, int size) {
        TeamSashFormData data = (TeamSashFormData) control.getLayoutData();
        data.setWeight(size);
    }

    /**
     * Only the other weighted controls are looked at. If any of them is not an ExpandableComposite
     * or is already expanded, nothing changes; otherwise the first collapsed one is expanded.
     */
    private void ensureExpanded(Control source) {
        ExpandableComposite candidate = null;
        for (Control c : controls) {
            if (c != source && ((TeamSashFormData) c.getLayoutData()).getWeight() != -1) {
                if (!(c instanceof ExpandableComposite))
                    return;
                if (((ExpandableComposite) c).isExpanded())
                    return;
                if (candidate == null) {
                    candidate = (ExpandableComposite) c;
                }
            }
        }

        if (candidate != null)
            setExpanded(candidate, true);
    }

    private void setExpanded(ExpandableComposite composite, boolean expanded) {
        // The form's listeners get the same changing and changed pair around this programmatic
        // change as for a user toggle.
        ExpansionEvent e = new ExpansionEvent(composite, expanded);
        notifyExpanding(e);
        composite.setExpanded(expanded);
        notifyExpanded(e);
    }

    /**
     * Notify any registered listeners that a section has been expanded or collapsed.
     * 
     * @param e
     */
    private void notifyExpanded(ExpansionEvent e) {
        // getListeners returns a snapshot, so a listener may remove itself while being notified.
        for (Object l : fListeners.getListeners()) {
            ((IExpansionListener) l).expansionStateChanged(e);
        }
    }

    private void notifyExpanding(ExpansionEvent e) {
        for (Object l : fListeners.getListeners()) {
            ((IExpansionListener) l).expansionStateChanging(e);
        }
    }


    /**
     * Adds the listener to be notified when a section in this form is expanded or collapsed.
     * 
     * @param listener the new listener
     * @see ExpandableComposite#addExpansionListener(IExpansionListener)
     */
    public void addExpansionListener(IExpansionListener listener) {
        fListeners.add(listener);
    }

    /**
     * Removes the listener.
     * 
     * @param listener expansion listener
     */
    public void removeExpansionListener(IExpansionListener listener) {
        fListeners.remove(listener);
    }
}
