/*
 * Presents the work item's owning area as a part whose name and content both depend on whether the
 * item's process area is a team area. The name reads team area or project area. The content links
 * the team area, if there is one, plus the item's project area, joined by a localized divider
 * pattern. Name lookup tolerates missing or unreadable process areas, while content errors go
 * through handleException.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

public class TeamAreaPresentationMarkupPart extends PresentationMarkupPart {
		
	public void fillPartName(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
				
		IWorkItemClient workItemClient = getWorkItemClient();

		IProcessAreaHandle processArea = null;
		try {
			processArea = workItemClient.findProcessArea(getItem(), monitor);
		} catch (TeamRepositoryException e) {
			// a missing or inaccessible process area falls back to the project area label
			if (!(e instanceof ItemNotFoundException) && !(e instanceof PermissionDeniedException)) {
				throw e;
			}
		}
		
		// A null handle fails this test as well as a project area handle.
		if (processArea instanceof ITeamAreaHandle) {
			contentBuilder.plain(Messages.TeamAreaPresentationMarkupPart_TEAM_AREA);
		} else {
			contentBuilder.plain(Messages.TeamAreaPresentationMarkupPart_PROJECT_AREA);
		}	
	}
			
	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			internalFillPartContent(contentBuilder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(contentBuilder, e);
		}

		
	}

	/**
	 * Internal fill
	 */
	private void internalFillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = getAuditableClient();
		IWorkItemClient workItemClient = getWorkItemClient();

		IProcessAreaHandle processArea = workItemClient.findProcessArea(getItem(), monitor);
		
		// The team part is built separately so its length can later tell whether a team area was
		// written at all.
		MarkupBuilder teamAreaBuilder = new MarkupBuilder();
		
	    if (processArea instanceof ITeamAreaHandle) {
			ITeamArea teamArea = (ITeamArea) auditableClient.resolveAuditable(processArea, ItemProfile.TEAM_AREA_DEFAULT, monitor);

			URI uri = toURI(teamArea);
			teamAreaBuilder.link(uri.toString(), teamArea.getName());
		}
	    
	    MarkupBuilder projectAreaBuilder = new MarkupBuilder();
	    
	    IProjectAreaHandle projectAreaHandle = getItem().getProjectArea();
	    IProjectArea projectArea = (IProjectArea) getAuditableCommon().resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
	    String name = projectArea.getName();
	    // A null project area name writes the UNASSIGNED text in place of a link.
	    if (name != null) {
	    	URI uri = toURI(projectAreaHandle);
	    	projectAreaBuilder.link(uri.toString(), name);
	    } else {
	    	projectAreaBuilder.plain(UNASSIGNED);
	    }
	    
	    // With a team part, the divider message binds the team markup as its first argument and
	    // the project markup as its second. Otherwise only the project markup is emitted as XML.
	    if (teamAreaBuilder.length() > 0) {
	    	contentBuilder.xml(NLS.bind(Messages.TeamAreaPresentationMarkupPart_TEAM_AREA_PROJECT_AREA_DIVIDER, teamAreaBuilder, projectAreaBuilder));
	    } else {
	   		contentBuilder.xml(projectAreaBuilder.toString());
	    }
	}
	
	
}
