/*
 * Action that links a fixed list of elements to a working copy through one endpoint. Each element
 * is converted with Utils.createReference, and elements that cannot be converted are dropped. For
 * a multi-valued endpoint, references whose details, ignoring comments, already exist are removed,
 * and the rest are added in one compound change. For a single-valued endpoint, the first reference
 * replaces the current one. Repository failures are logged.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * Action that adds a link for a given end point.
 */
public class AddLinkToEndPointAction extends Action {

    // type of action
    private IEndPointDescriptor fType;

    // work item to which the added link belongs
    private WorkItemWorkingCopy fWorkingCopy;

    // objects to link
    private List<?> fElements;

    public AddLinkToEndPointAction(WorkItemWorkingCopy workingCopy, IEndPointDescriptor type, String text, Object element) {
        // A single element is wrapped in a one-item list so both constructors share the same
        // logic.
        this(workingCopy, type, text, Collections.singletonList(element));
    }

    public AddLinkToEndPointAction(WorkItemWorkingCopy workingCopy, IEndPointDescriptor type, String text, List<?> elements) {
        fWorkingCopy= workingCopy;
        fType= type;
        fElements= elements;
        setText(text);
        if (type.getIcon() != null)
            setImageDescriptor(WorkItemUI.getImageDescriptor(type.getIcon()));
        setEnabled(canRun());
    }

    /**
     * Enabled if an endpoint is specified
     */
    private boolean canRun() {
        // Only the endpoint is checked; the working copy and the element list are not.
        if (fType != null)
            return true;
        return false;
    }

    @Override
    public void run() {
        if (!canRun())
            return;
        try {
            ITeamRepository teamRepository= fWorkingCopy.getTeamRepository();
            // The client library is used here only to bracket the additions as one compound
            // change.
            IWorkItemClient workItemClient= (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
            List<IReference> newReferences= new ArrayList<IReference>();
            for (Object element : fElements) {
                IReference reference= Utils.createReference(element);
                if (reference != null)
                    newReferences.add(reference);
            }
            // If no element could be converted, the work item is left unchanged.
            if (newReferences.isEmpty())
                return;

            IWorkItemReferences references= fWorkingCopy.getReferences();
            if (fType.isMultiValued()) {
                List<IReference> list= new ArrayList<IReference>();
                // Symmetric link types may store references under either endpoint, so both ends
                // are gathered for the duplicate check.
                if (!WorkItemLinkTypes.isSymmetric(fType))
                    list.addAll(references.getReferences(fType));
                else {
                	ILinkType linkType= fType.getLinkType();
                    list.addAll(references.getReferences(linkType.getSourceEndPointDescriptor()));
                    list.addAll(references.getReferences(linkType.getTargetEndPointDescriptor()));
                }
                Iterator<IReference> iter= newReferences.iterator();
                // Duplicates are removed in place through the iterator so that only new links
                // remain to be added.
                while (iter.hasNext()) {
                    IReference reference= iter.next();
                    for (IReference ref : list) {
                        if (ref.sameDetailsExcludingCommentAs(reference)) {
                            iter.remove();
                            break;
                        }
                    }
                }
                // add the remaining references as one compound change
                if (!newReferences.isEmpty()) {
                    try {
                        // endCompoundWorkItemChange sits in a finally block so the compound change
                        // is always closed, even if an add throws.
                        workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(fWorkingCopy.getWorkItem());
                        for (IReference reference : newReferences) {
                            references.add(fType, reference);
                        }
                    } finally {
                        workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(fWorkingCopy.getWorkItem());
                    }
                }
                return;
            } else { // single valued link type
                // Only the first new reference is used; any further elements are ignored for a
                // single-valued endpoint.
                references.set(fType, newReferences.get(0));
            }
        } catch (TeamRepositoryException x) {
            WorkItemIDEUIPlugin.getDefault().log(Messages.LinkHelper_EXCEPTION_CREATING_LINK, x);
        }
    }

    /**
     * Returns the {@link IEndPointDescriptor} that this action is set up to
     * create links of
     * @return the {@link IEndPointDescriptor} that this action is set up to
     * create links of
     */
    public IEndPointDescriptor getType() {
        return fType;
    }
}
