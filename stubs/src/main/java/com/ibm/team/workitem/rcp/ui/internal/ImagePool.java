// Stand-in for the team platform's image pool (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/** The work item images shared with the plug-in; the art is a blank 16x16 placeholder. */
public class ImagePool {

    public static final ImageDescriptor DATE = blank();

    public static final ImageDescriptor WORKITEM_TEMPLATE_ICON = blank();

    public static final ImageDescriptor QUERY_ICON = blank();

    public static final ImageDescriptor EDIT_QUERY_ACTION_ICON = blank();

    public static final ImageDescriptor RSS_FEED = blank();

    public static final ImageDescriptor WORK_ITEMS = blank();

    private static ImageDescriptor blank() {
        return ImageDescriptor.createFromImageDataProvider(zoom -> {
            int size = 16 * zoom / 100;
            ImageData data = new ImageData(size, size, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
            data.transparentPixel = 0;
            return data;
        });
    }

    public static final ImageDescriptor WORKITEM_TITLE = blank();

    public static final ImageDescriptor NEWINFO_OVRL = blank();

    public static final ImageDescriptor EMPTY = blank();

    public static final ImageDescriptor GUESS_CATEGORY = blank();

    public static final ImageDescriptor MOVE_COPY = blank();
}
