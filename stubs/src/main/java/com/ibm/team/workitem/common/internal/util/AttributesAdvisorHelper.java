// Stand-in for the team platform's attributes advisor helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class AttributesAdvisorHelper {
    /** What an attribute advisor reports about one attribute of one work item. */
    public static class AdvisorData {
        private final String fAttributeId;
        private final com.ibm.team.repository.common.UUID fWorkItemItemId;
        private final int fWorkItemId;
        private final boolean fCreation;

        public AdvisorData(String attributeId, com.ibm.team.repository.common.UUID workItemItemId, int workItemId, boolean creation) {
            fAttributeId = attributeId;
            fWorkItemItemId = workItemItemId;
            fWorkItemId = workItemId;
            fCreation = creation;
        }

        public String getAttributeId() {
            return fAttributeId;
        }

        public com.ibm.team.repository.common.UUID getWorkItemItemId() {
            return fWorkItemItemId;
        }

        public int getWorkItemId() {
            return fWorkItemId;
        }

        /** Whether the work item was being created (it had no item id yet). */
        public boolean isCreation() {
            return fCreation;
        }

        /** The data as report info text: attributeId|workItemItemId|workItemId|creation. */
        public String toData() {
            return fAttributeId + "|" + fWorkItemItemId + "|" + fWorkItemId + "|" + fCreation; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /** Reads the data of a report info that toData wrote; fails on other text. */
    public static AdvisorData parseData(String data) {
        String[] parts = data.split("\\|", -1); //$NON-NLS-1$
        if (parts.length != 4)
            throw new IllegalArgumentException(data);
        return new AdvisorData(parts[0], "null".equals(parts[1]) ? null : com.ibm.team.repository.common.UUID.valueOf(parts[1]), Integer.parseInt(parts[2]), Boolean.parseBoolean(parts[3])); //$NON-NLS-1$
    }


    /** Whether the two attribute values are equal: both null, equal, or lists with equal elements in any order. */
    public static boolean equals(Object value1, Object value2) {
        if (value1 == null || value2 == null)
            return value1 == value2;
        if (value1 instanceof java.util.Collection && value2 instanceof java.util.Collection)
            return new java.util.HashSet<Object>((java.util.Collection<?>) value1).equals(new java.util.HashSet<Object>((java.util.Collection<?>) value2));
        return value1.equals(value2);
    }
}
