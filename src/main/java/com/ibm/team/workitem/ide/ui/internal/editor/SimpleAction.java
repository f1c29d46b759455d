/*
 * Convenience JFace action whose constructors use the text as both label and tooltip and
 * optionally set an image, either from a descriptor or from a file path in the work item IDE UI
 * plugin.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SimpleAction extends Action {
    
    public SimpleAction(String text) {
        super();
        setText(text);
        setToolTipText(text);
    }
   
    public SimpleAction(String text, String imageFile) {
        super();
        setText(text);
        setToolTipText(text);
        setImageFile(imageFile);
    }
    
    /**
     * Here the descriptor goes to the Action constructor; the style variant below takes the style
     * there and sets the descriptor afterwards.
     */
    public SimpleAction(String text, ImageDescriptor descriptor) {
        super(text, descriptor);

        setToolTipText(text);
    }
    
    public SimpleAction(String text, String imageFile, int style) {
        super(text, style);
        setToolTipText(text);
        setImageFile(imageFile);
    }
    
    public SimpleAction(String text, ImageDescriptor descriptor, int style) {
        super(text, style);
        setToolTipText(text);
        setImageDescriptor(descriptor);
    }
    
    /**
     * Loads the image from the given path inside the work item IDE UI plugin; setImageDescriptor
     * receives whatever descriptor that lookup returns.
     */
    protected final void setImageFile(String imageFile) {
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", imageFile)); //$NON-NLS-1$
    }
    
}
