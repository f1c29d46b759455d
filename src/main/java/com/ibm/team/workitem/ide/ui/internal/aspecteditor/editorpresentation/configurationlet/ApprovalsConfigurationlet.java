/*
 * Builds the settings panel for an approvals presentation: a two-column grid, a full-width
 * separator, then one combo box whose choice is stored under the property key toBeLinkedPartId.
 * The combo's entries are the presentation part ids found in the process configuration data, plus
 * a placeholder entry that stands for no selection.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Configurationlet for Approvals
 *
 */
public class ApprovalsConfigurationlet extends Configurationlet {

    @Override
    public void createContent(Composite parent) {
        // Two columns so each control's label sits in the first column and its editor in the
        // second; the separator below spans both.
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2,
                1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

        // The placeholder maps to itself so it can be shown and also passed to createComboBox as
        // the null value.
        String nullValue = Messages.ApprovalsConfigurationlet_UNCONFIGURED_PRESENTATION;
        Map<String, String> valueSet = new HashMap<String, String>();
        valueSet.put(nullValue, nullValue);
        // Part ids come from the presentations section of the process configuration, so the combo
        // lists only parts that configuration defines.
        com.ibm.team.process.common.ModelElement processData = getConfigurationData("com.ibm.team.workitem.editor.configuration.presentations"); //$NON-NLS-1$
        // Provide the list of available presentation parts
        Set<String> partIds = AspectEditorUtil.getPresentationPartIds(processData);
        // Each id is both key and display text; ids already in the map, including one equal to the
        // placeholder text, are overwritten rather than duplicated.
        for(String id : partIds) {
            valueSet.put(id, id);
        }

        createComboBox(parent, Messages.ApprovalsConfigurationlet_COMMENTS, Messages.ApprovalsConfigurationlet_COMMENTS_DESCRIPTION, "toBeLinkedPartId", valueSet, nullValue); //$NON-NLS-1$
    }

}
