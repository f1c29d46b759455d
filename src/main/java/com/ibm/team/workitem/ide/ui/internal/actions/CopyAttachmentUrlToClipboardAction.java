/*
 * Variant of the attachment copy action whose plain text is the attachment link itself and whose
 * HTML anchor text is the parent's label bound into the WEB_QUALIFIER message.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttachment;

public class CopyAttachmentUrlToClipboardAction extends CopyAttachmentToClipboardAction {

	@Override
	protected String getLabel(IAttachment attachment, String link) {
		return link;
	}

	@Override
	protected String getHTMLLabel(IAttachment attachment) {
        return NLS.bind(Messages.CopyAttachmentUrlToClipboardAction_WEB_QUALIFIER, super.getHTMLLabel(attachment));
	}

}
