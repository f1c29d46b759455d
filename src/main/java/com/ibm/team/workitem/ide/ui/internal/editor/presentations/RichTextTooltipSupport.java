/*
 * Handles tooltips for links in rich text. Hovered strings are parsed into URIs and wrapped in a
 * ResourceReference bound to the repository. For an item whose repository is not yet logged in, a
 * compact preview is fetched first. Opening a link accepts a URI or a string and hands it to
 * Hyperlinks; malformed URIs are dropped without a message.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.preview.CompactRenderingClient;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.internal.tooltip.Tooltip;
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

public class RichTextTooltipSupport extends EditorTooltipSupport {

    /**
     * Used as the reference context and, for previews, cast to IClientLibraryContext, so it must
     * implement that interface.
     */
    private ITeamRepository fRepository;

    public RichTextTooltipSupport(Shell shell, boolean click, boolean keyboard, ITeamRepository repository) {
        super(shell, click, keyboard);
        fRepository = repository;
    }

    /**
     * Any other element type, or a string that is not a valid URI, leaves uri null and opens
     * nothing.
     */
    protected void openRequested(Object element) {
        URI uri = null;
        if (element instanceof URI)
            uri = (URI) element;
        if (element instanceof String) {
            try {
                uri = new URI((String) element);
            } catch (URISyntaxException e) {
                /* Do nothing */
            }
        }

        if (uri != null)
            Hyperlinks.openHyperlink(uri);
    }

    //This method attempts to resolve the given string into an element. Null is returned on failure
    protected Object doResolve(String information, IProgressMonitor monitor) {
        try {
            // A malformed string ends in null without logging.
            URI uri = new URI(information);
            ResourceReference reference = new ResourceReference(uri);
            reference.setContext(fRepository);

            //Check if this URI's target is not yet loaded
            if (Location.location(uri).isItem() && ClientURIUtils.findTeamRepository(uri) == null) {
                // Items on a repository not yet logged in get a fetched preview; the
                // repository serves as the client library context.
                CompactRenderingClient client = new CompactRenderingClient((IClientLibraryContext) fRepository);
                // A failure here throws TeamRepositoryException, which is logged below and also
                // makes the method return null.
                reference.resolveWith(client.fetchPreview(uri, true, "Error fetching preview", null)); //$NON-NLS-1$
            }
            // Returned even without a preview, for example for non-item URIs or repositories that
            // are already logged in.
            return reference;
        } catch (TeamRepositoryException e) {
            WorkItemIDEUIPlugin.getDefault().log("Error resolving URL in rich text attribute presentation", e); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            /* Do nothing */
        }
        return null;
    }

    protected Tooltip showHover(String element) {
        // The string is stored as the current element before the focus tooltip is shown for it.
        setElement(element);
        return super.showFocusToolTip(element);
    }

}
