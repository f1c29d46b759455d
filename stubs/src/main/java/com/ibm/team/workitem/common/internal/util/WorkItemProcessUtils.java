// Stand-in for the team platform's work item process utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class WorkItemProcessUtils {

	/** All infos of the report, in order; empty for no report. */
	public static java.util.List<com.ibm.team.process.common.advice.IReportInfo> getAllReportInfos(com.ibm.team.process.common.advice.IOperationReport report) {
		java.util.List<com.ibm.team.process.common.advice.IReportInfo> infos = new java.util.ArrayList<com.ibm.team.process.common.advice.IReportInfo>();
		if (report != null)
			infos.addAll(report.getInfos());
		return infos;
	}
}
