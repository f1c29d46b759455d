package com.ibm.team.workitem.ide.ui.internal.editor.richtext;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.URILinkDetector;
import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.workitem.common.internal.linkdetection.AtUserLinkDetector;
import com.ibm.team.workitem.common.internal.linkdetection.AttachmentLinkDetector;
import com.ibm.team.workitem.common.internal.linkdetection.WorkItemTextLinkDetector;
import com.ibm.team.workitem.common.internal.util.HTMLOutputHandler;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for converting the GUI-facing html into a more
 * conventional html which can be stored on the server.
 */
public class RichTextSourceTransformer {

	private static final Pattern INVALID_ANCHOR_DYNAMICLINK_PATTERN = Pattern.compile("</a>([^<>]+)</dynamicLink>");
	private String fSanitizedOutput;

	public void setOutput(String sanitizedOutput) {
		fSanitizedOutput = sanitizedOutput;
	}

	/**
	 * populate the output buffer with the passed sanitized output.
	 */
	public String transformOutput(String sanitizedOutput) {
		// Each call overwrites the buffer, so an instance holds the state of one transform at a
		// time.
		fSanitizedOutput = sanitizedOutput;
		if (fSanitizedOutput != null) {
			// Order matters: dynamic links are unwrapped after every &#160; has become a plain
			// space, so the trailing-space rules only see plain spaces.
			removeListItemLineBreaks();
			syncWhiteSpace();
			replaceDynamicLinks();
			removeImages();
			return fSanitizedOutput;
		}
		return null;
	}
	
	/**
	 * populate the output buffer with the passed sanitized output.
	 */
	public String transformWhileEditing(String sanitizedOutput) {
		fSanitizedOutput = sanitizedOutput;
		if (fSanitizedOutput != null) {
			// Unlike transformOutput, list line breaks and &#160; are kept here; only link markup,
			// images, quotes and ampersands change.
			replaceDynamicLinks();
			removeImages();
			replaceQuotForSanitizedOutput();
			replaceAmpersand();
			return fSanitizedOutput;
		}
		return null;
	}
	
	//The ephoxEdit returns &#38; for &, which is turned back into &amp;
	
	public void replaceAmpersand(){
		fSanitizedOutput = fSanitizedOutput.replaceAll("&#38;", "&amp;");
	}

	/**
	 * Strip out white space in open tags, instead utilize standard &#160; style spaces
	 * everywhere which will persist as xml.
	 */
	public String replaceWhiteSpace(String sanitizedOutput) {
		
		sanitizedOutput = sanitizedOutput.replaceAll("<p> ", "<p>&#160;");
		sanitizedOutput = sanitizedOutput.replaceAll("<li> ", "<li>&#160;");
		sanitizedOutput = sanitizedOutput.replaceAll("<br> ", "<br>&#160;");
		sanitizedOutput = sanitizedOutput.replaceAll(" <a", "&#160;<a");
		
		// Only doubled spaces are converted; a single space between words stays a plain space.
		// Three spaces give "&#160;&#160; ".
		sanitizedOutput = sanitizedOutput.replaceAll("  ", "&#160;&#160;");
		
		return sanitizedOutput;
	}
	
	/*
	 * This will replace situations where we're liable to send down &#160; still
	 * inadvertently. This is a dirty way to do this because if &#160; can stick
	 * some place as data, this will accidentally replace it.
	 */
	public String replaceSituationalNumericSpace(String sanitizedOutput){
		sanitizedOutput = sanitizedOutput.replaceAll("</a>&#160;</p>", "</a> </p>");
		return sanitizedOutput;
	}
	
