// Stand-in for the team platform's pending notifications decorator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PendingNotificationsDecorator extends LabelProvider implements ILabelDecorator {

    @Override
    public Image decorateImage(Image image, Object element) {
        return null; // no decoration: null keeps the undecorated image
    }

    @Override
    public String decorateText(String text, Object element) {
        return null; // no decoration: null keeps the undecorated text
    }
}
