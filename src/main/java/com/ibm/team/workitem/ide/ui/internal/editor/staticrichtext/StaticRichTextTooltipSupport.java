/*
 * Tooltip popup for links in static rich text. doResolve turns the hovered string into a
 * ResourceReference tied to the team repository from the content assist provider. For item
 * locations with no repository found for that URI, it fetches a compact preview and attaches it.
 * openRequested opens a URI, or a String that parses as one, as a hyperlink.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext;

import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.preview.CompactRenderingClient;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.EditorTooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class StaticRichTextTooltipSupport extends EditorTooltipSupport
{
	private ContentAssistContextProvider fContentAssistContextProvider;
	
	public StaticRichTextTooltipSupport(Shell parentShell, ContextProvider tp, ContentAssistContextProvider contentAssistContextProvider)
	{
		super(parentShell, tp, true, true);
		fContentAssistContextProvider = contentAssistContextProvider;
	}
	
    @Override
    protected Object doResolve(String information, IProgressMonitor monitor)
    {
    	try
    	{
	    	URI uri = new URI(information);
	    	   	    			    	
	    	ResourceReference resourceReference = new ResourceReference(uri);
	    	// The content assist provider must be a TeamContextProvider; the cast is not covered
	    	// by the catch clauses.
	    	ITeamRepository teamRepository = ((TeamContextProvider)fContentAssistContextProvider).getTeamRepository();
	    	resourceReference.setContext(teamRepository);

	    	Location location = Location.location(uri);
    		
	    	// Only item locations get a preview; for any other location the reference is returned
	    	// unresolved.
	    	if(location.isItem())
	    	{
	    		ITeamRepository repository = ClientURIUtils.findTeamRepository(uri);
				// The preview is fetched only when ClientURIUtils finds no repository for the URI,
				// and it goes through the content assist provider's repository instead.
				if(repository == null)
				{
			    	CompactRenderingClient compactClient = new CompactRenderingClient((IClientLibraryContext)((TeamContextProvider)fContentAssistContextProvider).getTeamRepository());
			    	resourceReference.resolveWith(compactClient.fetchPreview(uri, true, Messages.StaticRichTextTooltipSupport_ERROR_FETCHING_PREVIEW, null));
				}
	    	}
            return resourceReference;
    	} 
    	catch (TeamRepositoryException e)
    	{
    		// A failed preview fetch is logged and resolves to null.
    		WorkItemIDEUIPlugin.getDefault().log("Error resolving URL in static rich text presentaiton", e);  //$NON-NLS-1$
    		return null;
    	}
    	catch (URISyntaxException e)
    	{
    		// A string that is not a valid URI resolves to null without logging.
    		return null;
    	}
    }
    
    @Override
    protected void openRequested(Object element)
    {
    	URI uri = null;
    	
    	// Any element that is neither a URI nor a String leaves uri null, so nothing opens.
    	if (element instanceof URI)
    		uri = (URI)element;
    	if (element instanceof String)
    	{
			try
			{
				uri = new URI((String)element);
			}
			catch (URISyntaxException e)
			{
				// Invalid URI.
			}
    	}
        if (uri != null)
        	Hyperlinks.openHyperlink(uri);
    }
}