	/**
	 * This method will change our internal ephox style content into the style that standard
	 * eclipse editors are using.  I.E. <br/> becomes </p><p> <li> becomes <li><p>
	 * but the <ul> still needs to be outside that <p> etc.
	 * @param contents
	 * @return
	 */
	public String replaceWithEclipseStyle(String contents){

		if (contents != null && !contents.contains("<p>")){//If there p's in there, as part of a template we're all set.
			// indexOf is "<= 0", so content that starts with <li> at index 0 takes the plain
			// branch, like content without lists.
			if (contents.indexOf("<li>") <= 0){
			// Example: "a<br/>b" becomes "<p>a</p><p>b</p>".
			contents = contents.replaceAll("<br/>", "</p><p>");
			contents = "<p>"+contents+"</p>";
			} else {
				contents = contents.replaceAll("<li>", "<li><p>");
				contents = contents.replaceAll("</li>", "</p></li>");
				contents = contents.replaceAll("</ul>", "</ul><p>");
				contents = contents.replaceAll("</ol>", "</ol><p>");
				contents = contents.replaceAll("<ul>", "</p><ul>");
				contents = contents.replaceAll("<ol>", "</p><ol>");
				contents = "<p>"+contents+"</p>";
				//This is when we start with a ul or ol, but have now changed into <p></p><ul> etc.
				if (contents.startsWith("<p></p><ul>")){
					contents = contents.replaceFirst("<p></p><ul>", "<ul>");
				}
				if (contents.startsWith("<p></p><ol>")){
					contents = contents.replaceFirst("<p></p><ol>", "<ol>");
				}
				
				//This simplifies when we are ending with list tags.  They get </ul><p></p> which looks
				//pretty ugly.
				if (contents.endsWith("</ul><p></p>")){
					// Drops the 7 characters of the trailing "<p></p>", leaving the list close tag
					// last.
					contents = contents.substring(0, contents.length()-7);
				}
				if (contents.endsWith("</ol><p></p>")){
					contents = contents.substring(0, contents.length()-7);
				}
				//This will remove the empty paragraphs left before </li>.
				contents = contents.replaceAll("<p></p></li>", "</li>");
				//catch the br tags.
				contents = contents.replaceAll("<br/>", "</p><p>");
			}
		}
		return contents;
	}
	
	/**
	 * The sanitizedOutput is the string representation of the output buffer.
	 */
	private void replaceQuotForSanitizedOutput() {
		this.fSanitizedOutput = replaceQuot(fSanitizedOutput);
	}
	public String replaceQuot(String sanitizedOutput) {
		sanitizedOutput = sanitizedOutput.replaceAll("&quot;", "\"");
		return sanitizedOutput;
	}

	/**
	 * If we've already done a little editing, the line breaks will be
	 * <br/>, so change them to <br>
	 */
	public String replaceLineBreaks(String sanitizedOutput) {
		sanitizedOutput = sanitizedOutput.replaceAll("<br/>", "<br>");
		return sanitizedOutput;
	}

	/**
	 * Replace any &nbsp; ephoxEdit has inserted back to regular whitespace.
	 */
	public String replaceNbsp(String sanitizedOutput) {
		sanitizedOutput = sanitizedOutput.replaceAll("&nbsp;", " ");
		return sanitizedOutput;
	}

