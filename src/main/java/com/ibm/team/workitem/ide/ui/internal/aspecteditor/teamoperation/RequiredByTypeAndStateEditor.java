/*
 * Supplies the required-attributes description label to the inherited type-and-state editor.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

public class RequiredByTypeAndStateEditor extends AbstractAttributesByTypeAndStateEditor {

	protected String getDescriptionLabel() {
		return Messages.RequiredByTypeAndStateEditor_DESCRIPTION;
	}
}
