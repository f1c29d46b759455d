// Stand-in for the team platform's recipient (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class Recipient {
    public enum Relation {
        // Stand-in: why a recipient gets a notification of a work item.
        CONSUMER("consumer"), CONTRIBUTOR("contributor"), CREATOR("creator"), MODIFIER("modifier"), OWNER("owner"), SUBSCRIBER("subscriber"), UNKNOWN("unknown"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

        private final String fIdentifier;

        private Relation(String identifier) {
            fIdentifier = identifier;
        }

        public String getIdentifier() {
            return fIdentifier;
        }
    }
}
