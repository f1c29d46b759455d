// Stand-in for the rich-text editing component's editor bean (not served by any registry): only what this plug-in calls.
package com.ephox.editlive;

public class ELJBean extends javax.swing.JPanel {
}
