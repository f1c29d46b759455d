package com.ibm.team.workitem.ide.ui.internal.editor.templates;

/**
 * Wiki editor context type whose parent is the "context_type_all" context.
 */
public class WikiContextType extends AllContextType {
	public WikiContextType() {
		setSuperContextId("context_type_all"); //$NON-NLS-1$
	}
	/**
	 * The context type id
	 */
	public static final String ID_WIKI_EDITOR = "context_type_wiki_editor"; //$NON-NLS-1$
}
