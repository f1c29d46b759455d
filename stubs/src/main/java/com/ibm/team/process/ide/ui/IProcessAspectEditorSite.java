// Stand-in for the team platform's process aspect editor site (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

import com.ibm.team.process.common.ModelElement;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IProcessAspectEditorSite {

	/** The configuration data element with the given id in the specification being edited, or null. */
	ModelElement getConfigurationData(String configurationDataId);

	FormToolkit getToolkit();

	IWorkbenchPage getWorkbenchPage();

	void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider);
}
