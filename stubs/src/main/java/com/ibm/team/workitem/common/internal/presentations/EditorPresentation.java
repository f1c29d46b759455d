// Stand-in for the team platform's editor presentation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class EditorPresentation {
}
