// Stand-in for the team platform's participant info collector (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice.runtime;

public interface IParticipantInfoCollector {
}
