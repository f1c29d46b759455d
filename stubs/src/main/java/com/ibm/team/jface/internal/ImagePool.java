// Stand-in for the team platform's image pool (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal;

public class ImagePool {

    /** Status images of dialogs; the art is a blank 16x16 placeholder. */
    public static final org.eclipse.jface.resource.ImageDescriptor ERROR_ICON = blank();
    public static final org.eclipse.jface.resource.ImageDescriptor WARN_ICON = blank();
    public static final org.eclipse.jface.resource.ImageDescriptor INFO_ICON = blank();

    private static org.eclipse.jface.resource.ImageDescriptor blank() {
        return org.eclipse.jface.resource.ImageDescriptor.createFromImageDataProvider(zoom -> {
            int size = 16 * zoom / 100;
            org.eclipse.swt.graphics.ImageData data = new org.eclipse.swt.graphics.ImageData(size, size, 1,
                    new org.eclipse.swt.graphics.PaletteData(new org.eclipse.swt.graphics.RGB[] { new org.eclipse.swt.graphics.RGB(255, 255, 255), new org.eclipse.swt.graphics.RGB(0, 0, 0) }));
            data.transparentPixel = 0;
            return data;
        });
    }

    public static final org.eclipse.jface.resource.ImageDescriptor NEWINFO_OVRL = blank();
}
