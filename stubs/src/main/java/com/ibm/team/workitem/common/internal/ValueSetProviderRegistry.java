// Stand-in for the team platform's value set provider registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class ValueSetProviderRegistry {

	// Stand-in: the value set providers by id. The stand-in runs only the enumeration provider;
	// configured script or HTTP providers are not run, so callers use the fallback provider.
	public static final String ENUMERATION_PROVIDER_ID = "com.ibm.team.workitem.common.enumerationValueSetProvider"; //$NON-NLS-1$
	private static final ValueSetProvider FALLBACK = new ValueSetProvider();

	/** The provider with the id, or null when the stand-in has none. */
	public static ValueSetProvider getValueSetProvider(String id) {
		return ENUMERATION_PROVIDER_ID.equals(id) ? FALLBACK : null;
	}

	/** The provider of the values an attribute's type allows. */
	public static ValueSetProvider getFallBackValueSetProvider() {
		return FALLBACK;
	}
}
