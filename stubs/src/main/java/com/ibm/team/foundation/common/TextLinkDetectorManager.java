// Stand-in for the team platform's text link detector manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

public class TextLinkDetectorManager {
}
