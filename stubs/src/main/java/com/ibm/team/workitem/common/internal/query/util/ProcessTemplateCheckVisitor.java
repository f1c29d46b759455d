// Stand-in for the team platform's process template check visitor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.util;

public class ProcessTemplateCheckVisitor {
}
