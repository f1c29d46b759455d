// Stand-in for the team platform's attribute type presentation id binding manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class AttributeTypePresentationIdBindingManager {

	// The default presentation kind of each built-in attribute type; a type that is not built in names an enumeration.
	private static final java.util.Map<String, String> DEFAULT_KINDS = new java.util.HashMap<String, String>();
	static {
		String k = "com.ibm.team.workitem.kind."; //$NON-NLS-1$
		for (String type : new String[] { "smallString", "mediumString", "string" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DEFAULT_KINDS.put(type, k + "string"); //$NON-NLS-1$
		for (String type : new String[] { "smallHtml", "mediumHtml" }) //$NON-NLS-1$ //$NON-NLS-2$
			DEFAULT_KINDS.put(type, k + "smallhtml"); //$NON-NLS-1$
		DEFAULT_KINDS.put("html", k + "html"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("integer", k + "integer"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("long", k + "long"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("decimal", k + "decimal"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("boolean", k + "boolean"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("timestamp", k + "timestamp"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("contributor", k + "contributor"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("duration", k + "timeDuration"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("workItem", k + "workItem"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String type : new String[] { "projectArea", "teamArea", "processArea" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DEFAULT_KINDS.put(type, k + "processArea"); //$NON-NLS-1$
		DEFAULT_KINDS.put("tags", k + "internal.tags"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("interval", k + "internal.target"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("category", k + "internal.category"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("deliverable", k + "internal.deliverable"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("type", k + "internal.type"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("state", k + "internal.state"); //$NON-NLS-1$ //$NON-NLS-2$
		DEFAULT_KINDS.put("resolution", k + "internal.resolution"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The kind that shows an attribute of the type by default; null for a list type, which has none. */
	public static String getAttributeTypePresentationId(String attributeType) {
		if (attributeType == null || com.ibm.team.workitem.common.model.AttributeTypes.isListAttributeType(attributeType))
			return null;
		String kind = DEFAULT_KINDS.get(attributeType);
		return kind != null ? kind : "com.ibm.team.workitem.kind.enumeration"; //$NON-NLS-1$
	}
}
