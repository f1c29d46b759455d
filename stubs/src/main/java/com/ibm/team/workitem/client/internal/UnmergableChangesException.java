// Stand-in for the team platform's unmergable changes exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

public class UnmergableChangesException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;
}
