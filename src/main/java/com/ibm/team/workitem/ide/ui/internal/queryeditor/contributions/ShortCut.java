package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import java.util.List;

/**
 * Describe a shortcut for adding condition controls for a set of attributes.  
 */
public class ShortCut {

	/**
	 * The attribute list is stored and returned as given, so changes made by the caller show
	 * through this shortcut.
	 */
	private final String fDescription;
	private final List<String> fAttributes;
	
	public ShortCut(String description, List<String> attributes) {
		fDescription= description;
		fAttributes= attributes;
	}
	
	public String getDescription() {
		return fDescription;
	}
	
	public List<String> getAttributes() {
		return fAttributes;
	}
}
