// Stand-in for the team platform's attribute label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

/** Labels the values of an attribute. */
public interface IAttributeLabelProvider {

    String getText(Object value);
}
