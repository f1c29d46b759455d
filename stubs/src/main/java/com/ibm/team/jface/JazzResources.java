// Stand-in for the team platform's shared UI resources (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;

/** Shared image resources: images made through a resource manager, and the bundle paths of descriptors. */
public class JazzResources {

    private static final Map<ImageDescriptor, String> fgPaths = new WeakHashMap<ImageDescriptor, String>();

    /** Records that the descriptor was made from the file at the path in the bundle. */
    public static void registerPath(ImageDescriptor descriptor, String bundleId, String path) {
        if (descriptor == null) {
            return;
        }
        String relative = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
        synchronized (fgPaths) {
            fgPaths.put(descriptor, "platform:/plugin/" + bundleId + "/" + relative); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The image of the descriptor, made by the manager; the missing image when there is none or it fails. */
    public static Image getImageWithDefault(ResourceManager manager, ImageDescriptor descriptor) {
        ImageDescriptor missing = ImageDescriptor.getMissingImageDescriptor();
        if (descriptor == null) {
            return manager.createImage(missing);
        }
        try {
            return manager.createImage(descriptor);
        } catch (DeviceResourceException e) {
            return manager.createImage(missing);
        }
    }
}
