// Stand-in for the team platform's association (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

public interface IAssociation {
}
