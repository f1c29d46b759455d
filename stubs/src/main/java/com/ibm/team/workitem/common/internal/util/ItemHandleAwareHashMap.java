// Stand-in for the team platform's item handle aware hash map (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ItemHandleAwareHashMap<T, U> extends java.util.HashMap<T,U> {
}
