/*
 * Builds attributes in memory from stub Attribute items wrapped as QueryableWorkItemAttribute,
 * with no repository. Conditions are EditableAttributeExpressions that carry a given list of
 * values. The configuration helper wraps a work item query presentation that has no control
 * descriptors. The tests check which OR terms TypeGroupPart accepts, how TypeGroupTermAdapter
 * edits every condition of a term at once, how ConditionSelectionDomainAdapter writes a condition
 * as a hover or in full, and how the configuration tells apart attributes that share a display
 * name.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorConfiguration;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.TypeGroupDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import team.platform.stubs.internal.Attribute;

/** The rules the condition parts rest on: type groups, the condition hover, and attribute names. */
public class QueryConditionRulesTest {

	private static IQueryableAttribute attribute(String identifier, String name, String type) {
		// createItem is given no repository, so the attribute lives only in memory.
		Auditable attribute = (Auditable) Attribute.ITEM_TYPE.createItem(null);
		attribute.setProperty(Attribute.IDENTIFIER, identifier);
		attribute.setProperty(Attribute.DISPLAY_NAME, name);
		attribute.setProperty(Attribute.ATTRIBUTE_TYPE, type);
		return new QueryableWorkItemAttribute((IAttribute) attribute);
	}

	/**
	 * The values replace any the condition had, in the given order, with duplicates kept.
	 */
	private static EditableAttributeExpression condition(IQueryableAttribute attribute, AttributeOperation operator, Object... values) {
		EditableAttributeExpression condition = new EditableAttributeExpression(attribute, operator);
		condition.setValues(Arrays.asList(values));
		return condition;
	}

	private static QueryEditorConfiguration configuration(List<IQueryableAttribute> attributes) {
		QueryEditorPresentation presentation = new QueryEditorPresentation(QueryTypeRegistry.getQueryType(QueryTypeRegistry.WORK_ITEM_QUERY_TYPE),
				new HashMap<String, IControlPresentationDescriptor>());
		// The same list is passed for all three attribute arguments, followed by an empty list and
		// 0.
		return new QueryEditorConfiguration(presentation, attributes, attributes, attributes, Collections.emptyList(), 0);
	}

