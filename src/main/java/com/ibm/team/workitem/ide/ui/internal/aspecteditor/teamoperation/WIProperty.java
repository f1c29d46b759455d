package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

/**
 * The attributes that a team operation editor configures for one work item type, type
 * category (or the root of the configuration), in the order they are stored.
 */
public class WIProperty {

	private final ModeledElement fTypeOrCategory;
	/**
	 * Holds no two attributes with the same id; the first one added is kept, with its name.
	 */
	private final List<WIAttribute> fAttributes= new ArrayList<WIAttribute>();

	public WIProperty(ModeledElement typeOrCategory) {
		fTypeOrCategory= typeOrCategory;
	}

	public ModeledElement getTypeOrCategory() {
		return fTypeOrCategory;
	}

	/**
	 * The live list of attributes: callers replace its contents after an edit.
	 */
	public List<WIAttribute> getAttributes() {
		return fAttributes;
	}

	/**
	 * Adds the attribute unless it is already there, so entries that are read more than once
	 * for the same type are merged.
	 */
	public void addAttribute(WIAttribute attribute) {
		// Uses WIAttribute.equals, so a later entry with the same id but a different name is
		// dropped.
		if (!fAttributes.contains(attribute))
			fAttributes.add(attribute);
	}
}
