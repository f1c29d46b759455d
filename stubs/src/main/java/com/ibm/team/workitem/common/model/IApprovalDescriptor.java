// Stand-in for the team platform's approval descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

/** One requested approval of a work item: its type, its name and the state of all its approvers together. */
public interface IApprovalDescriptor {

	String getTypeIdentifier();

	String getName();

	String getCumulativeStateIdentifier();

	void setTypeIdentifier(String typeIdentifier);

	void setName(String name);

	/** The date by which the approval is due, or null. */
	java.sql.Timestamp getDueDate();

	void setDueDate(java.sql.Timestamp dueDate);
}
