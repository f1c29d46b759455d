// Stand-in for the team platform's item view advisor manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal;

public class ItemViewAdvisorManager {
}
