// Stand-in for the team platform's compact rendering client (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.preview;

public class CompactRenderingClient {
}