	/**
	 * Remove all linebreaks from within lists. Since ordered and unordered
	 * lists are explicitly defined, considering the line breaks in the
	 * inbetweeness further complicates the process.
	 */
	private void removeListItemLineBreaks() {
		// The double newline is removed before the single one; the other order would leave one
		// newline behind after each list tag.
		fSanitizedOutput = fSanitizedOutput.replaceAll(
				"(?<=(<ul>|</ul>|<ol>|</ol>))\n\n", "");
		fSanitizedOutput = fSanitizedOutput.replaceAll(
				"(?<=(<ul>|</ul>|<ol>|</ol>))\n", "");
		fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(</li>))\n\n", "");
		fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(</li>))\n", "");
	}

	/**
	 * Replace all non-breaking spaces with regular spaces.
	 */
	private void syncWhiteSpace() {
		fSanitizedOutput = fSanitizedOutput.replaceAll("&#160;", " ");
	}

	/**
	 * Replace the ephox dynamicLinks on the way out
	 */
	private void replaceDynamicLinks() {

		// Nomalize the white space.
		fSanitizedOutput = normalizeDynamicLinkWhiteSpace(fSanitizedOutput);

		// move trailing space outside of closing dlink
		fSanitizedOutput = fSanitizedOutput.replaceAll("</a> </dynamicLink>",
				"</a></dynamicLink> ");
		// move trailing space outside of closing dlink
		fSanitizedOutput = fSanitizedOutput.replaceAll(
				"</a>&#160;</dynamicLink>", "</a></dynamicLink> ");

		// move trailing line breaks outside of closing link tags
		fSanitizedOutput = fSanitizedOutput.replaceAll("</a><br />\n</dynamicLink>", "</a></dynamicLink><br />\n");
		fSanitizedOutput = fSanitizedOutput.replaceAll("</a><br />\n</uriTextLink>", "</a></uriTextLink><br />\n");


		fSanitizedOutput = replaceDynamicLinksForPattern("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamiccommentlink=\"1\" [^>]*>");
		fSanitizedOutput = replaceDynamicLinksForPattern("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamicworkitemlink=\"1\" [^>]*>");
		fSanitizedOutput = replaceDynamicLinksForPattern("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamicatuserlink=\"1\" [^>]*>");
		fSanitizedOutput = replaceDynamicLinksForPattern("<dynamicLink><a ephoxclickable=\"ephoxclickable\" attachmentlink=\"1\" [^>]*>");

		fSanitizedOutput = fSanitizedOutput.replaceAll("</dynamicLink>",
		"");
		fSanitizedOutput = fSanitizedOutput.replaceAll("<dynamicLink>",
		"");

		fSanitizedOutput = fSanitizedOutput
				.replaceAll(
						" ephoxclickable=\"ephoxclickable\" uritextlink=\"1\" workitemurilink=\"1\"",
						"");
		fSanitizedOutput = fSanitizedOutput.replaceAll(
				" ephoxclickable=\"ephoxclickable\" uritextlink=\"1\"", "");

		fSanitizedOutput = fSanitizedOutput.replaceAll("<uriTextLink>", "");
		// move trailing space outside of closing uritextlink
		fSanitizedOutput = fSanitizedOutput.replaceAll("</a> </uriTextLink>",
				"</a> ");
		// move trailing space outside of closing uritextlink
		fSanitizedOutput = fSanitizedOutput.replaceAll(
				"</a>&#160;</uriTextLink>", "</a> ");

		fSanitizedOutput = fSanitizedOutput.replaceAll("</a></uriTextLink>",
				"</a>");
	}
	
	public boolean requiresDynamicLinkNormalization(String original) {
		Matcher matcher = INVALID_ANCHOR_DYNAMICLINK_PATTERN.matcher(original);
		return matcher.find();
	}
	
	/**
	 * Iterate over the string and move all leading white space of
	 * dynamic links in front of the opening tag.
	 * @param string
	 * @return
	 */
	private String normalizeDynamicLinkWhiteSpace(String string){
		
		// Loops because each pass moves a space only one step left, past the tag; "<dynamicLink>
		// x" needs two passes.
		while ( string.indexOf("<dynamicLink> ") >= 0 || string.indexOf("<dynamicLink>&#160;") >=0){
			string = string.replaceAll("<dynamicLink> ", " <dynamicLink>");
			string = string.replaceAll("<dynamicLink>&#160;", " <dynamicLink>");
		}
		return string;
	}
	
	private String replaceDynamicLinksForPattern(String pattern){
		// The pattern is a regex, so each piece after the first begins with the link text of one
		// matched opening tag.
		String[] splitter = fSanitizedOutput.split(pattern);
		StringBuilder returnValue = new StringBuilder();
		
		// text before the first matched opening tag
		returnValue.append(splitter[0]);
		for (int i = 1;i < splitter.length; i++) {
			// Splits at the first </a> only, dropping that closing tag and keeping the link text
			// and the text after it.
			String[] innerSplitter = splitter[i].split("</a>", 2);
			for ( int j = 0; j < innerSplitter.length ; j++){
				returnValue.append(innerSplitter[j]);
			}
		}
		return returnValue.toString();
	}

	/**
	 * Converts anchored references into html links, replaces &nbsp; and &quot;
	 * and wraps the detected links, without processing URI links.
	 * @param string
	 * @param linkDetector
	 * @return
	 */
	public String replaceLinks(String string, LinkDetector linkDetector) {
		return replaceLinks(string, linkDetector, false);
	}

	/**
	 * Converts anchored references into html links, replaces &nbsp; and &quot;
	 * and wraps the detected links.
	 * @param string
	 * @param linkDetector
	 * @param processURILinks
	 * @return
	 */
	public String replaceLinks(String string, LinkDetector linkDetector, boolean processURILinks) {
		
		// Resolve any anchors that need to be resolved from IBM normal form to HTML form
		string = replaceAnchoredLinks(string);

		string = replaceNbsp(string);

		string = replaceQuot(string);

		// Detection runs on the string after anchor, &nbsp; and &quot; replacement, so link
		// offsets refer to that string.
		List<DetectedTextLink> detectedLinks = linkDetector.match(string);
		if (detectedLinks.isEmpty()) {
			return string;
		}

		string = replaceDetectedLinks(string, detectedLinks, processURILinks);

		return string;
	}

	/*
	 * This method removes any image tags.
	 */
	private String removeImages() {	
		fSanitizedOutput = fSanitizedOutput.replaceAll("<img[^>]*>", "");
		fSanitizedOutput = fSanitizedOutput.replaceAll("</img[^>]*>", "");
		return fSanitizedOutput;
	}
	
	
	public String replaceDetectedLinks(String string,
			List<DetectedTextLink> detectedLinks, boolean processURILinks) {

		StringBuilder buffer = new StringBuilder(string.length()
				+ 30 * detectedLinks.size()); // XXX Crude guess on size to
		// allocate
		char[] chars = string.toCharArray();
		int s = 0;

		// Links are sorted by offset so s only moves forward and the text between links is copied
		// once.
		detectedLinks = order(detectedLinks);
		List<Integer[]> anchorTextRanges = new ArrayList<Integer[]>();

		for (Iterator<DetectedTextLink> i = detectedLinks.iterator(); i
				.hasNext();) {
			DetectedTextLink detectedLink = i.next();

			int offset = (int) detectedLink.getOffset();
			int length = detectedLink.getLength();
			List<URI> uris = detectedLink.createURIs();

			if (detectedLink instanceof WorkItemTextLinkDetector.DetectedWorkItemTextLink || detectedLink instanceof AtUserLinkDetector.DetectedAtUserLink || detectedLink instanceof AttachmentLinkDetector.DetectedAttachmentLink){
				/*
				 * If the DetectedTextLink overlaps with an anchor text
				 * range, do not convert to a dynamic link
				 */
				boolean overlappingValue = false;
				overlappingValue = overlapsAnchorTextRange(anchorTextRanges, detectedLink);
				// Copies the gap since the previous link; this needs offset >= s, so overlapping
				// detected links would fail here.
				buffer.append(chars, s, offset - s); 
				// append the text between the link being detected and the
				// previous link
				if (!uris.isEmpty()) {
					URI uri = uris.get(0); // TODO WorkItemTextLink may
					// generate more than one URI
					if (uri == null || overlappingValue) {
						// A null URI or a link inside existing anchor text is copied as plain
						// text, unwrapped.
						buffer.append(chars, offset, length);
					} else {
						if (detectedLink instanceof WorkItemTextLinkDetector.DetectedWorkItemTextLink){
							WorkItemTextLinkDetector.DetectedWorkItemTextLink workItemLink = (WorkItemTextLinkDetector.DetectedWorkItemTextLink) detectedLink;
							Integer commentId = workItemLink.getCommentId();
							Integer workItemId = workItemLink.getWorkItemId();
							if (commentId != null) {
								buffer
								.append("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamiccommentlink=\"1\" workitemid="
										+ (workItemId == null ? 0:workItemId)
										+ " href=\"");
							} else{
								buffer.append("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamicworkitemlink=\"1\" href=\"");
							}
						} else if (detectedLink instanceof AtUserLinkDetector.DetectedAtUserLink){
							buffer.append("<dynamicLink><a ephoxclickable=\"ephoxclickable\" dynamicatuserlink=\"1\" href=\"");
						} else if (detectedLink instanceof AttachmentLinkDetector.DetectedAttachmentLink){
							buffer.append("<dynamicLink><a ephoxclickable=\"ephoxclickable\" attachmentLink=\"1\" href=\"");
						} 
						buffer.append(uri.toString());
						buffer.append("\">");
						buffer.append(chars, offset, length);
						buffer.append("</a></dynamicLink>");
					}
				} else {
					buffer.append(chars, offset, length);
				}
				s = offset + length;
			} else if (detectedLink instanceof URILinkDetector.DetectedURITextLink) {
				String ref = "";
				// Reads the 5 characters ending one before the link; a URI at "href=\"" position
				// counts as already linked. Example: link at offset 9 checks chars 3 to 7.
				ref = offset - 6 > 0 ? String.valueOf(chars, offset - 6, 5): "";
				boolean appendIt = !"href=".equals(ref);
				if (appendIt){
					// A URI directly followed by </a> is treated as anchor text already linked and
					// is not wrapped again.
					ref = chars.length > (offset + detectedLink.getLength()) + 3 ? String.valueOf(chars, offset + detectedLink.getLength(), 4) : "";
					appendIt = !"</a>".equals(ref);
				} else {
					int indexOfAnchorEndTag = string.indexOf("</a>", offset+detectedLink.getLength());
					if (indexOfAnchorEndTag>0){
						// Records the text between the href value and </a> so detected links
						// starting there stay plain text.
						anchorTextRanges.add(new Integer[]{offset+detectedLink.getLength(),indexOfAnchorEndTag});
					}
				}

				// Skipped URI links do not advance s; their text is copied with the next gap.
				if (appendIt && processURILinks) {
					buffer.append(chars, s, offset - s); // append the text
					// between the link
					// being detected and
					// the previous link
					if (!uris.isEmpty()) {
						URI uri = uris.get(0); // TODO WorkItemTextLink may
						// generate more than one URI
						if (uri == null) {
							buffer.append(chars, offset, length);
						} else {
							buffer
							.append("<a ephoxclickable uritextlink=\"1\" href=\"");
							buffer.append(uri.toString());
							buffer.append("\">");
							buffer.append(chars, offset, length);
							buffer.append("</a>");
						}
					} else {
						buffer.append(chars, offset, length);
					}
					s = offset + length;
				}
			}
		}

		if (s < string.length()) {
			buffer.append(chars, s, string.length() - s); // append text after
			// last link
		}
		return buffer.toString();
	}

	private boolean overlapsAnchorTextRange(List<Integer[]> anchorTextRanges,
			DetectedTextLink detectedLink) {
		for (Integer[] range: anchorTextRanges){
			//if the url link starts between the start and end indices of an anchor text range, then it cannot be converted
			if ((detectedLink.getOffset() >= range[0]) && (detectedLink.getOffset() < range[1])){
				return true;
			}
		}
		return false;
	}

	public String replaceAnchoredLinks(String string) {
		// XXX provide a more efficient implementation of this, seems a bit
		// heavy weight
		// Use HTMLOutputHandler to convert ibm style references to html style
		// references
		String result = null;

		HTMLOutputHandler handler = new HTMLOutputHandler(
				false, true) {
			private final static String WORKITEM_LINK_FRAGMENT = "com.ibm.team.workitem.WorkItem";
			private final static String WORKITEM_REFERENCE_TAG_LEFT = "<uriTextLink><a ephoxclickable uritextlink=\"1\" workitemurilink=\"1\" href=\"";
			private final static String REFERENCE_TAG_LEFT = "<uriTextLink><a ephoxclickable uritextlink=\"1\" href=\"";
			private final static String REFERENCE_TAG_RIGHT = "\">";
			private final static String REFERENCE_END_TAG = "</a></uriTextLink>";
			
			private String encode(String string){
				return XMLString.createFromPlainText(string).getXMLText();
			}
			
			@Override
			public void beginReference(CharSequence ref) {
				// References whose text contains the work item type name get the extra
				// workitemurilink marker.
				if (ref.toString().contains(WORKITEM_LINK_FRAGMENT)){
					fBuffer.append(WORKITEM_REFERENCE_TAG_LEFT).append(encode(ref.toString()))
							.append(REFERENCE_TAG_RIGHT);
				} else {
					fBuffer.append(REFERENCE_TAG_LEFT).append(encode(ref.toString()))
							.append(REFERENCE_TAG_RIGHT);
				}
			}

			@Override
			public void endReference() {
				fBuffer.append(REFERENCE_END_TAG);
			}
		};
		XMLConverter
				.parseHTML(XMLString
						.createFromXMLText(string), handler);
		result = handler.getHTML().toString();
		return result;
	}

	/**
	 * Replace any links with link text which is clickable. Used in all WYSIWYG
	 * editors with string content
	 */
	public String replaceLinksWithClickableLinks(String string) {
		if (string != null) {
			Pattern pattern = Pattern.compile("<a href=[^>]*>");
			Matcher matcher = pattern.matcher(string);
			ArrayList<Integer> al = new ArrayList<Integer>();
			while (matcher.find()) {
				// Offsets are collected first and inserted from the last backwards, so earlier
				// insertions do not shift later offsets.
				al.add(new Integer(matcher.start()));
			}
			if (al.size() > 0) {
				StringBuffer sb = new StringBuffer(string);
				for (int i = al.size() - 1; i > -1; i--) {
					// The +2 places the attributes right after "<a", e.g. "<a href=" becomes "<a
					// ephoxclickable=... href=".
					sb.insert(al.get(i).intValue() + 2,
							" ephoxclickable=\"ephoxclickable\" uritextlink=\"1\"");
				}
				return sb.toString();
			} else {
				return string;
			}
		} else {
			return string;
		}

	}

	private List<DetectedTextLink> order(List<DetectedTextLink> detectedLinks) {
		List<DetectedTextLink> result = new ArrayList<DetectedTextLink>(
				detectedLinks);
		Collections.sort(result, new Comparator<DetectedTextLink>() {
			public int compare(DetectedTextLink o1, DetectedTextLink o2) {
				// The long difference is cast to int; this is correct only while offsets differ by
				// less than the int range.
				return (int) (o1.getOffset() - o2.getOffset());
			}
		});
		return result;
	}

	
}
