/*
 * Fills the Add Condition dropdown for a term. The AND and OR group actions are built once in the
 * constructor and reused on every fill, while the other actions are created anew each time
 * fillContextMenu runs. The menu is laid out as five separators in a fixed order and then
 * populated by group id. The main group gets an attribute chooser, the terms group gets AND and
 * OR, and the types group gets one action per configured type group. Two submenus, custom
 * attributes and links, go into the "other" group.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorConfiguration;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.AddMultiAttributeConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.AddTermConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.SelectAttributeConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.TypeGroupDescriptor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Action group for the Add Condition dropdown menu.
 */
public class AddConditionActionGroup extends ActionGroup {

	private static final String GROUP_MAIN = "main"; //$NON-NLS-1$
	private static final String GROUP_TERM = "terms"; //$NON-NLS-1$
	private static final String GROUP_TYPES = "types"; //$NON-NLS-1$
	private static final String GROUP_BUILTIN = "attributes"; //$NON-NLS-1$
	private static final String GROUP_OTHER = "other"; //$NON-NLS-1$
	private static final String GROUP_CUSTOM = "custom"; //$NON-NLS-1$
	private static final String GROUP_LINKS = "links"; //$NON-NLS-1$
	
	private final Shell fShell;
	private final EditableTerm fTerm;
	private final EditableExpression fAfterExpression;
	private final QueryEditorConfiguration fConfiguration;
	private final AddTermConditionAction fAddAndTerm;
	private final AddTermConditionAction fAddOrTerm;
	 

	public AddConditionActionGroup(
			Shell shell,
			EditableTerm term,
			EditableExpression afterExpression,
			QueryEditorConfiguration config) {
		super();
		// Only the term is checked for null; the shell, the expression to insert after and the
		// configuration are stored as given.
		Assert.isNotNull(term);
		fShell = shell;
		fTerm = term;
		fAfterExpression = afterExpression;
		fConfiguration = config;
		fAddAndTerm = new AddTermConditionAction(fTerm, Messages.AddConditionActionGroup_AND_GROUP, Term.Operator.AND);
		fAddOrTerm = new AddTermConditionAction(fTerm, Messages.AddConditionActionGroup_OR_GROUP, Term.Operator.OR);
	}

	/**
	 * @see ActionGroup#fillContextMenu(IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		// The separators must come first, because appendToGroup only works with a group id that is
		// already in the menu. This order also fixes the order of the sections in the menu.
		menu.add(new Separator(GROUP_MAIN));
		menu.add(new Separator(GROUP_TERM));
		menu.add(new Separator(GROUP_TYPES));
		menu.add(new Separator(GROUP_BUILTIN));
		menu.add(new Separator(GROUP_OTHER));
		menu.appendToGroup(GROUP_MAIN, new SelectAttributeConditionAction(fShell, fTerm, fAfterExpression, fConfiguration));
		
		menu.appendToGroup(GROUP_TERM, fAddAndTerm);
		menu.appendToGroup(GROUP_TERM, fAddOrTerm);
	
		MenuManager builtInMenu = new MenuManager(Messages.AddConditionActionGroup_CUSTOM_ATTRIBUTES);
		// Each submenu holds only an empty group marker, so items can later be appended to it by
		// group id.
		builtInMenu.add(new GroupMarker(GROUP_CUSTOM));
		menu.appendToGroup(GROUP_OTHER, builtInMenu);
			
		MenuManager linksMenu = new MenuManager(Messages.AddConditionActionGroup_LINKS);
		linksMenu.add(new GroupMarker(GROUP_LINKS));
		menu.appendToGroup(GROUP_OTHER, linksMenu);
			
		// Each type group narrows the full attribute list with its own filter. The actions appear
		// in the order getTypeGroups returns them, each labelled with its group's menu label.
		for (TypeGroupDescriptor descriptor : fConfiguration.getTypeGroups()) {
			AddMultiAttributeConditionAction action = new AddMultiAttributeConditionAction(
					fTerm,
					fAfterExpression,
					descriptor.filter(fConfiguration.getAttributes()));
			action.setText(descriptor.getMenuLabel());
			menu.appendToGroup(GROUP_TYPES, action);
		}	
	}
}
