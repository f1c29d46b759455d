/*
 * Builds the electronic signature settings panel: a separator, a labelled spinner for the timeout
 * property, then the label-visibility and visibility controls. The spinner starts from the stored
 * timeout and writes it back as a string through setProperty on every user change. The timeout key
 * is registered with addManagedKey before the spinner reads or writes it.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Configurationlet for electronic signatures
 *
 */
public class ESignatureConfigurationlet extends Configurationlet {

    @Override
    public void createContent(Composite parent) {
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

        addManagedKey("timeout"); //$NON-NLS-1$

        Label l = new Label(parent, SWT.NONE);
        l.setText(Messages.ESignatureConfigurationlet_TIMEOUT);
        l.setToolTipText(Messages.ESignatureConfigurationlet_TIMEOUT_DESCRIPTION);
        l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // Range 5 to 900 in steps of 5, with a page step of 60; with zero digits the value is a
        // whole number.
        final Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        spinner.setDigits(0);
        spinner.setMinimum(5);
        spinner.setIncrement(5);
        spinner.setPageIncrement(60);
        // The maximum is set before setSelection, because the SWT default maximum of 100 would
        // clamp the default of 120 down to 100.
        spinner.setMaximum(900);
        String value = getProperty("timeout"); //$NON-NLS-1$
        // Default when the property is missing or not a number; Integer.valueOf throws
        // NumberFormatException for both null and text like "abc".
        int timeout = 120;
        try {
        	timeout = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            // keep the default timeout when the property is missing or invalid
        }
        // SWT clamps out-of-range values, so a stored "3" shows as 5 and "1000" as 900, but the
        // property keeps its old text until the user changes the spinner, because setSelection
        // from code does not fire a selection event.
        spinner.setSelection(timeout);
        spinner.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int value = spinner.getSelection();
                setProperty("timeout", String.valueOf(value)); //$NON-NLS-1$
            }
        });

        createLabelVisiblePropertyControl(parent);
        createVisibilityControls(parent);
    }

}
