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

    /** The image of the descriptor, made by the manager; else that of the fallback descriptor, or null. */
    public static Image getImage(ResourceManager manager, ImageDescriptor descriptor, ImageDescriptor fallback) {
        try {
            if (descriptor != null) {
                return manager.createImage(descriptor);
            }
        } catch (DeviceResourceException e) {
            // use the fallback
        }
        return fallback == null ? null : manager.createImage(fallback);
    }

    private static final Map<ImageDescriptor, java.net.URL> fgURLs = new WeakHashMap<ImageDescriptor, java.net.URL>();

    /**
     * A URL a browser can load the descriptor's image from: the file of a registered bundle image,
     * else a temporary PNG file written once per descriptor; null for no descriptor.
     */
    public static java.net.URL createURL(ImageDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        synchronized (fgURLs) {
            java.net.URL url = fgURLs.get(descriptor);
            if (url != null) {
                return url;
            }
            String path;
            synchronized (fgPaths) {
                path = fgPaths.get(descriptor);
            }
            try {
                if (path != null) {
                    url = org.eclipse.core.runtime.FileLocator.toFileURL(new java.net.URL(path));
                }
            } catch (java.io.IOException e) {
                url = null;
            }
            if (url == null) {
                org.eclipse.swt.graphics.ImageData data = descriptor.getImageData(100);
                if (data == null) {
                    data = ImageDescriptor.getMissingImageDescriptor().getImageData(100);
                }
                try {
                    java.io.File file = java.io.File.createTempFile("image", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
                    file.deleteOnExit();
                    org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
                    loader.data = new org.eclipse.swt.graphics.ImageData[] { data };
                    loader.save(file.getAbsolutePath(), org.eclipse.swt.SWT.IMAGE_PNG);
                    url = file.toURI().toURL();
                } catch (java.io.IOException e) {
                    return null;
                }
            }
            fgURLs.put(descriptor, url);
            return url;
        }
    }

    /** A file URL for an image at a URL (e.g. a bundle entry or a platform: URL); null for no URL. */
    public static java.net.URL createImageURL(java.net.URL url) throws java.io.IOException {
        return url == null ? null : org.eclipse.core.runtime.FileLocator.toFileURL(url);
    }

    /** A file URL for an image file of a bundle; an IOException when the bundle or file is not there. */
    public static java.net.URL createImageURL(String bundleId, String path) throws java.io.IOException {
        org.osgi.framework.Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(bundleId);
        java.net.URL entry = bundle == null ? null : bundle.getEntry(path);
        if (entry == null) {
            throw new java.io.FileNotFoundException(bundleId + "/" + path); //$NON-NLS-1$
        }
        return createImageURL(entry);
    }

    /** The URL as a browser takes it (file paths with spaces and other characters escaped); "" for none. */
    public static String getConformingURL(java.net.URL url) {
        if (url == null) {
            return ""; //$NON-NLS-1$
        }
        if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
            return new java.io.File(url.getPath()).toURI().toString();
        }
        return url.toExternalForm();
    }

    /** The image at the URL as a data: URL (base64), so a page can show it without reading files; FileNotFoundException for no URL. */
    public static String createImageDataURL(java.net.URL url) throws java.io.IOException {
        if (url == null) {
            throw new java.io.FileNotFoundException("no image URL"); //$NON-NLS-1$
        }
        byte[] bytes;
        try (java.io.InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        }
        String path = url.getPath().toLowerCase();
        String type = path.endsWith(".png") ? "png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "jpeg" : "gif"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        return "data:image/" + type + ";base64," + java.util.Base64.getEncoder().encodeToString(bytes); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
