/*
 * Wraps another viewer label provider so that placeholder elements shown while content loads get a
 * localized retrieving label in a system color, while every other element is labeled by the
 * delegate. getText and getImage answer through the same updateLabel path, falling back to
 * LabelProvider's defaults when that label has no text or image.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Decorator for label providers that handles PendingUpdateAdapters and shows a retrieving label in that case.
 */
public class PendingUpdateLabelProvider extends LabelProvider implements IViewerLabelProvider {

    private IViewerLabelProvider fDelegate;

    public PendingUpdateLabelProvider(IViewerLabelProvider delegate) {
        super();
        fDelegate= delegate;
    }

    /**
     * Only PendingUpdateAdapter elements are handled here; everything else goes to the delegate.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        if (element instanceof PendingUpdateAdapter) {
            label.setText(Messages.PendingUpdateLabelProvider_RETRIEVING); 
            label.setForeground(Display.getCurrent().getSystemColor(26));
        } else {
            fDelegate.updateLabel(label, element);
        }
    }
    
    public String getText(Object element) {
        String text= getLabel(element).getText();
        if (text != null) {
            return text;
        }
        return super.getText(element);
    }
    
    public Image getImage(Object element) {
        Image image= getLabel(element).getImage();
        if (image != null) {
            return image;
        }
        return super.getImage(element);
    }
    
    private ViewerLabel getLabel(Object element) {
        // A fresh label for each call, filled by updateLabel, so getText and getImage match what
        // the viewer shows.
        ViewerLabel label= new ViewerLabel(null, null);
        updateLabel(label, element);
        return label;
    }

}
