/*
 * Builds the work item editor's header and body sections from presentation descriptors, which are
 * looked up by element id. createSection turns the descriptors listed under a section's id into
 * parts and, for sections marked autocollect, appends collected parts. It then wraps the parts in
 * a headless or titled section container, returning null when there is nothing to show. The
 * collected parts come from getCollectorRelevantAttributes: the work item's non-internal custom
 * attributes that no tab or section of the current layout already presents. A width property can
 * further filter them against SMALL_PRESENTATIONS.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.HeaderSection;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorParts;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemTeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Creates the sections for each work item editor section.
 */
public class WorkItemEditorSections {

	/**
	 * Attribute-type presentation ids counted as small. A collector section with width "small"
	 * takes only these, and one with width "wide" takes only the others.
	 */
	private static List<String> SMALL_PRESENTATIONS = Arrays.asList(new String[] {
		"com.ibm.team.workitem.kind.string", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.integer", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.long", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.enumeration", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.timestamp", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.contributor", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.boolean", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.smallhtml", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.processArea", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.workItem", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.timeDuration", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.internal.tags", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.internal.target", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.internal.category", //$NON-NLS-1$
		"com.ibm.team.workitem.kind.internal.deliverable" //$NON-NLS-1$
	});
	
	/**
	 * Builds the header on the working copy inside the form head and registers it as a managed
	 * part before installing the head client, which also gets the editor's help context.
	 */
	public static TeamFormSectionContainer createHeaderSection(WorkItemEditorInput editorInput, 
			Map<String, List<AbstractPresentationDescriptor>> presentations, 
			String headerId, 
			IManagedForm headerForm) {
		HeaderSection headerSection = new HeaderSection(editorInput.getWorkingCopy(), presentations, headerId);
		Composite head = headerForm.getForm().getForm().getHead();
		Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, head);
		headerForm.addPart(headerSection);
		headerForm.getForm().setHeadClient(headClient);
		HelpContextIds.hookHelpListener(headClient, "com.ibm.team.workitem.ide.ui.work_item_editor"); //$NON-NLS-1$
		return new TeamFormSectionContainer(headerSection, headClient);
	}
	
	/**
	 * The noHeader property is compared ignoring case, so "TRUE" also selects a headless section.
	 */
	public static TeamFormSectionContainer createSection(WorkItemEditorInput editorInput, Map<String, List<AbstractPresentationDescriptor>> presentations, SectionDescriptor sectionDescriptor, IManagedForm form, Composite parent, int style) {
		
		boolean noHeader = sectionDescriptor.getProperties() != null && "true".equalsIgnoreCase((String) sectionDescriptor.getProperties().get("noHeader")); //$NON-NLS-1$ //$NON-NLS-2$
		if (noHeader) {
			TeamFormHeadlessSection section = new TeamFormHeadlessSection(editorInput.getWorkingCopy(), presentations, sectionDescriptor);
			Control layoutControl = TeamFormHeadlessSection.setup(section, form, parent);
			// A headless section with no parts yields null so that the caller can skip it.
			if (section.getParts().length == 0) {
				return null;
			}
			return new TeamFormSectionContainer(section, layoutControl);
		}
		
		
		// Descriptors registered under this section's element id become parts in list order, and
		// any descriptor for which createPart returns null is dropped.
		List<TeamFormPart> parts = new ArrayList<TeamFormPart>();
		if (presentations != null && !presentations.isEmpty()) {
			List<AbstractPresentationDescriptor> descriptors = presentations.get(sectionDescriptor.getElementId());
			if (descriptors != null && !descriptors.isEmpty()) {
				for (AbstractPresentationDescriptor desc: descriptors) {
					TeamFormPart part = WorkItemEditorParts.createPart(editorInput.getWorkingCopy(), desc);
					if (part != null) {
						parts.add(part);
					}
				}
			}
		}
		
		
		
		// Collected parts are placed after the explicitly configured ones.
		if (isCollectorSection(sectionDescriptor)) {
			parts.addAll(createCollectorParts(editorInput, presentations, sectionDescriptor));
		}
		
		// A titled section is built only when at least one part exists, adding the compact style
		// to whatever style the caller passed; an empty section returns null.
		if (parts.size() > 0) {
			style |= ExpandableComposite.COMPACT; // Use small titles in all titled panes
			WorkItemTeamFormSectionPart part = new WorkItemTeamFormSectionPart(form, parent, style, sectionDescriptor.getTitle(), parts.toArray(new TeamFormPart[parts.size()]));
			return part != null ? new TeamFormSectionContainer(part, part.getSection()) : null;
		}
		return null;
	}
	
	/**
	 * Places the section directly in the form body.
	 */
	public static TeamFormSectionContainer createSection(WorkItemEditorInput editorInput, Map<String, List<AbstractPresentationDescriptor>> presentations, SectionDescriptor sectionDescriptor, IManagedForm form, int style) {
		return createSection(editorInput, presentations, sectionDescriptor, form, form.getForm().getBody(), style);
	}
	
	/**
	 * Only the exact lowercase value "true" of autocollect marks a collector section, whereas
	 * noHeader is compared ignoring case.
	 */
	public static boolean isCollectorSection(SectionDescriptor sectionDescriptor) {
		if (sectionDescriptor.getProperties() != null && "true".equals(sectionDescriptor.getProperties().get("autocollect"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}
	
	
    /**
     * Reached only after isCollectorSection, so the properties map is not null. A width of "small"
     * keeps only small presentations and "wide" keeps only the rest. Any other value, e.g.
     * "medium", resets widthDefined to false, and then every candidate is kept.
     */
    private static List<TeamFormPart> createCollectorParts(WorkItemEditorInput editorInput,
    		Map<String, List<AbstractPresentationDescriptor>> presentations, SectionDescriptor sectionDescriptor) {
		boolean widthDefined = false;
		String width = (String) sectionDescriptor.getProperties().get("width"); //$NON-NLS-1$
		widthDefined = (width != null);
		boolean isSmall = false;
		if (widthDefined) {
			if ("small".equals(width)) { //$NON-NLS-1$
				isSmall = true;
			} else if (!"wide".equals(width)) { //$NON-NLS-1$
				widthDefined = false; // is default
			}
		}
		
		
		// add unused attributes to section
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) editorInput.getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);				
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		List<TeamFormPart> parts = new ArrayList<TeamFormPart>();
		// Each candidate is resolved on the work item, and unresolved or internal attributes are
		// skipped. Each part gets a new descriptor under this section's id with an empty property
		// map.
		for (Identifier<IAttribute> att : getCollectorRelevantAttributes(editorInput, presentations)) {
			IAttribute attribute = workItem.findAttribute(att);
			if (attribute != null && !attribute.isInternal()) {
				if (widthDefined && isSmall != isSmallPresentation(attribute)) {
					continue;
				}
				Map<String, String> properties = Collections.emptyMap();
                TeamFormPart part = WorkItemEditorParts.createPart(editorInput.getWorkingCopy(), new PresentationDescriptor(sectionDescriptor.getElementId(), null, null, att, properties));
				if (part != null) {
					parts.add(part);
				}
			}
		}
		return parts;
	}

	/**
	 * Maps the attribute type to its presentation id and checks whether that id is in
	 * SMALL_PRESENTATIONS.
	 */
	private static boolean isSmallPresentation(IAttribute attribute) {
		String presentation = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(attribute.getAttributeType());
		return SMALL_PRESENTATIONS.contains(presentation);
	}
	
	public static List<Identifier<IAttribute>> getCollectorRelevantAttributes(WorkItemEditorInput editorInput, Map<String, List<AbstractPresentationDescriptor>> presentations) {
		Assert.isNotNull(editorInput.getWorkingCopy());
		Assert.isNotNull(presentations);
		
		
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) editorInput.getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);				
		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		List<Identifier<IAttribute>> resolvedCustoms = new ArrayList<Identifier<IAttribute>>();
		// Matches custom attribute handles to resolved attributes by item id, comparing every
		// handle with every attribute, and keeps the non-internal matches as property identifiers.
		for (IAttributeHandle handle : editorInput.getWorkingCopy().getWorkItem().getCustomAttributes()) {
			for (IAttribute att : workItem.getAttributes()) {
				if (att.getItemId().equals(handle.getItemId()) && !att.isInternal()) {
					resolvedCustoms.add(WorkItemAttributes.getPropertyIdentifier(att.getIdentifier()));
				}
			}
		}
		
		List<Identifier<IAttribute>> relevantIdentifiers = new ArrayList<Identifier<IAttribute>>();
		// Walks from the layout's pages into each tab, collecting the attribute ids of
		// presentations placed directly on the tab or inside its sections. Pages that are not
		// tabs, and ids with no entry in the map, are skipped.
		List<AbstractPresentationDescriptor> pages = presentations.get(editorInput.getEditorPresentation().getEditorLayout());
		if (pages != null) {
			for (AbstractPresentationDescriptor desc : pages) {
				if (desc instanceof TabDescriptor) {
					if (presentations.get(desc.getElementId()) != null) {
						for (AbstractPresentationDescriptor element : presentations.get(desc.getElementId())) {
							if (element instanceof SectionDescriptor) {
								if (presentations.get(element.getElementId()) != null) {
									for (AbstractPresentationDescriptor item : presentations.get(element.getElementId())) {
										if (item instanceof PresentationDescriptor) {
											relevantIdentifiers.add(((PresentationDescriptor) item).getAttributeId());
										}
									}
								}
							} else  if (element instanceof PresentationDescriptor) {
								relevantIdentifiers.add(((PresentationDescriptor) element).getAttributeId());
							}
						}
					}
				}
			}
		}
		
		// Removes every custom identifier that the layout already places, leaving the custom
		// attributes not yet shown; e.g. customs A, B and C with B on a tab leave A and C.
		resolvedCustoms.removeAll(relevantIdentifiers);
		return resolvedCustoms;
	}
	
	
	
}
