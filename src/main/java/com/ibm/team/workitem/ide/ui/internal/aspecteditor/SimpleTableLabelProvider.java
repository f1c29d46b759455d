/*
 * Base for table label providers in the aspect editors. Subclasses supply the process container
 * and resource manager that icon lookup needs. getImage passes AspectEditorUtil a callback that
 * fires a label-changed event for the element.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class SimpleTableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {
    protected Image getImage(final Object element, String iconPath) {
        return AspectEditorUtil.getImage(getProcessContainer(), iconPath, getResourceManager(), new Runnable() {
            @Override
            public void run() {
                fireChanged(element);
            }});
    }
    
    protected abstract IProcessContainerWorkingCopy getProcessContainer();

    protected abstract ResourceManager getResourceManager();
    
    private void fireChanged(Object element) {
        fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));            
    }
    
    /**
     * Returning null for both colors keeps the viewer's default foreground and background unless a
     * subclass overrides these methods.
     */
    public Color getForeground(Object element) {
        return null;
    }
    
    public Color getBackground(Object element) {
        return null;
    }
}
