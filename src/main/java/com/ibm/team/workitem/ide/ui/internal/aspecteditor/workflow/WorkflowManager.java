/*
 * Converts workflow and state-group definitions between process model elements and the editor's
 * WF* objects, and writes them back as memento children. State groups are read first, because
 * every group attribute on a resolution, state or nested action resolution is looked up in the
 * list a workflow was built with. Each workflow is read in two passes. Resolutions, actions and
 * states are first built as temporary subclasses that hold only the ids of what they point to.
 * Those ids are then turned into object links through maps. Writing mirrors the read layout, so a
 * written workflow reads back to the same structure.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IStateGroup.OSLCGroup;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stateless utility; every member is static, and objects built during a read are owned by the
 * returned lists and workflows.
 */
public class WorkflowManager {

    /**
     * Element names and attribute keys serve both for reading ModelElement children and attributes
     * and for creating memento children and keys; changing one changes both directions at once.
     */
    private static final String WORKFLOW = "workflow"; //$NON-NLS-1$
    private static final String WORKFLOWDEFINITION = "workflowDefinition"; //$NON-NLS-1$
    private static final String STATEGROUPDEFINITION = "stateGroupDefinition"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    /**
     * Public, unlike its neighbours, so code outside this class can use the same id key.
     */
    public static final String ID = "id"; //$NON-NLS-1$
    private static final String ICON = "icon"; //$NON-NLS-1$
    private static final String DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String EXTERNAL_URI = "externalURI"; //$NON-NLS-1$
    private static final String CATEGORY = "category"; //$NON-NLS-1$
    private static final String GROUP = "group"; //$NON-NLS-1$
    private static final String OSLC_GROUP = "oslcGroup"; //$NON-NLS-1$
    private static final String SHOWRESOLUTION = "showResolution"; //$NON-NLS-1$
    private static final String RESOLUTION = "resolution"; //$NON-NLS-1$
    private static final String STATE = "state"; //$NON-NLS-1$
    private static final String ACTION = "action"; //$NON-NLS-1$
    private static final String START_ACTION = "startActionId"; //$NON-NLS-1$
    private static final String RESOLVE_ACTION = "resolveActionId"; //$NON-NLS-1$
    private static final String REOPEN_ACTION = "reopenActionId"; //$NON-NLS-1$
    private static final String DUPLICATE_RESOLUTION = "duplicateResolutionId"; //$NON-NLS-1$

    /**
     * Convenience function for reading all StateGroups for a process area...
     * 
     * @param processArea
     *            - the process area
     * @return a List of {@link WFStateGroup StateGroups}
     */
    public static List<WFStateGroup> readStateGroups(ModelElement processArea) {
        // Result order is NONE_GROUP first, then groups in document order, unless the defaults
        // replace them.
        List<WFStateGroup> stateGroups = new ArrayList<WFStateGroup>();

        if (processArea != null) {
            // NONE_GROUP is always put at index 0 here and never written out, so each read
            // supplies it afresh.
            stateGroups.add(WFStateGroup.NONE_GROUP);
            for (ModelElement definition : processArea.getChildElements()) {
                if (STATEGROUPDEFINITION.equals(definition.getName())) {
                    stateGroups.add(readStateGroup(definition));
                }
            }
        }
        // A size of one or less means nothing was read: either the process area was null, or it
        // had no stateGroupDefinition children and only NONE_GROUP was added. For example, an area
        // whose children are all workflowDefinitions yields size 1 and falls back to the default
        // groups.
        if (stateGroups.size() <= 1) {
            stateGroups = WFStateGroup.createDefaultGroups();
        }
        return stateGroups;
    }

    /**
     * Convenience function for reading all Workflows for a process area...
     * 
     * @param processArea
     *            - the process area
     * @return a List of {@link WFWorkflow Workflows}
     */
    public static List<WFWorkflow> readWorkflows(ModelElement processArea) {
        // The single group list is shared by every workflow returned, so group lookups in all of
        // them resolve against the same instances.
        return readWorkflows(processArea, readStateGroups(processArea));
    }

    public static List<WFWorkflow> readWorkflows(ModelElement processArea, List<WFStateGroup> groups) {
        List<WFWorkflow> workflows = new ArrayList<WFWorkflow>();
        // A null process area gives an empty list here, while readStateGroups still returns
        // defaults for it.
        if (processArea != null) {
            for (ModelElement definition : processArea.getChildElements()) {
                if (WORKFLOWDEFINITION.equals(definition.getName())) {
                    workflows.add(readWorkflow(definition, groups));
                }
            }
        }

        return workflows;
    }

