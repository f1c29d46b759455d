// Stand-in for the team platform's item query predicates: conditions on the properties of stored work items, evaluated in memory.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A predicate on a work item, or, for the fields of an extension group (e.g. the string
 * extensions: the custom attribute values), on one entry of the group: combined with a predicate
 * of another scope, an entry predicate holds when some entry of the work item meets it.
 */
public class ItemPredicate implements IPredicate {

	/** One key/value entry of an extension group. */
	static final class Entry {
		final String fKey;
		final Object fValue;

		Entry(String key, Object value) {
			fKey = key;
			fValue = value;
		}
	}

	interface Test {
		boolean test(Auditable workItem, Entry entry);
	}

	private final String fScope;
	private final Test fTest;

	ItemPredicate(String scope, Test test) {
		fScope = scope;
		fTest = test;
	}

	public IPredicate _and(IPredicate other) {
		final ItemPredicate a = lift(((ItemPredicate) other).fScope), b = ((ItemPredicate) other).lift(fScope);
		return new ItemPredicate(a.fScope, (w, e) -> a.fTest.test(w, e) && b.fTest.test(w, e));
	}

	public IPredicate _or(IPredicate other) {
		final ItemPredicate a = lift(((ItemPredicate) other).fScope), b = ((ItemPredicate) other).lift(fScope);
		return new ItemPredicate(a.fScope, (w, e) -> a.fTest.test(w, e) || b.fTest.test(w, e));
	}

	public IPredicate _not() {
		return new ItemPredicate(fScope, (w, e) -> !fTest.test(w, e));
	}

	/** This predicate in a scope shared with a predicate of the other scope. */
	private ItemPredicate lift(String otherScope) {
		if (Objects.equals(fScope, otherScope) || fScope == null)
			return this;
		final String scope = fScope;
		return new ItemPredicate(null, (w, e) -> {
			for (Entry entry : entries(w, scope))
				if (fTest.test(w, entry))
					return true;
			return false;
		});
	}

	/** Whether the stored work item meets the predicate. */
	public boolean matches(Auditable workItem) {
		return lift(null).fTest.test(workItem, null);
	}

	/** The entries of an extension group: "strings" are the custom attribute values of the work item. */
	static List<Entry> entries(Auditable workItem, String scope) {
		List<Entry> entries = new ArrayList<Entry>();
		java.util.Set<String> custom = new java.util.HashSet<String>();
		for (Attribute attribute : ((com.ibm.team.repository.client.internal.TeamRepository) workItem.getOrigin()).store().<Attribute> all(Attribute.ITEM_TYPE))
			if (!attribute.isBuiltIn())
				custom.add(attribute.getIdentifier());
		for (Map.Entry<String, Object> e : workItem.getProperties().entrySet())
			if (custom.contains(e.getKey()) && e.getValue() != null)
				entries.add(new Entry(e.getKey(), e.getValue()));
		return entries;
	}

	/** The value compared: the string of an identifier, the item id of a handle, else the value. */
	static Object normalize(Object value) {
		if (value instanceof Identifier)
			return ((Identifier<?>) value).getStringIdentifier();
		if (value instanceof IItemHandle)
			return ((IItemHandle) value).getItemId();
		return value;
	}

	/**
	 * A field of the query model: a property of the work item, or (with a scope) the key or the
	 * value of an extension entry.
	 */
	public static class Field {
		private final String fScope;
		private final String fProperty;

		/** A property of the work item (scope null), or the "key" or "value" of the entries of the scope's group. */
		public Field(String scope, String property) {
			fScope = scope;
			fProperty = property;
		}

		Object value(Auditable workItem, Entry entry) {
			if (fScope == null)
				return workItem.getProperty(fProperty);
			return "key".equals(fProperty) ? entry.fKey : entry.fValue; //$NON-NLS-1$
		}

		public IPredicate _eq(Object value) {
			return _in(new Object[] { value });
		}

		public IPredicate _in(Object[] values) {
			final List<Object> expected = new ArrayList<Object>();
			for (Object v : Arrays.asList(values))
				expected.add(normalize(v));
			return new ItemPredicate(fScope, (w, e) -> {
				Object actual = value(w, e);
				if (actual instanceof List) {
					for (Object a : (List<?>) actual)
						if (expected.contains(normalize(a)))
							return true;
					return false;
				}
				return expected.contains(normalize(actual));
			});
		}

		/**
		 * Whether the value matches the SQL LIKE pattern (% any text, _ one character, the escape
		 * character before either for itself), ignoring case. A tags value is matched in its
		 * delimited form "|tag|tag|".
		 */
		public IPredicate _ignoreCaseLike(String pattern, char escape) {
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < pattern.length(); i++) {
				char c = pattern.charAt(i);
				if (c == escape && i + 1 < pattern.length())
					regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
				else if (c == '%')
					regex.append(".*"); //$NON-NLS-1$
				else if (c == '_')
					regex.append('.');
				else
					regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
			final java.util.regex.Pattern like = java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL);
			final boolean tags = fScope == null && com.ibm.team.workitem.common.model.IWorkItem.TAGS_PROPERTY.equals(fProperty);
			return new ItemPredicate(fScope, (w, e) -> {
				Object actual = value(w, e);
				if (actual == null)
					return false;
				String text = String.valueOf(actual);
				if (tags)
					text = "|" + String.join("|", text.trim().split("\\s*,\\s*")) + "|"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return like.matcher(text).matches();
			});
		}
	}

	/** The key and value fields of the entries of an extension group. */
	public static class Extensions {
		private final String fScope;

		public Extensions(String scope) {
			fScope = scope;
		}

		public Field key() {
			return new Field(fScope, "key"); //$NON-NLS-1$
		}

		public Field value() {
			return new Field(fScope, "value"); //$NON-NLS-1$
		}

		/** The entries with the key whose value matches the LIKE pattern, ignoring case (see Field._ignoreCaseLike). */
		public IPredicate _ignoreCaseLike(String key, String pattern, char escape) {
			return key()._eq(key)._and(value()._ignoreCaseLike(pattern, escape));
		}
	}
}
