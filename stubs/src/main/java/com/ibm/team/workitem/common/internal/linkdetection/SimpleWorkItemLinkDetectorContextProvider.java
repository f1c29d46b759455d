// Stand-in for the team platform's simple work item link detector context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.net.URI;

/** The link detection context of a text shown for an item: the item's URI and its project area. */
public class SimpleWorkItemLinkDetectorContextProvider extends ContextProvider implements IWorkItemLinkDetectorContextProvider {

    private final URI fBaseURI;
    private final IProjectAreaHandle fProjectArea;

    public SimpleWorkItemLinkDetectorContextProvider(URI baseURI, IProjectAreaHandle projectArea) {
        fBaseURI = baseURI;
        fProjectArea = projectArea;
    }

    @Override
    public URIReference getContext() {
        return fBaseURI == null ? null : new URIReference(null, null, fBaseURI);
    }

    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }
}
