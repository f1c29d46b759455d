// Stand-in for the team platform's process package (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common;

public class ProcessPackage {
}
