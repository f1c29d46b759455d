// Stand-in for the team platform's team area handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface ITeamAreaHandle extends com.ibm.team.process.common.IProcessAreaHandle {
}
