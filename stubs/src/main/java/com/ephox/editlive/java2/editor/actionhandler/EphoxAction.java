// Stand-in for the rich-text editing component's editor action (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.java2.editor.actionhandler;

public class EphoxAction {
}
