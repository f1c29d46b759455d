// Stand-in for the team platform's cross-tool linking cache (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.linking;

public class CALMLinkingCache {
}
