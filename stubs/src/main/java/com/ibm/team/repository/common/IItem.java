// Stand-in for the team platform's item (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IItem extends com.ibm.team.repository.common.IItemHandle {

	String CONTEXT_ID_PROPERTY = "contextId"; //$NON-NLS-1$

	IItemHandle getItemHandle();

	boolean isWorkingCopy();

	IItem getWorkingCopy();

	boolean isNewItem();

	boolean isComplete();
}
