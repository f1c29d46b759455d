/*
 * Shows a dialog with two bordered text fields, one for a key and one for a value, that can be
 * prefilled from a map entry. Call setInitialKeyValue before the dialog area is built, because the
 * cached strings are copied into the widgets only while createDialogArea runs. When OK is pressed,
 * okPressed copies both field texts back into the cached strings, and getKey and getValue return
 * those strings after the dialog closes. After Cancel, the cached strings keep whatever
 * setInitialKeyValue stored, or null if it was never called.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KeyValuePairDialog extends Dialog {
    
    private Text fKeyField;
    /**
     * Holds the prefill before the dialog opens and the entered text after OK, so the key is still
     * available once the Text widget has been disposed.
     */
    private String fCachedKey;
    private Text fValueField;
    private String fCachedValue;

    public KeyValuePairDialog(IShellProvider parentShell) {
        super(parentShell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Passing true makes OK the default button, so pressing Enter in either field runs
        // okPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite entryComposite = (Composite) super.createDialogArea(parent);
        entryComposite.setLayout(new GridLayout(2, false));
        
        Label key = new Label(entryComposite, SWT.NONE);
        key.setText(NLS.bind(Messages.KeyValuePairDialog_LABEL_COLON, Messages.EditorPresentationAspectPart_KEY_LABEL));
        fKeyField = new Text(entryComposite, SWT.BORDER);
        // The guard is needed because SWT's Text.setText rejects null, and the cached key is null
        // when no entry was given.
        if (null != fCachedKey) {
            fKeyField.setText(fCachedKey);
        }
        GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
        // The 300 horizontal dialog units are converted through the dialog font. The value field
        // below reuses this same GridData object rather than a copy.
        data.widthHint = convertHorizontalDLUsToPixels(300);
        fKeyField.setLayoutData(data);
        
        Label value = new Label(entryComposite, SWT.NONE);
        value.setText(NLS.bind(Messages.KeyValuePairDialog_LABEL_COLON, Messages.EditorPresentationAspectPart_VALUE_LABEL));
        fValueField = new Text(entryComposite, SWT.BORDER);
        if (null != fCachedValue) {
            fValueField.setText(fCachedValue);
        }
        fValueField.setLayoutData(data);
        
        return entryComposite;
    }
    
    public String getKey() {
        return fCachedKey;
    }

    public String getValue() {
        return fCachedValue;
    }

    /**
     * Only takes effect if called before createDialogArea. A null entry clears both cached
     * strings, so the fields open empty.
     */
    public void setInitialKeyValue(Map.Entry<String, String> element) {
        if (null != element) {
            fCachedKey = element.getKey();
            fCachedValue = element.getValue();
        } else {
            fCachedKey = null;
            fCachedValue = null;
        }
    }
    
    @Override
    protected void okPressed() {
        // Both texts must be read before super.okPressed closes the dialog and disposes the
        // widgets. Text.getText returns an empty string, never null, so after OK getKey and
        // getValue are non-null.
        fCachedKey = fKeyField.getText();
        fCachedValue = fValueField.getText();
        super.okPressed();
    }
}
