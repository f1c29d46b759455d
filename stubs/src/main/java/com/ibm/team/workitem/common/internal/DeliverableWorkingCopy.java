// Stand-in for the team platform's deliverable working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class DeliverableWorkingCopy {
}
