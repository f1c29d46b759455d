/*
 * Edits a plain string default stored as the "content" attribute of a "value" child of a
 * Configuration, through a label and a bordered text. Each modification writes the trimmed text
 * when it differs from what is stored. Blank text empties existing content instead of removing the
 * child. setInput stores the configuration before filling the field, so the modify listener that
 * fill triggers can find it.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultStringConfigurationAspectlet extends ValueProviderAspectlet {

    private Text fStringField;
    private Configuration fConfiguration;
    private FormToolkit fToolkit;

    @Override
    public void createContent(Composite parent, final FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        Composite container = toolkit.createComposite(parent);
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Label label = toolkit.createLabel(container, Messages.DefaultStringConfigurationAspectlet_STRING, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fStringField = fToolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
        fStringField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fStringField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Surrounding spaces are never stored, so typing " abc " stores "abc".
                String content= fStringField.getText().trim();
                // Blank input clears the content of an existing value.
                if (content != null && !"".equals(content.trim())) { //$NON-NLS-1$
                    Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
                    if (value == null) {
                        ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
                        value= new Configuration(element);
                        fConfiguration.addChild(value);
                    }
                    // Edits that only add surrounding spaces, such as "abc " after "abc", write
                    // nothing and do not dirty the editor.
                    if (!content.equals(value.getString("content"))) { //$NON-NLS-1$
                        value.setString("content", content); //$NON-NLS-1$
                        setDirty();
                    }
                } else {
                    Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
                    // Dirties only when non-empty content existed, so blanking a field with no
                    // value child, or with empty content, changes nothing.
                    if (value != null && value.getString("content") != null && !"".equals(value.getString("content"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        value.setString("content", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        setDirty();
                    }
                }
            }
        });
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
            String content= value.getString("content"); //$NON-NLS-1$
            if (content != null) {
                // The listener sees the same text, so loading normally leaves the editor clean; a
                // stored " abc " is different, because it is trimmed to "abc", written back and
                // marked dirty.
                fStringField.setText(content);
            }
        }
    }
}
