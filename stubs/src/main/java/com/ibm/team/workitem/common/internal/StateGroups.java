// Stand-in for the team platform's state groups (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

/**
 * Reads groups from the model element's "stateGroup" children, taking their id and name and
 * collecting the ids of their "state" and "resolution" children in document order, while other
 * elements and missing state or resolution ids are skipped. storeToMemento writes the groups back
 * in the same element shape. getStateGroup searches the groups in list order and returns the first
 * with that id, so when ids repeat, a later group is never found.
 */
public class StateGroups {

    /*
     * Stand-in: named groups of workflow states and resolutions of the process configuration
     * (configuration com.ibm.team.workitem.configuration.stateGroups): "stateGroup" elements (id,
     * name) holding "state" and "resolution" elements (id).
     */
    private final java.util.List<StateGroup> fGroups = new java.util.ArrayList<StateGroup>();

    public static StateGroups readFromModelElement(com.ibm.team.process.common.ModelElement element) {
        StateGroups groups = new StateGroups();
        for (com.ibm.team.process.common.ModelElement g : element.getChildElements()) {
            if (!"stateGroup".equals(g.getName())) //$NON-NLS-1$
                continue;
            StateGroup group = new StateGroup(g.getAttribute("id"), g.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
            for (com.ibm.team.process.common.ModelElement e : g.getChildElements()) {
                if ("state".equals(e.getName())) //$NON-NLS-1$
                    group.addState(e.getAttribute("id")); //$NON-NLS-1$
                else if ("resolution".equals(e.getName())) //$NON-NLS-1$
                    group.addResolution(e.getAttribute("id")); //$NON-NLS-1$
            }
            groups.add(group);
        }
        return groups;
    }

    public void storeToMemento(com.ibm.team.foundation.common.util.IMemento memento) {
        for (StateGroup group : fGroups) {
            com.ibm.team.foundation.common.util.IMemento g = memento.createChild("stateGroup"); //$NON-NLS-1$
            g.putString("id", group.getId()); //$NON-NLS-1$
            g.putString("name", group.getName()); //$NON-NLS-1$
            for (com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IState> state : group.getStateIds())
                g.createChild("state").putString("id", state.getStringIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
            for (com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IResolution> resolution : group.getResolutionIds())
                g.createChild("resolution").putString("id", resolution.getStringIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The group with the id, or null. */
    public StateGroup getStateGroup(String id) {
        for (StateGroup group : fGroups)
            if (group.getId() != null && group.getId().equals(id))
                return group;
        return null;
    }

    public void add(StateGroup group) {
        fGroups.add(group);
    }

    public static class StateGroup {

        private final String fId;
        private final String fName;
        private final java.util.List<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IState>> fStates = new java.util.ArrayList<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IState>>();
        private final java.util.List<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IResolution>> fResolutions = new java.util.ArrayList<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IResolution>>();

        public StateGroup(String id, String name) {
            fId = id;
            fName = name;
        }

        public String getId() {
            return fId;
        }

        public String getName() {
            return fName;
        }

        public java.util.List<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IState>> getStateIds() {
            return fStates;
        }

        public java.util.List<com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IResolution>> getResolutionIds() {
            return fResolutions;
        }

        /** Adds the state; a null id adds nothing. */
        public void addState(String id) {
            if (id != null)
                fStates.add(com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IState.class, id));
        }

        public void clearStates() {
            fStates.clear();
        }

        /** Adds the resolution; a null id adds nothing. */
        public void addResolution(String id) {
            if (id != null)
                fResolutions.add(com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IResolution.class, id));
        }

        public void clearResolutions() {
            fResolutions.clear();
        }
    }
}
