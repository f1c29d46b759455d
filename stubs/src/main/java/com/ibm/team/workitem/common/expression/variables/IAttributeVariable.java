// Stand-in for the team platform's attribute variable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

/** A variable that stands for a value of an attribute when the query runs. */
public interface IAttributeVariable<T> {

    /** The name of the variable as shown to users. */
    String getDisplayName();

    /** The id of the kind of variable (e.g. "relativeDate", "parameter"). */
    String getId();

    /** The name of this variable; parameters are named by the user (or after their attribute). */
    String getName();

    /** Whether the value is asked for when the query runs. */
    boolean isParameter();
}
