/*
 * Describes one workflow state group: a fixed id, a display name, an optional category, a list of
 * OSLC groups and an optional icon URI. Four shared instances cover the three categories plus an
 * uncategorized group, and createDefaultGroups collects them into a starting list. GroupCategory
 * maps each category to a lowercase id and a localized label, and getCategoryFromString maps an id
 * back to its category.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.workitem.common.workflow.IStateGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WFStateGroup {

	
	/**
	 * The getId values are the only strings getCategoryFromString accepts, so changing one changes
	 * which inputs resolve to a category.
	 */
	public enum GroupCategory {
		OPEN, CLOSED, INPROGRESS;
		public String getId() {
			switch (this) {
			case CLOSED:
				return "closed"; //$NON-NLS-1$
			case INPROGRESS:
				return "inprogress"; //$NON-NLS-1$
			// OPEN is handled by the default branch, here and in getName.
			default:
				return "open"; //$NON-NLS-1$
			}
		}

		public String getName() {
			switch (this) {
			case CLOSED:
				return Messages.StatesPart_CLOSED_STATEGROUP;
			case INPROGRESS:
				return Messages.StatesPart_IN_PROGRESS_STATEGROUP;
			default:
				return Messages.StatesPart_OPEN_STATEGROUP;
			}
		}

		/**
		 * Returns the id rather than the constant name, so printing or concatenating gives
		 * "inprogress", not "INPROGRESS".
		 */
		public String toString() {
			return getId();
		}
	}
	
	/**
	 * The OSLC lists of these constants come from Collections and are immutable, so replace them
	 * with setOSLCGroups rather than adding to them.
	 */
	public final static WFStateGroup CLOSED_GROUP = new WFStateGroup(GroupCategory.CLOSED.getId(), Messages.StatesPart_CLOSED_STATEGROUP, GroupCategory.CLOSED, Collections.singletonList(IStateGroup.OSLCGroup.CLOSED),null);

	public final static WFStateGroup OPEN_GROUP = new WFStateGroup(GroupCategory.OPEN.getId(), Messages.StatesPart_OPEN_STATEGROUP, GroupCategory.OPEN, Collections.<IStateGroup.OSLCGroup> emptyList(), null);

	public final static WFStateGroup INPROGRESS_GROUP = new WFStateGroup(GroupCategory.INPROGRESS.getId(), Messages.StatesPart_IN_PROGRESS_STATEGROUP, GroupCategory.INPROGRESS, Collections.singletonList(IStateGroup.OSLCGroup.INPROGRESS),
			null);

	/**
	 * Stands for no group: its id and category are null and it has no icon.
	 */
	public final static WFStateGroup NONE_GROUP = new WFStateGroup(null, Messages.StatesPart_NONE, null, Collections.<IStateGroup.OSLCGroup> emptyList());

	final static String STATEGROUP_PREFIX = ".stategroup.s"; //$NON-NLS-1$
	
	private String fName;
	private GroupCategory fCategory;
	/**
	 * Only the id is final; the name, category, icon and OSLC list can change after construction.
	 */
	private final String fId;
	private String fIconURI;

	private List<IStateGroup.OSLCGroup> fOSLCGroups;

	/**
	 * Delegates with a null icon URI.
	 */
	public WFStateGroup(String id, String name, GroupCategory category, List<IStateGroup.OSLCGroup> oslcGroups) {
		this(id, name, category, oslcGroups, null);
	}
	
	public WFStateGroup(String id, String name, GroupCategory category, List<IStateGroup.OSLCGroup> oslcGroups, String iconURI) {
		fId= id;
		this.fName= name;
		this.fCategory= category;
		this.fOSLCGroups= oslcGroups;
		this.fIconURI= iconURI;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		this.fName= name;
	}

	public GroupCategory getCategory() {
		return fCategory;
	}

	public void setCategory(GroupCategory category) {
		this.fCategory= category;
	}

	public String getId() {
		return fId;
	}
	
	public String getIconURI() {
		return fIconURI;
	}

	public void setIconURI(String iconURI) {
		this.fIconURI= iconURI;
	}

	public List<IStateGroup.OSLCGroup> getOSLCGroups() {
		return fOSLCGroups;
	}

	public void setOSLCGroups(List<IStateGroup.OSLCGroup> oslcGroups) {
		this.fOSLCGroups = oslcGroups;
	}
	
	/**
	 * Compares the input against each category's getId, so "closed" gives CLOSED, while "CLOSED",
	 * an unknown string or null give null.
	 */
	public static GroupCategory getCategoryFromString(String category) {
		for(GroupCategory g: GroupCategory.values()) {
			if(g.getId().equals(category))
				return g;
		}
		return null;
	}
	
	/**
	 * Builds a new list on each call, but its entries are the shared constants, so calling setters
	 * on them changes those constants for every user.
	 */
	public static List<WFStateGroup> createDefaultGroups() {
		List<WFStateGroup> grps = new ArrayList<WFStateGroup>();
		grps.add(WFStateGroup.NONE_GROUP);
		grps.add(WFStateGroup.CLOSED_GROUP);
		grps.add(WFStateGroup.OPEN_GROUP);
		grps.add(WFStateGroup.INPROGRESS_GROUP);
		return grps;
	}
}
