// Stand-in for the team platform's operation participant (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice.runtime;

public interface IOperationParticipant {
}
