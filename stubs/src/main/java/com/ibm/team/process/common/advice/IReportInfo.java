// Stand-in for the team platform's report info (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public interface IReportInfo {

    /** The id of what reported it (the advisor or participant). */
    String getIdentifier();

    /** One of the IStatus severities. */
    int getSeverity();

    String getSummary();

    /** Data the reporter attaches, as text (see AttributesAdvisorHelper.parseData). */
    String getData();
}
