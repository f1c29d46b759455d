/*
 * Holds an editable in-memory workflow made of states, the actions leading between them and the
 * resolutions an action can set, and reports every edit as a change event. Each nested state,
 * action and resolution keeps a reference to its owning workflow and sends every setter through
 * that workflow's notifyListeners, so one listener set sees all edits. The workflow remembers, per
 * element kind, the largest number AspectEditorUtil.getIdNumberSuffix returns for added ids, and
 * the generate methods count up from there. Elements should therefore be added through the add or
 * set methods before new ids are generated. duplicate builds a deep copy in two passes: it creates
 * every element first and wires the links afterwards.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IReorderableList;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Model class for a workflow.
 *
 */
public class WFWorkflow extends ModeledElement {
	
	/**
	 * Property names passed to notifyListeners; a listener checks which kind of edit happened with
	 * WFChangeEvent.affects.
	 */
	public final static String RESOLUTIONS_PROPERTY = "resolutions"; //$NON-NLS-1$
	public final static String ACTIONS_PROPERTY = "actions"; //$NON-NLS-1$
	public final static String STATES_PROPERTY = "states"; //$NON-NLS-1$
	public final static String DEFAULTACTIONS_PROPERTY = "defaultactions"; //$NON-NLS-1$
	public final static String WORKFLOW_PROPERTY = "workflow"; //$NON-NLS-1$
	public final static String STATEGROUP_PROPERTY = "stategroup"; // $NON-NLS-1$
	
	/**
	 * Resolution id used as the duplicate resolution for two built-in workflow ids when no
	 * duplicate resolution id is configured; see getDuplicateResolutionForEditor.
	 */
	public final static String LEGACY_DUPLICATE_RESOLUTION_ID = "r2"; //$NON-NLS-1$
	
	/**
	 * Infixes that the generate methods put between the workflow id and the counter value, e.g.
	 * workflow id "wf" with resolution counter 3 gives "wf.resolution.r3".
	 */
	final static String RESOLUTION_PREFIX = ".resolution.r"; //$NON-NLS-1$
	final static String STATE_PREFIX = ".state.s"; //$NON-NLS-1$
	
	/**
	 * Shared placeholder with no owning workflow, listed first among the duplicate resolution
	 * choices and returned when no resolution matches.
	 */
	private static final WFResolution NONE_RESOLUTION = new WFResolution(null, "none", Messages.WorkflowEditorPart_DUPLICATE_RESOLUTION_NONE, null, null, null); //$NON-NLS-1$

	/**
	 * A workflow state together with the ordered list of actions offered from it; IReorderableList
	 * lets the editor reorder those actions.
	 */
	public static class WFState extends ModeledElement implements IReorderableList {
		private String fId;
		private String fName;
		private String fDescription;
		private String fExternalURI;
		private String fIcon;
		private WFStateGroup fGroup;
		private boolean fShowresolution;
		/**
		 * Unlike setGroup, the constructor stores a null group as given instead of replacing it
		 * with NONE_GROUP.
		 */
		public WFState(WFWorkflow workflow, String id, String name, String externalURI, String description, String icon, WFStateGroup group, boolean showResolution) {
			fId= id;
			fName= name;
			fExternalURI= externalURI;
			fDescription= description;
			fIcon= icon;
			fGroup = group;
			fShowresolution = showResolution;
			fFlow= workflow;
		}
		

		/*
		 * Note that this returns the wf internally not one a possible duplicate!
		 */
		public WFWorkflow internalFlow() {
			return fFlow;
		}
		/**
		 * Live list returned by getActions; WFWorkflow.removeAction edits it directly, without a
		 * state-level event.
		 */
		private List<WFAction> fActions= new ArrayList<WFAction>();
		private WFWorkflow fFlow;
		/**
		 * A null action is not added, but listeners are still notified, with null as the event
		 * data.
		 */
		public void addAction(WFAction action) {
			if (action != null) {
				fActions.add(action);
			}
			fFlow.notifyListeners(STATES_PROPERTY, action);
		}
		public List<WFAction> getActions() {
			return fActions;
		}

		public String getName() {
			return fName;
		}
		
		public void setName(String name) {
			fName = name;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}

