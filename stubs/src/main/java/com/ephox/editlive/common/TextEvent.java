// Stand-in for the rich-text editing component's text event (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.common;

public class TextEvent {
}
