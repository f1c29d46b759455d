// Stand-in for the rich-text editing component's text event (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.common;

public class TextEvent {

    private final int fActionCommand;
    private final String fExtraString;

    /** A command of the editor (see ELJBean) and its argument, such as the name of a custom action. */
    public TextEvent(int actionCommand, String extraString) {
        fActionCommand = actionCommand;
        fExtraString = extraString;
    }

    public int getActionCommand() {
        return fActionCommand;
    }

    public String getExtraString() {
        return fExtraString;
    }
}
