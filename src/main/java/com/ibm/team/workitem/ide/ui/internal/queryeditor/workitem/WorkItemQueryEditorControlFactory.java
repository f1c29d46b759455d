/*
 * Picks and builds the condition control that the query editor shows for a queryable work item
 * attribute. Both public methods go through getConditionControl, so supports returns true exactly
 * when createConditionControl would build a control. That lookup first rejects some attributes. It
 * then checks a table keyed by attribute path or identifier, gives link attributes a fixed message
 * control, and finally checks a table keyed by attribute type, with enumeration checks as a
 * fallback. Each table entry is a ConditionControl constant whose createControl builds a new
 * control from the descriptor on every call.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.expression.WorkItemQueryAttributeFactory;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.QueryableAttributePath;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IDefaultQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.DurationConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.FileSizeConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.MessageConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextConditionControl;

import java.util.HashMap;

public class WorkItemQueryEditorControlFactory implements IDefaultQueryEditorControlFactory {

	/**
	 * Each constant overrides createControl and returns a newly constructed control, so controls
	 * are never shared between conditions. The constants themselves are shared through the two
	 * static maps.
	 */
	enum ConditionControl {

		ATTRIBUTE_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new AttributeListControl(descriptor.getAttribute());
			}
		},
		
		/**
		 * Builds the same control class as ATTRIBUTE_LIST_CONTROL and differs only in the input
		 * provider and comparator set on it.
		 */
		TYPE_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				AttributeListControl control = new AttributeListControl(descriptor.getAttribute());
				control.setInputProvider(new TypeInputProvider());
				control.setComparator(null);
				return control;
			}
		},

		SECURITY_CONTEXT_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new SecurityContextControl(descriptor.getAttribute());
			}
		},


		CATEGORY_TREE_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new CategoryTreeViewerControl();
			}
		},

		DELIVERABLE_TABLE_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new DeliverableTableViewerControl(descriptor.getAttribute());
			}
		},
		
		ITERATION_TREE_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new IterationTreeViewerControl();
			}
		},

		/**
		 * STATUS_LIST_CONTROL and RESOLUTION_LIST_CONTROL build the same WorkflowTreeViewerControl
		 * class. Each pairs an input provider with its matching converter from WorkflowProviders,
		 * and the two must stay paired.
		 */
		STATUS_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				WorkflowTreeViewerControl control = new WorkflowTreeViewerControl();
				control.setInputProvider(WorkflowProviders.createStateInputProvider());
				control.setConverter(WorkflowProviders.createStateConverter());
				return control;
			}
		},

		RESOLUTION_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				WorkflowTreeViewerControl control = new WorkflowTreeViewerControl();
				control.setInputProvider(WorkflowProviders.createResolutionInputProvider());
				control.setConverter(WorkflowProviders.createResolutionConverter());
				return control;
			}
		},

		/**
		 * A free text control rather than a list. The input provider supplies the values the
		 * attribute already holds.
		 */
		TAGS_TEXT_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				TextConditionControl control = new TextConditionControl();
				control.setInputProvider(new AttributeValueSetInputProvider(descriptor.getAttribute()));
				return control;
			}
		},

		APPROVAL_DESCRIPTOR_NAME_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				TextConditionControl control = new TextConditionControl();
				control.setInputProvider(ApprovalProviders.createNameInputProvider());
				return control;
			}
		},

		DURATION_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new DurationConditionControl();
			}
		},
		
		CONTRIBUTOR_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new ContributorListControl(descriptor.getAttribute());
			}
		},

		/**
		 * fDelegate is a field of this enum constant, so every date control is built by one shared
		 * BasicQueryEditorControlFactory.
		 */
		DATE_CONTROL {
			
			private BasicQueryEditorControlFactory fDelegate = new BasicQueryEditorControlFactory();
			
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				// Sets "futureVariables" only when the descriptor has no value for it, so an
				// explicit configuration is kept. Otherwise an attribute that isPastDateAttribute
				// reports gets "false", and any other gets "true". This changes the caller's
				// descriptor before delegating.
				if (!descriptor.hasConfigurationValue("futureVariables")) {
					boolean isPastDateAttribute = QueryableWorkItemAttribute.isPastDateAttribute(descriptor.getAttribute());
					descriptor.setConfigurationValue("futureVariables", Boolean.toString(!isPastDateAttribute));
				}
				return fDelegate.createConditionControl(descriptor);
			}
		},

		TEAM_AREA_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				// Single project mode applies only to the attribute whose identifier is
				// "teamArea". Other attributes that reach this constant through the "teamArea"
				// type get MULTI.
				boolean restrictToProjectArea = "teamArea".equals(descriptor.getAttribute().getIdentifier());
				ProcessAreaProviders.ProjectMode projectMode = restrictToProjectArea ? ProcessAreaProviders.ProjectMode.SINGLE : ProcessAreaProviders.ProjectMode.MULTI; 
				return new ProcessAreaTreeViewerControl(ProcessAreaProviders.ContentMode.TEAM_AREA, projectMode);
			}
		},
		
		PROCESS_AREA_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new ProcessAreaTreeViewerControl(ProcessAreaProviders.ContentMode.PROCESS_AREA, ProcessAreaProviders.ProjectMode.MULTI);
			}
		},
		
		PROJECT_AREA_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new ProcessAreaTreeViewerControl(ProcessAreaProviders.ContentMode.PROJECT_AREA, ProcessAreaProviders.ProjectMode.MULTI);
			}
		},

		WORK_ITEM {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new WorkItemListControl();
			}
		},

		FILE_SIZE_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new FileSizeConditionControl();
			}
		},

		LINK_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				// Link conditions take no value input, so the control only shows an informational
				// message.
				return new MessageConditionControl(Messages.WorkItemQueryEditorControlFactory_NO_VALUES_NEEDED_INFO);
			}
		},
		
		ITEM_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new ItemListControl(descriptor.getAttribute());
			}
		},
		
		/**
		 * ENUMERATION_CONTROL and ENUMERATION_LIST_CONTROL currently build the same control class.
		 * They are chosen by separate type checks in getTypeConditionControl.
		 */
		ENUMERATION_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new EnumerationListControl(descriptor.getAttribute());
			}
		},
		
		ENUMERATION_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new EnumerationListControl(descriptor.getAttribute());
			}
		},
		
		STRING_LIST_CONTROL {
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new StringListControl(descriptor.getAttribute());
			}
		};

		protected abstract IConditionControl createControl(IControlPresentationDescriptor descriptor);
	}

	/**
	 * Maps an attribute type identifier to its control. It is only consulted after the attribute
	 * map and the link check have found nothing.
	 */
	private static HashMap<String, ConditionControl> fgTypeControls;
	/**
	 * Maps an attribute identifier or a path string to its control. Because it is checked first,
	 * an entry here overrides any type based mapping.
	 */
	private static HashMap<String, ConditionControl> fgAttributeControls;
	static {
		fgTypeControls = new HashMap<String, ConditionControl>();
		fgTypeControls.put("type", ConditionControl.TYPE_LIST_CONTROL);
		fgTypeControls.put("category", ConditionControl.CATEGORY_TREE_CONTROL);
		fgTypeControls.put("interval", ConditionControl.ITERATION_TREE_CONTROL);
		fgTypeControls.put("tags", ConditionControl.TAGS_TEXT_CONTROL);
		fgTypeControls.put("contributor", ConditionControl.CONTRIBUTOR_LIST_CONTROL);
		fgTypeControls.put("subscriptions", ConditionControl.CONTRIBUTOR_LIST_CONTROL);
		fgTypeControls.put("approvalState", ConditionControl.ATTRIBUTE_LIST_CONTROL);
		fgTypeControls.put("approvalType", ConditionControl.ATTRIBUTE_LIST_CONTROL);
		// Several type keys share CONTRIBUTOR_LIST_CONTROL, and each call still gets its own
		// control instance.
		fgTypeControls.put("comments", ConditionControl.CONTRIBUTOR_LIST_CONTROL);
		fgTypeControls.put("approvals", ConditionControl.CONTRIBUTOR_LIST_CONTROL);
		fgTypeControls.put("duration", ConditionControl.DURATION_CONTROL);
		fgTypeControls.put("deliverable", ConditionControl.DELIVERABLE_TABLE_CONTROL);
		fgTypeControls.put("teamArea", ConditionControl.TEAM_AREA_CONTROL);
		fgTypeControls.put("processArea", ConditionControl.PROCESS_AREA_CONTROL);
		fgTypeControls.put("projectArea", ConditionControl.PROJECT_AREA_CONTROL);
		fgTypeControls.put("workItem", ConditionControl.WORK_ITEM);
		fgTypeControls.put("timestamp", ConditionControl.DATE_CONTROL);
		fgTypeControls.put("fileSize", ConditionControl.FILE_SIZE_CONTROL);
		// Both "item" and "itemList" map here. getConditionControl replaces item list types with
		// their contained type before lookup, so the "itemList" entry is only reached when
		// isItemListAttributeType rejects that type string.
		fgTypeControls.put("item", ConditionControl.ITEM_LIST_CONTROL);
		fgTypeControls.put("itemList", ConditionControl.ITEM_LIST_CONTROL);
		fgTypeControls.put("stringList", ConditionControl.STRING_LIST_CONTROL);

		fgAttributeControls = new HashMap<String, ConditionControl>();
		fgAttributeControls.put(IWorkItem.STATE_PROPERTY, ConditionControl.STATUS_LIST_CONTROL);
		fgAttributeControls.put(IWorkItem.RESOLUTION_PROPERTY, ConditionControl.RESOLUTION_LIST_CONTROL);
		fgAttributeControls.put(IItem.CONTEXT_ID_PROPERTY, ConditionControl.SECURITY_CONTEXT_CONTROL);
		// This key is a path string of two properties. It can only match the path lookup in
		// getConditionControl, not a bare identifier.
		String approvalDescriptorName = QueryableAttributePath.createPathString(new String[] { IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY, WorkItemQueryAttributeFactory.APPROVAL_DESC_NAME_PROPERTY});
		fgAttributeControls.put(approvalDescriptorName, ConditionControl.APPROVAL_DESCRIPTOR_NAME_CONTROL);
	}

	/**
	 * Returns null when no control applies, which callers can avoid by checking supports first.
	 */
	public IConditionControl createConditionControl(IControlPresentationDescriptor descriptor) {
		ConditionControl control = getConditionControl(descriptor.getAttribute());
		return (control != null) ? control.createControl(descriptor) : null;
	}

	public boolean supports(IControlPresentationDescriptor descriptor) {
		if (getConditionControl(descriptor.getAttribute()) != null)
			return true;
		return false;
	}

	/**
	 * Lookup order is: excluded attributes, then attribute path, then bare identifier, then link
	 * attribute, then attribute type. The first non-null result wins.
	 */
	private ConditionControl getConditionControl(IQueryableAttribute attribute) {
		// The work item project area attribute always gets null here, even though a "projectArea"
		// type mapping exists, so this factory never supports it.
		if (IWorkItem.PROJECT_AREA_PROPERTY.equals(attribute.getIdentifier()))
			return null;
		
		// A synthetic attribute is rejected unless it is a link attribute or its identifier is in
		// SyntheticAttributeIdentifiers.QUERYABLE_ATTRIBUTES.
		if (attribute.isSynthetic() && !(attribute instanceof QueryableLinkAttribute) && !SyntheticAttributeIdentifiers.QUERYABLE_ATTRIBUTES.contains(attribute.getIdentifier())) {
			return null;
		}
		
		// The path string is tried before the plain identifier, so a nested attribute such as the
		// approval descriptor name can match its path key.
		ConditionControl control = getAttributeConditionControl(QueryableAttributePath.createPathString(attribute));
		if (control == null)
			control = getAttributeConditionControl(attribute.getIdentifier());
		if (control == null && attribute instanceof QueryableLinkAttribute)
			control = ConditionControl.LINK_CONTROL;
		if (control == null) {
			String attributeType = attribute.getAttributeType();
			// An item list type is replaced by its contained type, so a list attribute gets the
			// control of its element type.
			if (AttributeTypes.isItemListAttributeType(attributeType)) {
				attributeType = AttributeTypes.getContainedType(attributeType);
			}
			control = getTypeConditionControl(attributeType);
		}
		return control;
	}

	/**
	 * Returns null when the identifier has no entry, which makes the caller fall through to the
	 * next lookup.
	 */
	private ConditionControl getAttributeConditionControl(String attributeIdentifier) {
		return fgAttributeControls.get(attributeIdentifier);
	}

	/**
	 * The enumeration checks run only when the map has no entry. The plain enumeration check runs
	 * before the enumeration list check, so a type that passes both gets ENUMERATION_CONTROL.
	 */
	private ConditionControl getTypeConditionControl(String typeIdentifier) {
		ConditionControl control = fgTypeControls.get(typeIdentifier);
		if (control == null) {
			if (AttributeTypes.isEnumerationAttributeType(typeIdentifier))
				control = ConditionControl.ENUMERATION_CONTROL;
		}
		if (control == null) {
			if (AttributeTypes.isEnumerationListAttributeType(typeIdentifier))
				control = ConditionControl.ENUMERATION_LIST_CONTROL;
		}
		return control;
	}
}
