// Stand-in for the team platform's working copy event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.IStatus;

public class WorkingCopyEvent extends com.ibm.team.workitem.client.WorkItemEvent {

    /*
     * Stand-in: a change in the life of a working copy. Types sent by the stand-in working copies:
     * dirtyState, staleState, aboutToBeSaved, saved, saveCanceled (a stale copy), reverted,
     * aboutToBeDisposed.
     */
    private final WorkItemWorkingCopy fSource;
    private final String fType;
    private final IStatus fStatus;

    public WorkingCopyEvent(WorkItemWorkingCopy source, String type, IStatus status) {
        super(EventKind.LIFECYCLE_CHANGE);
        fSource = source;
        fType = type;
        fStatus = status;
    }

    public WorkItemWorkingCopy getSource() {
        return fSource;
    }

    public String getType() {
        return fType;
    }

    public boolean hasType(String type) {
        return fType.equals(type);
    }

    /** The result of a save (saved, saveCanceled), else null. */
    public IStatus getStatus() {
        return fStatus;
    }
}
