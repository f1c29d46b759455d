/*
 * Builds the discussion part of a work item preview as HTML table rows, with a title row
 * (commenter link and creation date-time) and a content row for each comment. Comment HTML first
 * goes through link detection, then each line through the registered substitution scanners, with
 * newlines turned into <br/>. Comments longer than 500 characters are shown cut to 200 with a
 * "more" link. Their full texts go into a JavaScript array and expand function named after the
 * work item id. That script and a shared style block are put into the head definitions.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.ILineBasedSubstitutionScanner;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.LineBasedSubstitutionScannerRegistry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class DiscussionPresentationMarkupPart extends PresentationMarkupPart {
    /**
     * Fixed key under which the comment style block is stored, so every call writes the same head
     * entry.
     */
    private static final String CSS_KEY = "com.ibm.team.workitem.ide.ui.internal.preview.dynamic.presentations.DiscussionPresentationHoverPart"; //$NON-NLS-1$
	
	/**
	 * Medium date and short time formats are used together by formatDate; both follow the default
	 * locale.
	 */
	private final DateFormat fDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private final DateFormat fTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	/**
	 * Processed HTML longer than 500 characters counts as clipped, but the visible part is cut to
	 * the 200-character limit below, not to 500.
	 */
	private static final int MAX_COMMENT_LENGTH = 500;
	private static final int MAX_COMMENT_LENGTH_IN_HOVER_TOOLTIP = 200;

	@Override
    public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) {
		builder.plain(Messages.DiscussionPresentationMarkupPart_DISCUSSION);
	}

	
	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
	    IAuditableClient auditableClient = getAuditableClient();
		IComment[] comments = getItem().getComments().getContents();
        int commentsLimit = comments.length;
        if (commentsLimit > comments.length) 
            commentsLimit = comments.length;
        int workItemId = getItem().getId();
        int expandId = 0;
        ArrayList<String> contentOfClippedItems = new ArrayList<String>(); // contains comments long than MAX_COMMENT_LENGTH
        for (int i=0; i<commentsLimit; i++) {
            IComment comment = comments[i];
            String content = format(detectLinks(comment.getHTMLContent()).getXMLText());
            boolean trimmed = content.length() > MAX_COMMENT_LENGTH;
            // The id attribute is emitted only for clipped cells, since only those are replaced by
            // the expand script.
            String id = "workItem" + workItemId + ".comment" + expandId;
            String strId = trimmed ? "id='" + id + "'" : ""; //$NON-NLS-1$ //$NON-NLS-2$
            // A comment without a creator gives null here, which appendUserName shows as
            // UNASSIGNED.
            IContributor commenter = ensureResolved(auditableClient, comment.getCreator(), monitor);
            builder.xml("<tr><td class='commentTitle'><i>"); //$NON-NLS-1$
            appendUserName(builder, commenter);
            builder.xml("</i>").plain(" (" + formatDate(comment.getCreationDate(), false) + "):").xml("</td></tr>"); //$NON-NLS-1$
            builder.xml("<tr><td " + strId + " class='commentContent'>"); //$NON-NLS-1$ //$NON-NLS-2$
            if (trimmed) {
                // Only the trimmed markup is shown now. The untrimmed content is kept so the link
                // can swap it in.
                builder.xml(MarkupUtil.trim(content, MAX_COMMENT_LENGTH_IN_HOVER_TOOLTIP));
                builder.xml("[<a href=\"javascript:expandWorkItemComment" + workItemId + "('" + expandId + NLS.bind("')\">{0}</a>]", Messages.DiscussionPresentationMarkupPart_MORE_COMMENTS)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                contentOfClippedItems.add(content);
                // Incremented after the content is added, so the next clipped comment's id matches
                // its array index.
                expandId++;
            }
            else {
                builder.xml(content);
            }
            builder.xml("</td></tr>"); //$NON-NLS-1$
        }
        // The script is emitted only when something was clipped. The work item id in the key and
        // the names gives each work item's previews distinct names.
        if (contentOfClippedItems.size() > 0) {
            XMLBuilder javascript = new XMLBuilder();
            javascript.xml("<script type=\"text/javascript\">"); //$NON-NLS-1$
            appendJavascriptStringArray(javascript, "workItemComments"+workItemId, contentOfClippedItems); //$NON-NLS-1$
            
            javascript.xml("function expandWorkItemComment"+workItemId+"(commentIndex) {"); //$NON-NLS-1$ //$NON-NLS-2$
            // Replaces the clipped cell's inner HTML with the full comment from the array, at the
            // index passed by the link.
            javascript.xml("  document.getElementById('workItem"+workItemId+".comment' + commentIndex).innerHTML = workItemComments"+workItemId+"[commentIndex];"); //$NON-NLS-1$ //$NON-NLS-2$
            
            javascript.xml("}"); //$NON-NLS-1$
            javascript.xml("</script>"); //$NON-NLS-1$
            getHeadDefinitions().put("workItemComments"+workItemId, javascript.toString());
        }
        
        // The style block is registered even when there are no comments.
        StringBuilder css = new StringBuilder();
        css.append("<style type=\"text/css\">"); //$NON-NLS-1$
        css.append("td.commentTitle {padding-left:5px;padding-top:2px;vertical-align:top;}");  //$NON-NLS-1$
        css.append("td.commentContent {padding-left:15px;padding-bottom:3px;padding-top:0px;vertical-align:top;}"); //$NON-NLS-1$
        
        css.append("</style>"); //$NON-NLS-1$
		getHeadDefinitions().put(CSS_KEY, css.toString());
	}
    /**
     * A null handle returns null without a repository call, so appendUserName can show the
     * unassigned name.
     */
    private IContributor ensureResolved(IAuditableClient auditableClient, IContributorHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (handle == null)
	        return null;
        return (IContributor) auditableClient.resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
    }


    /**
	 * Formats a date
	 * @param date the date
	 * @param onlyDate format only the date part 
	 * @return the formatted string
	 */
	private String formatDate(Date date, boolean onlyDate) {
        // A null date gives the UNASSIGNED text instead of reaching the formatter. With onlyDate
        // false, the date and time strings are bound into the date-time message.
        if (date != null) {
        	return onlyDate ? fDateFormatter.format(date) : NLS.bind(Messages.DiscussionPresentationMarkupPart_DATE_TIME_PRESENTATION, fDateFormatter.format(date), new Object[] {fTimeFormatter.format(date)});
        }
		return UNASSIGNED;
	}

	/**
	 * Chooses the shown name: UNASSIGNED for null, the archived message around the name for
	 * archived contributors, otherwise the plain name. That name is written as a link to the
	 * contributor's URI.
	 */
	private void appendUserName(MarkupBuilder xml, IContributor c) {
        String name;
        if (c == null)
            name = UNASSIGNED;
        else if (c.isArchived())
            name = NLS.bind(Messages.DiscussionPresentationMarkupPart_ARCHIVED_COUNT, c.getName());
        else
            name = c.getName();
        URI uri = toURI(c);
        xml.link(uri.toString(), name);
	}

	/**
	 * Splits on newlines and replaces at most one scanner match per line with an anchor, joining
	 * lines with <br/> and adding none after the last; for example "a\nb" becomes a<br/>b. Any
	 * exception is logged and the unmodified text is returned, so the comment is still shown.
	 */
	private String format(String text) {
        try {
            StringBuilder buffer= new StringBuilder();
			String[] lines= text.split("\\n"); //$NON-NLS-1$
			
			for (int i= 0; i < lines.length; i++) {
	        	ReferencePosition refPos= scanLine(lines[i]);			
	            if (refPos != null) {
	    			char[] chars= lines[i].toCharArray();
	    			int refOffset = refPos.getOffset();
	    			int refLength = refPos.getLength();
	    			
	    			// Copies the text before the match, then the match as the link title, then the
	    			// remainder. For a 20-character line with a match at offset 5 and length 4,
	    			// that is 5 characters, the link, then 11 characters.
	    			buffer.append(chars, 0, refOffset);
	    	     	appendLink(buffer, new String(chars, refOffset, refLength), refPos.getReference().toString());
	    			buffer.append(chars, refOffset + refLength, lines[i].length() - refOffset - refLength);
	            } else {
	    			buffer.append(lines[i]);
	            }
	            
    			if (i < lines.length-1)
    				buffer.append("<br/>"); //$NON-NLS-1$
            }
			
			return buffer.toString();
		} catch (Exception e) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.DiscussionPresentationMarkupPart_ERROR_CREATE_HTML_LINKS, e);
		}
		
		return text;
	}

	/**
	 * Asks each registered scanner in order and returns the first position from the first scanner
	 * that reports any, or null if none match. Further matches on the same line are not used.
	 */
	private ReferencePosition scanLine(String line) {
    	List<ILineBasedSubstitutionScanner> scanners = LineBasedSubstitutionScannerRegistry.getDefault().getScanners();
    	for (ILineBasedSubstitutionScanner scanner : scanners) {
    		ReferencePosition[] positions = scanner.scan(line);
    		for (int j = 0; j < positions.length; j++) {
    			return positions[j];
    		}
    	}
    	
    	return null;
	}

	
    /**
     * Only the href is escaped; the title is the matched text inserted as it stands.
     */
    private void appendLink(StringBuilder buffer, String title, String href) {
        buffer.append("<a href='" + escapeAttributeValue(href) + "'>"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append(title);
        buffer.append("</a>"); //$NON-NLS-1$
    }
    /**
     * Replaces quotes and angle brackets with entities, so a quote in the reference cannot end the
     * single-quoted href attribute.
     */
    private String escapeAttributeValue(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'')
                result.append("&#39;"); //$NON-NLS-1$
            else if (c == '"')
                result.append("&quot;"); //$NON-NLS-1$
            else if (c == '<')
                result.append("&lt;"); //$NON-NLS-1$
            else if (c == '>')
                result.append("&gt;"); //$NON-NLS-1$
            else
                result.append(c);
        }
        return result.toString();
    }
    /**
     * Writes a JavaScript array literal such as var workItemComments7 =new Array("a","b"); with
     * each element escaped for a double-quoted string.
     */
    private void appendJavascriptStringArray(XMLBuilder buffer, String varName, ArrayList strings) {
        buffer.xml("var "+varName+" =new Array(");  //$NON-NLS-1$//$NON-NLS-2$
        for (int i=0; i<strings.size(); i++) {
            String content = (String) strings.get(i);
            if (i>0)
                buffer.xml(","); //$NON-NLS-1$
            buffer.xml("\""); //$NON-NLS-1$
            escapeJavascriptString(buffer, content);
            buffer.xml("\""); //$NON-NLS-1$
        }
        buffer.xml(");"); //$NON-NLS-1$
    }
    private void escapeJavascriptString(XMLBuilder buffer, String string) {
        for (int i=0; i<string.length(); i++) {
            char c = string.charAt(i);
            if (c == '\'' || c == '"' || c == '\\') {
                buffer.xml("\\"); //$NON-NLS-1$
                buffer.xml(String.valueOf(c));
            }
            else if (c == '\n')
                buffer.xml("\\n"); //$NON-NLS-1$
            else if (c == '\r')
                buffer.xml("\\r"); //$NON-NLS-1$
            else if (c == '<')
                buffer.xml("\\u003C"); //$NON-NLS-1$
            else if (c == '>')
                buffer.xml("\\u003E"); //$NON-NLS-1$
            else
                buffer.xml(String.valueOf(c));
        }
    }
}
