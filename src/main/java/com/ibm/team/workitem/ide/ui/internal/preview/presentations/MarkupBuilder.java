/*
 * Extends XMLBuilder with helpers for anchors, bold text, images and image captions, each built by
 * appending fixed markup through xml and the caller's strings through plain.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.internal.util.XMLBuilder;

public class MarkupBuilder extends XMLBuilder {

	public MarkupBuilder link(String href, String name) {
		return xml("<a href=\"").plain(href).xml("\">").plain(name).xml("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public MarkupBuilder bold(String text) {
		return xml("<strong>").plain(text).xml("</strong>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public MarkupBuilder image(String src, String alt) {
		return xml("<img border=\"0\" src=\"").plain(src).xml("\" alt=\"").plain(alt).xml("\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public MarkupBuilder imageLabel(String text) {
		return xml("<span style=\"padding-left:3px;vertical-align:top;\">").plain(text).xml("</span>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Same anchor as link but with the padding and alignment that imageLabel uses, so a link can
	 * sit beside an image.
	 */
	public MarkupBuilder imageLink(String href, String name) {
		return xml("<a style=\"padding-left:3px;vertical-align:top;\" href=\"").plain(href).xml("\">").plain(name).xml("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Both overrides only narrow the return type, so chained helper calls such as link keep
	 * returning MarkupBuilder.
	 */
	public MarkupBuilder plain(String plain) {
		return (MarkupBuilder)super.plain(plain);
	}

	public MarkupBuilder xml(String xml) {
		return (MarkupBuilder)super.xml(xml);
	}
	
}
