// Stand-in for the team platform's work item event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class WorkItemEvent {
    public enum EventKind {
        INITIALIZATION, ATTRIBUTE_CHANGE, LIFECYCLE_CHANGE, EDITOR_INITIALIZED
    }

    // Stand-in: what kind of change an event of a work item reports.
    private final EventKind fKind;

    public WorkItemEvent(EventKind kind) {
        fKind = kind;
    }

    public EventKind getKind() {
        return fKind;
    }

    /** For events that tell their kind by overriding {@link #getKind()}. */
    public WorkItemEvent() {
        this(null);
    }
}
