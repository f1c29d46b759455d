// Stand-in for the team platform's process area (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessArea extends com.ibm.team.process.common.IProcessItem, com.ibm.team.process.common.IProcessAreaHandle {

	String getName();

	IProjectAreaHandle getProjectArea();

	boolean isArchived();

	com.ibm.team.repository.common.IContributorHandle[] getMembers();

	boolean hasMember(com.ibm.team.repository.common.IContributorHandle contributor);
}
