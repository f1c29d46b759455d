/*
 * Builds an editor section for configuring a regular-expression validator and lets the user try
 * the expression against sample text. Edits to the expression field and the two check boxes are
 * written as attributes of the configuration element. Each change re-runs a test match that
 * decorates the sample field with OK status or with the configured severity and message.
 * updateControls copies stored attributes back into the widgets. The match flags are read from the
 * configuration, not from the check boxes. createContent must run before any handler, because the
 * handlers use the widget fields it assigns.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RegularExpressionValidatorAspectlet extends AbstractValidatorAspectlet {

    /**
     * Element name returned by getConfigurationElementName; the other three constants are
     * attribute keys inside that element.
     */
    private static final String REG_EXP = "regExp"; //$NON-NLS-1$ 
    private static final String MATCH = "match"; //$NON-NLS-1$ 
    private static final String CASE_SENSITIVE = "casesensitive"; //$NON-NLS-1$ 
    private static final String MULTI_LINE = "multiline"; //$NON-NLS-1$ 
    private DecoratedText fRegularExpressionField;
    private DecoratedText fTestResultText;
    private Button fCaseSensitiveCheckBox;
    private Button fMultiLineCheckBox;

    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        // The check boxes and test group below each span two cells of this container's grid, while
        // the label and expression field take one cell each.
        Composite container = createDefaultValidationControls(parent, toolkit, 7);

        Label regularExpressionLabel = toolkit.createLabel(container,
                Messages.RegularExpressionValidatorAspectlet_REGULAR_EXPRESSION, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(regularExpressionLabel);

        fRegularExpressionField = new DecoratedText(container, SWT.BORDER);
        Control layoutControl = fRegularExpressionField.getLayoutControl();
        toolkit.adapt(layoutControl, false, false);
        // The expression field fills any spare width and is indented 7 pixels from its label.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(7, 0).applyTo(layoutControl);

        fCaseSensitiveCheckBox = toolkit.createButton(container, Messages.RegularExpressionValidatorAspectlet_CASE_SENSITIVE, SWT.CHECK);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(fCaseSensitiveCheckBox);

        fMultiLineCheckBox = toolkit.createButton(container, Messages.RegularExpressionValidatorAspectlet_MULTI_LINE, SWT.CHECK);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(fMultiLineCheckBox);

        Group group = createTestGroup(container, toolkit);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(0, 5).applyTo(group);

        // Listeners are attached only after every widget exists, because each handler reaches the
        // test field through testRegularExpression.
        hookRegularExpression(fRegularExpressionField);
        hookOption(fCaseSensitiveCheckBox, CASE_SENSITIVE);
        hookOption(fMultiLineCheckBox, MULTI_LINE);
    }

    private Group createTestGroup(Composite container, FormToolkit toolkit) {
        Group group = new Group(container, SWT.NONE);
        toolkit.adapt(group);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(group);
        toolkit.createLabel(group, Messages.RegularExpressionValidatorAspectlet_TEST_LABEL_MSG);
        fTestResultText = new DecoratedText(group, SWT.BORDER);
        toolkit.adapt(fTestResultText.getLayoutControl(), false, false);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fTestResultText.getLayoutControl());
        hookTest(fTestResultText);
        return group;
    }

    private void hookRegularExpression(final DecoratedText regularExpressionField) {
        // The text is stored as the match attribute before it is compiled, so an expression that
        // does not compile is still saved; only the field's decoration reports the syntax error.
        Utils.runAfterTyping(regularExpressionField.getText(), 900, new Runnable() {
            public void run() {
                String regularExpression = getRegularExpression();
                setConfigurationAttribute(MATCH, regularExpression);
                try {
                    // Compiled without flags only to check the syntax; testRegularExpression
                    // compiles it again with the option flags.
                    Pattern.compile(regularExpression);
                    regularExpressionField.setStatus(Status.OK_STATUS);
                    testRegularExpression();
                } catch (PatternSyntaxException e) {
                    regularExpressionField.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", e.getDescription()));
                }
            }
        });
    }

    private void hookOption(final Button checkBox, final String key) {
        checkBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stored as the string "true" or "false", which isCaseSensitive and isMultiLine
                // parse back with Boolean.valueOf.
                String value = Boolean.toString(checkBox.getSelection());
                setConfigurationAttribute(key, value);
                testRegularExpression();
            }
        });
    }

    private void hookTest(final DecoratedText testField) {
        Utils.runAfterTyping(testField.getText(), 900, new Runnable() {
            public void run() {
                testRegularExpression();
            }
        });
    }

    /**
     * Severity and message only change what a failed match shows, so the test is rerun to refresh
     * that decoration.
     */
    @Override
    protected void handleSeverityChange() {
        testRegularExpression();
    }

    @Override
    protected void handleMessageTextChange() {
        testRegularExpression();
    }

    /**
     * Returns early when either the sample or the expression is empty, which leaves the previous
     * decoration on the test field unchanged.
     */
    private void testRegularExpression() {
        String input = fTestResultText.getText().getText();
        String regularExpression = getRegularExpression();
        if (input.length() == 0 || regularExpression.length() == 0) {
            return;
        }
        try {
            Pattern pattern = Pattern.compile(regularExpression, getOptions());
            Matcher matcher = pattern.matcher(input);
            // matches() needs the whole input to match. For example, expression "a" against input
            // "ab" fails here even though find() would succeed.
            if (matcher.matches()) {
                fTestResultText.setStatus(Status.OK_STATUS);
            } else {
                // A failed match is shown with the severity and message currently selected in the
                // shared validator controls.
                IStatus status = new Status(getSeverity(), "com.ibm.team.workitem.ide.ui", getCurrentMessage());
                fTestResultText.setStatus(status);
            }
        } catch (PatternSyntaxException e) {
            fTestResultText.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", e.getDescription()));
        }
    }

    /**
     * Maps the current severity to the IStatus constant. Any value other than ERROR, WARNING or
     * INFO throws IllegalStateException.
     */
    private int getSeverity() {
        switch (getCurrentSeverity()) {
        case ERROR:
            return IStatus.ERROR;
        case WARNING:
            return IStatus.WARNING;
        case INFO:
            return IStatus.INFO;
        default:
            throw new IllegalStateException();
        }
    }

    private String getRegularExpression() {
        return fRegularExpressionField.getText().getText();
    }

    /**
     * With no stored attributes, the defaults give case sensitive and not multi-line, so flags is
     * 0. With casesensitive "false" and multiline "true", flags is CASE_INSENSITIVE | MULTILINE.
     */
    private int getOptions() {
        int flags = 0;
        if (!isCaseSensitive()) {
            flags |= Pattern.CASE_INSENSITIVE;
        }
        if (isMultiLine()) {
            flags |= Pattern.MULTILINE;
        }
        return flags;
    }

    private boolean isMultiLine() {
        // Boolean.valueOf returns false for any string other than "true" ignoring case, so a
        // malformed attribute counts as unset only for this option.
        return Boolean.valueOf(getConfigurationAttribute(MULTI_LINE, Boolean.toString(false)));
    }

    private boolean isCaseSensitive() {
        // Case sensitivity defaults to true when the attribute is absent, but a malformed value
        // still reads as false.
        return Boolean.valueOf(getConfigurationAttribute(CASE_SENSITIVE, Boolean.toString(true)));
    }

    @Override
    protected void updateControls(Configuration configuration) {
        // The check boxes take the same parsed values and defaults that getOptions uses, so the
        // widgets and the matching stay consistent.
        fCaseSensitiveCheckBox.setSelection(isCaseSensitive());
        fMultiLineCheckBox.setSelection(isMultiLine());
        fRegularExpressionField.setValue(getConfigurationAttribute(MATCH, "")); //$NON-NLS-1$ 
    }

    @Override
    protected String getConfigurationElementName() {
        // Name of the configuration element that this validator's attributes are read from and
        // written to.
        return REG_EXP;
    }
    
    @Override
    public void dispose() {
        //do nothing
    }

}
