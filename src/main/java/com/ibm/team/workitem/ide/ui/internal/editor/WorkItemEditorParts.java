/*
 * Builds the editor form part for one presentation descriptor, returning null whenever no part
 * should be shown. createPart chooses the path by the descriptor's kind. The special doNotShow
 * kind is dropped. Kinds that need an attribute, and descriptors with no kind at all, resolve the
 * attribute id against the resolved work item and go through createAttributePart. Any other kind
 * goes through createPresentationPart. Before an attribute part is built, addDependencies adds the
 * identifiers of the attributes it depends on to the descriptor. Configuration errors are logged
 * at error level; missing attributes, missing presentations and unavailable parts return null
 * silently, so callers must accept null.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A factory class for creating editor parts: AttributeParts and
 * PresentationParts.
 * 
 *   - PresentationPart. Created from the presentation kind of the
 *     descriptor.
 *   - AttributePart. Created either from the kind of the descriptor together
 *     with its attribute, or from the default presentation of the attribute
 *     type when no kind is given.
 *
 */
public class WorkItemEditorParts {
    
    /**
     * Create a TeamFormPart for the given PresentationDescriptor.
     * 
     */
    public static TeamFormPart createPart(WorkItemWorkingCopy workingCopy, AbstractPresentationDescriptor descriptor) {
        // Only PresentationDescriptor instances are handled; any other descriptor type falls
        // through to the final null.
        if(descriptor instanceof PresentationDescriptor) {
            PresentationDescriptor desc = (PresentationDescriptor)descriptor;
            if(desc.getKind() != null) {
                // The doNotShow kind is a deliberate suppression, so it returns null without
                // logging.
                if("com.ibm.team.workitem.kind.special.doNotShow".equals(desc.getKind())) {
                    return null;
                } else if(PresentationsManager.needsAttribute(desc.getKind())) {
                    // An attribute-bound kind without an attribute id is a configuration error;
                    // the kind and element id are logged and the element is skipped.
                    if(desc.getAttributeId() == null) {
                        WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.WorkItemEditorParts_PRESENTATION_REQUIRES_ATTRIBUTE, desc.getKind(), new Object[] { desc.getElementId() })));
                        return null;
                    } else {
                        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                        ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
                        // An attribute id not found on the resolved work item yields null without
                        // any log entry.
                        IAttribute attribute = workItem.findAttribute(desc.getAttributeId());
                        if(attribute == null) {
                            return null;
                        }
                        // The descriptor returned by addDependencies replaces desc, so the part is
                        // initialized with the dependency list attached.
                        desc = addDependencies(desc, workItem, attribute);
                        return createAttributePart(desc.getKind(), attribute, desc, workingCopy.getTeamRepository());
                    }
                } else { 
                    return createPresentationPart(desc, workingCopy.getTeamRepository());
                }
            } else {
                // look up the default part for the attribute
                if(desc.getAttributeId() == null) {
                    // Without a kind there is no way to choose a part except through the
                    // attribute, so a missing attribute id here is logged as an error.
                    WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.WorkItemEditorParts_KIND_AND_ATTRIBUTE_ID_MISSING, desc.getElementId(), new Object[] { })));
                    return null;
                } else {
                    WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy)workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                    ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
                    IAttribute attribute = workItem.findAttribute(desc.getAttributeId());
                    if(attribute == null) {
                        return null;
                    } else {
                        // The default presentation kind comes from the attribute's type; a null
                        // result means no binding exists, and the attribute identifier and type
                        // are logged.
                        String kind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(attribute.getAttributeType());
                        if(kind == null) {
                            WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.WorkItemEditorParts_NO_DEFAULT_PRESENTATION, attribute.getIdentifier(), new Object[] { attribute.getAttributeType() })));
                            return null;
                        } else {
                            desc = addDependencies(desc, workItem, attribute);
                            return createAttributePart(kind, attribute, desc, workingCopy.getTeamRepository());
                        }
                    }
                }
            }
        }
        // Reached only for descriptors that are not PresentationDescriptor instances.
        return null;
    }

    /**
     * Maps each dependency handle to the identifier of the work item attribute with the same item
     * id. Handles with no matching attribute are dropped, and the set removes duplicate
     * identifiers. For example, two handles where only one matches produce a one-element array.
     * With no dependencies, desc is returned unchanged.
     */
    private static PresentationDescriptor addDependencies(PresentationDescriptor desc, ResolvedWorkItem workItem, IAttribute attribute) {
        if(!attribute.getDependencies().isEmpty()) {
            Set<String> dependencies = new HashSet<String>();
            // collect the identifiers of the work item attributes the attribute depends on
            l1: for (IAttributeHandle h : attribute.getDependencies()) {
                for(IAttribute candidate : workItem.getAttributes()) {
                    if(h.sameItemId(candidate)) {
                        dependencies.add(candidate.getIdentifier());
                        // Stops scanning the work item's attributes at the first match and moves
                        // on to the next handle.
                        continue l1;
                    }
                }
            }
            // The array order follows HashSet iteration, not the order of the attribute's
            // dependencies.
            desc = Util.addDependencies(desc, dependencies.toArray(new String[dependencies.size()]));
        }
        return desc;
    }
    
    /**
     * Create a PresentationPart with the given presentation kind.
     * 
     */
    private static TeamFormPart createPresentationPart(PresentationDescriptor desc, ITeamRepository repository) {
        PresentationPart p = PresentationsManager.getPresentation(desc.getKind());
        if(p == null) {
            // Note: this is ok. It's valid to avoid use of a presentation form.
            return null;
        } else if(!p.isAvailable(repository)) {
            // A presentation that reports itself unavailable for this repository is dropped before
            // it is initialized.
            return null;
        } else {
            // Initialization happens only after the availability check passes, so unavailable
            // parts are never initialized.
            p.initialize(desc);
            return p;
        }
    }
    
    /**
     * Create an AttributePart with the given kind and attribute.
     * 
     */
    private static TeamFormPart createAttributePart(String kind, IAttribute attribute, PresentationDescriptor desc, ITeamRepository repository) {
        // The lookup can return a part that is not an AttributePart; such a part yields null,
        // because an attribute part must be initialized with both the attribute and the
        // descriptor.
        PresentationPart p = PresentationsManager.getAttributePresentation(attribute, kind);
        if(p == null) {
            // Note: this is ok. It's valid to avoid use of a presentation form.
            return null;
        } else if(p instanceof AttributePart) {
            // Availability is checked before the cast and initialization, as in
            // createPresentationPart.
            if(!p.isAvailable(repository)) {
                return null;
            }
            AttributePart ap = (AttributePart)p;
            ap.initialize(attribute, desc);
            return ap;
        } else {
            return null;
        }
    }
    
}
