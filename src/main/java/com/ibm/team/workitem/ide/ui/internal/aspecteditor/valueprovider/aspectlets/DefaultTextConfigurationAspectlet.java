/*
 * Edits one text entry held in a configuration: a multi-line field mirrors the "content" attribute
 * of the configuration's "value" child. setInput stores the configuration and loads the field, and
 * the modify listener writes each edit back. createContent must run before setInput, because
 * setInput writes into the field. The configuration must be set before the user types, because the
 * listener reads it.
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

public class DefaultTextConfigurationAspectlet extends ValueProviderAspectlet {

	private Text fStringField;
	/**
	 * Assigned only by setInput; the modify listener dereferences it on every keystroke.
	 */
	private Configuration fConfiguration;
	private FormToolkit fToolkit;

	public DefaultTextConfigurationAspectlet() {
		super();
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label editLabel = toolkit.createLabel(container, Messages.DefaultTextConfigurationAspectlet_TEXT, SWT.NONE);
		editLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// SWT.MULTI lets the value span several lines, and the FILL/grab layout data gives the
		// field all spare space.
		fStringField = fToolkit.createText(container, "", SWT.MULTI | SWT.BORDER); //$NON-NLS-1$
		fStringField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Non-blank text is written back, trimmed. Clearing the field clears the content of an
		// existing value.
		fStringField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Trimming means a change that only adds surrounding whitespace compares equal to
				// the stored content and does not mark the editor dirty.
				String content = fStringField.getText().trim();
				if (content != null && !"".equals(content.trim())) { //$NON-NLS-1$
    				Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
    				// With no "value" child yet, one is created under the same underlying element
    				// and attached, so the first non-blank keystroke builds the structure.
    				if(value == null) {
    				    AbstractElement element = ((AbstractElement) fConfiguration.internalGetElement());
                        ProcessConfigurationElement configurationElement = new ProcessConfigurationElement(element, null, "value",null); //$NON-NLS-1$
    				    value = new Configuration(configurationElement);
    				    fConfiguration.addChild(value);
    				}
    				String entryValue = (String) value.getString("content"); //$NON-NLS-1$
    				// Writing and calling setDirty only on a real difference keeps programmatic
    				// setText calls from dirtying the editor when the text matches.
    				if (!content.equals(entryValue)) {
    					value.setString("content", content); //$NON-NLS-1$
    					setDirty();
    				}
				} else {
					Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
					// An absent child or already-empty content is left untouched, so clearing an
					// empty field never creates a child or marks the editor dirty.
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

	/**
	 * setText below fires the modify listener, which already sees the new configuration; content
	 * that is already trimmed therefore produces no dirty mark.
	 */
	public void setInput(Configuration input, IProcessItem processItemContext) {
		fConfiguration = input;
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		if(value != null && value.getString("content") != null) { //$NON-NLS-1$
            String content = value.getString("content"); //$NON-NLS-1$
		    if(content != null) {
		        fStringField.setText(content);
		    }
		}
	}
}
