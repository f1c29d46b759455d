// Stand-in for the team platform's feed ui plugin (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal;

public class FeedUIPlugin {
}
