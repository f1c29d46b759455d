package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base class for Validator aspectlets.
 */
public abstract class AbstractValidatorAspectlet extends ValueProviderAspectlet {
    
    private static final String SEVERITY = "severity"; //$NON-NLS-1$

    private static final String MESSAGE = "message"; //$NON-NLS-1$
    
    protected enum Severity {
        ERROR, WARNING, INFO;
        /**
         * Returns the localized label shown in the combo; name() stays the stored key, so this
         * override must not be used for persistence.
         */
        public String toString() {
            switch (this) { 
            case ERROR: return Messages.AbstractValidatorAspectlet_ERROR;
            case WARNING: return Messages.AbstractValidatorAspectlet_WARNING;
            case INFO: return Messages.AbstractValidatorAspectlet_INFO;
            default:
                throw new IllegalStateException();
            }
        }
    }
    
    private Configuration fConfiguration;
    private ComboViewer fSeverityCombo;
    private Text fMessageText;
    
    /**
     * Create controls for severity and message.
     * @param parent parent composite
     * @param toolkit toolkit for creation.
     * @param indent indent for the controls below the labels
     * @return new composite
     */
    protected Composite createDefaultValidationControls(Composite parent, FormToolkit toolkit, int indent) {
        
        // Replaces any layout already set on the parent with a single-column fill layout.
        GridLayoutFactory.fillDefaults().applyTo(parent);
        
        Composite container = toolkit.createComposite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
        
        // Severity
        Label severityLabel = toolkit.createLabel(container, Messages.AbstractValidatorAspectlet_SEVERITY);
        GridDataFactory.swtDefaults().applyTo(severityLabel);
        
        fSeverityCombo = new ComboViewer(container);
        fSeverityCombo.setContentProvider(new ArrayContentProvider());
        fSeverityCombo.setInput(Severity.values());
        GridDataFactory.fillDefaults().grab(true, false).indent(indent, 0).applyTo(fSeverityCombo.getControl());
        
        // message
        Label messageLabel = toolkit.createLabel(container, Messages.AbstractValidatorAspectlet_MESSAGE);
        GridDataFactory.swtDefaults().applyTo(messageLabel);
        
        fMessageText = toolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).indent(indent, 0).applyTo(fMessageText);
        
        // Listeners are hooked only after both controls exist, and this method must run before
        // setInput, which dereferences both fields.
        hookSeverityCombo(fSeverityCombo);
        hookMessageText(fMessageText);
        
        return container;
    }

    /**
     * Register a modify listener to update the configuration as the text is modified.
     * @param messageText the message text
     */
    private void hookMessageText(final Text messageText) {
        messageText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String message = messageText.getText();
                setConfigurationAttribute(MESSAGE, message);
                // The hook runs after the configuration is updated, so overrides read the new
                // value.
                handleMessageTextChange();
            }
        });
    }

    /**
     * Register a selection listener to update the configuration as the user changes the severity.
     * @param combo the combo.
     */
    private void hookSeverityCombo(final ComboViewer combo) {
        combo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Assumes a non-empty selection; get(0) fails if the combo is ever cleared. The
                // enum name, not the localized label, is stored so stored values do not depend on
                // the display language.
                Severity severity = Utils.fromSelection(event.getSelection(), Severity.class).get(0);
                setConfigurationAttribute(SEVERITY, severity.name());
                handleSeverityChange();
            }
        });
    }
    
    /**
     * Provide custom action on message text change. The default implementation does nothing.
     */
    protected void handleMessageTextChange() {
        // do nothing by default.
    }
    
    /**
     * Provide custom action on severity change. The default implementation does nothing.
     */
    protected void handleSeverityChange() {
        // do nothing by default.
    }

    public void setInput(Configuration configuration, IProcessItem processItem) {
        fConfiguration = configuration;
        // fConfiguration must be assigned first, because both attribute reads and the writes made
        // by the listeners fired below go through it.
        String severityCfg = getConfigurationAttribute(SEVERITY, null);
        Severity severity = getSeverity(severityCfg);
        // Setting the selection fires the severity listener, which writes the severity back into
        // the configuration; a missing or unknown value is therefore stored as ERROR, and setDirty
        // runs only if the utility reports a change.
        fSeverityCombo.setSelection(new StructuredSelection(severity));
        // setText fires the modify listener, which writes the message back and calls
        // handleMessageTextChange, so subclasses see that hook during input as well as on user
        // edits.
        fMessageText.setText(getConfigurationAttribute(MESSAGE, "")); //$NON-NLS-1$
        updateControls(configuration);
    }
    
    /**
     * Get the severity for the spec name
     * @param name the name
     * @return the matching severity.
     */
    private Severity getSeverity(String name) {
        for (Severity severity : Severity.values()) {
            if (severity.name().equals(name)) {
                return severity;
            }
        }
        // default
        return Severity.ERROR;
    }

    /**
     * Each call wraps the key under the element named by getConfigurationElementName, so
     * subclasses must return a stable name.
     */
    protected void setConfigurationAttribute(String key, String value) {
        if (ValueProviderUtil.setConfigurationAttribute(fConfiguration, key, value, 
                new String[] { getConfigurationElementName() })) {
            setDirty();
        }
    }
    
    protected String getConfigurationAttribute(String key, String defaultValue) {
        String value = ValueProviderUtil.getConfigurationAttribute(fConfiguration, key, 
                new String[] { getConfigurationElementName() });
        // The default is used only when the stored value is null; an empty stored message stays
        // empty.
        return value != null ? value : defaultValue;
    }
    
    /**
     * Get the currently selected severity
     * @return severity
     */
    protected Severity getCurrentSeverity() {
        // Valid only after setInput has made a selection; before that, get(0) on an empty
        // selection fails.
        return Utils.fromSelection(fSeverityCombo.getSelection(), Severity.class).get(0);
    }
    
    /**
     * Get the currently entered message
     * @return the message
     */
    protected String getCurrentMessage() {
        return fMessageText.getText();
    }
    
    /**
     * Called when the input is set. 
     * @param configuration the current configuration.
     */
    protected abstract void updateControls(final Configuration configuration);
    
    /**
     * @return the name of the configuration element
     */
    protected abstract String getConfigurationElementName();
}
