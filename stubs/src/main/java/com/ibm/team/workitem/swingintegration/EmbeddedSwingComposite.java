// Stand-in for the team platform's embedded swing composite (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.swingintegration;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;

import javax.swing.JComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite that shows a Swing component (made by {@link #createSwingComponent()} in the AWT
 * event thread) in an AWT frame embedded in it.
 */
public abstract class EmbeddedSwingComposite extends Composite {

    private Frame fFrame;

    public EmbeddedSwingComposite(Composite parent, int style) {
        super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
    }

    /** Makes the Swing component; called in the AWT event thread. */
    protected abstract JComponent createSwingComponent();

    /** Lets the focus go from the SWT controls around into the Swing component (the embedded frame takes it). */
    public void createFocusProxy(Composite parent) {
        setLayout(new org.eclipse.swt.layout.FillLayout());
    }

    /** Creates the embedded frame and, in the AWT event thread, the Swing component in it. */
    public void populate() {
        fFrame = SWT_AWT.new_Frame(this);
        EventQueue.invokeLater(() -> {
            Panel panel = new Panel(new BorderLayout());
            panel.add(createSwingComponent(), BorderLayout.CENTER);
            fFrame.add(panel);
            fFrame.validate();
        });
    }

    public Frame getFrame() {
        return fFrame;
    }
}
