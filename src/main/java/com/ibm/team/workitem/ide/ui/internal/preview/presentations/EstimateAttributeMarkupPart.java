/*
 * Renders the estimate and, when a corrected estimate is set, combines both in the
 * ESTIMATE_CORRECTION message. Repository failures go to handleException instead of propagating.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import org.eclipse.core.runtime.IProgressMonitor;

public class EstimateAttributeMarkupPart extends DurationAttributeMarkupPart {

    @Override
    public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            internalFillPartContent(builder, monitor);
        } catch (TeamRepositoryException e) {
            handleException(builder, e);
        }
    }

    /**
     * The inherited duration rendering writes the base estimate into its own builder so it can
     * become a message argument. The corrected estimate attribute is then looked up in the item's
     * project area, and -1 marks it as unset. For example, an estimate of 8 hours with a
     * correction of -1 writes only the estimate. A set correction is formatted separately and
     * bound as the second argument, with both builders used through their string form.
     */
    private void internalFillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
        MarkupBuilder estimateBuilder = new MarkupBuilder();
        super.fillPartContent(estimateBuilder, monitor);
        
        Identifier<IAttribute> attributeId = WorkItemAttributes.CORRECTED_ESTIMATE;
        String attributeIdVal = WorkItemAttributes.getAttributeId(attributeId);
        IAttribute correctedEstimateAttribute = getWorkItemClient().findAttribute(getItem().getProjectArea(), attributeIdVal, monitor);
        Object value = getNonNullAttributeValue(correctedEstimateAttribute, monitor);
        if (value instanceof Long && ((Long)value).longValue() != -1) {
        	MarkupBuilder durationBuilder = new MarkupBuilder();
        	fillDuration(durationBuilder, (Long)value);
            builder.xml(NLS.bind(Messages.EstimateAttributeMarkupPart_ESTIMATE_CORRECTION, estimateBuilder, new Object[]{durationBuilder}));
        } else {
            builder.xml(estimateBuilder.toString());
        }
    }
}
