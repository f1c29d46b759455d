// Stand-in for the rich-text editing component's editor action (not served by any registry): only what this plug-in calls.
package com.ephox.editlive.java2.editor.actionhandler;

public class EphoxAction extends javax.swing.AbstractAction {

    private final Runnable fRun;

    /** A toolbar action of the editor: its name is its key in the action controller. */
    public EphoxAction(String name, Runnable run) {
        super(name);
        fRun = run;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        fRun.run();
    }
}
