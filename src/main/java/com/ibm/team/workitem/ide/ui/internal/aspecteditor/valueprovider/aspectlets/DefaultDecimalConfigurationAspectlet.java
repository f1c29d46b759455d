/*
 * Decimal variant of the number default-value aspectlet: user input is parsed with DecimalParser
 * and stored as a plain decimal string, and stored strings are turned back into localized decimal
 * text for display.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.workitem.common.internal.util.DecimalParser;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

public class DefaultDecimalConfigurationAspectlet extends DefaultNumberConfigurationAspectlet {

    /**
     * Locale decimal format from LocalizationContext, used only when formatting stored values for
     * display.
     */
    private final NumberFormat fFormat;
    private final DecimalParser fParser;
    
    public DefaultDecimalConfigurationAspectlet() {
        fFormat = LocalizationContext.createDecimalFormat(null);
        fParser = new DecimalParser();
    }
    
    @Override
    protected String parseContent(String content) throws NumberFormatException {

        try {
            BigDecimal parsed = fParser.parse(content);
            // toPlainString keeps exponent notation out of the stored string, so a value such as
            // 1E+3 is stored as "1000".
            return parsed.toPlainString();
        } catch (ParseException e) {
           // A parse failure is reported as NumberFormatException, the type this method declares.
           throw new NumberFormatException();
        }
    }

    @Override
    protected String formatContent(String content) {
        if (content == null) {
            return null;
        }
        try {
            // Convert to decimal to ensure valid format
            BigDecimal decimal = new BigDecimal(content);
            return super.formatContent(fFormat.format(decimal));
        } catch (NumberFormatException e) {
            // Stored text that BigDecimal rejects is logged and displayed as nothing.
            WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
            return null;
        }
    }

    
    @Override
    protected String getErrorMessage() {
        return Messages.DefaultNumberConfigurationAspectlet_NO_A_DECIMAL_NUMBER;
    }

}
