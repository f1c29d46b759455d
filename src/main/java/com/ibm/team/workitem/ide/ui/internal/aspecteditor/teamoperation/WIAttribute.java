package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

/**
 * A work item attribute as the team operation editors show and store it: the property id
 * written to the configuration and the name shown to the user. Two attributes are equal when
 * their ids are, so an attribute read from the configuration matches the one offered in a dialog.
 */
public class WIAttribute {

	private final String fId;
	private final String fName;

	public WIAttribute(String id, String name) {
		fId= id;
		fName= name;
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	@Override
	public boolean equals(Object obj) {
		// The name is ignored, so the same id with different names counts as equal.
		return obj instanceof WIAttribute && fId != null && fId.equals(((WIAttribute) obj).fId);
	}

	@Override
	public int hashCode() {
		// Uses only the id, so it agrees with equals.
		return fId == null ? 0 : fId.hashCode();
	}

	@Override
	public String toString() {
		// Viewers that use a plain LabelProvider show this text.
		return fName != null ? fName : fId;
	}
}
