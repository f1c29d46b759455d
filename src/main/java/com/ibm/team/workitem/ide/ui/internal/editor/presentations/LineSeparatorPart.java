/*
 * Adds a horizontal separator line to the form's wideContent slot. It holds no attribute, so input
 * and read-only changes are ignored and it is never dirty.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LineSeparatorPart extends PresentationPart {
    
    public void createContent(ITeamFormLayout layout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = layout.getContainer();
        Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR | SWT.HORIZONTAL, getBackgroundStyle()); //$NON-NLS-1$
        layout.add(separator, "wideContent"); //$NON-NLS-1$
    }

    public void setInput(Object input) {
        
    }

    protected void doUpdateReadOnly(boolean isReadOnly) {
    }

    /**
     * Always false, because the separator has no value to save.
     */
    protected boolean isDirty() {
        return false;
    }

}
