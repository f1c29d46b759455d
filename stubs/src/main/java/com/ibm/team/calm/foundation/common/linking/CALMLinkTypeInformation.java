// Stand-in for the team platform's cross-tool link type information (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.linking;

public class CALMLinkTypeInformation {
}
