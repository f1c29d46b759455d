package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

/**
 * Reads a CSS style sheet shipped in a bundle: the file <code>&lt;name&gt;.css</code> in the given
 * folder of the bundle (fragments included).
 */
public class StyleSheetLoader {

    private static final String CSS_EXTENSION = ".css"; //$NON-NLS-1$

    private StyleSheetLoader() {
    }

    /**
     * @param bundle the bundle holding the style sheet; null (bundle not installed) gives null
     * @param folder the bundle-relative folder, e.g. <code>resources/</code>
     * @param name the style sheet's name without the <code>.css</code> extension
     * @return the style sheet's text (UTF-8), or null when it is missing or cannot be read
     */
    public static String load(Bundle bundle, IPath folder, String name) {
        if (bundle == null || folder == null || name == null)
            return null;
        // The null override map means no variable substitution in the path. For example, folder
        // "resources/" and name "editor" are looked up as "resources/editor.css" in the bundle and
        // its fragments.
        URL url = FileLocator.find(bundle, folder.append(name + CSS_EXTENSION), null);
        if (url == null)
            return null;
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            // Always decoded as UTF-8, whatever charset the file declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure is logged and then treated like a missing file.
            WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
            return null;
        }
    }
}
