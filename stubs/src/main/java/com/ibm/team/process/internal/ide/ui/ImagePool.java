// Stand-in for the team platform's image pool (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui;

public class ImagePool {

    // Images of process areas; blank placeholders (the platform's art is not available).
    public static final org.eclipse.jface.resource.ImageDescriptor PROJECT_AREA = org.eclipse.jface.resource.ImageDescriptor.createFromImageDataProvider(zoom -> new org.eclipse.swt.graphics.ImageData(16, 16, 24, new org.eclipse.swt.graphics.PaletteData(0xFF0000, 0xFF00, 0xFF)));
    public static final org.eclipse.jface.resource.ImageDescriptor TEAM_AREA_NOT_CUSTOMIZED = org.eclipse.jface.resource.ImageDescriptor.createFromImageDataProvider(zoom -> new org.eclipse.swt.graphics.ImageData(16, 16, 24, new org.eclipse.swt.graphics.PaletteData(0xFF0000, 0xFF00, 0xFF)));
    public static final org.eclipse.jface.resource.ImageDescriptor PROCESS_ROLE = org.eclipse.jface.resource.ImageDescriptor.createFromImageDataProvider(zoom -> new org.eclipse.swt.graphics.ImageData(16, 16, 24, new org.eclipse.swt.graphics.PaletteData(0xFF0000, 0xFF00, 0xFF)));
}
