/*
 * Supplies hover and focus tooltips for a control that show the latest changes to a work item.
 * getMarkup starts a MarkupJob and at once returns a wait message. In the background the job loads
 * the partial history of the work item from a starting state, sorts the entries newest first and
 * renders each as an HTML block through a HistoryLogDomainAdapter. It then wraps the blocks in a
 * full HTML page whose head collects the definitions the adapter added.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.jface.internal.tooltip.MarkupJob;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.HistoryLogDomainAdapter;
import com.ibm.team.workitem.ide.ui.internal.editor.HistoryLogItem;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.HistoryPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * Shows tooltip for the most recent remote changes of a work item
 */
public class RemoteChangesTooltipSupport extends TooltipSupport {
	public RemoteChangesTooltipSupport(Control control) {
		super(control, true, false);
	}

	/**
	 * The element is cast to IWorkItemHandle inside the job, so the tooltip must only be asked
	 * about work item handles. The two Info flags are always set as opposites of each other.
	 */
	protected String getMarkup(final Object element, boolean isFocus) {
		final IDomainAdapter.Info info= new IDomainAdapter.Info();
		info.isHoverTooltip= !isFocus;
		info.isFocusTooltip= isFocus;
		String waitMessage= Messages.RemoteChangesTooltipSupport_RESOLVING_CHANGES;
		setMarkupJob(new MarkupJob(new MarkupJob.MarkupJobIdentifier(element, info), waitMessage) {
			protected String doRun(IProgressMonitor monitor) {
				IWorkItemHandle workItem= (IWorkItemHandle) element;
				UUID from= null;
				// Picks the starting state for the history: the handle's state id if it has one,
				// otherwise the working copy predecessor of a full IWorkItem. In any other case
				// from stays null.
				if (workItem.getStateId() != null) {
					from= workItem.getStateId();
				} else if (workItem instanceof IWorkItem) {
					from= ((Auditable)workItem).getWorkingCopyPredecessor();
				}
				// The returned array is copied into an ArrayList, so the sort below reorders only
				// this list and not the array.
				List<HistoryLogItem> history= new ArrayList<HistoryLogItem>(Arrays.asList(HistoryPart.getPartialHistory(workItem, from, monitor)));
				Collections.sort(history, new Comparator<HistoryLogItem>() {
					public int compare(HistoryLogItem o1, HistoryLogItem o2) {
						// Negating the date comparison gives newest first. For entries dated 10:00
						// and 11:00, compareTo returns -1 and the negation gives 1, so the 11:00
						// entry sorts ahead.
						return -o1.getDate().compareTo(o2.getDate());
					}
				});
				StringBuffer body= new StringBuffer();
				// Filled by generateContentAsHTML with head definitions as the items are rendered.
				// The body is therefore built before the head section is written.
				HashMap head= new HashMap();
				HistoryLogDomainAdapter domainAdapter= new HistoryLogDomainAdapter(); 
				for (int i= 0; i < history.size(); i++) {
					HistoryLogItem item= history.get(i);
					body.append("<div style=\"margin-left: 5px; margin-top: 5px;\">\n"); //$NON-NLS-1$
					FontData def= JFaceResources.getDefaultFont().getFontData()[0];
					body.append("<span style=\"" + MarkupUtil.getFont(def.getName(), def.getHeight(), 1) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
					body.append(domainAdapter.generateTitle(item));
					body.append("</span>");
					StringBuilder dateStr= new StringBuilder("<span class=\"date\">&nbsp;&nbsp;"); //$NON-NLS-1$
					Date date= item.getDate();
					// A missing date still produces an empty date span, so each entry keeps the
					// same markup shape.
					if (date != null) {
						dateStr.append(HistoryBin.getReadableTimeDif(date));
					}
					dateStr.append("</span>"); //$NON-NLS-1$
					body.append(dateStr.toString());
					domainAdapter.generateContentAsHTML(head, body, item, info);
					body.append("</div>\n"); //$NON-NLS-1$
				}
				StringBuffer html= new StringBuffer();
				html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"); //$NON-NLS-1$
				// On Windows this comment line goes before the html element. Internet
				// Explorer-based browsers read it to run the page in the Internet zone.
				if ("win32".equals(SWT.getPlatform())) { //$NON-NLS-1$
					html.append("<!-- saved from url=(0014)about:internet -->\n"); //$NON-NLS-1$
				}
				html.append("<html>\n<head>\n"); //$NON-NLS-1$
				html.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"); //$NON-NLS-1$
				HTMLGenerator.getHeadDefinitions(html, head);
				html.append("</head>\n<body>\n"); //$NON-NLS-1$
				html.append(body.toString());
				html.append("</body>\n</html>\n"); //$NON-NLS-1$
				return html.toString();
			}
		});
		// The real markup arrives later from the job. The caller gets the same wait message that
		// was passed to the job.
		return waitMessage;
	}

}
