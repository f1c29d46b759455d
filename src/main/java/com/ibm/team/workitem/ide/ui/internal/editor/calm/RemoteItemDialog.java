package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.workitem.common.calm.PickerDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the picker of another tool (a web page) and returns the items picked in it. The picker
 * answers by the window name protocol: it is opened with the return URL as the window's name, and
 * when the user is done it puts its answer (JSON with oslc:results, each with an rdf:resource and an
 * oslc:label) into the window's name and goes back to the return URL.
 */
public class RemoteItemDialog extends Dialog {

    /** An item picked in the remote picker: its URI and label. */
    public static class RemoteItem {
        private final URI fURI;
        private final String fComment;

        RemoteItem(URI uri, String comment) {
            fURI= uri;
            fComment= comment;
        }

        public URI getURI() {
            return fURI;
        }

        public String getComment() {
            return fComment;
        }
    }

    /**
     * The window's first name and the page the picker returns to; reaching it ends the dialog.
     */
    private static final String RETURN_URL= "about:blank#oslc-return"; //$NON-NLS-1$
    /**
     * Each result is taken as one brace pair with no braces inside; for a result with a nested
     * object only the innermost pair matches.
     */
    private static final Pattern RESULT= Pattern.compile("\\{[^{}]*\\}"); //$NON-NLS-1$
    /**
     * The value ends at the first quote; escapes inside it are not decoded.
     */
    private static final Pattern RESOURCE= Pattern.compile("\"rdf:resource\"\\s*:\\s*\"([^\"]*)\""); //$NON-NLS-1$
    private static final Pattern LABEL= Pattern.compile("\"oslc:label\"\\s*:\\s*\"([^\"]*)\""); //$NON-NLS-1$

    private final PickerDescription fPicker;
    private final List<RemoteItem> fItems= new ArrayList<RemoteItem>();
    private Browser fBrowser;

    public RemoteItemDialog(Shell parentShell, PickerDescription picker) {
        super(parentShell);
        fPicker= picker;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(fPicker.getLabel() != null ? fPicker.getLabel() : fPicker.getURL());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area= (Composite) super.createDialogArea(parent);
        fBrowser= new Browser(area, SWT.NONE);
        GridData data= new GridData(GridData.FILL_BOTH);
        // A width or height of 0 or less falls back to 600 by 400.
        data.widthHint= fPicker.getWidth() > 0 ? fPicker.getWidth() : 600;
        data.heightHint= fPicker.getHeight() > 0 ? fPicker.getHeight() : 400;
        fBrowser.setLayoutData(data);
        fBrowser.addProgressListener(new ProgressAdapter() {
            // completed also fires for the picker's pages; only the first, the blank page, starts
            // the picker.
            private boolean fStarted;

            @Override
            public void completed(ProgressEvent event) {
                // The blank page first names the window with the return URL, then opens the picker.
                if (!fStarted) {
                    fStarted= true;
                    // Single quotes in the URL are escaped to keep the JavaScript string literal
                    // closed; the fragment asks the picker for the window name protocol.
                    fBrowser.execute("window.name = '" + RETURN_URL + "'; window.location.href = '" + fPicker.getURL().replace("'", "\\'") + "#oslc-core-windowName-1.0';"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                }
            }
        });
        fBrowser.addLocationListener(new LocationAdapter() {
            @Override
            public void changed(LocationEvent event) {
                // Only the exact return URL ends the dialog; every other page of the picker is
                // left alone.
                if (RETURN_URL.equals(event.location)) {
                    Object answer= fBrowser.evaluate("return window.name;"); //$NON-NLS-1$
                    fItems.clear();
                    // A result that is not a string, such as null, yields no items.
                    fItems.addAll(parseResults(answer instanceof String ? (String) answer : "")); //$NON-NLS-1$
                    // The dialog closes with OK as soon as the answer is read.
                    okPressed();
                }
            }
        });
        // Set after the listeners are added, so the blank page's completion starts the picker.
        fBrowser.setText("<html><body></body></html>"); //$NON-NLS-1$
        return area;
    }

    /** The items picked; empty when the picker was cancelled or answered none. */
    public Collection<RemoteItem> getItems() {
        // The dialog's own list, not a copy; it is filled only when the picker returns.
        return fItems;
    }

    /** The results of a picker's answer; results without a valid resource URI are left out. */
    static List<RemoteItem> parseResults(String answer) {
        List<RemoteItem> items= new ArrayList<RemoteItem>();
        Matcher result= RESULT.matcher(answer);
        while (result.find()) {
            Matcher resource= RESOURCE.matcher(result.group());
            if (!resource.find())
                continue;
            try {
                URI uri= new URI(resource.group(1));
                Matcher label= LABEL.matcher(result.group());
                // Without a label, the URI's text stands in, so an answer like
                // {"rdf:resource":"r1"} gives the item r1 labelled "r1".
                items.add(new RemoteItem(uri, label.find() ? label.group(1) : uri.toString()));
            } catch (java.net.URISyntaxException e) {
                // not a resource
            }
        }
        return items;
    }
}
