// Stand-in for the team platform's process attachment (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessAttachment extends com.ibm.team.process.common.IProcessItem, com.ibm.team.process.common.IProcessAttachmentHandle {

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("ProcessAttachment", "com.ibm.team.process", team.platform.stubs.internal.Handles.ProcessAttachment::new, team.platform.stubs.internal.ProcessAttachment::new); //$NON-NLS-1$ //$NON-NLS-2$

	String getPath();

	com.ibm.team.repository.common.IContent getContent();
}
