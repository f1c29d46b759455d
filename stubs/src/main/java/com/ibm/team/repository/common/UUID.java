// Stand-in for the team platform's uuid (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class UUID {

	private final String fValue;

	private UUID(String value) {
		fValue = value;
	}

	public static UUID generate() {
		return new UUID("_" + java.util.UUID.randomUUID().toString().replace("-", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static UUID valueOf(String value) {
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException(value);
		return new UUID(value);
	}

	public String getUuidValue() {
		return fValue;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UUID && ((UUID) obj).fValue.equals(fValue);
	}

	@Override
	public int hashCode() {
		return fValue.hashCode();
	}

	@Override
	public String toString() {
		return fValue;
	}
}
