// Stand-in for the team platform's work item shared plug in (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.shared.common;

public class WorkItemSharedPlugIn {

	/** The folder of the shared bundle that holds its resources (style sheets). */
	public static final org.eclipse.core.runtime.IPath SHARED_RESOURCES_PATH = new org.eclipse.core.runtime.Path("resources/"); //$NON-NLS-1$
}
