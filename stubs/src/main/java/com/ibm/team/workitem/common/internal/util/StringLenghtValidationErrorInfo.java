// Stand-in for the team platform's string lenght validation error info (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class StringLenghtValidationErrorInfo {

	// Stand-in: the texts of a work item that were too long to save, with their maximum lengths
	// (attribute ids: IWorkItem.SUMMARY_PROPERTY, DESCRIPTION_PROPERTY, COMMENTS_PROPERTY for a comment).
	private final java.util.Map<String, Integer> fMaxLengths = new java.util.LinkedHashMap<String, Integer>();

	public StringLenghtValidationErrorInfo(java.util.Map<String, Integer> maxLengths) {
		fMaxLengths.putAll(maxLengths);
	}

	public java.util.Set<String> getAttributeIds() {
		return fMaxLengths.keySet();
	}

	public int getMaxLength(String attributeId) {
		Integer max = fMaxLengths.get(attributeId);
		return max == null ? Integer.MAX_VALUE : max.intValue();
	}
}
