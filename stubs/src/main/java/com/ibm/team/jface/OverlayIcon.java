// Stand-in for the team platform's overlay icon (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/** An image made of a base image with overlays drawn in one of its corners. */
public class OverlayIcon extends CompositeImageDescriptor {

    private final ImageDescriptor fBase;
    private final ImageDescriptor[] fUnderlays;
    private final ImageDescriptor[] fOverlays;
    private final Point fSize;
    private final int fAlignment;

    public OverlayIcon(ImageDescriptor base, ImageDescriptor[] overlays, int alignment) {
        this(base, null, overlays, null, alignment);
    }

    public OverlayIcon(ImageDescriptor base, ImageDescriptor[] underlays, ImageDescriptor[] overlays, Point size, int alignment) {
        fBase = base;
        fUnderlays = underlays;
        fOverlays = overlays;
        fAlignment = alignment;
        if (size != null) {
            fSize = size;
        } else {
            ImageData data = base == null ? null : base.getImageData(100);
            fSize = data == null ? new Point(16, 16) : new Point(data.width, data.height);
        }
    }

    @Override
    protected Point getSize() {
        return fSize;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        draw(fUnderlays, width, height);
        if (fBase != null) {
            ImageData base = fBase.getImageData(100);
            if (base != null) {
                drawImage(base, 0, 0);
            }
        }
        draw(fOverlays, width, height);
    }

    private void draw(ImageDescriptor[] descriptors, int width, int height) {
        if (descriptors == null) {
            return;
        }
        for (ImageDescriptor descriptor : descriptors) {
            ImageData data = descriptor == null ? null : descriptor.getImageData(100);
            if (data == null) {
                continue;
            }
            int x = (fAlignment & SWT.RIGHT) != 0 ? width - data.width : 0;
            int y = (fAlignment & SWT.BOTTOM) != 0 ? height - data.height : 0;
            drawImage(data, x, y);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OverlayIcon)) {
            return false;
        }
        OverlayIcon other = (OverlayIcon) obj;
        return java.util.Objects.equals(fBase, other.fBase) && java.util.Arrays.equals(fUnderlays, other.fUnderlays)
                && java.util.Arrays.equals(fOverlays, other.fOverlays) && fSize.equals(other.fSize) && fAlignment == other.fAlignment;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(fBase, java.util.Arrays.hashCode(fOverlays), fSize, fAlignment);
    }
}
