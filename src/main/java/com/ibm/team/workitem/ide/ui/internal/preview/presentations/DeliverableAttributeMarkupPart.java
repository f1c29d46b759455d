/*
 * Renders a deliverable attribute value in the preview markup. A deliverable handle is resolved
 * and written as a link labelled with the deliverable's name. Any other non-null value is written
 * as plain text, and null writes nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeliverableAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {

    @Override
	protected void fillValueContent(Object value, MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
        if (value instanceof IDeliverableHandle) {
            IDeliverableHandle handle = (IDeliverableHandle) value;
            // Resolution uses the small profile, which is enough for the name and URI. If it
            // yields null, nothing is written for this value.
            IDeliverable deliverable = (IDeliverable) getAuditableClient().resolveAuditable(handle, IDeliverable.SMALL_PROFILE, monitor);
            if (deliverable != null) {
                URI uri = toURI(deliverable);
                builder.link(uri.toString(), deliverable.getName());
            }
        } else if (value != null) {
            builder.plain(value.toString());
        }
	}
}
