// Stand-in for the team platform's tags attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class TagsAttributeType extends com.ibm.team.workitem.common.model.AttributeType {

	/** The tags as they are stored: lower case, trimmed, separated by ", ", without duplicates or empty ones. */
	public static String normalizeTags(String tags) {
		StringBuilder result = new StringBuilder();
		for (String tag : parseTags(tags)) {
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(tag);
		}
		return result.toString();
	}

	/** The tags of the text (separated by commas or spaces), lower case, in order, without duplicates. */
	public static java.util.List<String> parseTags(String tags) {
		java.util.Set<String> result = new java.util.LinkedHashSet<String>();
		if (tags != null) {
			for (String tag : tags.split("[,\\s]+")) { //$NON-NLS-1$
				if (!tag.trim().isEmpty())
					result.add(tag.trim().toLowerCase());
			}
		}
		return new java.util.ArrayList<String>(result);
	}
}
