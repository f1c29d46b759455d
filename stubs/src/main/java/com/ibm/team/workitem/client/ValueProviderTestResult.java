// Stand-in for the team platform's value provider test result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class ValueProviderTestResult {
}
