// Stand-in for the team platform's enumeration of an attribute type: an "enumeration" element of the process configuration (enumerations data).
package team.platform.stubs.internal;

import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.Identifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Read from: configuration-data id="com.ibm.team.workitem.configuration.enumerations" holding
 * enumeration elements (attributeTypeId, name) with literal children (id, name, icon, default, null,
 * archived). Literals are also priorities and severities, for the enumerations of those types.
 */
public class Enumeration<T extends ILiteral> implements IEnumeration<T> {

	public static final String ENUMERATIONS = "com.ibm.team.workitem.configuration.enumerations"; //$NON-NLS-1$

	private final List<Literal> fLiterals = new ArrayList<Literal>();

	public Enumeration(Element enumeration) {
		for (Element e : ProcessConfiguration.children(enumeration, "literal")) { //$NON-NLS-1$
			fLiterals.add(new Literal(e));
			if (Boolean.parseBoolean(e.getAttribute("null"))) //$NON-NLS-1$
				fNullLiteral = fLiterals.get(fLiterals.size() - 1).getIdentifier2();
			if (Boolean.parseBoolean(e.getAttribute("default"))) //$NON-NLS-1$
				fDefaultLiteral = fLiterals.get(fLiterals.size() - 1).getIdentifier2();
		}
	}

	private Identifier<? extends ILiteral> fNullLiteral;
	private Identifier<? extends ILiteral> fDefaultLiteral;

	/** The literal that a new work item starts with (marked default in the configuration), or null. */
	public Identifier<? extends ILiteral> getDefaultLiteral() {
		return fDefaultLiteral;
	}

	/** The literal that stands for "no value" (marked null in the configuration), or null. */
	public Identifier<? extends ILiteral> getNullLiteral() {
		return fNullLiteral;
	}

	@SuppressWarnings("unchecked")
	public List<T> getEnumerationLiterals(boolean includeArchived) {
		List<T> result = new ArrayList<T>();
		for (Literal l : fLiterals)
			if (includeArchived || !l.fArchived)
				result.add((T) l);
		return result;
	}

	public List<T> getEnumerationLiterals() {
		return getEnumerationLiterals(false);
	}

	public T findEnumerationLiteral(Identifier<? extends ILiteral> literalId) {
		return findEnumerationLiteral(literalId, true);
	}

	public T findEnumerationLiteral(Identifier<? extends ILiteral> literalId, boolean includeArchived) {
		for (T l : getEnumerationLiterals(includeArchived))
			if (literalId != null && l.getIdentifier2().getStringIdentifier().equals(literalId.getStringIdentifier()))
				return l;
		return null;
	}

	/** One literal of an enumeration. */
	public static class Literal extends com.ibm.team.workitem.common.internal.model.ConfigurationItem implements ILiteral, IPriority, ISeverity {
		private final Identifier<? extends ILiteral> fId;
		private final String fName;
		private final String fIcon;
		final boolean fArchived;

		Literal(Element e) {
			super(ILiteral.class, e.getAttribute("id"), e.getAttribute("name"), null, Boolean.parseBoolean(e.getAttribute("archived"))); // its icon: getIconURL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fId = Identifier.create(ILiteral.class, e.getAttribute("id")); //$NON-NLS-1$
			fName = e.getAttribute("name"); //$NON-NLS-1$
			fIcon = e.getAttribute("icon"); //$NON-NLS-1$
			fArchived = Boolean.parseBoolean(e.getAttribute("archived")); //$NON-NLS-1$
		}

		public Identifier<? extends ILiteral> getIdentifier2() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		public URL getIconURL() {
			try {
				return fIcon.isEmpty() ? null : new URL(fIcon);
			} catch (MalformedURLException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			return fName;
		}
	}
}
