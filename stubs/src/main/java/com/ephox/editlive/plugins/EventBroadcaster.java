// Stand-in for the rich-text editing component's event broadcaster (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.plugins;

import com.ephox.editlive.ELJBean;
import com.ephox.editlive.common.EventListener;
import com.ephox.editlive.common.TextEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcaster {

    private final ELJBean fBean;
    private final List<EventListener> fListeners = new CopyOnWriteArrayList<EventListener>();

    public EventBroadcaster(ELJBean bean) {
        fBean = bean;
    }

    public void registerBeanEditorListener(EventListener listener) {
        fListeners.add(listener);
    }

    /** Tells the listeners of the command, then has the editor perform it. */
    public void broadcastSimpleEvent(int command) {
        broadcastEvent(new TextEvent(command, null));
        fBean.perform(command);
    }

    /** Tells the listeners of the event. */
    public void broadcastEvent(TextEvent event) {
        for (EventListener listener : fListeners) {
            listener.raiseEvent(event);
        }
    }
}
