/*
 * Reads and writes the target type bindings of work item link types. In both directions a
 * workItemLinkType element holds a linkTypeId attribute and targetTypeBinding children, each
 * pairing a source type id with a target type id. Reading walks a configuration element and turns
 * the matching children into LinkTargetBinding objects. Writing emits the same structure into an
 * XML memento and adds an error element for each binding that names a type missing from the given
 * set. All methods are static and share no state.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * ModelElement management class for link target bindings
 *
 */

public class LinkTargetBindingManager {

    public static final String CONFIG_ID = "com.ibm.team.workitem.configuration.targetTypeBinding";
    /**
     * These element and attribute names are used by both reading and writing, so changing one
     * changes the format on both sides.
     */
    public static final String LINK_TYPE_ID = "linkTypeId";
    public static final String WORKITEM_LINK_TYPE = "workItemLinkType";
    public static final String TARGET_TYPE_BINDING = "targetTypeBinding";
    public static final String SOURCE_TYPE_ID = "sourceTypeId";
    public static final String TARGET_TYPE_ID = "targetTypeId";

    /**
     * Read link type bindings of given link type
     *
     * @param configurationElement
     * @param linkTypeId
     * @return the link target bindings of the link type
     */
    public static List<TypeCategory.LinkTargetBinding> readLinkTargetBindings(ModelElement configurationElement, String linkTypeId) {
        // The list is returned empty, not null, when there is no configuration element or no
        // matching link type.
        List<TypeCategory.LinkTargetBinding> linkTargetBindings = new ArrayList<TypeCategory.LinkTargetBinding>();

        if (configurationElement != null) {
            for (ModelElement element : configurationElement.getChildElements()) {
                if (WORKITEM_LINK_TYPE.equals(element.getName())) {
                    // Every workItemLinkType element with the requested id contributes, so
                    // duplicates are merged in document order.
                    if (element.getAttribute(LINK_TYPE_ID).equals(linkTypeId)) {
                        if (element.getChildElements() != null) {
                            for (ModelElement e : element.getChildElements()) {
                                if (TARGET_TYPE_BINDING.equals(e.getName())) {
                                    // Ids are taken as read, with no check against known types;
                                    // that check only happens in writeLinkTargetBindings.
                                    TypeCategory.LinkTargetBinding binding = new TypeCategory.LinkTargetBinding(e.getAttribute(SOURCE_TYPE_ID), e.getAttribute(TARGET_TYPE_ID));
                                    linkTargetBindings.add(binding);

                                }

                            }

                        }

                    }

                }

            }

            return linkTargetBindings;
        } else {
            return linkTargetBindings;
        }
    }

    
    /**
     * Boolean.valueOf is true only for the text "true" in any letter case, so a missing attribute
     * or a null element gives false.
     */
    public static boolean isFinal(ModelElement configurationElement) {
        if (configurationElement != null) {
            return Boolean.valueOf(configurationElement.getAttribute("final")); //$NON-NLS-1$
        } else {
            return false;
        }
    }

    /**
     * Writes link type bindings to XMLMemento and adds an error entry for
     * each binding that refers to an unknown type
     * 
     * @param memento
     * @param linkTargetBindings
     * @param linkTypeId
     * @param existingTypes
     */

    public static void writeLinkTargetBindings(XMLMemento memento, List<TypeCategory.LinkTargetBinding> linkTargetBindings, String linkTypeId, Set<TypeCategory.Type> existingTypes) {

        // The link type element is written even if the list is empty or every binding is skipped.
        IMemento ltMemento = memento.createChild(WORKITEM_LINK_TYPE);
        ltMemento.putString(LINK_TYPE_ID, linkTypeId);

        for (TypeCategory.LinkTargetBinding binding : linkTargetBindings) {
            // A binding with a missing source or target id is dropped without an error, which also
            // keeps validate from comparing against null.
            if (binding.getSourceTypeId() == null || binding.getTargetTypeId() == null)
                continue;
            IMemento child = ltMemento.createChild(TARGET_TYPE_BINDING);
            child.putString(TARGET_TYPE_ID, binding.getTargetTypeId());
            child.putString(SOURCE_TYPE_ID, binding.getSourceTypeId());

            IStatus status = validate(binding, existingTypes, linkTypeId);
            if (!status.isOK()) {
                // The error goes under the outer memento, not under the link type element, with
                // one error per invalid binding.
                IMemento error = memento.createChild("error"); //$NON-NLS-1$
                error.putString("message", status.getMessage()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Example: with existing types {defect, task}, the binding task to story finds its source but
     * not its target, so the error names story.
     */
    private static IStatus validate(TypeCategory.LinkTargetBinding binding, Set<TypeCategory.Type> existingTypes, String linkTypeId) {
        // check if work item types exists by same ID
        boolean sourceExists = false;
        boolean targetExists = false;
        for (TypeCategory.Type type : existingTypes) {
            if (binding.getSourceTypeId().equals(type.getId())) {
                sourceExists = true;
            }
            if (binding.getTargetTypeId().equals(type.getId())) {
                targetExists = true;
            }
        }
        if (sourceExists && targetExists) {
            return Status.OK_STATUS;
        } else if (!sourceExists) {
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.LinkTargetBindingsPart_INEXISTENT_TYPE_BINDING, binding.getSourceTypeId(), linkTypeId));
        } else {
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.LinkTargetBindingsPart_INEXISTENT_TYPE_BINDING, binding.getTargetTypeId(), linkTypeId));
        }
    }
}
