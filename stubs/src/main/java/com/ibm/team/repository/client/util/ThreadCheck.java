// Stand-in for the team platform's thread check (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.util;

public class ThreadCheck {
}
