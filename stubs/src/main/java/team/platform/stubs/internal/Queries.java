// Stand-in for the team platform's query engine: saved queries from the data file, and the evaluation of query expressions on stored work items.
package team.platform.stubs.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * A query condition in the data file is one element: "and" or "or" holding conditions, or
 * "condition" (attribute = an attribute id, operator = is | isNot | exists | matches | notMatches |
 * linkExists | linkNotExists, value = as in a work item's value element: a literal, state or type
 * id, a local item id, text). Several "value" children give several values (the condition holds
 * for any of them).
 */
public final class Queries {

	private Queries() {
	}

	static void load(TeamRepositoryData data, Element q, IItemHandle projectArea) throws StaleDataException {
		Auditable query = data.create(IQueryDescriptor.ITEM_TYPE, q.getAttribute("id")); //$NON-NLS-1$
		query.setProperty(IQueryDescriptor.NAME_PROPERTY, q.getAttribute("name")); //$NON-NLS-1$
		query.setProperty(IQueryDescriptor.DESCRIPTION_PROPERTY, q.getAttribute("description")); //$NON-NLS-1$
		query.setProperty(IQueryDescriptor.PROJECTAREA_PROPERTY, projectArea);
		query.setProperty(IQueryDescriptor.CREATOR_PROPERTY, data.handle(q.getAttribute("creator"))); //$NON-NLS-1$
		Expression condition = new Term(Term.Operator.AND);
		for (Element e : ProcessConfiguration.children(q, null))
			condition = expression(data, projectArea, e);
		query.setProperty(IQueryDescriptor.EXPRESSION_PROPERTY, new Statement(new SelectClause(), condition));
		data.store(query);
	}

	private static Expression expression(TeamRepositoryData data, IItemHandle projectArea, Element e) {
		if (e.getNodeName().equals("and") || e.getNodeName().equals("or")) { //$NON-NLS-1$ //$NON-NLS-2$
			Term term = new Term(e.getNodeName().equals("and") ? Term.Operator.AND : Term.Operator.OR); //$NON-NLS-1$
			for (Element child : ProcessConfiguration.children(e, null))
				term.add(expression(data, projectArea, child));
			return term;
		}
		String id = e.getAttribute("attribute"); //$NON-NLS-1$
		Attribute attribute = (Attribute) data.current(data.attributeKey(projectArea, id));
		String type = attribute == null ? "string" : attribute.getAttributeType(); //$NON-NLS-1$
		List<Object> values = new ArrayList<Object>();
		if (e.hasAttribute("value")) //$NON-NLS-1$
			values.add(data.value(type, e.getAttribute("value"))); //$NON-NLS-1$
		for (Element v : ProcessConfiguration.children(e, "value")) //$NON-NLS-1$
			values.add(data.value(type, v.getTextContent()));
		Object value = values.size() == 1 ? values.get(0) : values;
		return new AttributeExpression(attribute != null ? new QueryableWorkItemAttribute(attribute) : new QueryableWorkItemAttribute(id), operation(e.getAttribute("operator")), value); //$NON-NLS-1$
	}

	private static AttributeOperation operation(String name) {
		switch (name) {
		case "isNot": return AttributeOperation.NOT_EQUALS; //$NON-NLS-1$
		case "exists": return AttributeOperation.EXISTS; //$NON-NLS-1$
		case "matches": return AttributeOperation.MATCHES; //$NON-NLS-1$
		case "notMatches": return AttributeOperation.NOT_MATCHES; //$NON-NLS-1$
		case "linkExists": return AttributeOperation.LINK_EXISTS; //$NON-NLS-1$
		case "linkNotExists": return AttributeOperation.LINK_NOT_EXISTS; //$NON-NLS-1$
		default: return AttributeOperation.EQUALS;
		}
	}

	/** The handles of the project area's work items that meet the expression, in the order they were created. */
	public static List<IItemHandle> run(TeamRepository repository, IProjectAreaHandle projectArea, Expression expression) {
		List<IItemHandle> result = new ArrayList<IItemHandle>();
		// Every work item in the stub's in-memory store is scanned and the expression is tested on
		// each one here, in the client process. The platform instead sends the query expression to
		// the server's query service to evaluate.
		for (IWorkItem workItem : repository.store().<IWorkItem> all(IWorkItem.ITEM_TYPE))
			if ((projectArea == null || workItem.getProjectArea().sameItemId(projectArea)) && matches(repository, (Auditable) workItem, expression))
				result.add(workItem.getItemHandle());
		return result;
	}

