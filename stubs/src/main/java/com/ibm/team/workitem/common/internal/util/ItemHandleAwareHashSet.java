// Stand-in for the team platform's item handle aware hash set (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ItemHandleAwareHashSet<T> extends java.util.HashSet<T> {
}
