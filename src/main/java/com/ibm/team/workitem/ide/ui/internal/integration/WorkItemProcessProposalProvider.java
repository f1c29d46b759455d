/*
 * Supplies content-assist completion proposals for attribute values while a work item process
 * specification is being edited. computeProposals delegates to internalComputeProposals, which
 * matches the context's namespace URI, element name and attribute name against fixed combinations
 * and dispatches to one compute method. Some helpers build proposals from static lists of built-in
 * keys and ids, one parses the edited document itself, and others query the repository the process
 * area came from for work item types, attributes, quick information configurations and editor
 * presentation ids. Every helper collects proposals in a list and returns them as an array, and
 * unmatched contexts yield an empty array.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.IAttributeValueProposalProvider;
import com.ibm.team.process.ide.ui.IProcessCompletionProposal;
import com.ibm.team.process.ide.ui.IProcessProposalContext;
import com.ibm.team.process.ide.ui.ProcessCompletionProposalFactory;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.ImpliedAttributesAdvisor;
import com.ibm.team.workitem.common.internal.PropertiesManager;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;
import com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.QuickInformationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Proposal Provider for Work Items
 */
public class WorkItemProcessProposalProvider implements IAttributeValueProposalProvider {

	//URIs
	private static final String WORK_ITEM_TYPE_URI = "http://com.ibm.team.workitem/workitemTypes"; //$NON-NLS-1$
	/**
	 * Namespace URIs of the configuration sections this provider serves, compared by exact string
	 * equality with context.namespaceURI(), so a URI differing even in a trailing slash matches no
	 * branch.
	 */
	private static final String REQUIRED_PROPERTIES_URI = "http://com.ibm.team.workitem/requiredProperties"; //$NON-NLS-1$
	private static final String IMPLIED_ATTRIBUTES_URI = "http://com.ibm.team.workitem/impliedAttributesAdvisor"; //$NON-NLS-1$
	private static final String PRESENTATIONS_URI = "http://com.ibm.team.workitem.editor/presentations"; //$NON-NLS-1$
	private static final String EDITOR_BINDING_URI = "http://com.ibm.team.workitem.editor/workitemTypeEditorIdBinding"; //$NON-NLS-1$
	private static final String QUICKINFORMATION_URI = "http://com.ibm.team.workitem.editor/quickinformation"; //$NON-NLS-1$
	
	//Elements
	private static final String TYPE_ELEMENT = "type"; //$NON-NLS-1$
	/**
	 * Element names matched against context.getElement(); the singular and plural forms select
	 * different branches, for example "properties" leads to type proposals and "property" to
	 * attribute id proposals.
	 */
	private static final String CUSTOM_ATTRIBUTES_ELEMENT = "customAttributes"; //$NON-NLS-1$
	private static final String CUSTOM_ATTRIBUTE_ELEMENT = "customAttribute"; //$NON-NLS-1$
	private static final String PROPERTIES_ELEMENT = "properties";  //$NON-NLS-1$
	private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$

	//Implied attributes advisor IDs
	private static final String ASSIGN_ON_START_WORKING_ID = "assignOnStartWorking"; //$NON-NLS-1$
	/**
	 * Advisor ids compared with the id attribute of the grandparent element, which decides whether
	 * property ids are offered from the assign-attribute list or the required-attribute list.
	 */
	private static final String ASSIGN_ON_RESOLVE_ID = "assignOnResolve"; //$NON-NLS-1$
	
