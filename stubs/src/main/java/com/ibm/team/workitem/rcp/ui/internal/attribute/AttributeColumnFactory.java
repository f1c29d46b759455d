// Stand-in for the team platform's attribute column factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

public class AttributeColumnFactory {
}
