// Stand-in for the team platform's resource reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.net.URI;

public class ResourceReference implements com.ibm.team.links.common.IURIReference {

    private final URI fUri;
    private ITeamRepository fContext;
    private String fPreview;

    /** A reference to the resource at the URI. */
    public ResourceReference(URI uri) {
        fUri = uri;
    }

    public URI getURI() {
        return fUri;
    }

    /** The repository the reference is seen from. */
    public void setContext(ITeamRepository repository) {
        fContext = repository;
    }

    public ITeamRepository getContext() {
        return fContext;
    }

    /** Takes the preview (a compact rendering) fetched for the resource. */
    public void resolveWith(String preview) {
        fPreview = preview;
    }

    /**
     * The preview when there is one, else the label of the item the URI names in its repository
     * (a work item's id and summary, another item's name), else the URI.
     */
    @Override
    public String toString() {
        if (fPreview != null) {
            return fPreview;
        }
        try {
            Object item = URIService.resolveObject(fUri, null);
            if (item instanceof IWorkItem) {
                return ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText(); //$NON-NLS-1$
            }
            if (item instanceof com.ibm.team.repository.common.model.Auditable && ((com.ibm.team.repository.common.model.Auditable) item).getProperty("name") != null) { //$NON-NLS-1$
                return String.valueOf(((com.ibm.team.repository.common.model.Auditable) item).getProperty("name")); //$NON-NLS-1$
            }
        } catch (TeamRepositoryException e) {
            // not an item of a known repository
        } catch (RuntimeException e) {
            // not an item URI
        }
        return String.valueOf(fUri);
    }

    /* As a link end: a URI reference whose target can be resolved to a preview (ResourceReferenceResolver). */
    private com.ibm.team.links.common.IURIReference fReference;
    private com.ibm.team.calm.foundation.common.preview.ResourcePreview fResolved;

    /** Wraps a URI reference (of a link) so its target can be resolved. */
    public ResourceReference(com.ibm.team.links.common.IURIReference reference) {
        this(reference.getURI());
        fReference = reference;
    }

    /** Takes the preview the resolver made of the target. */
    public void setResolved(com.ibm.team.calm.foundation.common.preview.ResourcePreview preview) {
        fResolved = preview;
    }

    public com.ibm.team.links.common.ILink getLink() {
        return fReference == null ? null : fReference.getLink();
    }

    public String getComment() {
        return fReference == null ? null : fReference.getComment();
    }

    public boolean isItemReference() {
        return false;
    }

    public boolean isURIReference() {
        return true;
    }

    /** The preview of the target once resolved, else null. */
    public Object resolve() {
        return fResolved;
    }

    public com.ibm.team.links.common.IReference makeClone() {
        ResourceReference clone = fReference == null ? new ResourceReference(fUri) : new ResourceReference(fReference);
        clone.fContext = fContext;
        clone.fResolved = fResolved;
        return clone;
    }

    public URI createURI() {
        return fUri;
    }

    public boolean sameDetailsExcludingCommentAs(com.ibm.team.links.common.IReference other) {
        return other instanceof com.ibm.team.links.common.IURIReference && fUri.equals(((com.ibm.team.links.common.IURIReference) other).getURI());
    }
}
