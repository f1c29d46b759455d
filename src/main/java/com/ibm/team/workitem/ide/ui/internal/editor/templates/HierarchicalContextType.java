/*
 * Template context type that remembers the id of a parent context type; only subclasses or package
 * code set it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import org.eclipse.jface.text.templates.TemplateContextType;

public class HierarchicalContextType extends TemplateContextType {

	private String fSuperContextId;
	
	public String getSuperContextId() {
		return fSuperContextId;
	}
	
	protected void setSuperContextId(String id) {
		fSuperContextId = id;
}

}
