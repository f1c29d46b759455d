/*
 * Validates a value by matching the whole of its toString() against a regular expression,
 * returning OK or an error status that carries the given message or a default one.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValidator;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RegularExpressionValidator implements IValidator {
    
    private final Pattern fPattern;
    
    private final String fMessage;

    public RegularExpressionValidator(String regExp, String message) {
        // An invalid expression throws PatternSyntaxException here, when the validator is built.
        fPattern = Pattern.compile(regExp);
        fMessage  = (message == null ? Messages.RegularExpressionValidator_ILLEGAL_FORMAT : message);
    }

    public IStatus validate(Object object) {
        // matches() needs the entire string to fit, so the pattern \d+ accepts "42" but rejects
        // "42a"; a null object throws.
        if (fPattern.matcher(object.toString()).matches()) {
            return Status.OK_STATUS;
        }
        return getErrorStatus();
    }

    private IStatus getErrorStatus() {
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", fMessage, null);
    }

}
