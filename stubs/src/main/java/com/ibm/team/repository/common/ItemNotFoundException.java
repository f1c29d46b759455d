// Stand-in for the team platform's item not found exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class ItemNotFoundException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    public ItemNotFoundException() {
    }

    public ItemNotFoundException(String message) {
        super(message);
    }
}
