/*
 * Opens the references selected in a viewer of a work item's links as URIs through the Hyperlinks
 * framework, in a user job. update and canRun keep the action enabled only while the selection is
 * non-empty, structured and made wholly of IReference elements, and the viewer input resolves to a
 * working copy. run repeats that check, since the enabled state is only as current as the last
 * update call. The static openArtifact and openReferences let other code open references through
 * the same job without the action.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Opens the selected links of a work item with the hyperlink handlers. Enabled only while every
 * selected element is a reference.
 */
public class OpenLinkAction extends Action implements IUpdate {
    /**
     * Supplies both the selection to open and the input the repository is taken from.
     */
    private final IInputSelectionProvider fInputProvider;

    public OpenLinkAction(IInputSelectionProvider inputProvider) {
        fInputProvider= inputProvider;
        setText(Messages.LinkHelper_OPEN);
        // Sets the initial enabled state; after this, the owner must call update whenever the
        // selection or input changes.
        update();
    }

    public void update() {
        setEnabled(canRun());
    }

    private boolean canRun() {
        ISelection selection= fInputProvider.getSelection();
        // A missing working copy disables the action, as run needs its repository.
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection) || getInput() == null)
            return false;
        // One element that is not a reference, e.g. a link type group, disables the whole action.
        for (Iterator<?> iter= ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
            if (!(iter.next() instanceof IReference))
                return false;
        }
        return true;
    }

    @Override
    public void run() {
        if (!canRun())
            return;
        List<IReference> references= new ArrayList<IReference>();
        // The casts hold because canRun has just confirmed every element is an IReference.
        for (Iterator<?> iter= ((IStructuredSelection) fInputProvider.getSelection()).iterator(); iter.hasNext();)
            references.add((IReference) iter.next());
        openReferences(getInput().getTeamRepository(), references);
    }

    /**
     * Opens the artifact's reference; only artifacts whose link is stored in a repository can be
     * opened.
     */
    public static void openArtifact(ArtifactLink artifactLink) {
        // Links whose origin is not a team repository are ignored silently, since no repository
        // URI is available to build their URIs.
        IReference reference= artifactLink.getReference();
        ILink link= reference.getLink();
        if (link != null && link.getOrigin() instanceof ITeamRepository) {
            List<IReference> references= new ArrayList<IReference>();
            references.add(reference);
            openReferences((ITeamRepository) link.getOrigin(), references);
        }
    }

    /**
     * Opens the references in a user job; the location of the first reference's link is the
     * context the URIs are opened in. References that make no URI are left out.
     */
    static void openReferences(final ITeamRepository teamRepository, final List<IReference> references) {
        // The job runs outside the calling thread, so the list passed in must not be changed by
        // the caller afterwards.
        FoundationJob job= new FoundationJob(Messages.LinkHelper_OPENING_REFERENCES) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) {
                List<URI> uris= new ArrayList<URI>();
                // The context comes from the first reference that has a link, not simply the first
                // one; if none has a link, the context stays null.
                URI context= null;
                for (IReference reference : references) {
                    if (context == null && reference.getLink() != null)
                        context= Location.itemLocation(reference.getLink(), teamRepository.getRepositoryURI()).toAbsoluteUri();
                    // A reference that yields no URI is skipped, so the job may open fewer URIs
                    // than there were references.
                    URI uri= ClientUtils.createURI(teamRepository.getRepositoryURI(), reference);
                    if (uri != null)
                        uris.add(uri);
                }
                // The status returned by the handlers becomes the job's result.
                return Hyperlinks.open(uris, new StandardContextProvider(null, new URIReference("context", "", context)), monitor); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        // Marks the job as started by the user, so its progress is shown to them.
        job.setUser(true);
        job.schedule();
    }

    /**
     * Accepts either a working copy itself or an editor input provider, whose working copy is
     * taken from its input; any other input gives null.
     */
    private WorkItemWorkingCopy getInput() {
        Object input= fInputProvider.getInput();
        if (input instanceof WorkItemWorkingCopy)
            return (WorkItemWorkingCopy) input;
        if (input instanceof WorkItemEditorInputProvider)
            return ((WorkItemEditorInputProvider) input).getInput().getWorkingCopy();
        return null;
    }
}
