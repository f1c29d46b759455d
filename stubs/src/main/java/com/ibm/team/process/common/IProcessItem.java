// Stand-in for the team platform's process item (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessItem extends com.ibm.team.repository.common.IAuditable, com.ibm.team.process.common.IProcessItemHandle {
}
