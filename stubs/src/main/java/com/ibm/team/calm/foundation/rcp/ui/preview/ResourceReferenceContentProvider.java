// Stand-in for the team platform's resource reference content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.preview;

public abstract class ResourceReferenceContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {
}