    private static WFStateGroup readStateGroup(ModelElement definition) {
        // The category string is converted through WFStateGroup and the OSLC attribute through
        // getOSLCGroups. A missing attribute reaches these as null.
        WFStateGroup grp = new WFStateGroup(definition.getAttribute(ID), definition.getAttribute(NAME),
                WFStateGroup.getCategoryFromString(definition.getAttribute(CATEGORY)), 
                    getOSLCGroups(definition.getAttribute(OSLC_GROUP)));
        grp.setIconURI(definition.getAttribute(ICON));
        return grp;
    }
    
    /**
     * Parses the comma-separated form that join writes. A null string gives an empty list. Each
     * part is trimmed before lookup, so "x, y" is looked up as "x" and "y". Ids that getGroup
     * returns null for are dropped without error.
     */
    private static List<OSLCGroup> getOSLCGroups(String oslcGroupString) {
        List<OSLCGroup> oslcGroups = new ArrayList<OSLCGroup>(1);
        if (oslcGroupString != null) {
            String[] parts = oslcGroupString.split(","); //$NON-NLS-1$
            for (String groupId : parts) {
                OSLCGroup group = IStateGroup.OSLCGroup.getGroup(groupId.trim());
                if (group != null) {
                    oslcGroups.add(group);
                }
            }
        }
        return oslcGroups;
    }
    
