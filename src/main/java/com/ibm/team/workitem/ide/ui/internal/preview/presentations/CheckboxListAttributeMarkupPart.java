package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

/**
 * Inherits all rendering from ListAttributeMarkupPart.
 */
public class CheckboxListAttributeMarkupPart extends ListAttributeMarkupPart {

	// same implementation as ListAttributeMarkupPart
	
}
