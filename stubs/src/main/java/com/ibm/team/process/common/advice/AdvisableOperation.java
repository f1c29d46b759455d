// Stand-in for the team platform's advisable operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public class AdvisableOperation {
}
