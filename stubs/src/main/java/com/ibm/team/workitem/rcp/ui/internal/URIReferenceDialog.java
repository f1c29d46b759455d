// Stand-in for the team platform's uri reference dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;
import java.net.URI;
import java.net.URISyntaxException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class URIReferenceDialog extends Dialog {

    protected URIReferenceDialog(Shell parentShell) {
        super(parentShell);
    }

    /** The kind of the dialog: add a new link to a URI. */
    public static final int ADD_URI_REFERENCE = 0;

    /* Asks for a URI (absolute, e.g. https://...) and a comment; OK is enabled while the URI is valid. */
    private int fKind;
    private Text fURIText;
    private Text fCommentText;
    private URI fURI;
    private String fComment;

    public URIReferenceDialog(Shell parentShell, int kind) {
        super(parentShell);
        fKind = kind;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add Link"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        new Label(area, SWT.NONE).setText("URI:"); //$NON-NLS-1$
        fURIText = new Text(area, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 350;
        fURIText.setLayoutData(data);
        new Label(area, SWT.NONE).setText("Comment:"); //$NON-NLS-1$
        fCommentText = new Text(area, SWT.BORDER);
        fCommentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fURIText.addModifyListener(e -> validate());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        validate();
    }

    private void validate() {
        fURI = parse(fURIText.getText());
        if (getButton(OK) != null)
            getButton(OK).setEnabled(fURI != null);
    }

    /** The URI of the text, or null when it is no absolute URI. */
    static URI parse(String text) {
        try {
            URI uri = new URI(text.trim());
            return uri.isAbsolute() ? uri : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    protected void okPressed() {
        fComment = fCommentText.getText().trim().isEmpty() ? fURI.toString() : fCommentText.getText().trim();
        super.okPressed();
    }

    public URI getURI() {
        return fURI;
    }

    /** The comment, or the URI when none was given. */
    public String getComment() {
        return fComment;
    }
}
