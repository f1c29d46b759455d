/*
 * Warning dialog shown when back links could not be saved, letting the user choose how to
 * continue: retry, revert links, or save while ignoring back links. The status message is split on
 * '|' into paragraphs shown in a scrollable text box. Below it are three radio buttons, each
 * carrying a SaveStrategy as its data. One shared listener copies the selected strategy into
 * fResult and enables the warning icon and text only for IGNORE_BACKLINKS. Callers read
 * getSaveStrategy together with the dialog's return code from the Save and Cancel buttons.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CALMBackLinkProblemDialog extends MessageDialog {
    
    public enum SaveStrategy {
        RETRY,
        IGNORE_BACKLINKS,
        REVERT_LINKS
    }
    
    private SaveStrategy fResult;
    private final IStatus fStatus;

    public CALMBackLinkProblemDialog(Shell shell, String dialogTitle, IStatus status) {
        // Save is button 0 and Cancel is button 1; the trailing 1 makes Cancel the default button.
        super(shell, dialogTitle, null, Messages.CALMBackLinkProblemDialog_DIALOG_DESCRIPTION, 
                MessageDialog.WARNING, new String[] { Messages.CALMBackLinkProblemDialog_BUTTON_SAVE, IDialogConstants.CANCEL_LABEL }, 1);
        fStatus = status;
        // RETRY is preselected, so getSaveStrategy returns RETRY if the user never changes the
        // choice.
        fResult = SaveStrategy.RETRY;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    public SaveStrategy getSaveStrategy() {
        return fResult;
    }
    
    @Override
    protected Control createCustomArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Display the given message.  The message may be long and may contain newlines, and may not be wrapped per the platform conventions
        // so set up a Text widget to display it.
        Text messageText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);

        String message = ""; //$NON-NLS-1$
        // The status message must not be null for StringTokenizer; consecutive '|' separators
        // produce no empty paragraphs.
        StringTokenizer tokenizer = new StringTokenizer(fStatus.getMessage(), "|"); //$NON-NLS-1$
        // Counts tokens plus separators, so n tokens give i = 2n - 1. Example: "a|b|c" yields i =
        // 5 and the text "a\n\nb\n\nc".
        int i = 0;
        
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (i > 0) {
                message = message + "\n\n"; //$NON-NLS-1$
                i++;
            }
            message = message + token;
            i++;
        }
        messageText.setText(message);
        
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = convertHorizontalDLUsToPixels(300);
        // Since i = 2n - 1, five or more paragraphs (i >= 9) get a 16-line box, and fewer get 8
        // lines; the else branch covers every other case.
        if (i >= 8) {
            gd.heightHint = convertHeightInCharsToPixels(16);
        } else if (i < 8) {
            gd.heightHint = convertHeightInCharsToPixels(8);
        }
        messageText.setLayoutData(gd);

        final Button radioButton = new Button(composite, SWT.RADIO);
        radioButton.setData(SaveStrategy.RETRY);
        radioButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        radioButton.setText(Messages.CALMBackLinkProblemDialog_RETRY_LABEL);
        // Each button's checked state is derived from fResult, so exactly the current strategy
        // starts checked.
        radioButton.setSelection(fResult == radioButton.getData());
        radioButton.setFont(composite.getFont());
        
        final Button revertLinksButton = new Button(composite, SWT.RADIO);
        revertLinksButton.setData(SaveStrategy.REVERT_LINKS);
        revertLinksButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        revertLinksButton.setText(Messages.CALMBackLinkProblemDialog_REVERT_LABEL);
        revertLinksButton.setSelection(fResult == revertLinksButton.getData());
        revertLinksButton.setFont(composite.getFont());
        
        final Button skipBacklinksButton = new Button(composite, SWT.RADIO);
        skipBacklinksButton.setData(SaveStrategy.IGNORE_BACKLINKS);
        skipBacklinksButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        skipBacklinksButton.setText(Messages.CALMBackLinkProblemDialog_SKIP_BACK_LINKS_LABEL);
        skipBacklinksButton.setSelection(fResult == skipBacklinksButton.getData());
        skipBacklinksButton.setFont(composite.getFont());

        // Create composite for warning message (icon and text).
        Composite warningComposite = new Composite(composite, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        warningComposite.setLayout(gridLayout);
        gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
        gd.horizontalIndent = convertWidthInCharsToPixels(2);
        warningComposite.setLayoutData(gd);
        warningComposite.setFont(composite.getFont());

        // Warning text img
        final Label warningImageLabel = new Label(warningComposite, SWT.LEFT | SWT.WRAP);
        warningImageLabel.setImage(Dialog.getImage("dialog_messasge_warning_image")); //$NON-NLS-1$
        gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
        warningImageLabel.setLayoutData(gd);
        // The icon and the text below start greyed out unless IGNORE_BACKLINKS is the current
        // choice.
        warningImageLabel.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);

        // Warning text label.
        final Label label = new Label(warningComposite, SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = convertHorizontalDLUsToPixels(300);
        label.setLayoutData(gd);
        label.setText(Messages.CALMBackLinkProblemDialog_SKIP_BACK_LINKS_INFO);
        label.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
        label.setFont(warningComposite.getFont());

        SelectionListener listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Selecting a radio also fires an event on the button being deselected, so only
                // the button now selected updates fResult.
                if (event.widget instanceof Button && ((Button)event.widget).getSelection()) {
                    fResult = (SaveStrategy)event.widget.getData();
                }
                warningImageLabel.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
                label.setEnabled(fResult == SaveStrategy.IGNORE_BACKLINKS);
            }
        };

        // All three buttons share one listener; the strategy comes from each button's data, not
        // from which button it is.
        revertLinksButton.addSelectionListener(listener);
        skipBacklinksButton.addSelectionListener(listener);
        radioButton.addSelectionListener(listener);
        return composite;
    }
}
