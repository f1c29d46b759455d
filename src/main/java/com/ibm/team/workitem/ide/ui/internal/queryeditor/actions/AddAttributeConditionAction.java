/*
 * Adds one attribute condition to a query term and places itself in a context menu, nesting
 * submenus for attributes that have child attributes. Every action built here, at any depth,
 * shares the same parent term and after expression.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

public class AddAttributeConditionAction extends Action {
	private static final String GROUP_CHILDREN = "children"; //$NON-NLS-1$
	private final EditableTerm fParentTerm;
	private final EditableExpression fAfterExpression;
	private final IQueryableAttribute fAttribute;

	public AddAttributeConditionAction(IQueryableAttribute attribute, EditableTerm parentTerm, EditableExpression afterExpression) {
		super(attribute.getDisplayName());
		fAttribute = attribute;
		fParentTerm = parentTerm;
		fAfterExpression = afterExpression;
	}

	/**
	 * Recurses over child attributes: a leaf appends this action to groupName, and a parent gets a
	 * submenu whose children go into the submenu's own marker group. For A with children B and C,
	 * where C has child D, the menu shows submenu A holding B and submenu C, and submenu C holds
	 * D. groupName must already exist in menu.
	 */
	public void fillContextMenu(final IMenuManager menu, String groupName) {
		List<IQueryableAttribute> childAttributes = fAttribute.getChildAttributes();
		if (!childAttributes.isEmpty()) {
			IMenuManager subMenu = new MenuManager(fAttribute.getDisplayName());

			// The marker has to be in place before the children append to GROUP_CHILDREN.
			subMenu.add(new GroupMarker(GROUP_CHILDREN));
			for (IQueryableAttribute attribute : childAttributes) {
				AddAttributeConditionAction action = new AddAttributeConditionAction(attribute, fParentTerm, fAfterExpression);
				action.fillContextMenu(subMenu, GROUP_CHILDREN);
			}

			menu.appendToGroup(groupName, subMenu);
		} else {
			menu.appendToGroup(groupName, this);
		}
	}
	
	@Override
	public void run() {
		// The attribute's first operator becomes the default; with no operators, nothing is added.
		List<AttributeOperation> operators = fAttribute.getOperators();
		if (!operators.isEmpty()) {
			EditableAttributeExpression attributeExpression = new EditableAttributeExpression(fAttribute, operators.get(0));
			fParentTerm.add(attributeExpression, fAfterExpression);
		}
	}
}
