// Stand-in for the team platform's operation report (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public interface IOperationReport {

    /** The infos of the advisors and participants that ran. */
    java.util.List<IReportInfo> getInfos();
}
