// Stand-in for the team platform's project area working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

public interface IProjectAreaWorkingCopy {

	/** The development lines and iterations of the project area. */
	IIterationStructureWorkingCopy getIterationStructure();
}
