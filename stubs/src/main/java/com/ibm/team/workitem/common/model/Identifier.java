// Stand-in for the team platform's identifier (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class Identifier<T> {

	private final Class<T> fType;
	private final String fStringIdentifier;

	private Identifier(Class<T> type, String stringIdentifier) {
		fType = type;
		fStringIdentifier = stringIdentifier;
	}

	public static <T> Identifier<T> create(Class<T> type, String stringIdentifier) {
		if (stringIdentifier == null)
			throw new IllegalArgumentException();
		return new Identifier<T>(type, stringIdentifier);
	}

	public String getStringIdentifier() {
		return fStringIdentifier;
	}

	public Class<T> getType() {
		return fType;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Identifier && ((Identifier<?>) obj).fType == fType && ((Identifier<?>) obj).fStringIdentifier.equals(fStringIdentifier);
	}

	@Override
	public int hashCode() {
		return fStringIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fStringIdentifier;
	}
}
