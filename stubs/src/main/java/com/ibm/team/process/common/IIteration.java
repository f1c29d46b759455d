// Stand-in for the team platform's iteration (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IIteration extends com.ibm.team.process.common.IProcessItem, com.ibm.team.process.common.IIterationHandle {

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Iteration", "com.ibm.team.process", team.platform.stubs.internal.Handles.Iteration::new, team.platform.stubs.internal.Iteration::new); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	String getName();

	String getLabel();

	java.util.Date getStartDate();

	java.util.Date getEndDate();

	boolean isArchived();

	boolean hasDeliverable();

	IIterationHandle[] getChildren();

	IIterationHandle getParent();

	IDevelopmentLineHandle getDevelopmentLine();
}
