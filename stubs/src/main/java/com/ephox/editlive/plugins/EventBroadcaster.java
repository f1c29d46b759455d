// Stand-in for the rich-text editing component's event broadcaster (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.plugins;

public class EventBroadcaster {
}
