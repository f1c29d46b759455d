// Stand-in for the team platform's process common (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public class ProcessCommon {
}
