// Stand-in for the team platform's team service registry exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.transport;

public class TeamServiceRegistryException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;
}
