// Stand-in for the team platform's iteration handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IIterationHandle extends com.ibm.team.process.common.IProcessItemHandle {
}
