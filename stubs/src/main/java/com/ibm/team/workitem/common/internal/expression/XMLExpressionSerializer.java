// Stand-in for the team platform's xml expression serializer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class XMLExpressionSerializer {

	/*
	 * Stand-in: a query in a process specification is one element
	 *   <query id name description type> <column attribute/>* <sort attribute ascending/>* condition </query>
	 * with the condition as in the stand-in's data file (team.platform.stubs.internal.Queries): "and" or
	 * "or" holding conditions, or <condition attribute operator> with one <value type> child per value;
	 * type is string, integer, long, boolean, timestamp (milliseconds), identifier (class = the
	 * identifier's type) or item (itemType = namespace#name, the text = the item id).
	 */
	private static final String[][] OPERATORS = { { "is", "is" }, { "is not", "isNot" }, { "exists", "exists" }, { "matches", "matches" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			{ "does not match", "notMatches" }, { "link exists", "linkExists" }, { "link does not exist", "linkNotExists" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** Writes the query as a query element (without XML declaration when omitDeclaration), indented by indent spaces a level. */
	public void serialize(java.io.Writer out, com.ibm.team.workitem.common.query.IQueryDescriptor query, boolean omitDeclaration, int indent) {
		StringBuilder b = new StringBuilder();
		if (!omitDeclaration)
			b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		b.append("<query"); //$NON-NLS-1$
		attribute(b, "id", query.getId()); //$NON-NLS-1$
		attribute(b, "name", query.getName()); //$NON-NLS-1$
		attribute(b, "description", query.getDescription()); //$NON-NLS-1$
		attribute(b, "type", query.getQueryType()); //$NON-NLS-1$
		b.append(">\n"); //$NON-NLS-1$
		com.ibm.team.workitem.common.expression.Statement statement = query.getExpression();
		if (statement != null) {
			String pad = spaces(indent);
			for (String column : statement.getSelectClause().getColumns())
				b.append(pad).append("<column attribute=\"").append(escape(column)).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (com.ibm.team.workitem.common.expression.SortCriteria sort : statement.getSelectClause().getSortCriteria())
				b.append(pad).append("<sort attribute=\"").append(escape(sort.getAttributeIdentifier())).append("\" ascending=\"").append(sort.isAscending()).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (statement.getConditions() != null)
				write(b, statement.getConditions(), indent, 1);
		}
		b.append("</query>"); //$NON-NLS-1$
		try {
			out.write(b.toString());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(StringBuilder b, com.ibm.team.workitem.common.expression.Expression e, int indent, int level) {
		String pad = spaces(indent * level);
		if (e instanceof com.ibm.team.workitem.common.expression.Term) {
			com.ibm.team.workitem.common.expression.Term term = (com.ibm.team.workitem.common.expression.Term) e;
			String tag = term.getOperator() == com.ibm.team.workitem.common.expression.Term.Operator.AND ? "and" : "or"; //$NON-NLS-1$ //$NON-NLS-2$
			b.append(pad).append('<').append(tag).append(">\n"); //$NON-NLS-1$
			for (com.ibm.team.workitem.common.expression.Expression child : term.getExpressions())
				write(b, child, indent, level + 1);
			b.append(pad).append("</").append(tag).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (e instanceof com.ibm.team.workitem.common.expression.AttributeExpression) {
			com.ibm.team.workitem.common.expression.AttributeExpression c = (com.ibm.team.workitem.common.expression.AttributeExpression) e;
			b.append(pad).append("<condition"); //$NON-NLS-1$
			attribute(b, "attribute", c.getAttribute().getIdentifier()); //$NON-NLS-1$
			String operator = "is"; //$NON-NLS-1$
			for (String[] o : OPERATORS)
				if (c.getOperation() != null && o[0].equals(c.getOperation().getName()))
					operator = o[1];
			attribute(b, "operator", operator); //$NON-NLS-1$
			b.append(">\n"); //$NON-NLS-1$
			Object value = c.getValue();
			for (Object v : value instanceof java.util.Collection ? (java.util.Collection<?>) value : java.util.Collections.singletonList(value))
				if (v != null)
					value(b, v, spaces(indent * (level + 1)));
			b.append(pad).append("</condition>\n"); //$NON-NLS-1$
		}
	}

	private static void value(StringBuilder b, Object v, String pad) {
		b.append(pad).append("<value"); //$NON-NLS-1$
		String text;
		if (v instanceof com.ibm.team.repository.common.IItemHandle) {
			com.ibm.team.repository.common.IItemHandle handle = (com.ibm.team.repository.common.IItemHandle) v;
			attribute(b, "type", "item"); //$NON-NLS-1$ //$NON-NLS-2$
			attribute(b, "itemType", handle.getItemType().getNamespaceURI() + "#" + handle.getItemType().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			text = handle.getItemId().getUuidValue();
		} else if (v instanceof com.ibm.team.workitem.common.model.Identifier) {
			com.ibm.team.workitem.common.model.Identifier<?> identifier = (com.ibm.team.workitem.common.model.Identifier<?>) v;
			attribute(b, "type", "identifier"); //$NON-NLS-1$ //$NON-NLS-2$
			attribute(b, "class", identifier.getType().getName()); //$NON-NLS-1$
			text = identifier.getStringIdentifier();
		} else if (v instanceof java.sql.Timestamp) {
			attribute(b, "type", "timestamp"); //$NON-NLS-1$ //$NON-NLS-2$
			text = String.valueOf(((java.sql.Timestamp) v).getTime());
		} else {
			attribute(b, "type", v instanceof Integer ? "integer" : v instanceof Long ? "long" : v instanceof Boolean ? "boolean" : "string"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			text = v.toString();
		}
		b.append('>').append(escape(text)).append("</value>\n"); //$NON-NLS-1$
	}

	/** The condition (a Statement with its columns and sort order) of a query element written by serialize. */
	public com.ibm.team.workitem.common.expression.Expression deserialize(ModelElementWrapper wrapper, AbstractSerializationContext context) throws com.ibm.team.workitem.common.expression.SerializationException {
		com.ibm.team.workitem.common.expression.SelectClause select = new com.ibm.team.workitem.common.expression.SelectClause();
		com.ibm.team.workitem.common.expression.Expression condition = new com.ibm.team.workitem.common.expression.Term(com.ibm.team.workitem.common.expression.Term.Operator.AND);
		java.util.List<com.ibm.team.workitem.common.expression.SortCriteria> sort = new java.util.ArrayList<com.ibm.team.workitem.common.expression.SortCriteria>();
		for (com.ibm.team.process.common.ModelElement e : wrapper.getModelElement().getChildElements()) {
			if ("column".equals(e.getName())) //$NON-NLS-1$
				select.addColumnIdentifier(required(e, "attribute")); //$NON-NLS-1$
			else if ("sort".equals(e.getName())) //$NON-NLS-1$
				sort.add(new com.ibm.team.workitem.common.expression.SortCriteria(required(e, "attribute"), !"false".equals(e.getAttribute("ascending")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else
				condition = read(e, context);
		}
		return new com.ibm.team.workitem.common.expression.Statement(new com.ibm.team.workitem.common.expression.SelectClause(select.getColumns(), sort), condition);
	}

	private com.ibm.team.workitem.common.expression.Expression read(com.ibm.team.process.common.ModelElement e, AbstractSerializationContext context) throws com.ibm.team.workitem.common.expression.SerializationException {
		if ("and".equals(e.getName()) || "or".equals(e.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
			com.ibm.team.workitem.common.expression.Term term = new com.ibm.team.workitem.common.expression.Term("and".equals(e.getName()) ? com.ibm.team.workitem.common.expression.Term.Operator.AND : com.ibm.team.workitem.common.expression.Term.Operator.OR); //$NON-NLS-1$
			for (com.ibm.team.process.common.ModelElement child : e.getChildElements())
				term.add(read(child, context));
			return term;
		}
		if (!"condition".equals(e.getName())) //$NON-NLS-1$
			throw new com.ibm.team.workitem.common.expression.SerializationException("Unknown element in a query: " + e.getName()); //$NON-NLS-1$
		String operatorName = e.getAttribute("operator") == null ? "is" : e.getAttribute("operator"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		com.ibm.team.workitem.common.model.AttributeOperation operation = null;
		for (String[] o : OPERATORS)
			if (o[1].equals(operatorName))
				operation = operation(o[0]);
		if (operation == null)
			throw new com.ibm.team.workitem.common.expression.SerializationException("Unknown operator: " + operatorName); //$NON-NLS-1$
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		for (com.ibm.team.process.common.ModelElement v : e.getChildElements())
			if ("value".equals(v.getName())) //$NON-NLS-1$
				values.add(value(v, context));
		return new com.ibm.team.workitem.common.expression.AttributeExpression(new QueryableWorkItemAttribute(required(e, "attribute")), operation, //$NON-NLS-1$
				values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values);
	}

	private static com.ibm.team.workitem.common.model.AttributeOperation operation(String name) {
		com.ibm.team.workitem.common.model.AttributeOperation[] all = { com.ibm.team.workitem.common.model.AttributeOperation.EQUALS, com.ibm.team.workitem.common.model.AttributeOperation.NOT_EQUALS,
				com.ibm.team.workitem.common.model.AttributeOperation.EXISTS, com.ibm.team.workitem.common.model.AttributeOperation.MATCHES, com.ibm.team.workitem.common.model.AttributeOperation.NOT_MATCHES,
				com.ibm.team.workitem.common.model.AttributeOperation.LINK_EXISTS, com.ibm.team.workitem.common.model.AttributeOperation.LINK_NOT_EXISTS };
		for (com.ibm.team.workitem.common.model.AttributeOperation op : all)
			if (op.getName().equals(name))
				return op;
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object value(com.ibm.team.process.common.ModelElement v, AbstractSerializationContext context) throws com.ibm.team.workitem.common.expression.SerializationException {
		String type = v.getAttribute("type"); //$NON-NLS-1$
		String text = v.getCharacterData() == null ? "" : v.getCharacterData().trim(); //$NON-NLS-1$
		try {
			if ("item".equals(type)) { //$NON-NLS-1$
				String itemType = required(v, "itemType"); //$NON-NLS-1$
				int hash = itemType.lastIndexOf('#');
				com.ibm.team.repository.common.IItemType t = com.ibm.team.repository.common.IItemType.IRegistry.INSTANCE.getItemType(itemType.substring(hash + 1), itemType.substring(0, Math.max(hash, 0)));
				if (t == null)
					throw new com.ibm.team.workitem.common.expression.SerializationException("Unknown item type: " + itemType); //$NON-NLS-1$
				com.ibm.team.repository.common.IItemHandle handle = t.createItemHandle(com.ibm.team.repository.common.UUID.valueOf(text), null);
				if (handle instanceof com.ibm.team.repository.common.model.ItemHandle && context != null)
					((com.ibm.team.repository.common.model.ItemHandle) handle).setOrigin(context.getOrigin());
				return handle;
			}
			if ("identifier".equals(type)) //$NON-NLS-1$
				return com.ibm.team.workitem.common.model.Identifier.create((Class) Class.forName(required(v, "class"), false, com.ibm.team.workitem.common.model.Identifier.class.getClassLoader()), text); //$NON-NLS-1$
			if ("timestamp".equals(type)) //$NON-NLS-1$
				return new java.sql.Timestamp(Long.parseLong(text));
			if ("integer".equals(type)) //$NON-NLS-1$
				return Integer.valueOf(text);
			if ("long".equals(type)) //$NON-NLS-1$
				return Long.valueOf(text);
			if ("boolean".equals(type)) //$NON-NLS-1$
				return Boolean.valueOf(text);
			return text;
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			throw new com.ibm.team.workitem.common.expression.SerializationException("Invalid " + type + " value: " + text); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static String required(com.ibm.team.process.common.ModelElement e, String attribute) throws com.ibm.team.workitem.common.expression.SerializationException {
		String value = e.getAttribute(attribute);
		if (value == null)
			throw new com.ibm.team.workitem.common.expression.SerializationException("The " + e.getName() + " element has no " + attribute + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return value;
	}

	private static void attribute(StringBuilder b, String name, String value) {
		if (value != null)
			b.append(' ').append(name).append("=\"").append(escape(value)).append('"'); //$NON-NLS-1$
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	private static String spaces(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(' ');
		return b.toString();
	}
}
