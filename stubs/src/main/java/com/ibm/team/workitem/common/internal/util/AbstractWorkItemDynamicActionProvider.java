// Stand-in for the team platform's abstract work item dynamic action provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class AbstractWorkItemDynamicActionProvider<T> {
}
