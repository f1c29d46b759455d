// Stand-in for the team platform's advisor info (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public interface IAdvisorInfo extends IReportInfo {
}
