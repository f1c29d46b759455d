/*
 * Edits a process area's work item type configuration together with three sibling configurations:
 * editor presentation bindings, workflow bindings, and parent/child link target bindings.
 * readElements loads type categories, attribute data, the OSLC type map and all bindings from the
 * site's configuration data into fields. createControl stacks four form sections and routes
 * TypePart selection and type events to the other parts. typeAdded and typeRemoved keep the
 * binding lists in step with the edited types. commit writes the categories to the given memento
 * and then rebuilds and updates each sibling aspect as XML. validate runs a job that counts work
 * items lacking attribute values and offers to show or synchronize them.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.XMLUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.internal.BindingTarget;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.common.internal.rcp.dto.MultiSaveResultDTO;
import com.ibm.team.workitem.common.internal.rcp.dto.SaveResultDTO;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil.WorkflowComparator;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.BasicWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.CategorySource;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorIdBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorIdBinding.ReadOnlyType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.WorkitemTypeEditorIdBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc.TypeBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.LinkTargetBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingsPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.internal.Workbench;

/**
 * Aspect editor UI for work item types
 */
public class TypeAspectEditor extends BasicWorkItemAspectEditor implements
		IPrefixProvider, IWITypeListener, CategorySource, IProcessConfigurationDataProvider {

	/**
	 * Used three ways: as the configuration data id read in readBindings and
	 * readEditorIdBindingInfo, as the sibling child aspect id in commitEditorBindings, and as the
	 * "id" attribute written into that aspect's memento.
	 */
	private static final String EDITOR_ID_BINDINGS = "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"; //$NON-NLS-1$
	/**
	 * Configuration data whose "editor", "tab" and "section" children supply the presentation ids
	 * listed by readExistingPresentationIds.
	 */
	private static final String EDITORPRESENTATIONS = "com.ibm.team.workitem.editor.configuration.presentations"; //$NON-NLS-1$
	
	/**
	 * Passed both when reading and when writing link target bindings, so the bindings this editor
	 * handles are the ones tied to this link type.
	 */
	private static final String PARENT_LINK_TYPE = "com.ibm.team.workitem.linktype.parentworkitem"; //$NON-NLS-1$
	
	/**
	 * A single stateless message provider shared by every instance and returned from
	 * getMessageProvider.
	 */
	private static final AbstractWorkItemAspectEditor.IAspectMessageProvider MESSAGE_PROVIDER= new AbstractWorkItemAspectEditor.IAspectMessageProvider() {
		public String getChooseMessage() {
			return Messages.TypeAspectEditor_CHOOSE_TYPE_CATEGORY;
		}
		public String getSameIdMessage() {
			return Messages.TypeAspectEditor_ID_EXISTS;
		}
		public String getEnterIdMessage() {
			return Messages.TypeAspectEditor_ENTER_TC_ID;
		}
	};
	
	/**
	 * Created in createControl and disposed and set to null in doDispose; needReflow checks for
	 * null because it can be called after disposal.
	 */
	private ManagedForm fManagedForm;
	/**
	 * Filled by readElements and pushed to the attributes part on every inputChanged.
	 */
	private Map<String, String> fEnumerationNamesToTypes;
	/**
	 * Recomputed by readElements and updateRepositoryAttributes; readElements copies the entries
	 * whose isCustomAttribute is false into fBuiltInAttributes.
	 */
	private Set<CustomAttribute> fRepositoryAttributes;
	/**
	 * Read from the general work item configuration; createControl and readElements hand only its
	 * values to TypePart.
	 */
	private Map<String, String> fOSLCItemsToTypes;
	
	/**
	 * Mutated in place by addLinkTargetBinding and typeRemoved and written out by
	 * commitLinkTargetBindings; the source type ids of its entries are what TypePart receives as
	 * the child link target type set.
	 */
	private List<LinkTargetBinding> fChildLinkTargetBindings;
	
	
	/**
	 * Public and not final; getIconPrefix builds its result from the current value, so reassigning
	 * it changes every icon path built afterwards.
	 */
	public static String TYPE_PREFIX = "workitemtype"; //$NON-NLS-1$
	private AttributesPart fAttributesPart;
	/**
	 * Built by readBindings from the parsed categories. typeAdded and typeRemoved change this list
	 * and fAllEditorIdBindings together, but commitEditorBindings writes only
	 * fAllEditorIdBindings.
	 */
	private List<EditorIdBinding> fEditorIdBindings;
	
	/**
	 * Read-only type descriptors parsed from the work item type configuration; typeAdded appends
	 * to it and typeRemoved removes entries by type id.
	 */
	private List<EditorIdBinding.ReadOnlyType> fEditorIdBindingTypes;
	/**
	 * readExistingPresentationIds replaces this list and the next two with new lists on each read;
	 * readEditorIdBindingInfo then adds ids used by bindings and sorts all three with the shared
	 * collator.
	 */
	private List<java.lang.String> fEditorIds;
	private List<java.lang.String> fTabIds;
	private List<java.lang.String> fSectionIds;
	/**
	 * Binding targets from EditorPresentationManager; each target gets one binding per type, so
	 * the count of bindings per type equals the size of this list.
	 */
	private List<BindingTarget> fTargets;
	/**
	 * Holds a binding for every target and type pair, with a null editor id where the
	 * configuration had none; this is the list written by commitEditorBindings.
	 */
	private List<EditorIdBinding> fAllEditorIdBindings;
	private TypePart fTypePart;
	/**
	 * Available value providers by provider type, read in readElements and passed to the
	 * attributes part both there and in inputChanged.
	 */
	private Map<ProviderType, List<Configuration>> fProviders;
	private LinkTargetBindingsPart fLinkTargetBindingsPart;
	private WorkflowBindingsPart fWorkflowBindingPart;
	private TypeDetailsAndEditorsPart fTypeDetailsAndBindingsPart;
	/**
	 * One binding per category, sorted by category id; createNewTypeCategory appends a binding and
	 * typeRemoved drops it when a category empties.
	 */
	private List<WorkflowBinding> fWFBindings;
	/**
	 * Workflows defined in the configuration plus placeholders for ids that bindings reference but
	 * no workflow defines; passed to writeWorkflowBindings on commit.
	 */
	private ArrayList<WFWorkflow> fExistingWorkflows;
	/**
	 * Built-in repository attributes, handed to writeTypeCategories alongside the categories on
	 * commit.
	 */
	private Collection<CustomAttribute> fBuiltInAttributes;
	/**
	 * The "final" flag of the editor binding configuration as last read; readEditorIdBindingInfo
	 * sets false when that configuration is absent.
	 */
	private Boolean editorIdBindingFinal;

	/**
	 * The "final" flag of the workflow binding configuration as last read; readWorkflowBindingInfo
	 * sets false when the configuration is absent.
	 */
	private Boolean workflowBindingFinal;

	/**
	 * The "final" flag of the link target binding configuration, read in readElements.
	 */
	private Boolean linkTargetBindingFinal;

	/**
	 * The "final" flag of the type configuration at load time. Each commit method compares it with
	 * the aspect's current flag: when they differ, the new aspect flag is written to the sibling;
	 * when they match, the sibling keeps its own flag. Example: loaded false, user marks the
	 * aspect final, so all three siblings are written final=true.
	 */
	private Boolean typeFinal;
	/**
	 * Passes the data id to the base editor and registers the help context shown for this editor.
	 */
	public TypeAspectEditor(String dataId) {
		super(dataId);
		setHelpContextId("com.ibm.team.workitem.ide.ui.work_item_type_aspect_editor"); //$NON-NLS-1$
	}
	
	/**
	 * Clears the attributes part's editable attribute list first, then writes categories with the
	 * built-in attributes into the memento, then rewrites the workflow, editor and link target
	 * sibling aspects in that order.
	 */
	protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
		if (fAttributesPart != null) {
			fAttributesPart.getEditableAttributes().clear();
		}
		TypeManager.writeTypeCategories(memento, (Collection<TypeCategory>) elements, fBuiltInAttributes);
		commitWFBinding();
		commitEditorBindings();
		commitLinkTargetBindings();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers are what commitEditorBindings
	 * writes.
	 */
	public List<EditorIdBinding> getAllEditorIdBindings(){
		return fAllEditorIdBindings;
	}
	
	public List<java.lang.String> getEditorIds(){
		return fEditorIds;
	}
	
	public ArrayList<WFWorkflow> getExistingWorkflows(){
		return fExistingWorkflows;
	}
	
	/**
	 * Returns the live list, so parts that edit bindings through it change what commitWFBinding
	 * writes.
	 */
	public List<WorkflowBinding> getWFBindings(){
		return fWFBindings;
	}
	
	public List<java.lang.String> getTabIds(){
		return fTabIds;
	}
	
	public List<java.lang.String> getSectionIds(){
		return fSectionIds;
	}

	
	public List<EditorIdBinding.ReadOnlyType> getEditorIdBindingTypes(){
		return fEditorIdBindingTypes;
	}
	
	public List<BindingTarget> getTargets(){
		return fTargets;
	}
	
	/**
	 * Re-initializes through the base class with the current site and aspect, pushes the data into
	 * the parts and form, and clears the dirty flag; needs createControl to have run because
	 * inputChanged uses the parts and the form.
	 */
	public void revert() {
		super.init(this.getSite(), this.getProcessAspect());
		inputChanged(null);
		setDirty(false);
	}
	
	/**
	 * Builds a root memento with the sibling aspect's XML tag, id, final flag and optional schema
	 * namespace, appends every entry of fAllEditorIdBindings, serializes with the editor's line
	 * delimiter and replaces the aspect's content.
	 */
	private void  commitEditorBindings() {
		ProcessAspect aspect = getAspect().getParentAspect().getChildAspect(EDITOR_ID_BINDINGS);
		ConfigurationDataAspect pAspect = (ConfigurationDataAspect) getAspect();
		String xmlTag = aspect.getXmlTag();
		// A sibling aspect without an XML tag fails this assertion, stopping the commit before
		// anything is written to that aspect.
		Assert.isNotNull(xmlTag);
		XMLMemento wfMemento = XMLMemento.createWriteRoot(xmlTag);
		wfMemento.putString("id", EDITOR_ID_BINDINGS); //$NON-NLS-1$
		// typeFinal is the flag read at load; a difference from the aspect's current flag means
		// the user changed it in this session.
		if(!typeFinal.equals(pAspect.isFinal())) {
			wfMemento.putBoolean("final", pAspect.isFinal());
		} else {			
			wfMemento.putBoolean("final", editorIdBindingFinal);
		}
		String namespace = aspect.getSchemaNamespaceURI();
		if (namespace != null) {
			wfMemento.putString("xmlns", namespace); //$NON-NLS-1$
		}

		WorkitemTypeEditorIdBindingManager.writeEditorIdBindings(wfMemento, fAllEditorIdBindings);

		String xmlString = XMLUtil.asXMLString(wfMemento, getLineDelimiter());

		aspect.update(xmlString, true);
	}
	
	private void commitWFBinding() {
		// Same build-and-update steps as commitEditorBindings, applied to the workflow binding
		// aspect with the workflow list needed to write each binding.
		ProcessAspect aspect = getAspect().getParentAspect().getChildAspect("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		ConfigurationDataAspect pAspect = (ConfigurationDataAspect) getAspect();
		String xmlTag = aspect.getXmlTag();
		Assert.isNotNull(xmlTag);
		XMLMemento wfMemento = XMLMemento.createWriteRoot(xmlTag);
		wfMemento.putString("id", "com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$ //$NON-NLS-2$
		String namespace = aspect.getSchemaNamespaceURI();
		if (namespace != null) {
			wfMemento.putString("xmlns", namespace); //$NON-NLS-1$
		} 
		if(!typeFinal.equals(pAspect.isFinal())) {
			wfMemento.putBoolean("final", pAspect.isFinal());
		} else {			
			wfMemento.putBoolean("final", workflowBindingFinal);
		}		

		WorkflowBindingManager.writeWorkflowBindings(wfMemento, fWFBindings, fExistingWorkflows);

		String xmlString = XMLUtil.asXMLString(wfMemento, getLineDelimiter());

		aspect.update(xmlString, true);
		
	}
	
	private void commitLinkTargetBindings() {
		// Same steps again for the link target binding aspect; the current set of types is passed
		// to writeLinkTargetBindings together with the parent link type.
		ProcessAspect aspect = getAspect().getParentAspect().getChildAspect("com.ibm.team.workitem.configuration.targetTypeBinding"); //$NON-NLS-1$
		ConfigurationDataAspect pAspect = (ConfigurationDataAspect) getAspect();
		String xmlTag = aspect.getXmlTag();
		Assert.isNotNull(xmlTag);
		XMLMemento ltMemento = XMLMemento.createWriteRoot(xmlTag);
		ltMemento.putString("id", "com.ibm.team.workitem.configuration.targetTypeBinding"); //$NON-NLS-1$ //$NON-NLS-2$
		String namespace = aspect.getSchemaNamespaceURI();
		if (namespace != null) {
			ltMemento.putString("xmlns", namespace); //$NON-NLS-1$
		} 
		if(!typeFinal.equals(pAspect.isFinal())) {
			ltMemento.putBoolean("final", pAspect.isFinal());
		} else {			
			ltMemento.putBoolean("final", linkTargetBindingFinal);
		}			
		LinkTargetBindingManager.writeLinkTargetBindings(ltMemento, fChildLinkTargetBindings, PARENT_LINK_TYPE, getExistingTypes());

		String xmlString = XMLUtil.asXMLString(ltMemento, getLineDelimiter());

		aspect.update(xmlString, true);
		
	}


	/**
	 * Requires readElements to have filled fEditorIdBindings, fOSLCItemsToTypes and
	 * fChildLinkTargetBindings, which are dereferenced near the end. Each section is full width
	 * and its top is attached to the bottom of the previous one, so the sections stack vertically.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
        fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
        ScrolledForm form = fManagedForm.getForm();
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
        Composite body = form.getBody();
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        body.setLayout(layout);
        
        List<WITeamFormPart> tfp= new ArrayList<WITeamFormPart>();
        // The factory both creates a category and registers it with addElement, so a category
        // created through TypePart also gets a workflow binding and becomes an element of this
        // editor.
        fTypePart = new TypePart(this, this, this, new ITypeCategoryFactory() {
        	public List<TypeCategory> getTypeCategories() {
        		return TypeAspectEditor.this.getTypeCategories();
			}
        	
        	public TypeCategory createNewTypeCategory(String id) {
        		TypeCategory cat = TypeAspectEditor.this.createNewTypeCategory(id);
        		addElement(cat);
        		return cat;
        	}
        });
        tfp.add(fTypePart);
        fTypePart.addTypeListener(this);
        fTypeDetailsAndBindingsPart = new TypeDetailsAndEditorsPart(getProcessContainerWorkingCopy(), this, this, fTypePart, this );
        tfp.add(fTypeDetailsAndBindingsPart);
        // The two parts share one section; createContent lays them out together in a single
        // container.
        TeamFormSectionPart typeSection = new TeamFormSectionPart(fManagedForm, ExpandableComposite.EXPANDED |
	             ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE,
	             Messages.TypeAspectEditor_WORK_ITEM_TYPES, new TeamFormPart[] {fTypePart, fTypeDetailsAndBindingsPart}) {

			protected Control createContent(IManagedForm managedForm) {
				FormToolkit tk = managedForm.getToolkit();
				Composite container = tk.createComposite(getSection());
				createPartContents(container, tk, getParts(), true, false);
				return container;
			}
		};
		// The first section is attached to the top edge of the form body; each later section
		// attaches to the section created before it.
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		typeSection.getSection().setLayoutData(formData);
        fManagedForm.addPart(typeSection);
        // Every later part listens to TypePart selection, so choosing a type or category drives
        // what each section shows.
        fTypePart.addSelectionChangedListener(fTypeDetailsAndBindingsPart);
        fTypePart.addTypeListener(fTypeDetailsAndBindingsPart.getTypeDetailsPiece());
        
        fLinkTargetBindingsPart = new LinkTargetBindingsPart(this, this);
        TeamFormSectionPart targetBindingSection = new TeamFormSectionPart(fManagedForm, ExpandableComposite.EXPANDED |
	             ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE,
	             Messages.TypeAspectEditor_LINK_TARGET_BINDING, new TeamFormPart[] {fLinkTargetBindingsPart});
        formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(typeSection.getSection());
		targetBindingSection.getSection().setLayoutData(formData);
        fManagedForm.addPart(targetBindingSection);
        tfp.add(fLinkTargetBindingsPart);
        fTypePart.addSelectionChangedListener(fLinkTargetBindingsPart);
        
        fWorkflowBindingPart = new WorkflowBindingsPart(this, this);
        TeamFormSectionPart bindingSection = new TeamFormSectionPart(fManagedForm, ExpandableComposite.EXPANDED |
	             ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE,
	             Messages.TypeAspectEditor_WORKFLOW_BINDING, new TeamFormPart[] {fWorkflowBindingPart});
        formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(targetBindingSection.getSection());
		bindingSection.getSection().setLayoutData(formData);
        fManagedForm.addPart(bindingSection);
        tfp.add(fWorkflowBindingPart);
        fTypePart.addSelectionChangedListener(fWorkflowBindingPart);
        
        fAttributesPart = new AttributesPart(this, this);
        TeamFormSectionPart customSection = new TeamFormSectionPart(fManagedForm, ExpandableComposite.EXPANDED |
	             ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE,
	             Messages.TypeAspectEditor_ATTRIBUTES, new TeamFormPart[] {fAttributesPart});
        formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(bindingSection.getSection());
		customSection.getSection().setLayoutData(formData);
        fManagedForm.addPart(customSection);
        fTypePart.addSelectionChangedListener(fAttributesPart);
        
        // Template mode is on when the edited item is a process definition rather than a project
        // area or other container.
        fAttributesPart.setTemplate(getProcessContainerWorkingCopy().getUnderlyingProcessItem() instanceof IProcessDefinition);

        fTypePart.setBindings(fEditorIdBindings);
        fTypePart.setOSLCTypeMap(fOSLCItemsToTypes.values());
        fTypePart.setChildLinkTargetTypeMap(getChildLinkTargetTypes());
        
		// Passes data to the attributes part and sets this editor as the form input once every
		// part exists.
		inputChanged(null);
	}
	

	/**
	 * Collects the source type id of each child link target binding in list order; duplicates are
	 * kept and an empty binding list yields an empty collection.
	 */
	private Collection<String> getChildLinkTargetTypes() {
		Collection<String> targetIds = new ArrayList<String>();
		for (LinkTargetBinding binding : fChildLinkTargetBindings) {
			targetIds.add(binding.getSourceTypeId());
		}
		return targetIds;
	}

	/**
	 * New categories get the sorted type list and attribute definitions computed from all existing
	 * categories, plus a workflow binding with no workflow, which keeps one binding row per
	 * category.
	 */
	private TypeCategory createNewTypeCategory(String id) {
		TypeCategory category = new TypeCategory(id);
		category.setSortedTypes(TypeManager.findSortedTypesList(getAllCategories()));
		category.setAttributeDefinitions(TypeManager.findAttributeDefinitions(getAllCategories()));
		fWFBindings.add(new WorkflowBinding(category.getIdentifier(), null, AspectEditorUtil.getTypeCategoryDisplayName(category)));
		return category;
	}

	/**
	 * Validation casts the container to IProjectArea, so it is offered only when the underlying
	 * item is one.
	 */
	protected boolean canValidate() {
		return getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea;
	}

	protected String getValidateLinkLabel() {
		return Messages.TypeAspectEditor_CHECK_USAGES;
	}

	/**
	 * Stops with an information dialog while the editor is dirty. Otherwise it gathers the
	 * category's type ids and custom attribute ids, hands them to an AttributeSynchronizer and
	 * runs a user job whose background phase stores counts in fields that its UI phase reads.
	 */
	public void validate(ModeledElement element) {
		if (isDirty()) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					Messages.TypeAspectEditor_SAVING_PA, 
					Messages.TypeAspectEditor_SAVING_PA_MESSAGE);
			return;
		}
		final TypeCategory typeCategory = (TypeCategory) element;
		ITeamRepository repo = getRepository();
		final IProjectArea projectArea = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();
		
		// Captured here on the UI thread; Display.getCurrent returns null on other threads, so the
		// job must not look it up itself.
		final Shell shell = Display.getCurrent().getActiveShell();
		List<String> workitemTypeIds = new ArrayList<String>();
		for (TypeCategory.Type type : typeCategory.getTypes()) {
			workitemTypeIds.add(type.getId());
		}
		List<String> customAttrbuteIds = new ArrayList<String>();
		for (TypeCategory.CustomAttribute c : typeCategory.getCustomAttributes()) {
			customAttrbuteIds.add(c.getId());
		}
		
		final AttributeSynchronizer typeValidator = new AttributeSynchronizer(repo,
				projectArea, workitemTypeIds, customAttrbuteIds);
		UIUpdaterJob job = new UIUpdaterJob(Messages.TypeAspectEditor_VALIDATING) {
			private Set<IWorkItemHandle> fItemsToSynchronize;
			private int fAllItemsCount = 0;
			private int fCorrectItemsCount = 0;
			
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					fItemsToSynchronize = typeValidator.findWorkItemsToSynchronize(monitor);
					fAllItemsCount = typeValidator.getAllItemsCount();
					fCorrectItemsCount = typeValidator.getCorrectItemsCount();
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypeAspectEditor_ERROR_QUERY, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}

			public IStatus runInUI(IProgressMonitor monitor) {
				// Items that are not correct are counted as unsynchronized. Example: 50 items with
				// 47 correct gives 3, so the question dialog opens; with 50 correct of 50 the
				// "good state" message appears instead.
				int unsyncItems = fAllItemsCount - fCorrectItemsCount;
				if (unsyncItems == 0) {
					MessageDialog.openInformation(shell, Messages.TypeAspectEditor_NO_PROBLEMS,
							Messages.TypeAspectEditor_GOOD_STATE);
				} else {
					String many = ""; //$NON-NLS-1$
					// Above 200 unsynchronized items an extra warning text is bound into the
					// message; otherwise the empty string fills that slot.
					if (unsyncItems > 200) {
						many = Messages.TypeAspectEditor_MANY_ITEMS;
					}
					MessageDialog md = new MessageDialog(shell, Messages.TypeAspectEditor_MISSING_ATTRIBUTES, null,
							NLS.bind(Messages.TypeAspectEditor_MISSING_MESSAGE, Integer.valueOf(fAllItemsCount), fItemsToSynchronize.size(), many),
							MessageDialog.QUESTION, new String[] {
									Messages.TypeAspectEditor_SHOW_LABEL,
									Messages.TypeAspectEditor_SYNCHRONIZE_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
					// Button indices follow the label array: 0 shows items, 1 synchronizes; cancel
					// or closing the dialog falls to the default and does nothing.
					switch (md.open()) {
					case 0:
						showAffectedItems(fItemsToSynchronize);
						break;
					case 1:
						updateAttributes(shell, fItemsToSynchronize);
						break;
					default:
						break;
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Runs as a user job: asks the work item client to update the items' attributes, refreshes any
	 * of those items already held in the shared item cache, and reports failed saves in a separate
	 * UI job.
	 */
	private void updateAttributes(final Shell parentShell, final Set<IWorkItemHandle> itemsToSynchronize) {
		FoundationJob job = new FoundationJob(Messages.TypeAspectEditor_SYNCHRONIZING) {
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
				WorkItemClient client = (WorkItemClient) getRepository().getClientLibrary(IWorkItemClient.class);
				
				final MultiSaveResultDTO result = client.updateWorkItemAttributes(itemsToSynchronize, monitor);
				List<IItem> toUpdate = new ArrayList<IItem>();
				for (Iterator<IWorkItemHandle> iterator = itemsToSynchronize.iterator(); iterator.hasNext();) {
					IWorkItemHandle handle = iterator.next();
					// Only items already in the shared cache are refreshed; handles not yet loaded
					// return null and are skipped.
					IItem item = getRepository().itemManager().getSharedItemIfKnown(handle);
					if (item != null) {
						toUpdate.add(item);
					}
				}
				if (!toUpdate.isEmpty()) {
					getRepository().itemManager().refreshSharedItems(toUpdate, monitor);
				}
				if (!result.isSuccessful()) {
					new FoundationUIJob(Messages.TypeAspectEditor_REPORTING_RESULT) {
						protected IStatus runProtectedInUI(IProgressMonitor monitor)
								throws Exception {
							String msg = ""; //$NON-NLS-1$
							// Appends one status message per failed save. The check uses the value
							// before the increment, so nine messages are listed before stopping.
							// Example: 12 results gives 9 messages and a remainder of 12 - 9 = 3.
							int count = 0;
							for (Iterator iterator = result.getSaveResults().iterator(); iterator.hasNext();) {
								msg = NLS.bind(Messages.TypeAspectEditor_LIST_OF_STATUS, msg, ((SaveResultDTO)iterator.next()).getStatus().getMessage());
								if (count++ > 7) {
									msg = NLS.bind(Messages.TypeAspectEditor_MORE_STATUS, msg, result.getSaveResults().size() - count);
									break;
								}
							}
							MessageDialog.openError(parentShell, Messages.TypeAspectEditor_SYNCHRONIZATION,
									NLS.bind(Messages.TypeAspectEditor_SYNCH_FAILED, Integer.valueOf(result.getSaveResults().size()), msg));
							return Status.OK_STATUS;
						}
					}.schedule();
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Opens the given handles as a named query result in the active workbench window, from a UI
	 * job.
	 */
	private void showAffectedItems(final Set<IWorkItemHandle> itemsToSynchronize) {
		final IProjectArea projectArea = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();
		UIUpdaterJob job = new UIUpdaterJob(Messages.TypeAspectEditor_EVAL_QUERY) {
			public IStatus runInUI(IProgressMonitor monitor) {
				WorkItemUI.showWorkItems(Workbench.getInstance().getActiveWorkbenchWindow(), 
						projectArea, Messages.TypeAspectEditor_QUERY_RESULT_NAME, itemsToSynchronize.toArray(new IWorkItemHandle[itemsToSynchronize.size()]));
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Ignores its argument; it refreshes the attributes part with the current enumeration,
	 * repository attribute and provider data, then resets the form input and reflows.
	 */
	protected void inputChanged(ModeledElement newElement) {
		fAttributesPart.setEnumerationNamesToTypes(fEnumerationNamesToTypes);
		fAttributesPart.setRepositoryAttributes(fRepositoryAttributes);
		fAttributesPart.setAvailableProviders(fProviders);
        fManagedForm.setInput(this);
        fManagedForm.reflow(true);
	}

	void needReflow() {
		if (fManagedForm != null)
			fManagedForm.reflow(true);
	}

	/**
	 * Casts the base class's element list; getTypeCategories does the same.
	 */
	public List<TypeCategory> getAllCategories() {
		return (List<TypeCategory>) getAllElements();
	}
	
	/**
	 * Union of the types of every category; a type reached through two categories appears once if
	 * Type equality matches them.
	 */
	public Set<TypeCategory.Type> getExistingTypes() {
		Set<TypeCategory.Type> types = new HashSet<TypeCategory.Type>();
		for (TypeCategory tc : getAllCategories()) {
			types.addAll(tc.getTypes());
		}
		return types;
	}

	/**
	 * Skips the given type by identity, not equality. Example: types A (aliases x, y) and B (alias
	 * z) with A passed in give {z}; passing null gives {x, y, z}.
	 */
	public Set<String> getAllExistingAliases(Type exceptType) {
		Set<String> aliases = new HashSet<String>();
		for (Iterator<Type> it = getExistingTypes().iterator(); it.hasNext();) {
			TypeCategory.Type currentType = it.next();
			if (currentType == exceptType) {
				continue;
			}
			List<String> currentAliases = currentType.getAliases();
			for (String s : currentAliases) {
				aliases.add(s);
			}
		}
		return aliases;
	}

	/**
	 * Turns each parsed type into a read-only descriptor of id and name and reads the editor id
	 * bindings for those descriptors.
	 */
	private List<EditorIdBinding> readBindings(List<TypeCategory> categories) {
		List<EditorIdBinding.ReadOnlyType> types = new ArrayList<EditorIdBinding.ReadOnlyType>();
		for (TypeCategory cat : categories) {
			for (TypeCategory.Type t : cat.getTypes()) {
				types.add(new EditorIdBinding.ReadOnlyType(t.getId(), t.getName()));
			}
		}

		return WorkitemTypeEditorIdBindingManager.readEditorIdBindings(getSite().getConfigurationData(EDITOR_ID_BINDINGS), types);
	}

	/**
	 * Order matters: providers, attributes and the OSLC map are read first, then link target
	 * bindings and type categories, then editor bindings derived from those categories. Parts that
	 * already exist are refreshed, and workflow and editor binding state is rebuilt last. The
	 * argument is not used.
	 */
	protected List<? extends ModeledElement> readElements(ModelElement dummy) {
		fEnumerationNamesToTypes = AttributesUtil.readEnumerationNamesToTypes(this);
		fProviders = AttributesUtil.readProviders(this);
		if (fAttributesPart != null) {
			fAttributesPart.setAvailableProviders(fProviders);
		}
		fRepositoryAttributes = AttributesUtil.computeRepositoryAttributes(getAspect());
		
		fBuiltInAttributes = new ArrayList<TypeCategory.CustomAttribute>();
		for (CustomAttribute customAttribute : fRepositoryAttributes) {
			if (!(customAttribute.isCustomAttribute())) {
				fBuiltInAttributes.add(customAttribute);
			}
		}
		
		fOSLCItemsToTypes = TypeBindingManager.readOSLCWorkItemMapping(getSite().getConfigurationData("com.ibm.team.workitem.configuration")); //$NON-NLS-1$
		
		fChildLinkTargetBindings = LinkTargetBindingManager.readLinkTargetBindings(getSite().getConfigurationData("com.ibm.team.workitem.configuration.targetTypeBinding"), PARENT_LINK_TYPE);
		// Reads the same configuration data a second time to get its final flag.
		linkTargetBindingFinal = LinkTargetBindingManager.isFinal(getSite().getConfigurationData("com.ibm.team.workitem.configuration.targetTypeBinding"));

		ModelElement typeData = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes");
		if(typeData != null) {
			// Boolean.valueOf(String) yields true only for "true" ignoring case; a missing
			// attribute gives false.
			typeFinal = Boolean.valueOf(typeData.getAttribute("final"));
		} else {			
			typeFinal = false;
		}	
		List<TypeCategory> categories = TypeManager.readTypeCategories(typeData);
		
		fEditorIdBindings = readBindings(categories);
		if (fTypePart != null) {
			fTypePart.setBindings(fEditorIdBindings);
			fTypePart.setOSLCTypeMap(fOSLCItemsToTypes.values());
			fTypePart.setChildLinkTargetTypeMap(getChildLinkTargetTypes());
		}
		if (fAttributesPart != null) {
			fAttributesPart.setTemplate(getProcessContainerWorkingCopy().getUnderlyingProcessItem() instanceof IProcessDefinition);
		}
		// Workflow binding state needs the parsed categories so that every category gets a
		// binding.
		readWorkflowBindingInfo(categories);
		readEditorIdBindingInfo();
		return categories;
	}
	
	public List<TypeCategory> getTypeCategories() {
		return (List<TypeCategory>) getAllElements();
	}

	/**
	 * Returns the first binding whose target type id matches and whose source type still exists in
	 * some category; null when there is none, including when only a binding with a removed source
	 * matches.
	 */
	public LinkTargetBinding getChildLinkTargetType(String targetTypeId) {
		for (LinkTargetBinding binding : fChildLinkTargetBindings) {
			if (binding.getTargetTypeId().equals(targetTypeId)) {
				String sourceTypeId = binding.getSourceTypeId();
				for (Type type : (getExistingTypes())) {
					if (type.getId().equals(sourceTypeId)) {
						return binding;
					}
				}
			}
		}
		return null;
	}
	

	public List<LinkTargetBinding> getLinkTargetBindings() {
		return fChildLinkTargetBindings;
	}
	
	/**
	 * Rebuilds the presentation id lists and then makes the binding list complete: one binding for
	 * each target and type pair, missing pairs filled with a null editor id. Editor ids used by
	 * bindings of a target are added to the list matching that target's element type, so ids
	 * referenced but not defined also appear.
	 */
	private void readEditorIdBindingInfo() {
		List<EditorIdBinding> bindings;
		List<EditorIdBinding.ReadOnlyType> types;
		ModelElement editorIdBindingData = getSite().getConfigurationData(EDITOR_ID_BINDINGS);
		if(editorIdBindingData != null) {
			editorIdBindingFinal = Boolean.valueOf(editorIdBindingData.getAttribute("final"));
		} else {			
			editorIdBindingFinal = false;
		}
		// Must run before the loop, because it replaces the three id lists that the loop appends
		// to.
		readExistingPresentationIds();

		fTargets = EditorPresentationManager.getBindingTargets();
		types = WorkitemTypeEditorIdBindingManager.readWorkItemTypes(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
		bindings = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(editorIdBindingData,types);
		
		for (BindingTarget target : fTargets) {
			for (EditorIdBinding.ReadOnlyType t : types) {
				boolean found = false;
				for (EditorIdBinding binding : bindings) {
					if (t.equals(binding.getType()) && AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())) {
						found = true;
						break;
					}
				}
				if (!found) {
					// Example: 2 targets and 3 types with one configured binding get 5 placeholder
					// bindings.
					bindings.add(new EditorIdBinding(target.getTargetId(), t, null));
				}
			}
			// Targets whose element type is none of "editor", "tab" or "section" still get
			// placeholder bindings but add no ids.
			if ("editor".equals(target.getElementType())) { //$NON-NLS-1$
				for (EditorIdBinding binding : bindings) {
					if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())
							&& binding.getEditorId() != null && !fEditorIds.contains(binding.getEditorId())) {
						fEditorIds.add(binding.getEditorId());
					}
				}
			} else if ("tab".equals(target.getElementType())) { //$NON-NLS-1$
				for (EditorIdBinding binding : bindings) {
					if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())
							&& binding.getEditorId() != null
							&& !fTabIds.contains(binding.getEditorId())) {
						fTabIds.add(binding.getEditorId());
					}
				}
			} else if ("section".equals(target.getElementType())) { //$NON-NLS-1$
				for (EditorIdBinding binding : bindings) {
					if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())
							&& binding.getEditorId() != null
							&& !fSectionIds.contains(binding.getEditorId())) {
						fSectionIds.add(binding.getEditorId());
					}
				}
			}
		}
			
		// All three lists are sorted with the cached collator, which orders by locale rather than
		// by raw character codes.
		Collections.sort(fEditorIds, new Comparator<String>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(String o1, String o2) {
				return collator.compare(o1, o2);
			}
		});		
		Collections.sort(fTabIds, new Comparator<String>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(String o1, String o2) {
				return collator.compare(o1, o2);
			}
		});		
		Collections.sort(fSectionIds, new Comparator<String>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(String o1, String o2) {
				return collator.compare(o1, o2);
			}
		});			
		this.fAllEditorIdBindings = bindings;
		fEditorIdBindingTypes = types;
	}

	/**
	 * Entries without an id are skipped, and tabs with layout "internalHeader" are left out of the
	 * tab list; a missing presentations configuration leaves all three lists empty.
	 */
	private void readExistingPresentationIds() {
		List<java.lang.String> editorIds =new ArrayList<String>();
		List<java.lang.String> tabIds =new ArrayList<String>();
		List<java.lang.String> sectionIds = new ArrayList<String>();
		ModelElement enumElement = getSite().getConfigurationData(EDITORPRESENTATIONS);
		if (enumElement != null) {
			for (ModelElement element : enumElement.getChildElements()) {					
				if("editor".equals(element.getName())) { //$NON-NLS-1$
					String editorId = element.getAttribute("id"); //$NON-NLS-1$
					if(editorId != null) {
						editorIds.add(editorId); 
					}						
				} 
				if("tab".equals(element.getName())) { //$NON-NLS-1$
					String tabId = element.getAttribute("id"); //$NON-NLS-1$
					String layout = element.getAttribute("layout"); //$NON-NLS-1$
					if(tabId != null && !"internalHeader".equals(layout)) { //$NON-NLS-1$ //$NON-NLS-2$
						tabIds.add(tabId); 
					}						
				} 
				if("section".equals(element.getName())) { //$NON-NLS-1$
					String sectionId = element.getAttribute("id"); //$NON-NLS-1$
					if(sectionId != null) {
						sectionIds.add(sectionId); 
					}						
				} 
			}
		}		
		
		this.fEditorIds=editorIds;
		this.fTabIds = tabIds;
		this.fSectionIds = sectionIds;
	}
	
	// Returns a modifiable set, callers add nonexistent workflows to it
	private Set<WFWorkflow> readExistingWorkflows(){
		// With no workflow configuration the result is an empty set, not null.
		ModelElement workflowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		Set<WFWorkflow> set = new HashSet<WFWorkflow>();
		if (workflowElement != null) {
			set = new HashSet<WFWorkflow>(WorkflowManager.readWorkflows(workflowElement, WorkflowManager.readStateGroups(workflowElement)));
		}
	
		return set;
	}
	
	/**
	 * Makes sure each category has exactly one workflow binding row, refreshing the display names
	 * of existing rows. For any workflow id that a binding names but no defined workflow has, a
	 * placeholder workflow whose id and name are both that id is added, so the binding still has a
	 * workflow to refer to.
	 */
	private void readWorkflowBindingInfo(List<TypeCategory> categories){
		Set<WFWorkflow> workflows = readExistingWorkflows();
		ModelElement bindingElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		if(bindingElement != null) {
			workflowBindingFinal = Boolean.valueOf(bindingElement.getAttribute("final"));
		} else {			
			workflowBindingFinal = false;
		}	
		List<WorkflowBinding> bindings = new ArrayList<WorkflowBinding>(WorkflowBindingManager.readWorkflowBindings(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"))); //$NON-NLS-1$
		
		for (TypeCategory cat : categories) {
			boolean found = false;
			for (WorkflowBinding b : bindings) {
				if (b.getCategoryId().equals(cat.getIdentifier())) {
					found = true;
					b.setDisplayName(AspectEditorUtil.getTypeCategoryDisplayName(cat));
					break;
				}
			}
			if (!found) {
				bindings.add(new WorkflowBinding(cat.getIdentifier(), null, AspectEditorUtil.getTypeCategoryDisplayName(cat)));
			}
		}
		
		for (WorkflowBinding b : bindings){
			if(b.getWorkflowId() != null){
				boolean found = false;
				for (WFWorkflow w : workflows) {
					if(b.getWorkflowId().equals(w.getIdentifier())){
						found = true;
						break;
					}
				}
				if (!found) {
					workflows.add(new WFWorkflow.NonexistenWFWorkflow(b.getWorkflowId(), b.getWorkflowId(), null, null));
						
				}
			}
		}
		// Bindings are ordered by category id with the locale collator; workflows are ordered
		// separately by WorkflowComparator.
		Collections.sort(bindings, new Comparator<WorkflowBinding>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(WorkflowBinding o1, WorkflowBinding o2) {
				return collator.compare(o1.getCategoryId(), o2.getCategoryId());
			}
		});		
		
		fExistingWorkflows = new ArrayList<WFWorkflow>(workflows);
		Collections.sort(fExistingWorkflows, new WorkflowComparator());
		fWFBindings=bindings;
	}
	
	/**
	 * Returns the editor binding and workflow binding data ids.
	 */
	public String[] getRelatedDataIds() {
		return new String[] { EDITOR_ID_BINDINGS, "com.ibm.team.workitem.configuration.workflowBinding" }; //$NON-NLS-1$
	}

	/**
	 * Recomputes repository attributes from the aspect and pushes them to the attributes part;
	 * needs createControl to have created that part.
	 */
	void updateRepositoryAttributes() {
		fRepositoryAttributes = AttributesUtil.computeRepositoryAttributes(getAspect());
		fAttributesPart.setRepositoryAttributes(fRepositoryAttributes);
	}

	/**
	 * Prepends a slash to TYPE_PREFIX, giving "/workitemtype" while the field is unchanged.
	 */
	public String getIconPrefix() {
		return '/' + TYPE_PREFIX;
	}

	/**
	 * The origin of the underlying process item is cast to a repository; the validation and
	 * synchronization jobs use it.
	 */
	public ITeamRepository getRepository() {
		return ((ITeamRepository) getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin());
	}

	public IProcessContainerWorkingCopy getProcessContainer() {
		return getProcessContainerWorkingCopy();
	}

	/**
	 * Returns null when there is no aspect or the aspect has no working copy.
	 */
	public IProcessItemHandle getProcessItem() {
		ProcessAspect aspect = getAspect();
		if (aspect != null) {
			IProcessContainerWorkingCopy processContainer = aspect.getProcessContainerWorkingCopy();		
			if (processContainer != null) {
				return processContainer.getUnderlyingProcessItem();
			}
		}
		return null;
	}
	

	protected AbstractWorkItemAspectEditor.IAspectMessageProvider getMessageProvider() {
		return MESSAGE_PROVIDER;
	}
	public void doDispose() {
		if (fManagedForm != null) {
			fManagedForm.dispose();
			fManagedForm = null;
		}
	}

	/**
	 * Adds a descriptor with id, name, icon and aliases, plus one binding with a null editor id
	 * per target to both binding lists. Example: 3 targets add 3 bindings to each list.
	 */
	public void typeAdded(TypeCategory.Type type) {
		ReadOnlyType eType = new ReadOnlyType(type.getId(), type.getName(), type.getIcon(), type.getAliases());
		fEditorIdBindingTypes.add(eType);
		for (BindingTarget target : fTargets) {
			EditorIdBinding newBinding = new EditorIdBinding(target.getTargetId(), eType, null);
			fEditorIdBindings.add(newBinding);
			fAllEditorIdBindings.add(newBinding);
		}
	}

	/**
	 * Each list is iterated over a copy because removing from a list during its own for-each loop
	 * throws ConcurrentModificationException. Entries are matched by type id, so every binding of
	 * the type is dropped.
	 */
	public void typeRemoved(TypeCategory.Type type) {
		List<EditorIdBinding.ReadOnlyType> copy = new ArrayList<EditorIdBinding.ReadOnlyType>(fEditorIdBindingTypes);
		for (EditorIdBinding.ReadOnlyType eType : copy) {
			if (eType.getId().equals(type.getId())) {
				fEditorIdBindingTypes.remove(eType);
			}
		}
		List<EditorIdBinding> copy2 = new ArrayList<EditorIdBinding>(fEditorIdBindings);
		for (EditorIdBinding eBinding : copy2) {
			if (eBinding.getIdentifier().equals(type.getId())) {
				fEditorIdBindings.remove(eBinding);
			}
		}

		List<EditorIdBinding> copyOfAllEditorItBindings = new ArrayList<EditorIdBinding>(fAllEditorIdBindings);
		for (EditorIdBinding editorIdBinding : copyOfAllEditorItBindings) {
			if (editorIdBinding.getIdentifier().equals(type.getId())) {
				fAllEditorIdBindings.remove(editorIdBinding);
			}
		}
		
		TypeCategory cat = type.getCategory();
		// When the category has no types left it is removed from the elements, and its workflow
		// binding is removed; break stops after the first match, since there is one row per
		// category.
		if (cat.getTypes().size() == 0) {
			getAllElements().remove(cat);
			for (WorkflowBinding binding : new ArrayList<WorkflowBinding>(fWFBindings)) {
				if (cat.getIdentifier().equals(binding.getCategoryId())) {
					fWFBindings.remove(binding);
					break;
				}
			}
		}
		// A link target binding is dropped when the removed type is either its source or its
		// target.
		List<LinkTargetBinding> copyOfChildLinkTargetBindings = new ArrayList<LinkTargetBinding>(fChildLinkTargetBindings);
		for (LinkTargetBinding binding : copyOfChildLinkTargetBindings) {
			if (type.getId().equals(binding.getSourceTypeId()) ||
						type.getId().equals(binding.getTargetTypeId())) {
				fChildLinkTargetBindings.remove(binding);				
			}
		}
	}
	
	public ModelElement getConfigurationData(String dataId) {
		return getSite().getConfigurationData(dataId);
	}
	
	public ProcessAspect getProcessAspect() {
		return getAspect();
	}
	
	/**
	 * After adding, TypePart gets the recomputed source type set; updateLinkTargetBinding does the
	 * same after an existing binding has been edited.
	 */
	public void addLinkTargetBinding(TypeCategory.LinkTargetBinding binding) {
		fChildLinkTargetBindings.add(binding);
		fTypePart.setChildLinkTargetTypeMap(getChildLinkTargetTypes());
	}

	public void updateLinkTargetBinding() {
		fTypePart.setChildLinkTargetTypeMap(getChildLinkTargetTypes());
	}
}
