/*
 * Lets a user create, duplicate, remove and edit editor presentations in a work item process
 * configuration. readElements parses the configuration into shared collections: descriptors keyed
 * by editor, tab or section id, tab layouts, the id lists, the attribute list and the
 * type-to-editor bindings. The same collection objects are handed to an
 * EditorPresentationAspectPart, which edits them in place, and commit writes them back through
 * EditorPresentationAspectManager. createEditorArea and readElements each pass the collections to
 * the part once both exist, so the part ends up with the current ones whichever runs first.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorPresentation.Attribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AttributesUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

@SuppressWarnings("restriction")
public class EditorPresentationAspectEditor extends AbstractWorkItemAspectEditor implements IProcessConfigurationDataProvider {

	/**
	 * Configuration data id of the work item type to editor id bindings, read in readBindings and
	 * used by removeElement to warn about types that still use an editor.
	 */
	private static final String EDITOR_ID_BINDINGS = "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding";
	
	/**
	 * Supplies the prompt, duplicate-id and enter-id texts that the id selection dialogs show in
	 * createNewElement and duplicateElement.
	 */
	private static final AbstractWorkItemAspectEditor.IAspectMessageProvider MESSAGE_PROVIDER = new AbstractWorkItemAspectEditor.IAspectMessageProvider() {
		
		public String getChooseMessage() {
			return Messages.EditorPresentationAspectEditor_CHOOSE_EDITOR_PRESENTATION; 
		}
		
		public String getSameIdMessage() { 
			return Messages.EditorPresentationAspectEditor_ID_EXISTS;
		}
		
		public String getEnterIdMessage() {
			return Messages.EditorPresentationAspectEditor_ENTER_PRESENTATION_ID; 
		}
	};
	
	private EditorPresentationAspectPart fEPart;
	/**
	 * Descriptors keyed by element id, shared by reference with the part. When written, an
	 * editor's list contributes its TabDescriptors, a tab's its SectionDescriptors and a section's
	 * its PresentationDescriptors.
	 */
	private Map<String, List<AbstractPresentationDescriptor>> fPresentationsMap;
	/**
	 * Layout string for each tab id, written as the tab's layout attribute on commit.
	 */
	private Map<String, String> fTabLayouts;
	/**
	 * Attributes the part can offer, rebuilt by readElements for either a process area or a
	 * process definition.
	 */
	private List<Attribute> fAttributes;
	private List<String> fSectionIds;
	private List<String> fTabIds;
	private List<String> fEditorIds;
	/**
	 * Type-to-editor bindings, used only to build the removal warning.
	 */
	private List<EditorIdBinding> fBindings;
	/**
	 * Null until createEditorArea runs and again after doDispose.
	 */
	private ManagedForm fManagedForm;

	public EditorPresentationAspectEditor(String dataId) {
		super(dataId);
		setHelpContextId("com.ibm.team.workitem.ide.ui.editor_presentation_aspect_editor");
	}
	
	@Override
	protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
		// The element list is cast to EditorPresentation, so every element this editor creates
		// must be one. Tabs and sections are written from the shared collections, not from the
		// elements.
		EditorPresentationAspectManager.writeEditorPresentations(memento, (List<EditorPresentation>) elements, fPresentationsMap, fTabLayouts, fTabIds, fSectionIds);
	}
	
	@Override
	protected void createEditorArea(Composite parent, FormToolkit toolkit) {
		
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		// The scrolled form's body uses a FormLayout whose attachments from 0 to 100 on all four
		// sides make the single section fill it.
		fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
		ScrolledForm form = fManagedForm.getForm();
		
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
		
		Composite body = form.getBody();

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		body.setLayout(layout);

		fEPart = new EditorPresentationAspectPart(this, this);
		
		TeamFormSectionPart editorPresentationSection = new TeamFormSectionPart(
				fManagedForm, 
				256,
				Messages.EditorPresentationAspectEditor_EDITOR_PRESENTATION,
				new TeamFormPart[] {fEPart});
		
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		editorPresentationSection.getSection().setLayoutData(formData);
		
		fManagedForm.addPart(editorPresentationSection);
		
		// On the first layout these fields are still null if readElements has not run;
		// readElements repeats this call once the part exists.
		fEPart.setRequiredListsAndMaps(fPresentationsMap, fEditorIds, fTabIds, fTabLayouts, fSectionIds, fAttributes);
	}
	
	public ModelElement getConfigurationData(String dataId) {
		return getSite().getConfigurationData(dataId);
	}

	@Override
	protected ModeledElement createNewElement() {

		// The dialog gets all existing elements so it can refuse an id already in use; a cancelled
		// dialog yields null and nothing is created.
		ModeledElementIdSelectionDialog d = new ModeledElementIdSelectionDialog(
				Display.getDefault().getActiveShell(),
				Messages.EditorPresentationAspectEditor_CREATE_NEW_EDITOR_DIALOG_TITLE, 
				getMessageProvider(), 
				getAllElements(),
				getResourceManager(), false);
		if (d.open() != Window.OK) {
			return null;
		}

		return new EditorPresentation(d.getId());
	}

	@Override
	protected boolean canDuplicate() {
		return true;
	}
	
	@Override
	protected IAspectMessageProvider getMessageProvider() {
		return MESSAGE_PROVIDER;
	}
	
	@Override
	protected ModeledElement duplicateElement(ModeledElement original) {
		
		ModeledElementIdSelectionDialog d = new ModeledElementIdSelectionDialog(
				Display.getDefault().getActiveShell(),
				Messages.EditorPresentationAspectEditor_DUPLICATE_EDITOR_DIALOG_TITLE, 
				getMessageProvider(), 
				getAllElements(),
				getResourceManager(), false);
		if (d.open() != Window.OK) {
			return null;
		}
		
		// The copy gets its own id in fEditorIds and its own list in the map. Only the
		// TabDescriptor entries of the original are added, as the same objects, so both editors
		// refer to the same tabs.
		EditorPresentation pres = new EditorPresentation(d.getId());
		fEditorIds.add(pres.getIdentifier());
		// An existing list for the new id is kept and the original's tabs are appended to it.
		if (fPresentationsMap.get(pres.getIdentifier()) == null)
			fPresentationsMap.put(pres.getIdentifier(), new ArrayList<AbstractPresentationDescriptor>());
		
		List<AbstractPresentationDescriptor> toDuplicate = fPresentationsMap.get(original.getIdentifier());
		List<AbstractPresentationDescriptor> toFill = fPresentationsMap.get(pres.getIdentifier());
		if (toDuplicate != null) {
			for (AbstractPresentationDescriptor desc : toDuplicate) {
				if (desc instanceof TabDescriptor) {
					toFill.add(desc);
				}
			}
		}
		
		// Lets the part record the dependencies of the new editor, which the part keeps in its
		// editor dependency cache.
		fEPart.initializeEditorDependency(pres.getIdentifier());
		
		return pres;
	}

	@Override
	protected boolean canRemove() {
		return true;
	}

	@Override
	protected boolean removeElement(ModeledElement element) {

		// Each type bound to this editor is appended through a message template, so an empty
		// string means no type uses it.
		String types = ""; //$NON-NLS-1$
		for (EditorIdBinding binding : fBindings) {
			if (binding.getEditorId().equals(element.getIdentifier())) {
				types = NLS.bind(Messages.EditorPresentationAspectEditor_APPEND_TYPE_TO_LIST, types, new Object[] { binding.getType().getName() });
			}
		}
		
		String message;
		// One of four confirmation texts is chosen, by whether any type is bound and whether the
		// id is the default editor id. For example, the default editor used by two types gets the
		// referenced default editor text listing both names.
		if (types.length() == 0) {
			if ("com.ibm.team.workitem.editor.default".equals(element.getIdentifier())) {
				message = Messages.EditorPresentationAspectEditor_REMOVE_DEFAULT_EDITOR;
			} else {
		    message = NLS.bind(Messages.EditorPresentationAspectEditor_REMOVE_EDITOR, element.getName());
			}
		} else {
			if ("com.ibm.team.workitem.editor.default".equals(element.getIdentifier())) {
				message = NLS.bind(Messages.EditorPresentationAspectEditor_REMOVING_REFERENCED_DEFAULT_EDITOR, element.getName(), new Object[] { types });
			} else {
				message = NLS.bind(Messages.EditorPresentationAspectEditor_REMOVING_REFERENCED_EDITOR, element.getName(), new Object[] { types });
			}
		}

		if (!MessageDialog.openConfirm(
				Display.getDefault().getActiveShell(),
				Messages.EditorPresentationAspectEditor_REMOVE,
				message)) {
			return false;
		}

		// Runs only after the user confirms; cancelling leaves every collection untouched.
		fEPart.cleanUpEditorDependency(element.getIdentifier());
		List<AbstractPresentationDescriptor> toCheck = fPresentationsMap.get(element.getIdentifier());
		if (toCheck != null) {
			// An Iterator is used so entries can be removed during traversal without a
			// ConcurrentModificationException. Only SectionDescriptor entries are dropped; the
			// list and its other entries stay in the map.
			Iterator<AbstractPresentationDescriptor> it = toCheck.iterator();
			while (it.hasNext()) {
				AbstractPresentationDescriptor a = it.next();
				if (a instanceof SectionDescriptor) {
					it.remove();
				}
			}
		}
		// Once its id leaves fEditorIds, the part no longer lists this editor.
		fEditorIds.remove(element.getIdentifier());			
		
		return true;
	}

	@Override
	protected void doDispose() {

		// Clearing the field makes a repeated dispose, or one before createEditorArea, do nothing.
		if (fManagedForm != null) {
			fManagedForm.dispose();
			fManagedForm = null;
		}
	}
	
	/**
	 * This call and the three getters below return nothing useful until createEditorArea has built
	 * the part; the getters return null.
	 */
	public void selectInTree(TreeSelection selection) {
		if (fEPart != null) {
			fEPart.select(selection);
		}
	}
	
	public Map<String, Set<String>> getEditorDependencyCache() {
		if (fEPart != null) {
			return fEPart.getEditorDependencyCache();
		}
		return null;
	}
	
	public Map<String, Set<TabDescriptor>> getSectionDependencyCache() {
		if (fEPart != null) {
			return fEPart.getSectionDependencyCache();
		}
		return null;
	}
	
	public Map<String, List<AbstractPresentationDescriptor>> getPresentationsMap() {
		if (fEPart != null) {
			return fEPart.getPresentationsMap();
		}
		return null;
	}
	
	@Override
	protected void inputChanged(ModeledElement newElement) {
		// Needs createEditorArea to have run, because fManagedForm is dereferenced without a
		// check.
		fManagedForm.setInput(newElement);
	}

	/**
	 * Gathers the custom attributes of every type category in the work item types configuration
	 * into one flat list.
	 */
	private List<CustomAttribute> readCustomAttributes() {
		List<TypeCategory> categories;
		categories = TypeManager.readTypeCategories(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"));
		List<CustomAttribute> attributes = new ArrayList<CustomAttribute>();
		for (TypeCategory cat : categories) {
			attributes.addAll(cat.getCustomAttributes());
		}
		return attributes;
	}
	
	/**
	 * Work item types are read first because the bindings are resolved against them.
	 */
	private List<EditorIdBinding> readBindings() {
		List<EditorIdBinding.ReadOnlyType> types = WorkitemTypeEditorIdBindingManager.readWorkItemTypes(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"));
		return WorkitemTypeEditorIdBindingManager.readEditorIdBindings(getSite().getConfigurationData(EDITOR_ID_BINDINGS), types);
	}
	
	@Override
	protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
		// Fresh collections are built on every call and then replace the fields, so the part must
		// be given the new objects again below.
		Map<String, List<AbstractPresentationDescriptor>> definitions = new HashMap<String, List<AbstractPresentationDescriptor>>();
		Map<String, String> tabLayouts = new HashMap<String, String>();
		List<String> editorIds = new ArrayList<String>();
		List<String> tabIds     = new ArrayList<String>();
		List<String> sectionIds = new ArrayList<String>();

		// With no configuration element the collections stay empty and no editors are returned.
		if (configurationElement != null) {        
			EditorPresentationManager.readPresentations(configurationElement.getChildElements(), definitions, tabLayouts, editorIds, tabIds, sectionIds);
		}

		fPresentationsMap = definitions;
		fTabLayouts = tabLayouts;
		fSectionIds = sectionIds;
		fTabIds = tabIds;
		fEditorIds = editorIds;
		
		// How the attribute list is built depends on whether the underlying item is a process area
		// or a process definition.
		IProcessItem processItem = getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		if (processItem instanceof IProcessArea) {
			Set<CustomAttribute> repoAttrs = AttributesUtil.computeRepositoryAttributes(getAspect());
		
			fAttributes = new ArrayList<Attribute>();
			// Identifiers of the repository attributes, used to tell which custom attributes are
			// already listed.
			Set<Identifier<IAttribute>> attributeIdentifiers = new HashSet<Identifier<IAttribute>>();
			for (CustomAttribute attribute : repoAttrs) {
				if (attribute.isInternal()) {
					continue;
				}
				Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(attribute.getId());
				fAttributes.add(new Attribute(ident, attribute.getAttributeType(), attribute.getName(), attribute.isCustomAttribute(), false));
				attributeIdentifiers.add(ident);
			}
			
			List<CustomAttribute> customAttributes = readCustomAttributes();
			for (CustomAttribute a : customAttributes) {
				Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(a.getId());
				// If this item we read in doesn't match any of the repository attributes, add it.
				if (!attributeIdentifiers.contains(ident)) {
					fAttributes.add(new Attribute(ident, a.getAttributeType(), a.getName(), true, true));
				} else {
					// Linear search that stops at the first entry with the same identifier.
					for (Attribute attr : fAttributes) {
						if (attr.getIdentifier().equals(ident)) {
							attr.setConfiguredInSpec(true);
							break;
						}
					}
				}
			}
					
		} else if (processItem instanceof IProcessDefinition) {
			fAttributes = new ArrayList<Attribute>();
			// For a process definition the list is the non-internal built-in descriptors, followed
			// by every custom attribute appended without an identifier check.
			for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
				if (!desc.isInternal()) {
					fAttributes.add(new Attribute(WorkItemAttributes.getPropertyIdentifier(desc.getIdentifier()), desc.getAttributeType(), desc.getDisplayName(), false, false));
				}
			}
			List<CustomAttribute> customAttributes = readCustomAttributes();
			for (CustomAttribute a : customAttributes) {
				fAttributes.add(new Attribute(WorkItemAttributes.getPropertyIdentifier(a.getId()), a.getAttributeType(), a.getName(), true, true));
			}
		} else {
			// Any other kind of process item is rejected with an exception.
			throw new UnsupportedOperationException(Messages.EditorPresentationAspectEditor_NEITHER_AREA_NOR_DEFINITION);
		}	

		List<EditorPresentation> elements = new ArrayList<EditorPresentation>();
		// One EditorPresentation per editor id, in the order the ids were read.
		for (String id : editorIds)
		{
			elements.add(new EditorPresentation(id));
		}
		
		// Covers the case where createEditorArea ran before this read and the part holds older
		// collections.
		if (fEPart != null) {
			fEPart.setRequiredListsAndMaps(fPresentationsMap, fEditorIds, fTabIds, fTabLayouts, fSectionIds, fAttributes);
		}
		
		// The bindings are re-read with every configuration read so the removal warning reflects
		// the current types.
		fBindings = readBindings();
		
		return elements;
	}

	public ProcessAspect getProcessAspect() {
		return getAspect();
	}

	/**
	 * Returns null when there is no aspect or the aspect has no working copy.
	 */
	public IProcessItemHandle getProcessItem() {
		ProcessAspect aspect = getAspect();
		if (aspect != null) {
			IProcessContainerWorkingCopy processContainer = aspect.getProcessContainerWorkingCopy();
			if (processContainer != null)
				return processContainer.getUnderlyingProcessItem();
		}
		return null;
	}
}