    /**
     * Writes the ids separated by commas with no trailing separator: two groups give "x,y", one
     * gives "x", and an empty list gives an empty string.
     */
    public static String join(List<OSLCGroup> groups) {
        StringBuffer buffer = new StringBuffer();
        for (Iterator<OSLCGroup> iterator = groups.iterator(); iterator.hasNext();) {
            buffer.append(iterator.next().getId());
            buffer.append(iterator.hasNext() ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return buffer.toString();
    }

    private static WFWorkflow readWorkflow(ModelElement definition, List<WFStateGroup> stateGroups) {
        // The workflow id lives on the outer workflowDefinition element, while name, description
        // and the rest come from its first child, matching the layout writeWorkflow produces.
        String wfId = definition.getAttribute(ID);
        // Assumes the first child is the workflow element; a definition with no children throws
        // ArrayIndexOutOfBoundsException.
        ModelElement wfDefn = definition.getChildElements()[0];
        WFWorkflow workflow = new WFWorkflow(wfDefn.getAttribute(NAME), wfId, wfDefn.getAttribute(DESCRIPTION),
                stateGroups);
        readWorkflow(wfDefn, workflow);
        return workflow;
    }

    /**
     * Builds all three object sets before linking any of them, so an action may name a state, or a
     * state an action, that appears later in the document.
     */
    private static void readWorkflow(ModelElement defn, WFWorkflow workflow) {
        List<WFResolution> res = readResolutions(workflow, defn);
        Map<String, TempWFAction> actions = readActions(workflow, defn);
        List<TempWFState> states = readStates(workflow, defn);
        Map<String, TempWFState> statesMap = new HashMap<String, TempWFState>();
        for (TempWFState state : states) {
            // Action ids with no matching action are skipped, so a state keeps only the links that
            // resolve.
            for (String actionId : state.getTempActions()) {
                WFWorkflow.WFAction action = actions.get(actionId);
                if (action != null) {
                    state.addAction(action);
                }
            }
            // statesMap is filled in this same loop; it is used only after the loop, so every
            // state is present before any action target is set.
            statesMap.put(state.getId(), state);
        }

        // Add the resolutions to the actions...
        Map<String, WFWorkflow.WFResolution> resolutions = new HashMap<String, WFWorkflow.WFResolution>();
        for (WFWorkflow.WFResolution r : res) {
            resolutions.put(r.getId(), r);
        }
        for (TempWFAction action : actions.values()) {
            // Each nested resolution carries only an id and a group. The real resolution is
            // attached together with the group from the action's own entry, which may differ from
            // the resolution's own group.
            for (TempWFResolution tres : action.getTempResolutions()) {
                WFResolution res2 = resolutions.get(tres.getId());
                if (res2 != null) {
                    action.addResolution(res2, tres.getGroup());
                }
            }
            // A missing or unknown target-state id leaves the target as null, which writeWorkflow
            // then omits.
            action.setTargetState(statesMap.get(action.getTempTargetState()));

        }
        // Actions come from a HashMap, so their order is not the document order; states and
        // resolutions keep document order.
        workflow.setActions(actions.values());
        workflow.setStates(states);
        workflow.setResolutions(res);
        String startId = defn.getAttribute(START_ACTION);
        String resolveId = defn.getAttribute(RESOLVE_ACTION);
        String reopenId = defn.getAttribute(REOPEN_ACTION);
        String duplicateResolutionId = defn.getAttribute(DUPLICATE_RESOLUTION);
        // Each special action id is looked up in the same map. An id that names no action sets
        // null rather than leaving the previous value.
        if (resolveId != null) {
            workflow.setResolveAction(actions.get(resolveId));
        }
        if (startId != null) {
            workflow.setStartAction(actions.get(startId));
        }
        if (reopenId != null) {
            workflow.setReopenAction(actions.get(reopenId));
        }
        if (duplicateResolutionId != null) {
            workflow.setDuplicateResolutionId(duplicateResolutionId);
        }
    }

    /**
     * Linear search over the workflow's groups by id. A null or unmatched string maps to
     * NONE_GROUP, which the writer omits, so an absent group attribute survives a round trip.
     */
    private static WFStateGroup getStateGroupFromString(WFWorkflow workflow, String groupString) {
        if (groupString != null) {
            List<WFStateGroup> groups = workflow.getStateGroups();
            for (WFStateGroup wfStateGroup : groups) {
                if (groupString.equals(wfStateGroup.getId())) {
                    return wfStateGroup;
                }
            }
        }
        return WFStateGroup.NONE_GROUP;
    }

    /**
     * Only direct children named resolution are read; document order is kept.
     */
    private static List<WFResolution> readResolutions(WFWorkflow workflow, ModelElement defn) {
        List<WFWorkflow.WFResolution> wfResolutions = new ArrayList<WFWorkflow.WFResolution>();
        for (ModelElement res : defn.getChildElements()) {
            if (!res.getName().equals(RESOLUTION)) {
                continue;
            }
            String id = res.getAttribute(ID);
            String name = res.getAttribute(NAME);
            String description = res.getAttribute(DESCRIPTION);
            String externalURI = res.getAttribute(EXTERNAL_URI);
            String icon = res.getAttribute(ICON);
            String groupString = res.getAttribute(GROUP);
            WFStateGroup group = getStateGroupFromString(workflow, groupString);
            wfResolutions.add(new WFResolution(workflow, id, name, externalURI, description, icon, group));
        }
        return wfResolutions;
    }

    /**
     * Keyed by action id; a second action with the same id replaces the first.
     */
    private static Map<String, TempWFAction> readActions(WFWorkflow workflow, ModelElement defn) {
        Map<String, WorkflowManager.TempWFAction> wfActions = new HashMap<String, TempWFAction>();
        for (ModelElement act : defn.getChildElements()) {
            if (!act.getName().equals(ACTION)) {
                continue;
            }
            String id = act.getAttribute(ID);
            String name = act.getAttribute(NAME);
            String description = act.getAttribute(DESCRIPTION);
            String icon = act.getAttribute(ICON);
            String endState = act.getAttribute(STATE);
            TempWFAction waction = new TempWFAction(workflow, id, name, description, icon, endState);
            for (ModelElement res : act.getChildElements()) {
                if (!res.getName().equals(RESOLUTION)) {
                    continue;
                }
                String groupString = res.getAttribute(GROUP);
                WFStateGroup group = getStateGroupFromString(workflow, groupString);
                // Nested resolution entries keep just the id and group; readWorkflow swaps them
                // for the workflow-level resolutions afterwards.
                waction.addTempResolution(new TempWFResolution(res.getAttribute(ID), group));
            }
            wfActions.put(id, waction);
        }
        return wfActions;
    }

    /**
     * States keep document order; nested action children contribute only their ids, which are
     * resolved later.
     */
    private static List<WorkflowManager.TempWFState> readStates(WFWorkflow workflow, ModelElement defn) {
        List<WorkflowManager.TempWFState> wfStates = new ArrayList<TempWFState>();
        for (ModelElement sta : defn.getChildElements()) {
            if (!sta.getName().equals(STATE)) {
                continue;
            }
            String id = sta.getAttribute(ID);
            String name = sta.getAttribute(NAME);
            String description = sta.getAttribute(DESCRIPTION);
            String externalURI = sta.getAttribute(EXTERNAL_URI);
            String icon = sta.getAttribute(ICON);
            String groupString = sta.getAttribute(GROUP);
            WFStateGroup group = getStateGroupFromString(workflow, groupString);
            String shwRes = sta.getAttribute(SHOWRESOLUTION);
            // A missing showResolution attribute means false. Boolean.parseBoolean also gives
            // false for any text other than "true", ignoring case.
            boolean showDevolutionOption = false;
            if (shwRes != null) {
                showDevolutionOption = Boolean.parseBoolean(shwRes);
            }
            TempWFState wfstate = new TempWFState(workflow, id, name, externalURI, description, icon, group,
                    showDevolutionOption);

            for (ModelElement act : sta.getChildElements()) {
                if (!act.getName().equals(ACTION)) {
                    continue;
                }
                wfstate.addTempAction(act.getAttribute(ID));
            }
            wfStates.add(wfstate);
        }
        return wfStates;
    }

    /**
     * Holds the raw action ids a state lists until readWorkflow links the real actions; the list
     * is returned live, not copied.
     */
    private static class TempWFState extends WFWorkflow.WFState {

        private final List<String> fTempActions;

        public TempWFState(WFWorkflow workflow, String id, String name, String externalURI, String description,
                String iconURI, WFStateGroup group, boolean needsDevolution) {
            super(workflow, id, name, externalURI, description, iconURI, group, needsDevolution);
            this.fTempActions = new ArrayList<String>();
        }

        public void addTempAction(String actionId) {
            fTempActions.add(actionId);
        }

        public List<String> getTempActions() {
            return fTempActions;
        }

    }

    /**
     * Holds the unresolved target-state id and nested resolution entries of an action until
     * readWorkflow replaces them with real objects.
     */
    private static class TempWFAction extends WFWorkflow.WFAction {

        private final List<TempWFResolution> fTempResolutions;
        private final String fTempTargetState;

        public TempWFAction(WFWorkflow workflow, String id, String name, String description, String imageName,
                String targetState) {
            super(workflow, id, name, description, imageName);
            this.fTempResolutions = new ArrayList<WorkflowManager.TempWFResolution>();
            fTempTargetState = targetState;
        }

        public void addTempResolution(TempWFResolution r) {
            fTempResolutions.add(r);
        }

        public List<TempWFResolution> getTempResolutions() {
            return fTempResolutions;
        }

        public String getTempTargetState() {
            return fTempTargetState;
        }

    }

    /**
     * Carries only an id and a group assignment; every other field is null. It is used only as a
     * lookup key plus group, never added to a workflow.
     */
    private static class TempWFResolution extends WFWorkflow.WFResolution {

        public TempWFResolution(String id, WFStateGroup group) {
            super(null, id, null, null, null, null, group);
        }

    }

    /**
     * Convenience function for writing all StateGroups for a process area...
     * 
     * @param memento
     *            - an IMemento representation of the porcess area
     * @param groups
     *            - the groups to update/write
     */
    public static void writeStateGroups(IMemento memento, List<WFStateGroup> groups) {
        // NONE_GROUP is skipped because readStateGroups adds it itself; writing it would make it
        // appear twice on the next read.
        for (WFStateGroup group : groups) {
            if (group != WFStateGroup.NONE_GROUP) {
                writeStateGroup(memento.createChild(STATEGROUPDEFINITION), group);
            }
        }
    }

    /**
     * Id, name and icon are always put; category and OSLC groups are put only when present, so
     * reading them back gives null or an empty list.
     */
    private static void writeStateGroup(IMemento defn, WFStateGroup group) {
        defn.putString(ID, group.getId());
        defn.putString(NAME, group.getName());
        if (group.getCategory() != null) {
            defn.putString(CATEGORY, group.getCategory().getId());
        }
        if (!group.getOSLCGroups().isEmpty()) {
            defn.putString(OSLC_GROUP, join(group.getOSLCGroups()));
        }
        defn.putString(ICON, group.getIconURI());
    }

    /**
     * Convenience function for writing all Workflows for a process area...
     * 
     * @param memento
     *            - an IMemento representation of the porcess area
     * @param workflows
     *            - the Workflows to update/write
     */
    public static void writeWorkflows(IMemento memento, List<WFWorkflow> workflows) {
        // A workflow is written even when validation fails. The error becomes a sibling child
        // after that workflow's definition and does not stop it from being saved.
        for (WFWorkflow w : workflows) {
            writeWorkflow(memento.createChild(WORKFLOWDEFINITION), w);
            IStatus valid = validateWorkflow(w);
            if (!valid.isOK()) {
                IMemento errorMem = memento.createChild("error"); //$NON-NLS-1$
                errorMem.putString("message", valid.getMessage()); //$NON-NLS-1$
            }
        }
    }

    private static void writeWorkflow(IMemento workflow, WFWorkflow w) {
        // The id goes on the outer element and everything else on the nested workflow child, the
        // shape readWorkflow expects at child index 0.
        workflow.putString(ID, w.getId());
        IMemento workflowDef = workflow.createChild(WORKFLOW);
        workflowDef.putString(NAME, w.getName());
        // Blank or whitespace-only descriptions are left out rather than stored.
        if (w.getDescription() != null && !w.getDescription().trim().equals("")) { //$NON-NLS-1$
            workflowDef.putString(DESCRIPTION, w.getDescription());
        }
        if (w.getStartAction() != null) {
            workflowDef.putString(START_ACTION, w.getStartAction().getId());
        }
        if (w.getResolveAction() != null) {
            workflowDef.putString(RESOLVE_ACTION, w.getResolveAction().getId());
        }
        if (w.getReopenAction() != null) {
            workflowDef.putString(REOPEN_ACTION, w.getReopenAction().getId());
        }
        if (w.getDuplicateResolutionId() != null) {
            workflowDef.putString(DUPLICATE_RESOLUTION, w.getDuplicateResolutionId());
        }

        // Resolutions, actions and states are written as sibling children; the reader filters by
        // element name, so their relative order does not matter when reading.
        for (WFResolution res : w.getResolutions()) {
            IMemento resMem = workflowDef.createChild(RESOLUTION);
            resMem.putString(NAME, res.getName());
            resMem.putString(ID, res.getId());
            resMem.putString(DESCRIPTION, res.getDescription());
            resMem.putString(EXTERNAL_URI, res.getExternalURI());
            resMem.putString(ICON, res.getIcon());
            WFStateGroup grp = res.getGroup();
            // NONE_GROUP and null are both omitted, and getStateGroupFromString maps the missing
            // attribute back to NONE_GROUP.
            if (grp != null && !grp.equals(WFStateGroup.NONE_GROUP)) {
                resMem.putString(GROUP, grp.getId());
            }
        }
        for (WFWorkflow.WFAction act : w.getActions()) {
            IMemento a = workflowDef.createChild(ACTION);
            a.putString(NAME, act.getName());
            a.putString(ID, act.getId());
            a.putString(DESCRIPTION, act.getDescription());
            a.putString(ICON, act.getIcon());
            if (act.getTargetState() != null) {
                a.putString(STATE, act.getTargetState().getId());
            }
            // Only the id and this action's group assignment are stored per resolution, which is
            // exactly what readActions reads into a TempWFResolution.
            for (WFResolution r : act.getResolutions()) {
                IMemento res = a.createChild(RESOLUTION);
                res.putString(ID, r.getId());
                WFStateGroup grp = act.getResolutionGroupAssignment(r);
                if (grp != null && !grp.equals(WFStateGroup.NONE_GROUP)) {
                    res.putString(GROUP, grp.getId());
                }
            }
        }
        for (WFWorkflow.WFState state : w.getStates()) {
            IMemento s = workflowDef.createChild(STATE);
            s.putString(NAME, state.getName());
            s.putString(ID, state.getId());
            s.putString(DESCRIPTION, state.getDescription());
            s.putString(EXTERNAL_URI, state.getExternalURI());
            s.putString(ICON, state.getIcon());
            WFStateGroup grp = state.getGroup();
            if (grp != null && !grp.equals(WFStateGroup.NONE_GROUP)) {
                s.putString(GROUP, grp.getId());
            }
            // showResolution is always written, so the read default of false only applies to
            // definitions from elsewhere.
            s.putBoolean(SHOWRESOLUTION, state.getShowResolution());
            // State actions are stored by id only and are linked back to the full actions when
            // read.
            for (WFWorkflow.WFAction act : state.getActions()) {
                IMemento sta = s.createChild(ACTION);
                sta.putString(ID, act.getId());
            }
        }
    }

    /**
     * Only the presence of a start action is checked. The message names the workflow by its name,
     * or by its id when the name is null.
     */
    private static IStatus validateWorkflow(WFWorkflow workflow) {
        if (workflow.getStartAction() == null) {
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind( //$NON-NLS-1$
                    Messages.WorkflowManager_NO_START_ACTION,
                    (workflow.getName() != null ? workflow.getName() : workflow.getId())));
        }
        return Status.OK_STATUS;
    }

}