	public static boolean matches(TeamRepository repository, Auditable workItem, Expression expression) {
		if (expression == null)
			return true;
		if (expression instanceof Statement)
			return matches(repository, workItem, ((Statement) expression).getConditions());
		if (expression instanceof com.ibm.team.workitem.common.internal.expression.ASTExpression)
			return ItemQuery.matches((com.ibm.team.workitem.common.internal.expression.ASTExpression) expression, workItem);
		if (expression instanceof Term) {
			Term term = (Term) expression;
			boolean and = term.getOperator() == Term.Operator.AND;
			for (Expression e : term.getExpressions())
				if (matches(repository, workItem, e) != and)
					return !and;
			return and;
		}
		if (expression instanceof com.ibm.team.workitem.common.expression.VariableAttributeExpression) {
			// A parameter or relative date: the condition it stands for in this run (none: every item).
			Expression resolved = ((com.ibm.team.workitem.common.expression.VariableAttributeExpression) expression).getResolvedExpression();
			if (resolved == null)
				return true;
			if (resolved != expression)
				return matches(repository, workItem, resolved);
		}
		AttributeExpression condition = (AttributeExpression) expression;
		String id = condition.getAttribute().getIdentifier();
		Object actual = workItem.getProperty(id);
		if (com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers.FULL_TEXT.equals(id))
			actual = fullText(workItem);
		Object expected = condition.getValue();
		AttributeOperation op = condition.getOperation();
		if (op == AttributeOperation.EXISTS)
			return actual != null && !"".equals(actual); //$NON-NLS-1$
		if (op == AttributeOperation.LINK_EXISTS || op == AttributeOperation.LINK_NOT_EXISTS)
			return Links.linked(repository, workItem, String.valueOf(expected)) == (op == AttributeOperation.LINK_EXISTS);
		if (op == AttributeOperation.MATCHES || op == AttributeOperation.NOT_MATCHES)
			return text(actual).toLowerCase(Locale.ROOT).contains(text(expected).toLowerCase(Locale.ROOT)) == (op == AttributeOperation.MATCHES);
		boolean equal = anyEqual(actual, expected);
		return op == AttributeOperation.NOT_EQUALS ? !equal : equal;
	}

	/** The text searched by a full text condition: summary, description and comments. */
	private static String fullText(Auditable workItem) {
		StringBuilder text = new StringBuilder(text(workItem.getProperty(IWorkItem.SUMMARY_PROPERTY)));
		text.append('\n').append(text(workItem.getProperty(IWorkItem.DESCRIPTION_PROPERTY)));
		for (Object comment : workItem.getListProperty(IWorkItem.COMMENTS_PROPERTY))
			text.append('\n').append(text(((com.ibm.team.workitem.common.model.IComment) comment).getHTMLContent()));
		return text.toString();
	}

	private static boolean anyEqual(Object actual, Object expected) {
		if (expected instanceof Collection) {
			for (Object e : (Collection<?>) expected)
				if (anyEqual(actual, e))
					return true;
			return false;
		}
		if (actual instanceof Collection) {
			for (Object a : (Collection<?>) actual)
				if (same(a, expected))
					return true;
			return false;
		}
		return same(actual, expected);
	}

	private static boolean same(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a instanceof IItemHandle && b instanceof IItemHandle)
			return ((IItemHandle) a).sameItemId((IItemHandle) b);
		if (a instanceof com.ibm.team.workitem.common.model.Identifier && b instanceof com.ibm.team.workitem.common.model.Identifier)
			return ((com.ibm.team.workitem.common.model.Identifier<?>) a).getStringIdentifier().equals(((com.ibm.team.workitem.common.model.Identifier<?>) b).getStringIdentifier());
		if (a instanceof java.util.Date && b instanceof java.util.Date) // a date condition names a day (in the local time zone)
			return day((java.util.Date) a).equals(day((java.util.Date) b));
		return text(a).equals(text(b));
	}

	private static java.time.LocalDate day(java.util.Date date) {
		return java.time.Instant.ofEpochMilli(date.getTime()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
	}

	private static String text(Object value) {
		if (value == null)
			return ""; //$NON-NLS-1$
		if (value instanceof XMLString)
			return ((XMLString) value).getPlainText();
		if (value instanceof com.ibm.team.workitem.common.model.Identifier)
			return ((com.ibm.team.workitem.common.model.Identifier<?>) value).getStringIdentifier();
		return value.toString();
	}
}
