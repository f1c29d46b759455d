// Stand-in for the team platform's service provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common;

public class ServiceProvider {
}
