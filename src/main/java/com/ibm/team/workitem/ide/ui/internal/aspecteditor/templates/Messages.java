/*
 * Loads the localized UI strings for the shared-template editor. NLS.initializeMessages fills each
 * public static String field from the bundle named by BUNDLE_NAME, matching property keys to field
 * names, when the class is first loaded.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates.messages"; //$NON-NLS-1$

	public static String SharedTemplateDetailsSection_SECTION_INFO;
	public static String SharedTemplateAspectEditor_SECTION_DESCRIPTION;
	public static String SharedTemplateAspectEditor_DETAILS_SECTION_NAME;
	public static String SharedTemplateAspectEditor_SECTION_NAME;
	public static String SharedTemplateAspectEditor_REMOVE;
	public static String SharedTemplateDetailsSection_DESCRIPTION_LABEL;
	public static String SharedTemplateDetailsSection_IDENTIFIER_LABEL;
	public static String SharedTemplateDetailsSection_NAME_LABEL;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class is used only through its static fields.
	 */
	private Messages() {
	}
}
