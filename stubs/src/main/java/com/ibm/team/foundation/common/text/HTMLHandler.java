// Stand-in for the team platform's html handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.text;

public class HTMLHandler {
}