	@Test
	public void aTermIsShownAsATypeGroupOnlyWhenItsConditionsAgree() {
		// The type groups come from a configuration with no attributes, so canHandle is tested
		// against the groups alone.
		List<TypeGroupDescriptor> groups = configuration(Collections.<IQueryableAttribute> emptyList()).getTypeGroups();
		IQueryableAttribute created = attribute("creationDate", "Creation Date", "timestamp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IQueryableAttribute due = attribute("dueDate", "Due Date", "timestamp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EditableTerm term = new EditableTerm(Term.Operator.OR);
		// Two timestamp conditions with the values {a, b} and {b, a, a} still agree: order and
		// repeated values do not matter.
		term.add(condition(created, AttributeOperation.EQUALS, "a", "b")); //$NON-NLS-1$ //$NON-NLS-2$
		term.add(condition(due, AttributeOperation.EQUALS, "b", "a", "a")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(TypeGroupPart.canHandle(term, groups));
		// A third condition with only "a" no longer has the same values, so the term is not a type
		// group.
		term.add(condition(due, AttributeOperation.EQUALS, "a")); //$NON-NLS-1$
		assertFalse(TypeGroupPart.canHandle(term, groups));

		EditableTerm other = new EditableTerm(Term.Operator.OR);
		other.add(condition(attribute("customer", "Customer", "smallString"), AttributeOperation.EQUALS, "x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// A term on a smallString attribute is not accepted, and neither is an empty term.
		assertFalse(TypeGroupPart.canHandle(other, groups));
		assertFalse(TypeGroupPart.canHandle(new EditableTerm(Term.Operator.OR), groups));
	}

	@Test
	public void editingATypeGroupEditsEveryConditionOfItsTerm() {
		EditableTerm term = new EditableTerm(Term.Operator.OR);
		term.add(condition(attribute("creationDate", "Creation Date", "timestamp"), AttributeOperation.EQUALS, "a")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		TypeGroupTermAdapter group = new TypeGroupTermAdapter(term);
		// Adding an attribute adds a condition for it that carries the group's values; after that,
		// addValue and setOperator change every condition of the term.
		group.addAttribute(attribute("dueDate", "Due Date", "timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		group.addValue("b"); //$NON-NLS-1$
		group.setOperator(AttributeOperation.NOT_EQUALS);
		assertEquals(2, term.getExpressions().size());
		for (Object expression : term.getExpressions()) {
			assertEquals(Arrays.asList("a", "b"), ((EditableAttributeExpression) expression).getValues()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(AttributeOperation.NOT_EQUALS, ((EditableAttributeExpression) expression).getOperator());
		}
		// An attribute object that shares only the identifier, with another display name, still
		// removes the creation date condition.
		group.removeAttribute(attribute("creationDate", "Created", "timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(1, term.getExpressions().size());
	}

	@Test
	public void theConditionHoverListsSixValuesAndCountsTheRest() {
		EditableAttributeExpression condition = condition(attribute("customer", "Customer", "smallString"), AttributeOperation.EQUALS, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		IDomainAdapter.Info hover = new IDomainAdapter.Info();
		hover.isHoverTooltip = true;
		StringBuffer body = new StringBuffer();
		new ConditionSelectionDomainAdapter().generateContentAsHTML(new HashMap<Object, Object>(), body, new ConditionSelectionProvider(condition), hover);
		// The hover opens with the attribute name in bold between "&nbsp" markers, without
		// semicolons, followed by the operator's display name.
		assertTrue(body.toString(), body.toString().startsWith("&nbsp<b>Customer</b>&nbsp" + AttributeOperation.EQUALS.getDisplayName(null))); //$NON-NLS-1$
		// Eight values with six listed: v1 to v6 appear and v7 onward do not.
		assertTrue(body.indexOf("v6") > 0 && body.indexOf("v7") < 0); //$NON-NLS-1$ //$NON-NLS-2$
		// The values left out are counted: 8 − 6 = 2.
		assertTrue(body.toString(), body.toString().contains("2 more")); //$NON-NLS-1$

		body = new StringBuffer();
		// Without the hover flag, every value is listed, including v8.
		new ConditionSelectionDomainAdapter().generateContentAsHTML(new HashMap<Object, Object>(), body, new ConditionSelectionProvider(condition), new IDomainAdapter.Info());
		assertTrue(body.indexOf("v8") > 0); //$NON-NLS-1$

		body = new StringBuffer();
		// A condition with no values is shown with the "any value" message.
		new ConditionSelectionDomainAdapter().generateContentAsHTML(new HashMap<Object, Object>(), body, new ConditionSelectionProvider(condition(attribute("x", "X", "string"), AttributeOperation.EQUALS)), hover); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(body.toString().contains(Messages.ConditionSelectionDomainAdapter_CONDITION_VALUE_ANY));
	}

	@Test
	public void attributesOfTheSameNameAreToldApartByTheirIdentifiers() {
		IQueryableAttribute owner = attribute("owner", "Owner", "contributor"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IQueryableAttribute customOwner = attribute("custom.owner", "Owner", "contributor"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IQueryableAttribute summary = attribute("summary", "Summary", "mediumHtml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		QueryEditorConfiguration configuration = configuration(Arrays.asList(owner, customOwner, summary));
		// Two attributes share the display name "Owner", so each gets its identifier in
		// parentheses, while the unique "Summary" stays plain.
		assertEquals("Owner (owner)", configuration.getDisplayName(owner)); //$NON-NLS-1$
		assertEquals("Owner (custom.owner)", configuration.getDisplayName(customOwner)); //$NON-NLS-1$
		assertEquals("Summary", configuration.getDisplayName(summary)); //$NON-NLS-1$
	}
}
