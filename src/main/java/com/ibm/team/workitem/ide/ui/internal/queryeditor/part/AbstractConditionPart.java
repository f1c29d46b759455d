/*
 * Builds the collapsible form section that shows one query condition and its toolbar.
 * createContent makes a two-column section titled by getPartTitle, shades it with a vertical
 * gradient, lets the subclass fill the body through createPartContent, and then adds three toolbar
 * actions: toggle parameter, remove, and add conditions. Subclasses supply the condition and its
 * parameter state, and react to the toggle through handleSetParameter. The section exists only
 * once createContent has run, and setSelectionProvider, showStatusText, getMenuManager, the
 * toolbar fallback and dispose all dereference it.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.jface.GradientUtilities;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.AddConditionsAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.RemoveConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.ToggleParameterConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Root form part for a condition.
 */
public abstract class AbstractConditionPart extends QueryEditorFormPart implements IConditionControlSite {

	/**
	 * Returned by getHandledAttributes, and its only entry is the descriptor's expression
	 * property.
	 */
	private static final String[] HANDLED_ATTRIBUTES = { IQueryDescriptor.EXPRESSION_PROPERTY };

	private CustomSection fCustomSection;
	/**
	 * When a subclass sets this, getToolBarManager returns it instead of the section's own
	 * toolbar.
	 */
	protected IToolBarManager fToolBarManager;
	protected ToggleParameterConditionAction fParameterVariableAction;
	

	@Override
	protected String[] getHandledAttributes() {
		return HANDLED_ATTRIBUTES;
	}
	
	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getToolkit();
		fCustomSection = toolkit.createCustomSection(parent, 2);
		fCustomSection.setTitle(getPartTitle());
		FormColors colors = getToolkit().getColors();
		GradientUtilities.setVerticalGradient(fCustomSection, colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END"), //$NON-NLS-1$
			colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START")); //$NON-NLS-1$
		// The body is built inside the section's client composite before the toolbar actions are
		// installed.
		createPartContent(fCustomSection.getClientComposite());
		installToolbarActions();
	}
	
	@Override
	public void setSelectionProvider(ConditionSelectionProvider selectionProvider) {
		fCustomSection.setSelectionProvider(selectionProvider);
	}
	
	private void installToolbarActions() {
		QueryEditorInput input = getInput();
		boolean enablePVF = false;
		// Only attribute expressions can enable the parameter toggle, so any other condition gets
		// a toggle that is created with false.
		if (getCondition() instanceof EditableAttributeExpression) {
			EditableAttributeExpression ea = (EditableAttributeExpression) getCondition();
			// Because || binds looser than the && chain, a synthetic attribute passes whatever its
			// type. A non-synthetic "string", "html" or "wiki" attribute fails, and so does a link
			// attribute or an EXISTS, LINK_EXISTS or LINK_NOT_EXISTS operator.
			IQueryableAttribute attribute = ea.getAttribute();
			// Parameters are not offered for existence checks, links and free text attributes
			enablePVF = !ea.getOperator().equals(AttributeOperation.EXISTS) && !ea.getOperator().equals(AttributeOperation.LINK_EXISTS)
			&& !ea.getOperator().equals(AttributeOperation.LINK_NOT_EXISTS)
			&& !(attribute instanceof QueryableLinkAttribute)
			&& (attribute.isSynthetic() || !"string".equals(attribute.getAttributeType()) //$NON-NLS-1$
			&& !"html".equals(attribute.getAttributeType()) //$NON-NLS-1$
			&& !"wiki".equals(attribute.getAttributeType())); //$NON-NLS-1$
		}
		this.fParameterVariableAction = new ToggleParameterConditionAction(this, enablePVF);
		// The toggle starts checked when the condition already carries a parameter variable.
		fParameterVariableAction.setChecked(this.hasParameterVariable());
		getCustomSection().getToolBarManager().add(fParameterVariableAction);
		getCustomSection().getToolBarManager().add(new RemoveConditionAction(getCondition()));
		// New conditions go into this condition's parent, with this condition passed as the
		// position reference.
		getCustomSection().getToolBarManager().add(new AddConditionsAction(getCustomSection().getShell(), getCondition().getParent(), getCondition(), input.getConfiguration()));
		// Refreshes the toolbar without forcing it, so the items added above become visible.
		getCustomSection().getToolBarManager().update(false);
	}
	
	public abstract void handleSetParameter(boolean setParameter);
	
	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#stretchHorizontally()
	 */
	public boolean stretchHorizontally() {
		return true;
	}

	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#stretchVertically()
	 */
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#getToolBarManager()
	 */
	public IToolBarManager getToolBarManager() {
		// Falls back to the section's toolbar, which needs createContent to have run.
		return fToolBarManager != null ? fToolBarManager : getCustomSection().getToolBarManager();
	}

	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#getToolkit()
	 */
	public FormToolkit getToolkit() {
		return getSite().getToolkit();
	}
	
	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#showStatusText(java.lang.String)
	 */
	public void showStatusText(String statusText) {
		// The text is shown in the section's status area under the fixed key "status".
		getCustomSection().setStatusText("status", statusText);    //$NON-NLS-1$
	}
	
	protected IMenuManager getMenuManager() {
		return getCustomSection().getMenuManager();
	}
	
	protected abstract void createPartContent(Composite parent);
	
	protected CustomSection getCustomSection() {
		return fCustomSection;
	}
	
	public void dispose() {
		// The superclass is disposed first, then the section and its widgets, which fails if
		// createContent never ran.
		super.dispose();
		getCustomSection().dispose();
	}
	
	protected abstract boolean hasParameterVariable();

	protected abstract EditableExpression getCondition();
}
