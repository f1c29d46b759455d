// Stand-in for the team platform's collator cache (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

public class CollatorCache {
}
