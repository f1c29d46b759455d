// Stand-in for the team platform's service provider client (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client;

public interface IServiceProviderClient {
}
