// Stand-in for the team platform's resolve domain adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.preview;

/** A domain adapter that resolves item handles before describing them, and says so when it may not. */
public abstract class ResolveDomainAdapter extends com.ibm.team.jface.preview.DomainAdapter {

    /** The text shown when the user may not read the item. */
    protected String permissionDenied() {
        return "You do not have permission to see this item."; //$NON-NLS-1$
    }
}
