// Stand-in for the rich-text editing component's action controller (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.java2.editor.actionhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/** The actions of an editor, by name; the configuration puts some of them on its toolbar. */
public class ActionController {

    private final Map<String, EphoxAction> fActions = new LinkedHashMap<String, EphoxAction>();

    public void addAction(EphoxAction action) {
        fActions.put((String) action.getValue(javax.swing.Action.NAME), action);
    }

    /** The action with the name, or null when the editor has none. */
    public EphoxAction getAction(String name) {
        return fActions.get(name);
    }
}
