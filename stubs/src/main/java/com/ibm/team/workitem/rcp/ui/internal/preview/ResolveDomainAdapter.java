// Stand-in for the team platform's resolve domain adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.preview;

public abstract class ResolveDomainAdapter extends com.ibm.team.jface.preview.DomainAdapter {
}