		public String getIdentifier() {
			return fId;
		}
		
		public String getId() {
			return getIdentifier();
		}

		/**
		 * Read-only view for reordering; changes to the order go through moveTo.
		 */
		public List<Object> getCurrentObjects() {
			return Collections.unmodifiableList(fActions);
		}

		public String getObjectsId(Object object) {
			if (object instanceof WFAction) {
				return ((WFAction)object).getId();
			}
			return null;
		}

		/**
		 * The action is removed first, so location indexes the list without it, e.g. [a,b,c] with
		 * moveTo(2, a) gives [b,c,a]; a location past the end throws IndexOutOfBoundsException.
		 */
		public void moveTo(int location, Object object) {
			if (object instanceof WFAction) {
				WFAction action = (WFAction)object;
				fActions.remove(action);
				fActions.add(location, action);
				fFlow.notifyListeners(STATES_PROPERTY, action);
			}
		}

		/**
		 * Returns -1 for objects that are not actions and for actions not in this state.
		 */
		public int indexOf(Object object) {
			if (object instanceof WFAction) {
				return fActions.indexOf((WFAction)object);
			}
			return -1;
		}


		public String getDescription() {
			return fDescription;
		}
		
		public void setDescription(String description) {
			fDescription = description;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}

		public String getExternalURI() {
			return fExternalURI;
		}
		
		public void setExternalURI(String externalURI) {
			fExternalURI = externalURI;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}

		public String getIcon() {
			return fIcon;
		}
		
		public void setIcon(String icon) {
			fIcon = icon;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}

		public WFStateGroup getGroup() {
			return fGroup;
		}
		
		/**
		 * A null group is stored as NONE_GROUP, so getGroup returns non-null after any setGroup
		 * call.
		 */
		public void setGroup(WFStateGroup group) {
			if (group == null) {
				group = WFStateGroup.NONE_GROUP;
			}
			fGroup = group;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}
		
		public boolean getShowResolution() {
			return fShowresolution;
		}
		
		public void setShowResolution(boolean show) {
			fShowresolution = show;
			fFlow.notifyListeners(STATES_PROPERTY, this);
		}
	}

	/**
	 * An action leading to a target state, with its ordered allowed resolutions and optional
	 * per-resolution group overrides; unlike the other two nested types it is not a
	 * ModeledElement.
	 */
	public static class WFAction implements IReorderableList {
		private String fId;
		private String fName;
		private String fDescription;
		private String fIcon;
		private WFState fTargetState;
		private List<WFResolution> fResolutions= new ArrayList<WFResolution>();
		private WFWorkflow fFlow;
		/**
		 * Holds only real group overrides; a resolution without an entry has no override and
		 * getResolutionGroupAssignment returns null for it.
		 */
		private Map<WFResolution,WFStateGroup> fResolutionGroupMap = new HashMap<WFResolution, WFStateGroup>();
		
		public WFAction(WFWorkflow workflow, String id, String name, String description, String icon) {
			fId= id;
			fName= name;
			fDescription= description;
			fIcon= icon;
			fFlow= workflow;
		}
		
		public WFStateGroup getResolutionGroupAssignment(WFResolution res) {
			return fResolutionGroupMap.get(res);
		}
		/**
		 * The old entry is always removed first, so passing null or NONE_GROUP clears the override
		 * instead of storing it.
		 */
		public void setResolutionGroupAssignment(WFResolution res, WFStateGroup group) {
			fResolutionGroupMap.remove(res);
			if (group!=null && !group.equals(WFStateGroup.NONE_GROUP)) {
				fResolutionGroupMap.put(res, group);
			}
			fFlow.notifyListeners(ACTIONS_PROPERTY, this);
		}
		
		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
			fFlow.notifyListeners(ACTIONS_PROPERTY, this);
		}

		public String getId() {
			return fId;
		}

		public WFState getTargetState() {
			return fTargetState;
		}

		/**
		 * The event data is the new target state, not this action.
		 */
		public void setTargetState(WFState target) {
			fTargetState = target;
			fFlow.notifyListeners(ACTIONS_PROPERTY, target);
		}

		public String getDescription() {
			return fDescription;
		}
		
