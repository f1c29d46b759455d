// Stand-in for the team platform's work item text utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.text;

import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkItemTextUtilities {

	/** The number of a work item, empty while it has none (a new work item). */
	public static String getWorkItemId(IWorkItem workItem) {
		return workItem.getId() > 0 ? String.valueOf(workItem.getId()) : ""; //$NON-NLS-1$
	}

	/** "&lt;number&gt;: &lt;summary&gt;", the summary alone while the work item has no number. */
	public static String getWorkItemText(IWorkItem workItem) {
		String summary = workItem.getHTMLSummary() == null ? "" : workItem.getHTMLSummary().getPlainText(); //$NON-NLS-1$
		return workItem.getId() > 0 ? workItem.getId() + ": " + summary : summary; //$NON-NLS-1$
	}

	/** getWorkItemText(workItem) cut to at most maxLength characters, ending with "..." when cut. */
	public static String getWorkItemText(IWorkItem workItem, int maxLength) {
		String text = getWorkItemText(workItem);
		return text.length() <= maxLength ? text : text.substring(0, Math.max(0, maxLength - 3)) + "..."; //$NON-NLS-1$
	}

	/** The number of an attachment, empty while it has none. */
	public static String getAttachmentId(com.ibm.team.workitem.common.model.IAttachment attachment) {
		return attachment.getId() > 0 ? String.valueOf(attachment.getId()) : ""; //$NON-NLS-1$
	}

	/** "id: name" of the attachment, cut to maxLength characters (with "..."). */
	public static String getAttachmentText(com.ibm.team.workitem.common.model.IAttachment attachment, int maxLength) {
		String text = getAttachmentId(attachment) + ": " + attachment.getName(); //$NON-NLS-1$
		return text.length() <= maxLength ? text : text.substring(0, Math.max(0, maxLength - 3)) + "..."; //$NON-NLS-1$
	}
}
