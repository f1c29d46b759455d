/*
 * Strips image tags from pasted HTML with a case-insensitive pattern: "<img", any characters other
 * than '>', an optional slash, then '>'; for example "a<IMG src=x/>b" becomes "ab".
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ephox.editlive.PasteFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paste filter, removes img tags from pasted HTML.
 */
class RichTextAttributePart$2$8 implements PasteFilter {

	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$8(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	public String filterIn(String html) {
		String cleanedHtml = "<img[^>]*"; //$NON-NLS-1$
		cleanedHtml += "/?>"; //$NON-NLS-1$

		Pattern p = Pattern.compile(cleanedHtml, Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL);
		Matcher m = p.matcher(html);
		return m.replaceAll(""); //$NON-NLS-1$
	}
}