		public void setDescription(String description) {
			fDescription = description;
			fFlow.notifyListeners(ACTIONS_PROPERTY, this);
		}

		public String getIcon() {
			return fIcon;
		}
		
		public void setIcon(String icon) {
			fIcon = icon;
			fFlow.notifyListeners(ACTIONS_PROPERTY, this);
		}

		public List<WFResolution> getResolutions() {
			return fResolutions;
		}
		
		/**
		 * Listeners are notified and the group override dropped only when the resolution was
		 * actually in the list.
		 */
		public void removeResolution(WFResolution resolution) {
			if (fResolutions.remove(resolution)) {
				fResolutionGroupMap.remove(resolution);
				fFlow.notifyListeners(ACTIONS_PROPERTY, resolution);
			}
		}
		
		/**
		 * No duplicate check: adding a resolution twice lists it twice.
		 */
		public void addResolution(WFResolution resolution) {
			fResolutions.add(resolution);
			fFlow.notifyListeners(ACTIONS_PROPERTY, resolution);
		}
		
		/**
		 * The override is stored before the add, so listeners notified by addResolution already
		 * see it.
		 */
		public void addResolution(WFResolution resolution, WFStateGroup group) {
			fResolutionGroupMap.remove(resolution);
			if (group!=null && !group.equals(WFStateGroup.NONE_GROUP)) {
				fResolutionGroupMap.put(resolution, group);
			}
			addResolution(resolution);
		}

		public List<Object> getCurrentObjects() {
			return Collections.unmodifiableList(fResolutions);
		}
		
		public String getObjectsId(Object object) {
			if (object instanceof WFResolution) {
				return ((WFResolution)object).getId();
			}
			return null;
		}
		
		/**
		 * Same remove-then-insert rule as WFState.moveTo, but the event is sent under
		 * WORKFLOW_PROPERTY.
		 */
		public void moveTo(int location, Object object) {
			if (object instanceof WFResolution) {
				WFResolution resolution = (WFResolution)object;
				fResolutions.remove(resolution);
				fResolutions.add(location, resolution);
				fFlow.notifyListeners(WORKFLOW_PROPERTY, resolution);
			}
		}

