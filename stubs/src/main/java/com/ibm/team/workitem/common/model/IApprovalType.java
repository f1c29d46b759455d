// Stand-in for the team platform's approval type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

/** A kind of approval (approval, review, verification). */
public interface IApprovalType {

	String getIdentifier();

	String getDisplayName();

	/** The icon, or null. */
	java.net.URL getIconURL();
}
