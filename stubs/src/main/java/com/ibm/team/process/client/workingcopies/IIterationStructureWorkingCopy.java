// Stand-in for the team platform's iteration structure working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

public interface IIterationStructureWorkingCopy {

	IDevelopmentLine[] getDevelopmentLines();

	/** The top-level iterations of the development line. */
	IIteration[] getIterations(IDevelopmentLine developmentLine);

	IIteration[] getChildIterations(IIteration iteration);

	/** The parent iteration, or null for a top-level iteration. */
	IIteration getParentIteration(IIterationHandle iteration);

	IDevelopmentLine getDevelopmentLine(IIterationHandle iteration);

	/** Whether the iteration has ended. */
	boolean isCompletedIteration(IIterationHandle iteration);
}
