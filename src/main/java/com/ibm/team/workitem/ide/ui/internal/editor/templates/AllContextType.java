package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;

/**
 * The context type of the templates that apply in every work item text ("context_type_all"),
 * with the global template variables (cursor, date, time, user, ...). The work item editor's and
 * the wiki's context types extend it.
 */
public class AllContextType extends HierarchicalContextType {

	/** The context type id */
	public static final String ID_ALL = "context_type_all"; //$NON-NLS-1$

	/**
	 * These resolvers let templates of this context type use ${cursor}, ${word_selection},
	 * ${line_selection}, ${date}, ${year}, ${time} and ${user}. Dollar turns "$$" into a literal
	 * "$".
	 */
	public AllContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
		addResolver(new GlobalTemplateVariables.WordSelection());
		addResolver(new GlobalTemplateVariables.LineSelection());
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
	}
}
