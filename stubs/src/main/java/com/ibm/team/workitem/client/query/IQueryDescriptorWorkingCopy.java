// Stand-in for the team platform's query descriptor working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.query;

public interface IQueryDescriptorWorkingCopy {
}
