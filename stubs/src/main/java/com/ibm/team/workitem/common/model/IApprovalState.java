// Stand-in for the team platform's approval state (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

/** A state of an approval (pending, approved, rejected). */
public interface IApprovalState {

	String getIdentifier();

	String getDisplayName();

	/** The icon, or null. */
	java.net.URL getIconURL();
}
