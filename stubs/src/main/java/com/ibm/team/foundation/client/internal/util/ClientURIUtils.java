// Stand-in for the team platform's client uri utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.client.internal.util;

public class ClientURIUtils {
}
