/*
 * Decides whether each presentation is shown from optional rules in its descriptor properties:
 * hide during creation, hide when the attribute value is empty, hide when a link endpoint has no
 * references, hide in listed states, and hide without a given project link type. handle applies
 * the rules in that order. A rule runs only while the result is still unset or true, so the first
 * rule that yields false wins. If no rule applies, the updater is left untouched.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.List;

public class VisibilityHandler extends PresentationHandler {

	public VisibilityHandler() {
	}
	
	/**
	 * Compares item handles by item id and configuration items by their identifier. Otherwise it
	 * treats two nulls, the same object or equal objects as equal. This is how an attribute value
	 * is tested against its null value.
	 */
	private boolean equals(Object o1, Object o2) {
		if(o1 instanceof IItemHandle && o2 instanceof IItemHandle) {
			return ((IItemHandle)o1).sameItemId((IItemHandle)o2);
		} else {
			if(o1 instanceof ConfigurationItem) {
				o1 =((ConfigurationItem)o1).getIdentifier2();
			}
			if(o2 instanceof ConfigurationItem) {
				o2 =((ConfigurationItem)o2).getIdentifier2();
			}
			if(o1 == o2 || o1!=null && o1.equals(o2)) {
				return true;
			}
		}		
		return false;
	}
	
	@SuppressWarnings("restriction")
	public void handle(PresentationUpdaterContext context, WorkItemEvent event) {
		IPresentationUpdater updater = context.getPresentationUpdater();
		PresentationDescriptor desc = context.getPresentationDescriptor();
		Boolean visible = null;
        // Treated as creation when there is no working copy or the work item id is still -1.
        boolean isCreation = getPresentationContext().getWorkingCopy() == null || getPresentationContext().getWorkingCopy().getWorkItem().getId() == -1;

        if ("true".equalsIgnoreCase((String)desc.getProperties().get("hideIfCreation"))) { //$NON-NLS-1$ //$NON-NLS-2$
            visible = !isCreation;
        }
        
		// hideIfEmpty is checked on initialization, on a change event affecting this attribute, or
		// at any time once the item is past creation.
		if ((visible == null || visible) && "true".equalsIgnoreCase((String) desc.getProperties().get("hideIfEmpty")) && desc.getAttributeId() != null) { //$NON-NLS-1$ //$NON-NLS-2$
            // Any event that is not INITIALIZATION is cast to WorkItemChangeEvent, but only while
            // the item is still being created, because the || evaluates left to right.
            if ((event.getKind() == WorkItemEvent.EventKind.INITIALIZATION || ((WorkItemChangeEvent) event).affects(WorkItemAttributes.getAttributeId(desc.getAttributeId()))) || !isCreation) {
                WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) getPresentationContext().getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
                ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
                IAttribute attribute = workItem.findAttribute(desc.getAttributeId());
                if (attribute != null) {
                    Object value = workItem.getValue(attribute);
                    Object nullValue = workItem.getNullValue(attribute);
                    // A value equal to the attribute's null value hides the field, and any other
                    // value shows it.
                    if (equals(value,nullValue)) {
                        visible = Boolean.FALSE;
                    } else {
                        visible = Boolean.TRUE;
                    }
                } else {
                    // If the attribute cannot be found, the field is shown rather than hidden.
                    visible = Boolean.TRUE;
                }
            }
        }

		if (visible == null || visible) {
			String endPointId = (String) desc.getProperties().get("hideIfEndpointEmpty"); //$NON-NLS-1$
			if (endPointId != null) {
				IWorkItemReferences references = getPresentationContext().getWorkingCopy().getReferences();
				IEndPointDescriptor endPoint = QuickInformationConfigurationManager.findEndpointDescriptor(references.getTypes(), endPointId);
				if (endPoint != null && !references.getReferences(endPoint).isEmpty()) {
					visible = Boolean.TRUE;
				} else {
					// endpoint unknown or its reference list is empty
					visible = Boolean.FALSE;
				}
			}
		}

		if (visible == null || visible) {
			String hiddenStates = (String) desc.getProperties().get("hideIfInState"); //$NON-NLS-1$
			// The property is a comma-separated state list, and each entry is trimmed before it is
			// compared. If the work item has no state, visibility stays as it was.
			if (hiddenStates != null) {
				Identifier<IState> state = getPresentationContext().getWorkingCopy().getWorkItem().getState2();
				if (state != null) {
					// Example: "s15, 3" with current state id "15" matches the first entry, so the
					// field is hidden.
					String[] states = hiddenStates.split(","); //$NON-NLS-1$
					boolean vis = true;
					for (String s : states) {
						if (equalsRespectingStateIdsWithoutTrailingSs(state, s.trim())) {
							vis = false;
							break;
						}
					}
					visible = Boolean.valueOf(vis);
				}
			}
		}

		if (visible == null || visible) {
			String projectLinkId = (String) desc.getProperties().get("hideIfNoProjectLink"); //$NON-NLS-1$
			if (projectLinkId != null) {
				visible = Boolean.valueOf(hasProjectLink(projectLinkId));
			}
		}

		// A null result means no rule fired, so setVisible is not called.
		if (visible != null) {
			updater.setVisible(visible.booleanValue());
		}
	}
	
	/**
	 * True when any project link of the work item's project area has a link type equal to
	 * projectLinkId.
	 */
	private boolean hasProjectLink(String projectLinkId) {
		List<IProjectLink> projectLinks = getPresentationContext().getAuxiliaryItems().getProjectLinks(getPresentationContext().getWorkingCopy().getWorkItem().getProjectArea());
		for(IProjectLink projectLink : projectLinks) {
			if(projectLinkId.equals(projectLink.getLinkType())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ignore a literal leading "s" for states with integer ids (ie "s15" and "15" are equal)
	 * 
	 * @param state the state
	 * @param stateId the state id
	 * @return true if state and string representation are equal
	 */
	private boolean equalsRespectingStateIdsWithoutTrailingSs (Identifier<IState> state, String stateId) {
		String id = state.getStringIdentifier();
		try  {
			Integer.parseInt(id);
			return id.equals(stateId) || ("s" + id).equals(stateId); //$NON-NLS-1$
		}catch(NumberFormatException e) {
			// not a state with integer id
			return id.equals(stateId);
		}
	}
}
