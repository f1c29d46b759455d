// Stand-in for the team platform's development line handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IDevelopmentLineHandle extends com.ibm.team.process.common.IProcessItemHandle {
}
