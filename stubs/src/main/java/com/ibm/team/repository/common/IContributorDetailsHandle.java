// Stand-in for the team platform's contributor details handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContributorDetailsHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
