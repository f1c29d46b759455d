/*
 * Renders one boolean term of a query expression as a section whose title shows the term's
 * operator, with child parts for the conditions the term holds. createContent builds the section,
 * installs the AND/OR menu and the toolbar, and creates a part for each existing condition. After
 * that, update keeps the widgets in step with change events for this term by adding, disposing or
 * relabelling parts. Nested non-internal terms become a TypeGroupPart when the configured type
 * groups can handle them, and a nested TermPart otherwise. fPartAssociations pairs each shown
 * expression with its part, and lookup, ordering and disposal all go through it.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.AddConditionsAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.ChangeTermOperatorAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.RemoveChildrenAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.RemoveConditionAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.TypeGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class TermPart extends QueryEditorFormPart {
	/**
	 * True when SWT reports the GTK platform; showPart then does not give focus to each newly
	 * shown part.
	 */
	private static boolean WORK_AROUND_32664 = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
	
	/**
	 * Returned by getHandledAttributes, so the expression property is the only attribute this part
	 * declares.
	 */
	private static final String[] HANDLED_ATTRIBUTES = { IQueryDescriptor.EXPRESSION_PROPERTY };
	
	private final EditableTerm fTerm;
	/**
	 * True only for the term built by the public constructor. Nested terms get false, which
	 * selects a different remove action and turns off the enablement update.
	 */
	private final boolean fIsRoot;
	private CustomSection fCustomSection;
	private Composite fConditionComposite;
	private Action fAddConditionAction;
	private Action fRemoveAction;
	/**
	 * Pairs of expression and the part that shows it, in insertion order. Lookups scan the list
	 * and match with ==, so two equal but distinct expressions keep separate parts.
	 */
	private final List<PartAssociation> fPartAssociations = new ArrayList<PartAssociation>();


	/**
	 * Top-level entry point; the term is treated as the root.
	 */
	public TermPart(EditableTerm term) {
		this(term, true);
	}
	
	/**
	 * Used by addTermCondition for terms nested inside this one.
	 */
	private TermPart(EditableTerm term, boolean isRoot) {
		fTerm = term;
		fIsRoot = isRoot;
	}
	
	protected String[] getHandledAttributes() {
		return HANDLED_ATTRIBUTES;
	}
	
	/**
	 * Events that do not affect this term are ignored. Each relevant event type causes one widget
	 * change. Enablement is then recomputed because the number of conditions may have changed; any
	 * other event type only reaches that step.
	 */
	protected void update(WorkingCopyChangeEvent event) {
		if (event.affects(fTerm)) {
			switch(event.getExpressionChangeEventType()) {
				case TERM_CONDITION_ADDED:
					addCondition(event.getCondition());
					break;
				case TERM_CONDITION_REMOVED:
					removeCondition(event.getCondition());
					break;
				case TERM_OPERATOR_CHANGED:
					updateOperator();
					break;
				case TERM_CLEARED:
					removeAllConditions();
					break;
			}
			updateButtonEnablement();
		}		
	}

	/**
	 * The AND explanation is used for AND, and the OR explanation for every other operator.
	 */
	private void updateOperator() {
		Term.Operator operator = fTerm.getOperator();
		setOperatorLabel(operator.getLabel(), operator == Term.Operator.AND ? Messages.TermPart_AND_EXPLANATION : Messages.TermPart_OR_EXPLANATION);
	}
	
	private void setOperatorLabel(String label, String description) {
		getCustomSection().setTitle(label);
		getCustomSection().setMenuLabel(description);
	}

	/**
	 * Order matters: the section and condition composite must exist before the menu, toolbar and
	 * condition parts attach to them, and updateButtonEnablement needs the fRemoveAction set by
	 * installToolbar. Nested terms read the input's configuration, so setInput should have run
	 * first.
	 */
	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		// Create section
		fCustomSection = toolkit.createCustomSection(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fCustomSection);
		GridLayoutFactory.fillDefaults().applyTo(fCustomSection.getClientComposite());

		// Create composite that will hold query conditions
		fConditionComposite = toolkit.createComposite(fCustomSection.getClientComposite());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fConditionComposite);
		WrapLayout wrapLayout = new WrapLayout();
		wrapLayout.setSpacing(10, 10);
		fConditionComposite.setLayout(wrapLayout);
		
		installOperatorMenu();
		installToolbar();
		
		updateOperator();
		createConditionSections();
		updateButtonEnablement();
	}
	
	private void installOperatorMenu() {
		IMenuManager operatorMenu = fCustomSection.getMenuManager();
		operatorMenu.add(new ChangeTermOperatorAction(fTerm, Term.Operator.AND));
		operatorMenu.add(new ChangeTermOperatorAction(fTerm, Term.Operator.OR));
		operatorMenu.update(true);
	}
	
	private void installToolbar() {
		// Root and nested terms get different remove actions, both bound to this term.
		fRemoveAction = fIsRoot ? new RemoveChildrenAction(fTerm) : new RemoveConditionAction(fTerm);
		IToolBarManager toolbar = fCustomSection.getToolBarManager();
		toolbar.add(fRemoveAction);
		installAddConditionAction();
		toolbar.update(true);
	}
	
	private void installAddConditionAction() {
		QueryEditorInput input = getInput();
		// The action is created at most once, and only when both the input and the section exist;
		// otherwise nothing is added.
		if ((input != null) && (fCustomSection != null) && (fAddConditionAction == null)) {
			fAddConditionAction = new AddConditionsAction(fCustomSection.getShell(), fTerm, null, input.getConfiguration());
			fCustomSection.getToolBarManager().add(fAddConditionAction);
		}
	}
	
	private void createConditionSections() {
		for(EditableExpression expression : fTerm.getExpressions()) {
			addCondition(expression);
		}
	}
		
	/**
	 * Attribute expressions become single condition parts. Nested terms marked internal are not
	 * shown, and expressions of any other kind are ignored. A term is shown as a type group only
	 * when TypeGroupPart.canHandle accepts it against the configured groups.
	 */
	private void addCondition(EditableExpression condition) {
		if (condition instanceof EditableAttributeExpression) {
			addSingleCondition((EditableAttributeExpression)condition);
		} else if (condition instanceof EditableTerm) {
			EditableTerm term = (EditableTerm)condition;
			if (!term.isInternal()) {
				List<TypeGroupDescriptor> configuredTypeGroups = getInput().getConfiguration().getTypeGroups();
				if (TypeGroupPart.canHandle(term, configuredTypeGroups)) {
					addTypeGroupCondition(term);
				} else {
					addTermCondition(term);
				}
			}
		}
	}
	
	/**
	 * The nested term is created in the section's client composite, the parent of the wrapping
	 * condition composite. It therefore lands below the wrapped conditions, with no predecessor
	 * positioning.
	 */
	private void addTermCondition(EditableTerm term) {
		TermPart conditionsPart = new TermPart(term, false);
		conditionsPart.init(getSite());
		conditionsPart.setInput(getInput());
		conditionsPart.createContent(fConditionComposite.getParent());
		associatePart(term, conditionsPart);
		refreshLayout();
	}
	
	/**
	 * Attributes whose type is tags get TagsPart; all others get a plain ConditionPart.
	 */
	private void addSingleCondition(EditableAttributeExpression expression) {
		ConditionPart part = null;
		if (expression.getAttribute().getAttributeType().equals("tags")) { //$NON-NLS-1$
			part = new TagsPart(expression);
		} else {
			part = new ConditionPart(expression);			
		}
		showPart(part);
	}
	
	private void addTypeGroupCondition(EditableTerm term) {
		TypeGroupPart part = new TypeGroupPart(term);
		showPart(part);
	}
	
	/**
	 * The part is created in the wrapping composite, and its section is then moved after the part
	 * of the expression that precedes it in the term, so a condition inserted mid-term appears in
	 * the matching position. With no predecessor part, the section keeps the position it was
	 * created in.
	 */
	private void showPart(AbstractConditionPart part) {
		part.init(getSite());
		part.setInput(getInput());
		part.createContent(fConditionComposite);
		QueryEditorFormPart predecessor = findPredecessor(part.getCondition());
		Control predecessorControl = getControl(predecessor);
		if (predecessorControl != null) {
			part.getCustomSection().moveBelow(predecessorControl);			
		}
		associatePart(part.getCondition(), part);
		refreshLayout();
		if (!WORK_AROUND_32664) {
			part.setFocus();
		}
	}
	
	private void associatePart(EditableExpression expression, QueryEditorFormPart part) {
		fPartAssociations.add(new PartAssociation(expression, part));
	}
	
	private QueryEditorFormPart getAssociatedPart(EditableExpression expression) {
		for(PartAssociation partAssociation : fPartAssociations) {
			if (partAssociation.expression == expression) {
				return partAssociation.part;
			}
		}
		return null;
	}
	
	/**
	 * Removes the first matching pair and returns at once, so iteration never continues over the
	 * modified list, which would throw ConcurrentModificationException.
	 */
	private QueryEditorFormPart disassociatePart(EditableExpression expression) {
		for(PartAssociation partAssociation : fPartAssociations) {
			if (partAssociation.expression == expression) {
				fPartAssociations.remove(partAssociation);
				return partAssociation.part;
			}
		}
		return null;
	}
	
	private QueryEditorFormPart findPredecessor(EditableExpression expression) {
		EditableExpression predecessor = fTerm.getPredecessor(expression);
		return getAssociatedPart(predecessor);
	}
	
	/**
	 * Conditions without a part, such as internal terms, are ignored.
	 */
	private void removeCondition(EditableExpression condition) {
		TeamFormPart part = disassociatePart(condition);
		if (part != null) {
			part.dispose();
			refreshLayout();
		}
	}
	
	private void removeAllConditions() {
		for(PartAssociation partAssociation : fPartAssociations) {
			partAssociation.part.dispose();
		}
		fPartAssociations.clear();
		refreshLayout();
	}

	/**
	 * Reflows the nearest enclosing scrolled form so its scroll extent follows added or removed
	 * parts. Outside such a form, only this section is laid out.
	 */
	private void refreshLayout() {
		SharedScrolledComposite form = getScrolledComposite();
		if (form != null) {
			form.reflow(true);
			form.layout(true, true);
		} else {
			fCustomSection.layout(true, true);
		}
	}
	
	private SharedScrolledComposite getScrolledComposite() {
		// Walks up the widget parents until a SharedScrolledComposite is found or the top is
		// reached.
		for(Composite parent = fCustomSection.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof SharedScrolledComposite) {
				return (SharedScrolledComposite)parent;
			}
		}
		return null;
	}
	
	/**
	 * Only the root's remove action is disabled when the term has no expressions; nested remove
	 * actions are left as they are.
	 */
	private void updateButtonEnablement() {
		if (fIsRoot) {
			fRemoveAction.setEnabled(!fTerm.getExpressions().isEmpty());
		}
	}
	
	CustomSection getCustomSection() {
		return fCustomSection;
	}
	
	/**
	 * The associations are cleared without calling dispose on each child part; the child widgets
	 * go away with the section because they live inside it.
	 */
	public void dispose() {
		super.dispose();
		fPartAssociations.clear();
		fCustomSection.dispose();
	}
	
	/**
	 * Returns the section used as the move anchor. TagsPart and TypeGroupPart are ConditionPart
	 * subclasses and count here; any other part, or null, yields null.
	 */
	private CustomSection getControl(QueryEditorFormPart part) {
		if (part instanceof ConditionPart) {
			return ((ConditionPart)part).getCustomSection();
		} else if (part instanceof TermPart) {
			return ((TermPart)part).getCustomSection();
		}
		return null;
	}
	
	/**
	 * Ties one expression to the part that displays it.
	 */
	private static class PartAssociation {
		final EditableExpression expression;
		final QueryEditorFormPart part;
		
		public PartAssociation(EditableExpression expression, QueryEditorFormPart part) {
			this.expression = expression;
			this.part = part;
		}
	}

}
