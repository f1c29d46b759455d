/*
 * Describes one group of queryable attributes that share an attribute type, with labels for the
 * group's section and its menu entry and a flag for horizontal layout. filter picks from a list
 * the attributes that belong to the group.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptor for constructing a catalog of attributes.
 */
public class TypeGroupDescriptor {
	
	private final String fTypeIdentifier;
	private final String fSectionLabel;
	private final String fMenuLabel;
	private final boolean fUseHorizontalLayout;
	
	public TypeGroupDescriptor(String typeIdentifier, String sectionLabel, String menuLabel) {
		// Layout defaults to non-horizontal.
		this(typeIdentifier, sectionLabel, menuLabel, false);
	}
	
	public TypeGroupDescriptor(String typeIdentifier, String sectionLabel, String menuLabel, boolean useHorizontalLayout) {
		this.fTypeIdentifier = typeIdentifier;
		this.fSectionLabel = sectionLabel;
		this.fMenuLabel = menuLabel;
		this.fUseHorizontalLayout= useHorizontalLayout;
	}
	
	public String getTypeIdentifier() {
		return fTypeIdentifier;
	}
	
	public String getSectionLabel() {
		return fSectionLabel;
	}
	
	public String getMenuLabel() {
		return fMenuLabel;
	}

	public boolean useHorizontalLayout() {
		return fUseHorizontalLayout;
	}
	
	/**
	 * Builds a new list of the attributes whose type equals the type identifier, keeping input
	 * order and leaving the input list unchanged; an empty input gives an empty list.
	 */
	public List<IQueryableAttribute> filter(List<IQueryableAttribute> attributes) {
		ArrayList<IQueryableAttribute> result= new ArrayList<IQueryableAttribute>();
		for (IQueryableAttribute attribute: attributes) {
			if (attribute.getAttributeType().equals(fTypeIdentifier)) {
				result.add(attribute);
			}
		}
		return result;
	}
}
