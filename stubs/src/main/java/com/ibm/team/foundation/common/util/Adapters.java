// Stand-in for the team platform's adapters (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.util;

public class Adapters {
}
