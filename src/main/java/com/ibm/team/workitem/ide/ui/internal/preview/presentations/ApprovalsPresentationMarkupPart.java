/*
 * Renders the approvals of the previewed work item as table rows, one per approval descriptor,
 * each with a type cell and a state cell built from an icon and a label. Icons come from image
 * descriptors turned into conforming URLs, and labels come from the approval type and state
 * lookups in WorkItemApprovals. After the rows, a stylesheet for the cell classes used here is
 * stored in the shared head definitions under a fixed key, so filling this part again replaces
 * that entry instead of adding another.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApprovalsPresentationMarkupPart extends PresentationMarkupPart {

	/**
	 * Key into the head definitions map; one constant key keeps a single style block for this part
	 * however often the content is filled.
	 */
	private static final String CSS_KEY = "com.ibm.team.workitem.ide.ui.internal.preview.dynamic.presentations.ApprovalsPresentationHoverPart"; //$NON-NLS-1$

	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) {
		builder.plain(Messages.ApprovalsPresentationMarkupPart_APPROVALS);
	}

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)  {
		IApprovals approvals = getItem().getApprovals();
		List<IApprovalDescriptor> descriptors = approvals.getDescriptors();
		if (descriptors.size() > 0) {
			for (IApprovalDescriptor desc : descriptors) {
				// Type column
				builder.xml("<tr>"); //$NON-NLS-1$
				builder.xml("<td>"); //$NON-NLS-1$
				builder.xml("<table><tr>"); //$NON-NLS-1$
				// The type is looked up from the descriptor's type identifier; its icon URL
				// becomes an image descriptor and then a URL for the img tag, and the same type
				// supplies the alt text.
				URL typeImg = JazzResources.createURL(WorkItemUI.getImageDescriptor(WorkItemApprovals.getType(desc.getTypeIdentifier()).getIconURL()));
				builder.xml("<td class='approvalImage'><img src='"); //$NON-NLS-1$
				builder.plain(JazzResources.getConformingURL(typeImg));
				builder.xml("' border='0' alt='"); //$NON-NLS-1$
				builder.plain(WorkItemApprovals.getType(desc.getTypeIdentifier()).getDisplayName());
				builder.xml("' />"); //$NON-NLS-1$
				builder.xml("</td>"); //$NON-NLS-1$
				// Descriptors without a name show the UNASSIGNED label instead.
				builder.xml("<td class='approvalContent'>").plain(desc.getName() != null ? desc.getName() : UNASSIGNED).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				builder.xml("</tr></table>"); //$NON-NLS-1$
				builder.xml("</td>"); //$NON-NLS-1$
				
				// State column
				builder.xml("<td>"); //$NON-NLS-1$
				builder.xml("<table><tr>"); //$NON-NLS-1$
				// The state comes from the descriptor's cumulative state identifier and supplies
				// the icon, the alt text and the visible label of this column.
				IApprovalState approvalState = WorkItemApprovals.getState(desc.getCumulativeStateIdentifier()); 
				URL stateImg = JazzResources.createURL(WorkItemUI.getImageDescriptor(approvalState.getIconURL()));
				builder.xml("<td class='approvalImage'><img src='"); //$NON-NLS-1$
				builder.plain(JazzResources.getConformingURL(stateImg));
				builder.xml("' border='0' alt='"); //$NON-NLS-1$
				builder.plain(approvalState.getDisplayName());
				builder.xml("' />"); //$NON-NLS-1$
				builder.xml("</td>"); //$NON-NLS-1$
				builder.xml("<td class='approvalContent'>").plain(approvalState.getDisplayName()).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				builder.xml("</tr></table>"); //$NON-NLS-1$
				builder.xml("</td>"); //$NON-NLS-1$
				
				
				builder.xml("</tr>"); //$NON-NLS-1$
			}
		}
		// The style block is registered even when there are no descriptors, so the head carries
		// these rules whenever this part has been filled.
		StringBuilder css = new StringBuilder();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("td.approvalTitle {padding-top:5px;font-weight:bold;padding-right:10px;vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.approvalColumn {padding-top:5px;vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.approvalImage {padding-left:5px;vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.approvalContent {vertical-align:top;}"); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		getHeadDefinitions().put(CSS_KEY, css.toString());
	}
	
}
