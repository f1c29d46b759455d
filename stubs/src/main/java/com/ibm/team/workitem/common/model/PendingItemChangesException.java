// Stand-in for the team platform's pending item changes exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class PendingItemChangesException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    // Stand-in: the save needs the changes of other items (e.g. the other end of a new link) saved with it.
    private final java.util.List<com.ibm.team.repository.common.IAuditableHandle> fItemHandles;

    public PendingItemChangesException(String message, java.util.List<com.ibm.team.repository.common.IAuditableHandle> itemHandles) {
        super(message);
        fItemHandles = itemHandles;
    }

    public java.util.List<com.ibm.team.repository.common.IAuditableHandle> getItemHandles() {
        return fItemHandles;
    }
}
