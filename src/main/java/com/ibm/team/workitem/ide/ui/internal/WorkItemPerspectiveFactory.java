/*
 * Builds the initial layout of the work item perspective: a left folder and a bottom folder placed
 * around the editor area, each stacking views by ID. It also registers show-view and perspective
 * shortcuts, Show In targets and the navigate action set.
 */
package com.ibm.team.workitem.ide.ui.internal;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class WorkItemPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		
        String editorArea = layout.getEditorArea();

		// Left
        IFolderLayout folder= layout.createFolder( "left", IPageLayout.LEFT, 0.30f, editorArea); //$NON-NLS-1$
        folder.addView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
        folder.addView("com.ibm.magnolia.TeamCentral");     //$NON-NLS-1$
        
         // bottom
        IFolderLayout outputfolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea);//$NON-NLS-1$
		outputfolder.addView("com.ibm.magnolia.workItemExplorer"); //$NON-NLS-1$
		outputfolder.addView("com.ibm.team.workitem.rcp.ui.WorkItemTagView");//$NON-NLS-1$
		// Placeholders reserve a slot in this folder for views that are not opened by default, so
		// those views land here when opened later.
		outputfolder.addPlaceholder("com.ibm.team.collaboration.ui.internal.chatView"); //$NON-NLS-1$
		outputfolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		outputfolder.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		outputfolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
		outputfolder.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);
		
		
		//Add Shortcuts:
		layout.addShowViewShortcut("com.ibm.magnolia.TeamCentral");		//$NON-NLS-1$
	
		layout.addShowViewShortcut("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.ibm.magnolia.workItemExplorer");	//$NON-NLS-1$
		layout.addShowViewShortcut("com.ibm.team.workitem.rcp.ui.WorkItemTagView");
		
		layout.addShowViewShortcut("com.ibm.team.process.projectAreaExplorer");		//$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
	
		layout.addPerspectiveShortcut("com.ibm.team.process.jazzAdminPerspective");
		layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective"); //$NON-NLS-1$
		
		// These views are offered as Show In targets while this perspective is active.
		layout.addShowInPart("com.ibm.magnolia.workItemExplorer"); //$NON-NLS-1$
		layout.addShowInPart("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
		
		//Add Action Sets:
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");		//$NON-NLS-1$
	}
}
