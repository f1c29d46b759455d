// Stand-in for the team platform's attribute type presentation id binding manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class AttributeTypePresentationIdBindingManager {
}
