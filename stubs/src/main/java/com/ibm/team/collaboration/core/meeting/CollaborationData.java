// Stand-in for the team platform's collaboration data (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core.meeting;

public class CollaborationData {
}
