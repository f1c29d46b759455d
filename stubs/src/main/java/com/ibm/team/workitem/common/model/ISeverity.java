// Stand-in for the team platform's severity (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public interface ISeverity extends com.ibm.team.workitem.common.model.ILiteral {
}
