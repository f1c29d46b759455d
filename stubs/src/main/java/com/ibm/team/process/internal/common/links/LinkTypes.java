// Stand-in for the team platform's link types (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.links;

public class LinkTypes {

	/*
	 * Stand-in: the link types of project area associations, by the tag of the specification element
	 * that lists them (e.g. cmServiceProviders). The stand-in server connects to no other tool, so it
	 * declares none and the lists stay empty.
	 */
	private static final java.util.Map<String, java.util.List<String>> fgLinkTypesByTag = new java.util.HashMap<String, java.util.List<String>>();

	/** The ids of the project link types listed under the tag. */
	public static java.util.List<String> getLinkTypesForTagName(String tagName) {
		java.util.List<String> types = fgLinkTypesByTag.get(tagName);
		return types == null ? java.util.Collections.<String> emptyList() : java.util.Collections.unmodifiableList(types);
	}
}
