// Stand-in for the team platform's project area handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProjectAreaHandle extends com.ibm.team.process.common.IProcessAreaHandle {
}
