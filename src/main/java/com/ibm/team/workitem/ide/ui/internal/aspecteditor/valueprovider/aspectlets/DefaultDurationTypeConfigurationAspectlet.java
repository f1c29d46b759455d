/*
 * Edits a single duration default: the user types hours, and the configuration's "value" child
 * stores the same duration as whole milliseconds in its "content" string. setInput converts the
 * stored milliseconds back into hours for the text field; typing re-validates the field, and
 * losing focus also writes the new value. Invalid input is reported as an error status on the
 * decorated text instead of being stored.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Duration type value provider aspectlet
 * 
 */
public class DefaultDurationTypeConfigurationAspectlet extends ValueProviderAspectlet {

    private static final int MILLISECONDS = 1000;
    /**
     * Milliseconds per hour, 1000 * 3600 = 3,600,000, used for the conversion in both directions.
     */
    private static final BigDecimal CONVERSION_CONST = new BigDecimal(MILLISECONDS * 3600);
    private static final String    SIGN_POSITIVE      = "+"; //$NON-NLS-1$
    private static final String SIGN_NEGATIVE = "-"; //$NON-NLS-1$
    private DecoratedText          fStringField;
    private Configuration          fConfiguration;
    private FormToolkit            fToolkit;

    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(GridLayoutFactory.fillDefaults().create());

        final Composite container = fToolkit.createComposite(parent, SWT.NONE);
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label label = toolkit.createLabel(container, Messages.DefaultDurationTypeConfigurationAspectlet_DURATION, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fStringField = new DecoratedText(container, SWT.BORDER);
        fToolkit.adapt(fStringField.getLayoutControl(), false, false);

        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 7;
        fStringField.getLayoutControl().setLayoutData(data);
        fStringField.getText().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setFormattedFieldValue(false);
            }
        });
        fStringField.getText().addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent event) {
            }

            public void focusLost(FocusEvent event) {
                setFormattedFieldValue(true);
            }

        });
    }

    /**
     * Validates the field text; with format true (focus lost) it writes the new milliseconds, with
     * format false (each edit) it only marks the aspectlet dirty when the value differs. The
     * status is reset to OK first so an earlier error clears, and an empty field leaves the stored
     * value unchanged.
     */
    private void setFormattedFieldValue(boolean format) {
        String content = (String) fStringField.getValue();
        fStringField.setStatus(Status.OK_STATUS);

        if (content == null || "".equals(content.trim())) { //$NON-NLS-1$
            return;
        }
        Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$

        // A missing "value" child is created before parsing, so the child can exist even when the
        // text turns out to be invalid.
        if (value == null) {
            ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$

            value = new Configuration(element);
            fConfiguration.addChild(value);
        }
    	
        
        try {
        	
        	BigDecimal valueInHours = new BigDecimal(content);
        	
        	// Example: 1.5 hours gives 5,400,000 ms, which passes both checks below.
        	BigDecimal valueInMillis = valueInHours.multiply(CONVERSION_CONST);

        	// longValue drops any fraction of a millisecond, so 0.0000001 hours (0.36 ms) becomes
        	// 0.
        	long calculatedValue = valueInMillis.longValue();
        	
        	// Negative input takes the invalid-hours path through the NumberFormatException
        	// handler, the same one that non-numeric text reaches.
        	if(calculatedValue < 0)
        		// Negative durations are not allowed
        		throw new NumberFormatException();
        	
        	// The value must be whole seconds: 0.0001 hours is 360 ms, 360 % 1000 is not 0, so the
        	// seconds error is shown.
        	if(calculatedValue % MILLISECONDS != 0){
        		throw new ParseException(Messages.DefaultDurationTypeConfigurationAspectlet_NO_MILISECONDS_ERROR, 0);
        	}
			
        	// -1 is the fallback for a missing or unparseable stored value; since calculatedValue
        	// is never negative here, the new value then always counts as changed.
        	long oldValue = parseLong(value.getString("content"), -1); //$NON-NLS-1$
        	
        	if (calculatedValue != oldValue) {
				if (format) {
					value.setString("content", String.valueOf(calculatedValue)); //$NON-NLS-1$
					fStringField.setValue(content);
				}
				setDirty();
			}
        	
        } catch (NumberFormatException nfe) {
            fStringField.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                NLS.bind(Messages.DefaultDurationTypeConfigurationAspectlet_INVALID_HOURS_FORMAT,  content)
            ));
        } catch (ParseException e){
        	fStringField.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
        			Messages.DefaultDurationTypeConfigurationAspectlet_NO_MILISECONDS_ERROR));
        }
    }

    /**
     * Returns def for null or non-numeric text instead of throwing.
     */
    private static long parseLong(String text, long def) {
        try {
            if (text == null) {
                return def;
            }
            return Long.parseLong(text);
        } catch (NumberFormatException nfe) {
            return def;
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Stored milliseconds are converted back to hours for the field; when there is no stored
     * content nothing is set and the field keeps its current text.
     */
    @Override
    public void setInput(Configuration configuration, IProcessItem processItem) {
        fConfiguration = configuration;
        
        Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
        if (value != null && value.getString("content") != null) { //$NON-NLS-1$
            String content = value.getString("content"); //$NON-NLS-1$
            if (content != null) {
            	BigDecimal valueInMillis = new BigDecimal(content);
            	
            	// Division back to hours, rounded up where the result does not terminate; for example
            	// 5,400,000 ms shows as 1.5. A stored value that is not a valid number throws here.
            	BigDecimal hoursValue = valueInMillis.divide(CONVERSION_CONST, new MathContext(MathContext.DECIMAL128.getPrecision(), RoundingMode.UP));
            	
                fStringField.setValue(hoursValue.toString());
                return;
            }
        }
    }
}
