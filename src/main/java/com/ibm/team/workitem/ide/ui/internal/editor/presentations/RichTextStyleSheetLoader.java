package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.shared.common.WorkItemSharedPlugIn;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * Loads style sheets for rich text properties using
 * {@link StyleSheetLoader#load(org.osgi.framework.Bundle, IPath, String)}.
 */
public class RichTextStyleSheetLoader {
    /**
     * On the Mac platforms font heights are emitted in px instead of pt.
     */
    private static final boolean IS_MAC = "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$

    private static final String FONT_SIZE = "$fontSize$"; //$NON-NLS-1$

    private static final String FONT_FAMILY = "$fontFamily$"; //$NON-NLS-1$

    private static final IPath FONTS_STYLE_PATH = new Path("resources/"); //$NON-NLS-1$

    private static RichTextStyleSheetLoader INSTANCE;

    private final String fSharedStyle;
    private final String fFontsStyle;

    /**
     * Lazily created singleton; synchronized so concurrent first calls load the style sheets once.
     */
    public static synchronized RichTextStyleSheetLoader getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RichTextStyleSheetLoader();

        return INSTANCE;
    }

    /**
     * Both sheets are read once here; a failed load leaves the field null and the getters then
     * return "".
     */
    private RichTextStyleSheetLoader() {
        /* One style sheet comes from the shared plug-in, the other only provides fonts that match the UI.
         */
        fSharedStyle = StyleSheetLoader.load(Platform.getBundle("com.ibm.team.workitem.shared.common"), WorkItemSharedPlugIn.SHARED_RESOURCES_PATH, "RichText"); //$NON-NLS-1$ //$NON-NLS-2$
        fFontsStyle = StyleSheetLoader.load(WorkItemIDEUIPlugin.getDefault().getBundle(), FONTS_STYLE_PATH, "RichTextFonts"); //$NON-NLS-1$
    }

    /**
     * @return the style sheet specifying the style for common rich-text elements.
     * Never null.
     */
    public String getSharedStyle() {
        return fSharedStyle != null ? fSharedStyle : ""; //$NON-NLS-1$
    }

    /**
     * @return the style sheet specifying the fonts and font sizes for rich-text elements.
     * Never null.
     */
    public String getFontsStyle() {
        if (fFontsStyle == null)
            return ""; //$NON-NLS-1$

        // The placeholders are substituted on every call, so the result follows the current
        // default JFace font.
        StringBuilder buffer = new StringBuilder(fFontsStyle);
        Font defaultFont = JFaceResources.getDefaultFont();

        String fontFamily = defaultFont.getFontData()[0].getName();
        // Uses the first FontData entry; for example height 12 gives "12pt", or "12px" on the Mac.
        String fontSize = defaultFont.getFontData()[0].getHeight() + (IS_MAC ? "px" : "pt"); //$NON-NLS-1$ //$NON-NLS-2$

        replace(buffer, FONT_FAMILY, fontFamily);
        replace(buffer, FONT_SIZE, fontSize);

        return buffer.toString();
    }

    private static void replace(StringBuilder buffer, String toReplace, String replacement) {
        int index = 0;
        int length = toReplace.length();
        while (true) {
            // Searching resumes at the replacement start, so a replacement that contains the
            // placeholder itself would loop forever.
            index = buffer.indexOf(toReplace, index);
            if (index == -1)
                break;
            buffer.replace(index, index + length, replacement);
        }
    }
}
