// Stand-in for the rich-text editing component's event listener (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.common;

public interface EventListener {

    /** Told of each command the editor performs (and of custom toolbar actions, command 82). */
    void raiseEvent(TextEvent event);
}
