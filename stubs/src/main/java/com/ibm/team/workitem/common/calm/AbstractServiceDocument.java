// Stand-in for the team platform's abstract service document (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.calm;

public class AbstractServiceDocument {
}
