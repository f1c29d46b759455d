// Stand-in for the team platform's state group (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.workflow;

public interface IStateGroup {
    public enum OSLCGroup {
        // The OSLC meaning a state group can carry; the id is how the workflow configuration stores it.
        INPROGRESS("inprogress"), FIXED("fixed"), CLOSED("closed"), APPROVED("approved"), REVIEWED("reviewed"), VERIFIED("verified"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

        private final String fId;

        OSLCGroup(String id) {
            fId = id;
        }

        public String getId() {
            return fId;
        }

        /** The group with the id, or null. */
        public static OSLCGroup getGroup(String id) {
            for (OSLCGroup group : values())
                if (group.fId.equals(id))
                    return group;
            return null;
        }
    }
}
