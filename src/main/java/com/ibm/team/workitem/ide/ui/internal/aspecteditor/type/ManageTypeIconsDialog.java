package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user add, delete and download the work item type icons of the process and choose the
 * icon of a type, starting from its current icon.
 */
public class ManageTypeIconsDialog extends ProcessAttachmentIconSelectionDialog {

	public ManageTypeIconsDialog(Shell parentShell, String title, TypeCategory.Type type, IPrefixProvider prefixProvider,
			ResourceManager resourceManager) {
		// The type must not be null: its current icon is read here and handed on as the icon the
		// dialog starts from.
		super(parentShell, title, type.getIcon(), prefixProvider, resourceManager);
	}
}
