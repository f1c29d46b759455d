// Stand-in for the team platform's editor tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public abstract class EditorTooltipSupport implements org.eclipse.jface.text.IInformationControl {

    private final Shell fParentShell;
    private final ContextProvider fContextProvider;
    private String fInformation;
    private Object fElement;
    private Point fLocation;
    private Tooltip fTooltip;
    private final ListenerList<DisposeListener> fDisposeListeners = new ListenerList<DisposeListener>();

    /**
     * A hover for text in an editor: the information (a string, such as the URI of a link) is
     * resolved to an element by {@link #doResolve(String, IProgressMonitor)}, whose text (its
     * domain adapter's title and text, else its string) is shown; a click on it asks to open it.
     */
    public EditorTooltipSupport(Shell parentShell, boolean click, boolean keyboard) {
        this(parentShell, null, click, keyboard);
    }

    public EditorTooltipSupport(Shell parentShell, ContextProvider contextProvider, boolean click, boolean keyboard) {
        fParentShell = parentShell;
        fContextProvider = contextProvider;
    }

    public ContextProvider getContextProvider() {
        return fContextProvider;
    }

    /** The element for the information, or null when it does not resolve. */
    protected abstract Object doResolve(String information, IProgressMonitor monitor);

    /** The user asked to open the element. */
    protected void openRequested(Object element) {
    }

    /** The information to show next. */
    public void setInput(Object input) {
        fInformation = input == null ? null : String.valueOf(input);
    }

    /** The element whose tooltip is shown next. */
    public void setElement(Object element) {
        fElement = element;
    }

    /** A tooltip (not yet open) for the element: its text, opening it on a click. */
    public Tooltip showFocusToolTip(Object element) {
        final Object resolved = element instanceof String ? doResolve((String) element, new NullProgressMonitor()) : element;
        if (resolved == null || fParentShell == null || fParentShell.isDisposed()) {
            return null;
        }
        IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(resolved);
        String text = adapter == null ? String.valueOf(resolved) : adapter.generateTitle(resolved);
        fTooltip = new Tooltip(fParentShell, text == null ? String.valueOf(resolved) : text, () -> openRequested(fElement != null ? fElement : resolved));
        return fTooltip;
    }

    public void setInformation(String information) {
        fInformation = information;
    }

    public void setSizeConstraints(int maxWidth, int maxHeight) {
    }

    public Point computeSizeHint() {
        return new Point(400, 300);
    }

    public void setVisible(boolean visible) {
        if (fParentShell != null && !fParentShell.isDisposed() && fParentShell.getDisplay().getThread() != Thread.currentThread()) {
            // asked from another thread (the embedded rich-text editor's, as its pointer moves)
            fParentShell.getDisplay().asyncExec(() -> setVisible(visible));
            return;
        }
        if (fTooltip != null) {
            fTooltip.close();
            fTooltip = null;
        }
        if (visible && fInformation != null) {
            fTooltip = showFocusToolTip(fInformation);
            if (fTooltip != null) {
                fTooltip.open(fLocation != null ? fLocation : fParentShell.getDisplay().getCursorLocation());
            }
        }
    }

    public void setSize(int width, int height) {
    }

    public void setLocation(Point location) {
        fLocation = location;
    }

    public void dispose() {
        setVisible(false);
        for (DisposeListener listener : fDisposeListeners) {
            listener.widgetDisposed(null);
        }
    }

    public void addDisposeListener(DisposeListener listener) {
        fDisposeListeners.add(listener);
    }

    public void removeDisposeListener(DisposeListener listener) {
        fDisposeListeners.remove(listener);
    }

    public void setForegroundColor(Color foreground) {
    }

    public void setBackgroundColor(Color background) {
    }

    public boolean isFocusControl() {
        return false;
    }

    public void setFocus() {
    }

    public void addFocusListener(FocusListener listener) {
    }

    public void removeFocusListener(FocusListener listener) {
    }
}
