// Stand-in for the team platform's attribute label provider factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

/** Makes the label providers of attribute values. */
public class AttributeLabelProviderFactory {

    /** Labels items (and the items of handles) by number and summary or by name. */
    private static final org.eclipse.jface.viewers.ILabelProvider ITEMS = new com.ibm.team.jface.labelProviders.StandardLabelProvider(new com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl());

    public static IAttributeLabelProvider createLabelProvider(IQueryableAttribute attribute) {
        return new IAttributeLabelProvider() {
            @Override
            public String getText(Object value) {
                if (value == null) {
                    return ""; //$NON-NLS-1$
                }
                if (value instanceof Date) {
                    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format((Date) value);
                }
                if (value instanceof Collection<?>) {
                    StringBuilder b = new StringBuilder();
                    for (Object each : (Collection<?>) value) {
                        if (b.length() > 0) {
                            b.append(", "); //$NON-NLS-1$
                        }
                        b.append(getText(each));
                    }
                    return b.toString();
                }
                if (value instanceof com.ibm.team.repository.common.IItemHandle)
                    return ITEMS.getText(value);
                String name = nameOf(attribute, value);
                return name != null ? name : String.valueOf(value);
            }
        };
    }

    /**
     * The name that the process configuration gives a value (an id or identifier) of the work item
     * attribute: a work item type, a state of a workflow or a literal of its enumeration; null for others.
     */
    private static String nameOf(IQueryableAttribute attribute, Object value) {
        if (!(value instanceof com.ibm.team.workitem.common.model.Identifier || value instanceof String) || !(attribute instanceof com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute)
                || ((com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute) attribute).getAttribute() == null
                || !(((com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute) attribute).getAttribute().getOrigin() instanceof com.ibm.team.repository.client.ITeamRepository))
            return null;
        com.ibm.team.workitem.common.model.IAttribute definition = ((com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute) attribute).getAttribute();
        com.ibm.team.workitem.client.IWorkItemClient client = (com.ibm.team.workitem.client.IWorkItemClient) ((com.ibm.team.repository.client.ITeamRepository) definition.getOrigin())
                .getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class);
        String id = value instanceof String ? (String) value : ((com.ibm.team.workitem.common.model.Identifier<?>) value).getStringIdentifier();
        try {
            if (com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY.equals(definition.getIdentifier())) {
                com.ibm.team.workitem.common.model.IWorkItemType type = client.findWorkItemType(definition.getProjectArea(), id, null);
                return type == null ? null : type.getDisplayName();
            }
            if (com.ibm.team.workitem.common.model.IWorkItem.STATE_PROPERTY.equals(definition.getIdentifier())) {
                for (com.ibm.team.workitem.common.workflow.IWorkflowInfo workflow : client.getWorkflowManager().getCombinedWorkflowInfos(definition.getProjectArea(), null).getWorkflowInfos())
                    for (com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IState> state : workflow.getAllStateIds())
                        if (state.getStringIdentifier().equals(id))
                            return workflow.getStateName(state);
                return null;
            }
        } catch (com.ibm.team.repository.common.TeamRepositoryException e) {
            return null;
        }
        com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = client.findCachedEnumeration(definition);
        com.ibm.team.workitem.common.model.ILiteral literal = enumeration == null ? null
                : enumeration.findEnumerationLiteral(com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.ILiteral.class, id), true);
        return literal == null ? null : literal.getName();
    }

    /**
     * A viewer label provider of the attribute's values: named items by their name, work items by
     * id and summary, other values (literals, states, types by name) as the attribute's label provider labels them.
     * @param withImages unused: the stand-in values have no images
     */
    public static org.eclipse.jface.viewers.LabelProvider createLabelProvider(final IQueryableAttribute attribute, boolean withImages) {
        final IAttributeLabelProvider values = createLabelProvider(attribute);
        return new org.eclipse.jface.viewers.LabelProvider() {
            @Override
            public String getText(Object value) {
                if (value instanceof com.ibm.team.repository.common.IContributor)
                    return ((com.ibm.team.repository.common.IContributor) value).getName();
                if (value instanceof com.ibm.team.workitem.common.model.ILiteral)
                    return ((com.ibm.team.workitem.common.model.ILiteral) value).getName();
                if (value instanceof com.ibm.team.workitem.common.model.IWorkItem)
                    return ((com.ibm.team.workitem.common.model.IWorkItem) value).getId() + ": " //$NON-NLS-1$
                            + ((com.ibm.team.workitem.common.model.IWorkItem) value).getHTMLSummary().getPlainText();
                if (value instanceof com.ibm.team.workitem.common.model.ICategory)
                    return ((com.ibm.team.workitem.common.model.ICategory) value).getName();
                if (value instanceof com.ibm.team.workitem.common.model.IDeliverable)
                    return ((com.ibm.team.workitem.common.model.IDeliverable) value).getName();
                if (value instanceof com.ibm.team.process.common.IIteration)
                    return ((com.ibm.team.process.common.IIteration) value).getName();
                if (value instanceof com.ibm.team.process.common.IProcessArea)
                    return ((com.ibm.team.process.common.IProcessArea) value).getName();
                if (value instanceof com.ibm.team.workitem.common.model.IWorkItemType)
                    return ((com.ibm.team.workitem.common.model.IWorkItemType) value).getDisplayName();
                return values.getText(value);
            }
        };
    }

    /** The label provider of the values of a work item attribute (see createLabelProvider(IQueryableAttribute, boolean)). */
    public static org.eclipse.jface.viewers.LabelProvider createLabelProvider(com.ibm.team.workitem.common.model.IAttribute attribute) {
        return createLabelProvider(attribute, true);
    }

    /** The label provider of the values of a work item attribute (an identifier of a literal by the literal's name). */
    public static org.eclipse.jface.viewers.LabelProvider createLabelProvider(com.ibm.team.workitem.common.model.IAttribute attribute, boolean withImages) {
        return createLabelProvider(attribute == null ? null : new com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute(attribute), withImages);
    }
}
