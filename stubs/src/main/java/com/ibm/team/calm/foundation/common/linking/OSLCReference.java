// Stand-in for the team platform's oslc reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.linking;

public class OSLCReference {
}
