/*
 * Base for markup parts that render one presentation of a work item. initialize must run before
 * any getter, because they all read its fields: the item, the descriptor, the link detector and
 * the head definitions. The repository comes from the item's origin, and each client library is
 * looked up on the repository each time it is needed. detectLinks turns plain text found by the
 * detector into references in the HTML it returns. handleException writes placeholder text for
 * items that are missing or forbidden and rethrows any other error.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.MultiHyperlinkHandler;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.linkdetection.SimpleWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public abstract class PresentationMarkupPart extends MarkupPart
{
    private PresentationDescriptor fDescriptor;
    private IWorkItem fItem;
    private Map<String, String> fHeadDefinitions;
    private LinkDetector fDetector;
    
    /**
     * Stores the caller's objects as they are, so a detector or map passed here is shared with the
     * caller.
     */
    public void initialize(IWorkItem item, PresentationDescriptor descriptor, LinkDetector detector, Map<String, String> headDefinitions)
    {
        fItem = item;
        fDescriptor = descriptor;
        fDetector = detector;
        fHeadDefinitions = headDefinitions;
    }
    
    public PresentationDescriptor getDescriptor()
    {
        return fDescriptor;
    }
    
    public IWorkItem getItem()
    {
        return fItem;
    }
    
    @SuppressWarnings("hiding")
    protected Map<String, String> getHeadDefinitions()
    {
        return fHeadDefinitions;
    }
    
    protected LinkDetector getLinkDetector()
    {
        return fDetector;
    }
    
    protected URI toURI(IItemHandle item)
    {
        // Builds the item's location against the repository URI of the work item's own repository,
        // not of the item passed in.
        Location itemLocation = Location.itemLocation(item, getTeamRepository().getRepositoryURI());
        return itemLocation.toAbsoluteUri();
    }
    
    /**
     * Scans the text one line at a time, turns each detected link into a reference position, and
     * returns the resulting HTML.
     */
    protected XMLString detectLinks(XMLString xml)
    {
        StyledDocument document = new StyledDocument(xml);
        try
        {
            // setContext changes the detector, so the lock keeps this item's context in place for
            // all of the match calls below while another part uses the same detector.
            synchronized (fDetector)
            {
                URI baseURI = Location.itemLocation(getItem(), getTeamRepository().getRepositoryURI()).toAbsoluteUri();
                // The context gives the detector this item's absolute URI and project area, which
                // the detector can use to resolve the links it finds.
                fDetector.setContext(new SimpleWorkItemLinkDetectorContextProvider(baseURI, getItem().getProjectArea()));

                int lines = document.getNumberOfLines();
                for (int line = 0; line < lines; line++)
                {
                    IRegion lineInfo = document.getLineInformation(line);
                    int offset = lineInfo.getOffset();
                    String text = document.get(offset, lineInfo.getLength());
                    List<DetectedTextLink> results = fDetector.match(text);
                    for (DetectedTextLink result : results)
                    {
                        List<URI> uris = result.createURIs();
                        // Matches that produce no URI are skipped and stay plain text.
                        if (uris.size() == 0)
                        {
                            continue;
                        }
                        URI uri;
                        if (uris.size() > 1)
                        {
                            // Several URIs for one match are packed into a single multi-URI, so
                            // the text span still carries one reference.
                            uri = MultiHyperlinkHandler.createMultiURI(uris);
                        }
                        else
                        {
                            uri = uris.get(0);
                        }
                        // Match offsets are relative to the line. For example, a line starting at
                        // offset 40 with a match at 5 of length 4 gives the document range 45 to
                        // 49.
                        int positionOffset = offset + result.getOffset();
                        int positionLength = result.getLength();
                        ReferencePosition position = new ReferencePosition(positionOffset, positionLength, uri, false);
                        document.setReferencePosition(position);
                    }
                }
            }
        }
        catch (BadLocationException x)
        {
            // Only logged. The HTML returned below still holds the references set before the
            // failure.
            WorkItemIDEUIPlugin.getDefault().log(x.getMessage(), x);
        }
        
        return document.getHTML();  
    }
    
    
    protected ITeamRepository getTeamRepository()
    {
        // Assumes the item's origin is an ITeamRepository; any other origin makes this cast throw.
        return (ITeamRepository) fItem.getOrigin();
    }
    
    protected IAuditableCommon getAuditableCommon()
    {
        ITeamRepository repository = getTeamRepository();
        return (IAuditableCommon) repository.getClientLibrary(IAuditableCommon.class);
    }
    
    protected IAuditableClient getAuditableClient()
    {
        ITeamRepository repository = getTeamRepository();
        return (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
    }
    
    protected IWorkItemCommon getWorkItemCommon()
    {
        ITeamRepository repository = getTeamRepository();
        return (IWorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);

    }
    
    protected IWorkItemClient getWorkItemClient()
    {
        ITeamRepository repository = getTeamRepository();
        return (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);

    }
    
    /**
     * Turns not-found and permission-denied errors into inline text, so a single unreadable item
     * does not stop the rest of the preview; any other error still reaches the caller.
     */
    protected void handleException(MarkupBuilder builder, TeamRepositoryException ex) throws TeamRepositoryException
    {
        if (ex instanceof ItemNotFoundException)
        {
            builder.plain(NOT_FOUND);
        }   
        else if (ex instanceof PermissionDeniedException)
        {
            builder.plain(NO_PERMISSION);
        }
        else
        {
            throw ex;
        }
    }
}
