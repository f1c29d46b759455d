// Stand-in for the team platform's development line (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IDevelopmentLine extends com.ibm.team.process.common.IProcessItem, com.ibm.team.process.common.IDevelopmentLineHandle {

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("DevelopmentLine", "com.ibm.team.process", team.platform.stubs.internal.Handles.DevelopmentLine::new, team.platform.stubs.internal.DevelopmentLine::new); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	String getName();

	String getLabel();

	boolean isArchived();

	IIterationHandle getCurrentIteration();

	IIterationHandle[] getIterations();

	IProjectAreaHandle getProjectArea();
}
