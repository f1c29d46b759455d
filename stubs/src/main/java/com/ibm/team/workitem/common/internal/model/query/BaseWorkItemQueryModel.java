// Stand-in for the team platform's base work item query model (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model.query;

public class BaseWorkItemQueryModel {
    public static class WorkItemQueryModel {

        /** The model of the work items; its fields make the predicates of item queries on them. */
        public static final WorkItemQueryModel ROOT = new WorkItemQueryModel();

        private static team.platform.stubs.internal.ItemPredicate.Field field(String property) {
            return new team.platform.stubs.internal.ItemPredicate.Field(null, property);
        }

        public team.platform.stubs.internal.ItemPredicate.Field projectArea() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.PROJECT_AREA_PROPERTY);
        }

        public team.platform.stubs.internal.ItemPredicate.Field workItemType() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY);
        }

        public team.platform.stubs.internal.ItemPredicate.Field internalState() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.STATE_PROPERTY);
        }

        public team.platform.stubs.internal.ItemPredicate.Field internalResolution() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.RESOLUTION_PROPERTY);
        }

        public team.platform.stubs.internal.ItemPredicate.Field internalPriority() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.PRIORITY_PROPERTY);
        }

        public team.platform.stubs.internal.ItemPredicate.Field internalSeverity() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.SEVERITY_PROPERTY);
        }

        /** The custom attribute values of a work item, as key (attribute id) and value entries. */
        public team.platform.stubs.internal.ItemPredicate.Extensions stringExtensions() {
            return new team.platform.stubs.internal.ItemPredicate.Extensions("stringExtensions"); //$NON-NLS-1$
        }

        /** The tags of the work item (see ItemPredicate.Field._ignoreCaseLike). */
        public team.platform.stubs.internal.ItemPredicate.Field internalTags() {
            return field(com.ibm.team.workitem.common.model.IWorkItem.TAGS_PROPERTY);
        }

        /** The values of the custom attributes of medium string types (the string extensions). */
        public team.platform.stubs.internal.ItemPredicate.Extensions mediumStringExtensions() {
            return stringExtensions();
        }
    }
}