	//Attributes
	private static final String CATEGORY_ATTRIBUTE = "category"; //$NON-NLS-1$
	/**
	 * Attribute names matched against context.getAttribute(); "type" is also the value of
	 * TYPE_ELEMENT, but the two are compared with different context fields.
	 */
	private static final String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	private static final String WORK_ITEM_TYPE_ATTRIBUTE = "workItemType"; //$NON-NLS-1$
	private static final String WORK_ITEM_TYPE_CATEGORY_ATTRIBUTE = "workItemTypeCategory"; //$NON-NLS-1$
	/**
	 * Used both as an attribute name to match in the context and as the attribute read from the
	 * grandparent configuration element.
	 */
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	
	/**
	 * Entry point of the proposal provider; a TeamRepositoryException from any repository query is
	 * logged through the plug-in and turned into an empty array, so content assist shows no
	 * entries instead of failing, while unchecked exceptions still propagate.
	 */
	public IProcessCompletionProposal[] computeProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor) {
		try{
			return internalComputeProposals(processArea, context, monitor);
		} catch (TeamRepositoryException x) {
			WorkItemIDEUIPlugin.getDefault().log("Exception computing completion proposals", x); //$NON-NLS-1$
		}
		return new IProcessCompletionProposal[0];
	}
	
	/**
	 * Tests the branches in order and the first match wins. The branches whose methods read the
	 * repository test processArea != null, except the presentation attributeId, presentation
	 * value, editorId and workitemType branches, so with a null area the guarded contexts fall
	 * through and, matching nothing later, reach the empty array. namespaceURI(), getElement() and
	 * getAttribute() are dereferenced with equals, so they must be non-null.
	 */
	public IProcessCompletionProposal[] internalComputeProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor)
	throws TeamRepositoryException {
		if (processArea != null && context.namespaceURI().equals(REQUIRED_PROPERTIES_URI) && context.getElement().equals(PROPERTIES_ELEMENT) && context.getAttribute().equals(WORK_ITEM_TYPE_ATTRIBUTE)) {
			return computeWorkItemTypeProposals(processArea, context, monitor);
		} else if (processArea != null && context.namespaceURI().equals(IMPLIED_ATTRIBUTES_URI) && context.getElement().equals(PROPERTIES_ELEMENT) && context.getAttribute().equals(WORK_ITEM_TYPE_ATTRIBUTE)) {
			return computeWorkItemTypeProposals(processArea, context, monitor);
		} else if (processArea != null && context.namespaceURI().equals(REQUIRED_PROPERTIES_URI) && context.getElement().equals(PROPERTIES_ELEMENT) && context.getAttribute().equals(WORK_ITEM_TYPE_CATEGORY_ATTRIBUTE)) {
			return computeWorkItemTypeCategoryProposals(processArea, context, monitor);
		} else if (processArea != null && context.namespaceURI().equals(IMPLIED_ATTRIBUTES_URI) && context.getElement().equals(PROPERTIES_ELEMENT) && context.getAttribute().equals(WORK_ITEM_TYPE_CATEGORY_ATTRIBUTE)) {
			return computeWorkItemTypeCategoryProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(REQUIRED_PROPERTIES_URI) && context.getElement().equals(PROPERTY_ELEMENT) && context.getAttribute().equals(ID_ATTRIBUTE)) {
			return computeRequiredAttributeProposals(context);
		} else if (context.namespaceURI().equals(IMPLIED_ATTRIBUTES_URI) && context.getElement().equals(PROPERTY_ELEMENT) && context.getAttribute().equals(ID_ATTRIBUTE)) {
			// Climbs two levels from the element that holds the edited attribute, from the
			// property to its properties element and then to the element whose id names the
			// implied-attributes advisor.
			IProcessConfigurationElement configurationElement = (IProcessConfigurationElement)context.getContainingConfigurationElement();
			configurationElement = (IProcessConfigurationElement)configurationElement.getParent();
			configurationElement = (IProcessConfigurationElement)configurationElement.getParent();

			// show only required attributes for unknown implied attribute ids
			if (configurationElement != null && (ASSIGN_ON_START_WORKING_ID.equals(configurationElement.getAttribute(ID_ATTRIBUTE)) || ASSIGN_ON_RESOLVE_ID.equals(configurationElement.getAttribute(ID_ATTRIBUTE)))) {
				return computeAssignAttributeProposals(context);
			} else {
				return computeRequiredAttributeProposals(context);
			}
		} else if (processArea != null && context.namespaceURI().equals(WORK_ITEM_TYPE_URI) && context.getElement().equals(TYPE_ELEMENT) && context.getAttribute().equals(CATEGORY_ATTRIBUTE)) {
			return computeWorkItemTypeCategoryProposals(processArea, context, monitor);
		} else if (processArea != null && context.namespaceURI().equals(WORK_ITEM_TYPE_URI) && context.getElement().equals(CUSTOM_ATTRIBUTES_ELEMENT) && context.getAttribute().equals(CATEGORY_ATTRIBUTE)) {
			return computeWorkItemTypeCategoryProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(WORK_ITEM_TYPE_URI) && context.getElement().equals(CUSTOM_ATTRIBUTE_ELEMENT) && context.getAttribute().equals(TYPE_ATTRIBUTE)) {
			return computeAttributeTypeProposals(context);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals("presentation") && context.getAttribute().equals("attributeId")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computePresentationsAttributeIdProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals("presentation") && context.getAttribute().equals("kind")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computePresentationsPresentationProposals(context);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals(PROPERTY_ELEMENT) && context.getAttribute().equals("key")) { //$NON-NLS-1$
			return computePresentationsKeyProposals(context);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals(PROPERTY_ELEMENT) && context.getAttribute().equals("value")) { //$NON-NLS-1$
			return computePresentationsValueProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(QUICKINFORMATION_URI) && context.getElement().equals(PROPERTY_ELEMENT) && context.getAttribute().equals("key")) { //$NON-NLS-1$
			return computeQuickinformationKeyProposals(context);
		} else if (context.namespaceURI().equals(EDITOR_BINDING_URI) && context.getElement().equals("workitemTypeEditorIdBinding") && context.getAttribute().equals("editorId")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computePresentationEditorIdProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(EDITOR_BINDING_URI) && context.getElement().equals("workitemTypeEditorIdBinding") && context.getAttribute().equals("workitemType")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computeWorkItemTypeProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals("tab") && context.getAttribute().equals("tabId")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computePresentationTabIdProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(PRESENTATIONS_URI) && context.getElement().equals("section") && context.getAttribute().equals("sectionId")) { //$NON-NLS-1$ //$NON-NLS-2$
			return computePresentationSectionIdProposals(processArea, context, monitor);
		} else if (context.namespaceURI().equals(QUICKINFORMATION_URI) && context.getElement().equals("presentation") && context.getAttribute().equals("kind")) {//$NON-NLS-1$//$NON-NLS-2$
			return computeQuickinformationPresentationProposals(context);
		}
		
		return new IProcessCompletionProposal[0];
	}
	
	/**
	 * Offers each distinct category of the project area's work item types; the HashSet collapses
	 * types sharing a category into one proposal, and its iteration order makes the proposal order
	 * unspecified.
	 */
	private IProcessCompletionProposal[] computeWorkItemTypeCategoryProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		// getOrigin() is cast to ITeamRepository, so the process area must come from a client
		// repository connection.
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		// Types are looked up for the area's project area, so a team area gets the categories of
		// its whole project area.
		List<IWorkItemType> types = workItemClient.findWorkItemTypes(processArea.getProjectArea(), monitor);
		Set<String> categories = new HashSet<String>();
		for (IWorkItemType type : types) {
			categories.add(type.getCategory());
		}
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String category : categories) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, category));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Converts each built-in property name allowed for requiredness into its identifier string, so
	 * the inserted text is the identifier's string form rather than the raw property name; order
	 * follows the source collection.
	 */
	private IProcessCompletionProposal[] computeRequiredAttributeProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String property : PropertiesManager.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, WorkItemAttributes.getPropertyIdentifier(property).getStringIdentifier()));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Same conversion as the required-attribute list, but over the attributes the assign advisors
	 * support, used only when the grandparent id is one of the two assign advisor ids.
	 */
	private IProcessCompletionProposal[] computeAssignAttributeProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String property : ImpliedAttributesAdvisor.SUPPORTED_ASSIGN_ATTRIBUTES) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, WorkItemAttributes.getPropertyIdentifier(property).getStringIdentifier()));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Builds attribute type proposals in two passes sharing the typeIds set, so each id is offered
	 * once. The first pass takes attributeTypeId from every enumeration element in the edited
	 * document's enumerations configuration data; the second adds built-in types that are
	 * supported custom attribute types and not enumeration types. Example: a document declaring
	 * two enumerations both with attributeTypeId "severity" yields one proposal, placed before all
	 * built-in types.
	 */
	private IProcessCompletionProposal[] computeAttributeTypeProposals(IProcessProposalContext context) {
		Set<String> typeIds = new HashSet<String>();
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		DataElement data = findConfigurationData(context);
		if (data != null) {
			for (ConfigurationDataElement enumerationsData : data.getConfigurationData()) {
				if ("com.ibm.team.workitem.configuration.enumerations".equals(enumerationsData.getId())) { //$NON-NLS-1$
					for (IProcessConfigurationElement enumeration : enumerationsData.getElements()) {
						if ("enumeration".equals(enumeration.getName())) { //$NON-NLS-1$
							String typeId = enumeration.getAttribute("attributeTypeId"); //$NON-NLS-1$
							// Null and empty ids are skipped so an enumeration still being typed
							// produces no blank proposal.
							if (typeId != null && typeId.length() > 0 && !typeIds.contains(typeId)) {
								proposals.add(ProcessCompletionProposalFactory.createProposal(context, typeId));
								typeIds.add(typeId);
							}
						}
					}
				}
			}
		}
		List<AttributeType> attributeTypes = AttributeTypes.getAttributeTypes();
		for (AttributeType type : attributeTypes) {
			String typeId = type.getIdentifier();
			// The typeIds check keeps a built-in id already offered by the document pass from
			// appearing twice.
			if (!AttributeTypes.isEnumerationAttributeType(typeId) && AttributeTypes.isSupportedCustomAttributeType(typeId) && !typeIds.contains(typeId)) {
				proposals.add(ProcessCompletionProposalFactory.createProposal(context, typeId));
				typeIds.add(typeId);
			}
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Parses the document text into a fresh ProcessSpecificationModel on each call, so
	 * declarations not yet saved are seen. Returns null when there is no document, no project
	 * configuration or no data element, and the caller then offers only built-in types.
	 */
	private DataElement findConfigurationData(IProcessProposalContext context) {
		
		IDocument specification= context.getDocument();
		if (specification == null) {
			return null;
		}
		ProcessSpecificationModel model= new ProcessSpecificationModel();
		model.initialize(specification);
		
		ProjectConfigurationElement configuration= model.getProjectConfiguration();
		if (configuration == null) {
			return null;
		}
		DataElement data= configuration.getData();
		if (data == null) {
			return null;
		}
		return data;
	}
	
	/**
	 * Offers every editor presentation key and then appends "quickinformationConfiguration" as the
	 * last entry.
	 */
	private IProcessCompletionProposal[] computePresentationsKeyProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String key : EditorPresentationManager.ALL_KEYS) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, key));
		}
		proposals.add(ProcessCompletionProposalFactory.createProposal(context, "quickinformationConfiguration")); //$NON-NLS-1$
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Offers the static presentation values followed by the quick information configuration ids
	 * stored for the area's project area. The repository query dereferences processArea, so this
	 * branch needs a non-null area.
	 */
	private IProcessCompletionProposal[] computePresentationsValueProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String value : EditorPresentationManager.ALL_VALUES) {
			// An empty value would show as a blank line, so it gets a display label from Messages
			// while the inserted text stays the empty string.
			if (!value.equals("")) { //$NON-NLS-1$
				proposals.add(ProcessCompletionProposalFactory.createProposal(context, value));
			} else {
				// define empty as display name
				proposals.add(ProcessCompletionProposalFactory.createProposal(context, value, Messages.WorkItemProcessProposalProvider_EMPTY_ENTRY));
			}
		}
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		QuickInformationConfigurationManager mgr= new QuickInformationConfigurationManager(auditableClient);
		for (String qi : mgr.getQuickinformationConfigurationIds(processArea.getProjectArea(), monitor)) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, qi));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Only two keys are offered here, in fixed order, whatever the current value.
	 */
	private IProcessCompletionProposal[] computeQuickinformationKeyProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		proposals.add(ProcessCompletionProposalFactory.createProposal(context, "endpointId")); //$NON-NLS-1$
		proposals.add(ProcessCompletionProposalFactory.createProposal(context, "linkTarget")); //$NON-NLS-1$
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}

	/**
	 * Offers every registered presentation kind and appends the special doNotShow kind last.
	 */
	private IProcessCompletionProposal[] computePresentationsPresentationProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String presentation : PresentationsManager.getPresentations()) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, presentation));
		}
		proposals.add(ProcessCompletionProposalFactory.createProposal(context, "com.ibm.team.workitem.kind.special.doNotShow")); //$NON-NLS-1$
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Offers the registered quick information entries as presentation kinds, without the special
	 * doNotShow kind used for editor presentations.
	 */
	private IProcessCompletionProposal[] computeQuickinformationPresentationProposals(IProcessProposalContext context) {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String presentation : QuickInformationManager.getQuickInformationEntries()) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, presentation));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	/**
	 * Section ids are stored per project area, so any process area that is not an
	 * IProjectAreaHandle, such as a team area, gets an empty array. The raw cast to List<String>
	 * means a non-String element in the returned list would raise ClassCastException inside the
	 * loop.
	 */
	private IProcessCompletionProposal[] computePresentationSectionIdProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		if (!(processArea instanceof IProjectAreaHandle)) {
			return new IProcessCompletionProposal[0];
		}
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		EditorPresentationManager mgr= new EditorPresentationManager(auditableClient);
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String id : (List<String>) (List) mgr.getSectionIds((IProjectAreaHandle) processArea, monitor)) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, id));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Same pattern as the section ids, querying tab ids of the project area; non-project areas get
	 * no proposals.
	 */
	private IProcessCompletionProposal[] computePresentationTabIdProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		if (!(processArea instanceof IProjectAreaHandle)) {
			return new IProcessCompletionProposal[0];
		}
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		EditorPresentationManager mgr= new EditorPresentationManager(auditableClient);
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String id : (List<String>) (List) mgr.getTabIds((IProjectAreaHandle) processArea, monitor)) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, id));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Same pattern again for editor ids, used for the editorId attribute of a type-to-editor
	 * binding.
	 */
	private IProcessCompletionProposal[] computePresentationEditorIdProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		if (!(processArea instanceof IProjectAreaHandle)) {
			return new IProcessCompletionProposal[0];
		}
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		EditorPresentationManager mgr= new EditorPresentationManager(auditableClient);
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		for (String id : (List<String>) (List) mgr.getEditorIds((IProjectAreaHandle) processArea, monitor)) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, id));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}
	
	/**
	 * Inserts each type's identifier and shows its display name as the label; there is no
	 * de-duplication, so the count equals the number of types found for the project area.
	 */
	private IProcessCompletionProposal[] computeWorkItemTypeProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		List<IWorkItemType> types = workItemClient.findWorkItemTypes(processArea.getProjectArea(), monitor);
		for (IWorkItemType type : types) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, type.getIdentifier(), type.getDisplayName()));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}

	/**
	 * Fetches every attribute visible under the default profile, drops nulls, and keeps those
	 * whose project area has the same item id as the process area's project area. Identifiers are
	 * gathered into a HashSet before proposals are made, so an attribute id met more than once is
	 * offered once, in unspecified order.
	 */
	private IProcessCompletionProposal[] computePresentationsAttributeIdProposals(IProcessArea processArea, 
		IProcessProposalContext context, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		List<IProcessCompletionProposal> proposals = new ArrayList<IProcessCompletionProposal>();
		ITeamRepository teamRepository = (ITeamRepository) processArea.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		List<IAttribute> attributes = CollectionUtils.removeNulls(auditableClient.findAuditables(IAttribute.DEFAULT_PROFILE, monitor));
		Set<Identifier<IAttribute>> idents = new HashSet<Identifier<IAttribute>>();
		for (IAttribute att : attributes) {
			// find only local attributes
			if (att.getProjectArea().sameItemId(processArea.getProjectArea())) {
				// The attribute identifier is mapped through getPropertyIdentifier so the proposal
				// uses the same identifier form as the required-attribute proposals.
				idents.add(WorkItemAttributes.getPropertyIdentifier(att.getIdentifier()));
			}
		}
		for (Identifier<IAttribute> id : idents) {
			proposals.add(ProcessCompletionProposalFactory.createProposal(context, id.getStringIdentifier()));
		}
		return proposals.toArray(new IProcessCompletionProposal[proposals.size()]);
	}

}
