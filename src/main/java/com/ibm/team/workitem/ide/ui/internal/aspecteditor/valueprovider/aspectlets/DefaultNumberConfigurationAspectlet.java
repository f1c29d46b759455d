/*
 * Edits a whole-number default stored as the "content" string of a "value" child of a
 * Configuration, through a label and a DecoratedText. Each edit is trimmed and passed through
 * parseContent, and the result is written only when it differs from what is stored. A
 * NumberFormatException puts an error status on the field instead. Subclasses can override
 * parseContent, formatContent and getErrorMessage to accept and show other number forms, and
 * setInput applies formatContent when loading.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultNumberConfigurationAspectlet extends ValueProviderAspectlet {

    private DecoratedText fStringField;
    private Configuration fConfiguration;
    private FormToolkit fToolkit;

    @Override
    public void createContent(Composite parent, final FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        Composite container = toolkit.createComposite(parent);
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Label label = toolkit.createLabel(container, Messages.DefaultNumberConfigurationAspectlet_NUMBER, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fStringField = new DecoratedText(container, SWT.BORDER);
        fToolkit.adapt(fStringField.getLayoutControl(), false, false);
        GridData data= new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Extra left indent between the label and the decorated field.
        data.horizontalIndent= 7;
        fStringField.getLayoutControl().setLayoutData(data);
        fStringField.getText().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Clears any earlier error first, so correcting an entry removes the error marker.
                fStringField.setStatus(Status.OK_STATUS);
                String content= fStringField.getText().getText().trim();
                try {
                    // Blank input changes nothing, so an emptied field keeps the last stored
                    // number.
                    if (content != null && !"".equals(content.trim())) { //$NON-NLS-1$
                        // Parsed before the value child is looked up or created, so input such as
                        // "12a" neither adds a child nor changes content.
                        content= parseContent(content);
                        Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
                        if (value == null) {
                            ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
                            value= new Configuration(element);
                            fConfiguration.addChild(value);
                        }
                        if (!content.equals(value.getString("content"))) { //$NON-NLS-1$
                            value.setString("content", content); //$NON-NLS-1$
                            setDirty();
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // content still holds the trimmed input that failed, for example "12a", and it
                    // fills the message's placeholder.
                    fStringField.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(getErrorMessage(), content))); //$NON-NLS-1$
                }
            }
        });
    }
    
    /**
     * The returned text is bound with the rejected input as its one argument.
     */
    protected String getErrorMessage() {
        return Messages.DefaultNumberConfigurationAspectlet_NO_A_NUMBER;
    }
    
    /**
     * Called during input processing by the modify-listener of {@link #fStringField}
     * @param content the input
     * @return the value to be set for the configuration's content field
     * @throws NumberFormatException could not parse 'content'
     */
    protected String parseContent(String content) throws NumberFormatException {
        // default: only validates, the content is kept unchanged
        Long.valueOf(content);
        // Long.valueOf accepts an optional sign within the long range, so "-42" is kept while
        // "4.2" or "9223372036854775808" throws.
        return content;
    }
    
    /**
     * Turns stored content into display text for setInput and is identity by default; an override
     * should give back text that parseContent maps to the same stored value.
     */
    protected String formatContent(String content) {
        return content;
    }
    
    public void dispose() {
    }

    @Override
    public void setInput(Configuration configuration, IProcessItem processItem) {
        // Assigned before setText below, because setText fires the modify listener, which reads
        // fConfiguration.
        this.fConfiguration= configuration;
        Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
        if (value != null && value.getString("content") != null) { //$NON-NLS-1$
            String content= formatContent(value.getString("content")); //$NON-NLS-1$
            if (content != null) {
                // The listener reparses the shown text; with the default formatting it equals the
                // stored content, so loading does not mark the editor dirty.
                fStringField.getText().setText(content);
            }
        }
    }
}