		public int indexOf(Object object) {
			if (object instanceof WFResolution) {
				return fResolutions.indexOf((WFResolution)object);
			}
			return -1;
		}

	}

	/**
	 * A resolution that an action may set, with an optional state group.
	 */
	public static class WFResolution extends ModeledElement  {

		private String fId;
		private String fName;
		private String fExternalURI;
		private String fDescription;
		private String fIcon;
		private WFWorkflow fFlow;
		private WFStateGroup fGroup;
		/**
		 * Resolutions built without a group get NONE_GROUP.
		 */
		public WFResolution(WFWorkflow workflow, String id, String name, String externalURI, String description, String icon) {
			this(workflow, id, name, externalURI, description, icon, WFStateGroup.NONE_GROUP);
		}
		
		public WFResolution(WFWorkflow workflow, String id, String name, String externalURI, String description, String icon, WFStateGroup group) {
			fId= id;
			fName= name;
			fExternalURI= externalURI;
			fDescription= description;
			fIcon= icon;
			fFlow= workflow;
			fGroup = group;
		}

		public void setGroup(WFStateGroup group) {
			if (group == null) {
				group = WFStateGroup.NONE_GROUP;
			}
			fGroup = group;
			fFlow.notifyListeners(RESOLUTIONS_PROPERTY, this);
		}
		
		public WFStateGroup getGroup() {
			return fGroup;
		}
		
		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
			fFlow.notifyListeners(RESOLUTIONS_PROPERTY, this);
		}

		public String getId() {
			return fId;
		}

		public String getDescription() {
			return fDescription;
		}

		public void setDescription(String description) {
			fDescription = description;
			fFlow.notifyListeners(RESOLUTIONS_PROPERTY, this);
		}

		public String getExternalURI() {
			return fExternalURI;
		}

		public void setExternalURI(String externalURI) {
			fExternalURI = externalURI;
			fFlow.notifyListeners(RESOLUTIONS_PROPERTY, this);
		}

		public String getIcon() {
			return fIcon;
		}
		
		public void setIcon(String icon) {
			fIcon = icon;
			fFlow.notifyListeners(RESOLUTIONS_PROPERTY, this);
		}
		
		@Override
		public String getIdentifier() {
			return getId();
		}
	}
	private String fName;
	private String fId;
	private String fDescription;
	/**
	 * Default start, resolve and reopen actions; removeAction clears whichever slot holds the
	 * removed action.
	 */
	private WFAction fStartAction;
	private WFAction fResolveAction;
	private WFAction fReopenAction;
	private List<WFAction> fActions= new ArrayList<WFAction>();
	private List<WFState> fStates=new ArrayList<WFState>();
	private List<WFResolution> fResolutions= new ArrayList<WFResolution>();
	/**
	 * The list passed in is kept as is and handed on to copies made by duplicate, so a workflow
	 * and its copies use the same list object.
	 */
	private List<WFStateGroup> fStateGroups = null;
	/**
	 * Largest id suffix seen so far for each kind; add and set methods only raise these and the
	 * generate methods increment them, so they never go down.
	 */
	private int fMaxResolutionId = 0;
	private int fMaxStateId= 0;
	private int fMaxActionId= 0;
	/**
	 * Null means no duplicate resolution is configured, which makes
	 * getDuplicateResolutionForEditor fall back to the legacy lookup.
	 */
	private String fDuplicateResolutionId;


	public WFWorkflow(String name, String id, String description, List<WFStateGroup> stateGroups) {
		fName = name;
		fId = id;
		fDescription = description;
		fStateGroups = stateGroups;
	}

	@Override
	public String getIdentifier() {
		return fId;
	}
	
	public void addResolution(WFResolution resolution) {
		int id = AspectEditorUtil.getIdNumberSuffix(resolution.getId());
		if (id>fMaxResolutionId) {
			fMaxResolutionId = id;
		}
		fResolutions.add(resolution);
		notifyListeners(WORKFLOW_PROPERTY, resolution);
	}
	
	/**
	 * The resolution is removed from each action's list directly rather than through
	 * WFAction.removeResolution, so actions send no events of their own and only one
	 * WORKFLOW_PROPERTY event is fired.
	 */
	public void removeResolution(WFResolution resolution) {
		for (WFAction act:fActions) {
			if (act.getResolutions().contains(resolution)) {
				act.getResolutions().remove(resolution);
			}
		}
		
		fResolutions.remove(resolution);
		notifyListeners(WORKFLOW_PROPERTY, resolution);
	}
	/**
	 * The list is replaced by a copy of the collection; the counter keeps its earlier maximum, so
	 * a generated id never repeats a suffix seen before.
	 */
	public void setActions(Collection<? extends WFAction> actions) {
		fActions= new ArrayList<WFAction>(actions);
		for (WFAction action : fActions) {
			int id = AspectEditorUtil.getIdNumberSuffix(action.getId());
			if (id > fMaxActionId) {
				fMaxActionId= id;
			}			
		}
		notifyListeners(WORKFLOW_PROPERTY, fActions);
	}
	
	public void setStates(Collection<? extends WFState> states) {
		fStates= new ArrayList<WFState>(states);
		for (WFState state : fStates) {
			int id = AspectEditorUtil.getIdNumberSuffix(state.getId());
			if (id > fMaxStateId) {
				fMaxStateId= id;
			}
		}
		notifyListeners(WORKFLOW_PROPERTY, fStates);
	}

	public void addAction(WFAction action) {
		int id = AspectEditorUtil.getIdNumberSuffix(action.getId());
		if (id > fMaxActionId) {
			fMaxActionId= id;
		}
		fActions.add(action);
		notifyListeners(WORKFLOW_PROPERTY, action);		
	}
	
	/**
	 * The action is detached from every state's list and from any default slot before it leaves
	 * the workflow's list.
	 */
	public void removeAction(WFAction action) {
		for (WFState sta:fStates) {
			if (sta.getActions().contains(action)) {
				sta.getActions().remove(action);
			}
		}
		if (fReopenAction == action) {
			fReopenAction = null;
		}
		if (fResolveAction == action) {
			fResolveAction = null;
		}
		if (fStartAction == action) {
			fStartAction = null;
		}
		fActions.remove(action);
		notifyListeners(WORKFLOW_PROPERTY, action);
	}
	
	public void addState(WFState state) {
		int id = AspectEditorUtil.getIdNumberSuffix(state.getId());
		if (id > fMaxStateId) {
			fMaxStateId= id;
		}
		fStates.add(state);
		notifyListeners(WORKFLOW_PROPERTY, state);
	}

	/**
	 * Returns false for the first element and for a resolution not in the list (index -1);
	 * otherwise it moves one place up, e.g. index 2 becomes 1.
	 */
	public boolean moveUp(WFResolution resolution) {
		int index = fResolutions.indexOf(resolution);
		if (index > 0) {
			fResolutions.remove(index);
			fResolutions.add(index - 1, resolution);
			notifyListeners(WORKFLOW_PROPERTY, resolution);
			return true;
		}
		return false;

	}

	/**
	 * The last element (index size-1) returns false; otherwise the resolution moves one place
	 * down, e.g. index 1 of 4 becomes 2.
	 */
	public boolean moveDown(WFResolution resolution) {
		int index = fResolutions.indexOf(resolution);
		if (index < fResolutions.size() - 1) {
			fResolutions.remove(index);
			fResolutions.add(index+1, resolution);
			notifyListeners(WORKFLOW_PROPERTY, resolution);
			return true;
		}
		return false;
			
	}
	
	/**
	 * Matching actions are collected first because removeAction edits fActions, which cannot
	 * change while the loop walks it. Only actions whose target is this state are removed; actions
	 * listed on the state itself stay in the workflow.
	 */
	public void removeState(WFState state) {
		List<WFAction> toRemove= new ArrayList<WFAction>();
		for (WFAction action: fActions) {
			if (action.getTargetState() == state) {
				toRemove.add(action);
			}
		}
		for (WFAction action: toRemove) {
			removeAction(action);
		}
		fStates.remove(state);
		notifyListeners(WORKFLOW_PROPERTY, state);
	}
	
	/**
	 * Replaces the list with a copy and raises the resolution counter from the new ids, as
	 * setActions does.
	 */
	public void setResolutions(Collection<? extends WFResolution> resolutions) {
		fResolutions = new ArrayList<WFResolution>(resolutions);
		for (WFResolution resolution : fResolutions) {
			int id = AspectEditorUtil.getIdNumberSuffix(resolution.getId());
			if (id > fMaxResolutionId) {
				fMaxResolutionId = id;
			}
		}
		notifyListeners(WORKFLOW_PROPERTY, fResolutions);
	}
	
	public void setDuplicateResolutionId(String duplicateResolutionId) {
		fDuplicateResolutionId= duplicateResolutionId;
		notifyListeners(WORKFLOW_PROPERTY, fDuplicateResolutionId);
	}
	
	public String getDuplicateResolutionId() {
		return fDuplicateResolutionId;
	}
	
	/**
	 * Return resolution for the editor. 
	 * Handles bugzilla and then none for the extended resolution ids
	 * @return WFResolution
	 */
	public WFResolution getDuplicateResolutionForEditor() {
		// A configured id is matched against this workflow's resolutions, and NONE_RESOLUTION is
		// returned when nothing matches. Without a configured id, only the two workflow ids below
		// look for the legacy id; any other workflow gets NONE_RESOLUTION.
		String duplicateResolutionId = getDuplicateResolutionId();
		
		//check configured duplicate resolution id
		WFResolution duplicateResolution = NONE_RESOLUTION;
		if (duplicateResolutionId != null) {
			for (WFResolution resolution : fResolutions) {
				if (duplicateResolutionId.equals(resolution.getId())) { 
					duplicateResolution = resolution;
					break;
				}
			}
		} else {
			String workflowId = getId();
			if ("bugzillaWorkflow".equals(workflowId) || "com.ibm.team.workitem.defectWorkflow".equals(workflowId)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				List<WFResolution> resolutions = getResolutions();
				for(WFResolution resolution: resolutions) {
					if (LEGACY_DUPLICATE_RESOLUTION_ID.equals(resolution.getId())) {
						duplicateResolution = resolution;
						break;
					}
				}
			}
		}
		return duplicateResolution;
	}
	
	/**
	 * Builds a new list on each call: NONE_RESOLUTION first, then the resolutions in their current
	 * order.
	 */
	public List<WFResolution> getDuplicateResolutionChoicesForEditor() {
		List<WFResolution> values = new ArrayList<WFResolution>();
		values.add(NONE_RESOLUTION);
		values.addAll(getResolutions());
		
		return values;
	}
	
	/**
	 * The getters return the live lists; changing them directly fires no events and does not
	 * update the id counters.
	 */
	public List<WFAction> getActions() {
		return fActions;
	}
	
	public List<WFAction> getActionsWithResolutions(WFState state) {
		// Keeps actions that carry at least one resolution and whose target state equals the given
		// state, in action list order; this relies on each action having a target state.
		return getActions().stream().filter(a -> !a.getResolutions().isEmpty() && a.getTargetState().equals(state)).collect(Collectors.toList());
	}

	public List<WFState> getStates() {
		return fStates;
	}
	
	public List<WFResolution> getResolutions() {
		return fResolutions;
	}
	
	public WFAction getStartAction() {
		return fStartAction;
	}
	
	/**
	 * The three default action setters send DEFAULTACTIONS_PROPERTY with the workflow itself as
	 * the event data.
	 */
	public void setStartAction(WFAction startAction) {
		fStartAction = startAction;
		notifyListeners(DEFAULTACTIONS_PROPERTY, this);
	}
	
	public WFAction getResolveAction() {
		return fResolveAction;
	}
	
	public void setResolveAction(WFAction resolveAction) {
		fResolveAction = resolveAction;
		notifyListeners(DEFAULTACTIONS_PROPERTY, this);
	}
	
	public WFAction getReopenAction() {
		return fReopenAction;
	}
	
	public void setReopenAction(WFAction reopenAction) {
		fReopenAction = reopenAction;
		notifyListeners(DEFAULTACTIONS_PROPERTY, this);
	}
	
	public String getName() {
		return fName;
	}

	public String getId() {
		return fId;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setName(String name) {
		fName = name;
		notifyListeners(WORKFLOW_PROPERTY, this);
	}
	
	public void setDescription(String description) {
		fDescription = description;
		notifyListeners(WORKFLOW_PROPERTY, this);
	}
	
	/**
	 * Being a HashSet, adding the same listener twice registers it once, and the notification
	 * order is not fixed.
	 */
	private Set<WFChangeListener> fChangeListeners= new HashSet<WFChangeListener>();
	
	public static interface WFChangeListener {
		public void wfChanged(WFChangeEvent event);
	}
	
	/**
	 * Carries the property name of an edit and the changed object, which may be an element, a
	 * list, a string or null, depending on the caller.
	 */
	public static class WFChangeEvent {
		private Object fData;
		private String fProperty;
		
		public WFChangeEvent(String property, Object data) {
			fProperty= property;
			fData= data;
		}
		
		public boolean affects(String property) {
			// The argument must not be null, since equals is called on it.
			return property.equals(fProperty);
		}
		
		public Object getData() {
			return fData;
		}
	}
	
	public void addWFChangeListener(WFChangeListener listener) {
		fChangeListeners.add(listener);
	}
	
	public void removeWFChangeListener(WFChangeListener listener) {
		fChangeListeners.remove(listener);
	}
	
	public void notifyListeners(String property, Object changed) {
		// One event object is built and passed to each listener in turn, synchronously on the
		// caller's thread.
		WFChangeEvent event= new WFChangeEvent(property, changed);
		for (WFChangeListener listener: fChangeListeners) {
			listener.wfChanged(event);
		}
	}
	
	/**
	 * The counter is incremented before use: with counter 3 this returns the workflow id plus
	 * ".resolution.r4" and leaves the counter at 4. The state and action generators work the same
	 * way.
	 */
	public String generateResolutionId() {
		fMaxResolutionId++;
		int id = fMaxResolutionId;
		return getId() + RESOLUTION_PREFIX + id;
	}
	
	public String generateStateId() {
		fMaxStateId++;
		int id = fMaxStateId;
		return getId() + STATE_PREFIX + id;
	}
	
	public String generateActionId() {
		fMaxActionId++;
		int id = fMaxActionId;
		return getId() + ".action.a" + id; //$NON-NLS-1$
	}
	
	public List<WFStateGroup> getStateGroups() {
		return fStateGroups;
	}

	/**
	 * Builds a deep copy whose states, actions and resolutions get fresh ids from the new flow's
	 * counters, in source list order. Old ids are mapped to the new objects so the links can be
	 * rebuilt in a second pass, after every element exists. State groups are carried over as they
	 * are; the duplicate resolution id is remapped when it names a copied resolution.
	 */
	public WFWorkflow duplicate(String name, String id) {
		// The copy shares the description and the state group list with the source.
		WFWorkflow flow= new WFWorkflow(name, id, fDescription, fStateGroups);
		Map<String, WFState> newStates= new HashMap<String, WFState>();
		// The new workflow's counters start at 0, so copied states get suffixes 1, 2, 3 and so on
		// in source order; actions and resolutions below are numbered the same way.
		for (WFState s: fStates) {
			WFState fs= new WFState(flow, flow.generateStateId(), s.getName(), s.getExternalURI(), s.getDescription(), s.getIcon(), s.getGroup(), s.getShowResolution());
			newStates.put(s.getId(), fs);
			flow.addState(fs);
		}
		Map<String, WFAction> newActions= new HashMap<String, WFAction>();
		for (WFAction a: fActions) {			
			WFAction fa= new WFAction(flow, flow.generateActionId(), a.getName(), a.getDescription(), a.getIcon());
			newActions.put(a.getId(), fa);
			flow.addAction(fa);
		}
		Map<String, WFResolution> newResolutions= new HashMap<String, WFResolution>();
		for (WFResolution r: fResolutions) {			
			// The copy keeps the group of the source resolution. Per-action resolution group
			// assignments are copied when the links are wired below.
			WFResolution fr= new WFResolution(flow, flow.generateResolutionId(), r.getName(), r.getExternalURI(), r.getDescription(), r.getIcon(), r.getGroup());
			newResolutions.put(r.getId(), fr);
			flow.addResolution(fr);
		}
		// Second pass: old ids are looked up in the maps to link the new objects. A reference to
		// an element missing from this workflow's lists yields null; WFState.addAction skips a
		// null action.
		for (WFState s: fStates) {
			WFState newState = newStates.get(s.getId());
			for (WFAction a: s.getActions()) {
				newState.addAction(newActions.get(a.getId()));
			}
		}
		for (WFAction a: fActions) {
			WFAction newAction= newActions.get(a.getId());
			for (WFResolution r: a.getResolutions()) {
				newAction.addResolution(newResolutions.get(r.getId()), a.getResolutionGroupAssignment(r));
			}
			// Every action must have a target state here, since its id is read without a null
			// check.
			newAction.setTargetState(newStates.get(a.getTargetState().getId()));
		}
		if (this.fStartAction != null) {
			// Each default action is remapped through the same id map, so the copy points at its
			// own action objects.
			flow.setStartAction(newActions.get(fStartAction.getId()));			
		}
		if (this.fReopenAction != null) {
			flow.setReopenAction(newActions.get(fReopenAction.getId()));			
		}
		if (this.fResolveAction != null) {
			flow.setResolveAction(newActions.get(fResolveAction.getId()));			
		}
		
		// The id is mapped to the regenerated id of the copied resolution; an id that names no
		// resolution is copied verbatim.
		if (this.fDuplicateResolutionId != null) {
			WFResolution duplicateResolution= newResolutions.get(fDuplicateResolutionId);
			flow.setDuplicateResolutionId(duplicateResolution != null ? duplicateResolution.getId() : fDuplicateResolutionId);
		}
		return flow;
	}
	
	public WFWorkflow duplicate(String id) {
		// The new name comes from the localized copy-of message with the current name bound into
		// it.
		return duplicate(NLS.bind(Messages.WFWorkflow_COPY_OF, fName), id);
	}
	
	
	/**
	 * Adds nothing beyond its constructor; it differs from WFWorkflow only by its type.
	 */
	public static class NonexistenWFWorkflow extends WFWorkflow {
		
		public NonexistenWFWorkflow(String name, String id, String description, List<WFStateGroup> stateGroups) {
			super(name, id, description, stateGroups);
		}

	}
	
	
}
