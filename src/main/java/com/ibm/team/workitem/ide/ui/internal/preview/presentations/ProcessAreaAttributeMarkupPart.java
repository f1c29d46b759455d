/*
 * Renders one process area attribute value as preview markup each time the collection-aware base
 * class calls fillValueContent. A handle is resolved to its full process area, which supplies the
 * link target, the icon choice and the label. Team areas also fetch their development line so the
 * label can include it. Repository failures on that path go to handleException rather than
 * propagating.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Read-only presenter for a process area attribute of a work item
 */

public class ProcessAreaAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {
	/**
	 * Errors from resolving the area or its development line end here, so the builder gets
	 * whatever handleException writes instead of the preview failing.
	 */
	protected void fillValueContent(Object attValue, MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			internalFillPartContent(attValue, contentBuilder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(contentBuilder, e);
		}
	}
	
	private void internalFillPartContent(Object attValue, MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (attValue instanceof IProcessAreaHandle) {
			
			IProcessAreaHandle processAreaHandle = (IProcessAreaHandle)attValue;
			IProcessArea processArea = (IProcessArea) getAuditableClient().resolveAuditable(processAreaHandle, ItemProfile.PROCESS_AREA_DEFAULT, monitor);
			URI uri = toURI(processArea);
			ImageDescriptor imageDescriptor = getImageDescriptor(processArea);
			URL url = JazzResources.createURL(imageDescriptor);
			
			// When the icon descriptor yields a URL, the icon is written with the area name and
			// then a linked label follows. Without a URL only the link is written, and its label
			// text is the same in both branches.
			if (url != null) {
				contentBuilder.image(url.toString(), processArea.getName());
				contentBuilder.imageLink(uri.toString(), getLabel(processArea,monitor));
			} else {
				contentBuilder.link(uri.toString(), getLabel(processArea,monitor));
			}
		} else if (attValue != null) {
			contentBuilder.plain(attValue.toString());
		}	    
	}
	
	private String getLabel(IProcessArea processArea,IProgressMonitor monitor) throws TeamRepositoryException{
		
		// Only team areas get a development line lookup. Project areas, and team areas whose line
		// comes back null, fall through to the bare name.
		if(processArea instanceof  ITeamArea){
			IDevelopmentLine developmentLine = getAuditableCommon().getDevelopmentLine((ITeamAreaHandle) processArea.getItemHandle(), monitor);
		
			if (developmentLine != null) {
					return NLS.bind(Messages.ProcessAreaAttributeMarkupPart_TEAM_AREA_LABEL, processArea.getName(), developmentLine.getLabel());
					}
			}
		return processArea.getName();
	}
	
	/**
	 * Project areas get the project icon, and every other process area gets the non-customized
	 * team icon.
	 */
	private ImageDescriptor getImageDescriptor(IProcessArea processArea) {
		if (processArea instanceof IProjectArea) {
			return ImagePool.PROJECT_AREA;
		} else {
			return ImagePool.TEAM_AREA_NOT_CUSTOMIZED;
		}
	}
}
