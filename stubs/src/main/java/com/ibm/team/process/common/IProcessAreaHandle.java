// Stand-in for the team platform's process area handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessAreaHandle extends com.ibm.team.process.common.IProcessContainerHandle {
}
