// Stand-in for the team platform's artifact link (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

public class ArtifactLink {
}
