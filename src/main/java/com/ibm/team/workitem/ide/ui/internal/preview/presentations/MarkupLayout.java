/*
 * Base for layouts that turn a work item's tab and section descriptors into HTML-style markup for
 * a preview. After init stores the item, info and a map from element id to child descriptors, a
 * subclass's layout groups sections by slot and calls layoutInColumns. That method renders each
 * presentation's name and content through fillPresentation, which picks a part kind and delegates
 * to fillPresentationPart or fillAttributePart. Those fetch a MarkupPart for the kind, initialize
 * it with the item, descriptor, the shared link detector and head definitions, and let it write
 * into a MarkupBuilder; sections and presentations that produce no markup are left out.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class MarkupLayout {

	/**
	 * Subclasses append the tab's markup to buffer; headDefinitions is passed on to each part's
	 * initialize.
	 */
	public abstract void layout(TabDescriptor descriptor,
								Map<String, String> headDefinitions,
								StringBuilder buffer, 
								IProgressMonitor monitor)
		throws TeamRepositoryException;

	/**
	 * One detector, created when the class loads, is shared by every layout and handed to each
	 * part it initializes.
	 */
	private static final LinkDetector fgLinkDetector = createLinkDetector();

	/**
	 * Maps an element id, such as a tab or section id, to its child descriptors; layoutInColumns
	 * looks up a section's presentations here.
	 */
	private Map<String, List<AbstractPresentationDescriptor>> fPresentationMap;
	
	private IWorkItem fItem;

	private IDomainAdapter.Info fInfo;

	public MarkupLayout() {
	}

	/**
	 * Must be called before layout or layoutInColumns, since both read the map and item stored
	 * here without null checks.
	 */
	public void init(IWorkItem item,
					 IDomainAdapter.Info info, 
					 Map<String, List<AbstractPresentationDescriptor>> presentationMap) {
		fItem = item;
		fInfo = info;
		fPresentationMap = presentationMap;
	}

	public Map<String, List<AbstractPresentationDescriptor>> getPresentationMap() {
		return fPresentationMap;
	}
	
	public IWorkItem getItem() {
		return fItem;
	}

	public IDomainAdapter.Info getInfo() {
		return fInfo;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, List<SectionDescriptor>> groupBySlot(List<AbstractPresentationDescriptor> sections) {
		Map<String, List<SectionDescriptor>> mapSlotToSections = new HashMap<String, List<SectionDescriptor>>();
		for(Iterator<AbstractPresentationDescriptor> secIterator = sections.iterator(); secIterator.hasNext();) {
			AbstractPresentationDescriptor sectionDescriptor = secIterator.next();
			if(!(sectionDescriptor instanceof SectionDescriptor)) {
				continue;
			}
			SectionDescriptor section = (SectionDescriptor)sectionDescriptor;
			List<SectionDescriptor> slotSections = mapSlotToSections.get(section.getSlot());
			if(slotSections == null) {
				slotSections = new ArrayList<SectionDescriptor>();
				mapSlotToSections.put(section.getSlot(), slotSections);
			}
			slotSections.add(section);
		}
		return mapSlotToSections;
	}

	@SuppressWarnings("unchecked")
	protected void fillPresentation(MarkupBuilder buffer,
			Map<String, String> headDefinitions, IWorkItem item,
			PresentationDescriptor desc,
			PresentationSlot position,
			boolean forceRequiresAttribute, 
			IProgressMonitor monitor)
		throws TeamRepositoryException {
		
		// Three routes: a doNotShow kind writes nothing; a kind that needs an attribute, or
		// forceRequiresAttribute, goes to fillAttributePart and requires an attribute id; any
		// other kind goes to fillPresentationPart. Without a kind, the attribute's type decides
		// the kind.
		if(desc.getKind() != null) {
			if("com.ibm.team.workitem.kind.special.doNotShow".equals(desc.getKind())){ //$NON-NLS-1$
				return;
			}
			if(PresentationsManager.needsAttribute(desc.getKind()) || forceRequiresAttribute) {
				if(desc.getAttributeId() == null) {
					WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.MarkupLayout_PRESENTATION_REQUIRES_ATTRIBUTE, desc.getKind(), desc.getElementId()))); //$NON-NLS-1$
					return;
				}
				fillAttributePart(desc.getKind(), buffer, headDefinitions, item, desc, position, monitor);
			} else {
				fillPresentationPart(desc.getKind(), buffer, headDefinitions, item, desc, position, monitor);
			}
			
		} else {
			// With neither a kind nor an attribute id there is nothing to render, so an error is
			// logged and the builder stays empty.
			if(desc.getAttributeId() == null) {
				WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.MarkupLayout_KIND_AND_ATTRIBUTE_ID_MISSING, desc.getElementId()))); //$NON-NLS-1$
				return;
			}
			IAttribute attribute = getAttribute(item, desc, monitor);
			// An attribute id that the project area does not resolve writes nothing and logs
			// nothing.
			if(attribute == null) {
				return;
			}
			// The default kind for the attribute's type comes from the binding manager; when none
			// is bound, an error naming the attribute and type is logged.
			String kind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(attribute.getAttributeType());
			if (kind == null) {
				WorkItemIDEUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.MarkupLayout_NO_DEFAULT_PRESENTATION, attribute.getIdentifier(), attribute.getAttributeType()))); //$NON-NLS-1$
				return;
			}
			fillAttributePart(kind, buffer, headDefinitions, item, desc, position, monitor);
		}
	}

	protected void fillPresentationPart(String kind,
					 MarkupBuilder buffer, 
					 Map<String, String> headDefinitions, 
					 IWorkItem item, 
					 PresentationDescriptor desc,
					 PresentationSlot position, 
					 IProgressMonitor monitor)
		throws TeamRepositoryException {
		// Only a PresentationMarkupPart is used here; a missing part or one of another type leaves
		// the builder empty.
		MarkupPart part = MarkupPresentationsManager.getInstance().getPart(kind);
		if(part instanceof PresentationMarkupPart) {
			PresentationMarkupPart pPart = (PresentationMarkupPart)part;
			// initialize runs right before the fill so the part writes for this item and
			// descriptor.
			pPart.initialize(item, desc, fgLinkDetector, headDefinitions);
			switch(position) {
			case NAME:
				pPart.fillPartName(buffer, monitor);
				break;
			case CONTENT:
				pPart.fillPartContent(buffer, monitor);
				break;
			}
		}
	}

	protected void fillAttributePart(String kind,
										MarkupBuilder buffer, 
										Map<String, String> headDefinitions, 
										IWorkItem item, 
										PresentationDescriptor desc,
										PresentationSlot position,
										IProgressMonitor monitor)
		throws TeamRepositoryException {
		
		MarkupPart part = MarkupPresentationsManager.getInstance().getPart(kind);
		// As in fillPresentationPart, a part of any other type writes nothing.
		if(part instanceof AttributeMarkupPart) {
			AttributeMarkupPart aPart = (AttributeMarkupPart)part;
			IAttribute attribute = getAttribute(item, desc, monitor);
			if(attribute == null) {
				return;
			}
			// An attribute that resolves in the project area but that the item does not have is
			// skipped.
			if(!item.hasAttribute(attribute)){
				return;
			}
			
			// With hideIfEmpty set to true, the value is compared with the attribute's null value
			// by reference, then by equals, then, for two item handles, by item id; any match
			// writes nothing. So a handle pointing at the same item as the null-value handle is
			// hidden even when the objects differ.
			if(desc.getProperties() != null && "true".equalsIgnoreCase((String)desc.getProperties().get("hideIfEmpty"))) { //$NON-NLS-1$ //$NON-NLS-2$
				ITeamRepository repository = (ITeamRepository) item.getOrigin();
				IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
				
				Object value = item.getValue(attribute);
				Object nullValue = attribute.getNullValue(auditableClient, null);
				if (nullValue == value) {
					return;
				} else if (nullValue != null) {
					if (nullValue.equals(value)) {
						return;
					} else if (value instanceof IItemHandle && nullValue instanceof IItemHandle){
						if (((IItemHandle) value).sameItemId((IItemHandle) nullValue)) {
							return;
						}
					}
				}
			}
			
			aPart.initialize(item, attribute, desc, fgLinkDetector, headDefinitions);
			switch(position) {
			case NAME:
				aPart.fillPartName(buffer, monitor);
				break;
			case CONTENT:
				aPart.fillPartContent(buffer, monitor);
				break;
			}
		}
		
	}

	/**
	 * Converts the descriptor's attribute id to its string form and looks it up in the item's
	 * project area through the WorkItemCommon library of the item's repository; the result may be
	 * null.
	 */
	private IAttribute getAttribute(IWorkItem item,
			PresentationDescriptor desc, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) item.getOrigin();
		WorkItemCommon wiCommon = (WorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);
		Identifier<IAttribute> attributeId = desc.getAttributeId();
		String attributeIdVal = WorkItemAttributes.getAttributeId(attributeId);
		return wiCommon.findAttribute(item.getProjectArea(), attributeIdVal, monitor);
	}
	
	private static LinkDetector createLinkDetector() {
		return TextLinkDetectorManager.getDefault().createLinkDetector(false);
	}

	/**
	 * Lays out the content in sections.
	 * 
	 * @param numColumns
	 * @param headDefinitions
	 * @param buffer
	 * @param sections
	 * @param wrapText
	 * @param createTable
	 * @param monitor
	 */
	protected void layoutInColumns(int numColumns,
			Map<String, String> headDefinitions, 
			StringBuilder buffer,
			List<SectionDescriptor> sections, boolean wrapText, boolean createTable, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		// Each section is built in its own buffer and appended only if at least one presentation
		// produced markup, so a section with a header but no content leaves no trace.
		for(Iterator<SectionDescriptor> secIterator = sections.iterator(); secIterator.hasNext();) {
			SectionDescriptor section = secIterator.next();
			boolean renderSection = false;
			StringBuilder sectionBuffer = new StringBuilder();
			if(createTable) {
				sectionBuffer.append("<table class=\"section\">"); //$NON-NLS-1$
			}
			boolean noHeader = section.getProperties() != null && "true".equalsIgnoreCase((String)section.getProperties().get("noHeader")); //$NON-NLS-1$ //$NON-NLS-2$
			if(!noHeader) {
				sectionBuffer.append("<tr><th>").append(section.getTitle()).append("</th></tr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			@SuppressWarnings("unchecked")
			List<AbstractPresentationDescriptor> presentations = getPresentationMap().get(section.getElementId());
			List<StringBuilder> renderedPresentations = new ArrayList<StringBuilder>();
			if(presentations != null) {
				for(Iterator presIterator = presentations.iterator(); presIterator.hasNext();) {
					Object next = presIterator.next();
					if(!(next instanceof PresentationDescriptor)) {
						continue;
					}
					PresentationDescriptor presentation = (PresentationDescriptor)next;
					StringBuilder presentationBuffer = new StringBuilder();
					boolean renderPresentation = false;
					boolean nameShown = false;
					boolean forceLabelVisible = presentation.getProperties() != null && "true".equalsIgnoreCase((String)presentation.getProperties().get("labelVisible")); //$NON-NLS-1$ //$NON-NLS-2$
					// The label is hidden when the section's list holds exactly one entry,
					// counting non-presentation entries that are skipped, unless labelVisible is
					// true.
					boolean hideName = !forceLabelVisible && presentations.size() == 1;
					MarkupBuilder builder = new MarkupBuilder();
					if(!hideName) {
						fillPresentation(builder, headDefinitions, getItem(), presentation, PresentationSlot.NAME, false, monitor);
						// An empty name leaves nameShown false, so the content cell below spans
						// both columns instead.
						if(builder.length() > 0) {
							renderPresentation = true;
							nameShown = true;
							presentationBuffer.append(new StringBuilder("<td valign=\"top\" class=\"").append(wrapText ? "sectionContent" : "sectionContentNoWrap").append("\">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
							presentationBuffer.append(builder).append(":"); //$NON-NLS-1$
							presentationBuffer.append("</td>"); //$NON-NLS-1$
						}
					}
					if(nameShown) {
						presentationBuffer.append(new StringBuilder("<td valign=\"top\" class=\"").append(wrapText ? "sectionContent" : "sectionContentNoWrap").append("\">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					} else {
						presentationBuffer.append(new StringBuilder("<td valign=\"top\" class=\"").append(wrapText ? "sectionContent" : "sectionContentNoWrap").append("\" colspan=\"2\">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					}
					// A fresh builder keeps content apart from the name markup; the content cell
					// is always appended, but the presentation is kept only if its name or content
					// produced markup.
					builder = new MarkupBuilder();
					fillPresentation(builder, headDefinitions, getItem(),presentation, PresentationSlot.CONTENT, false, monitor);
					if(builder.length() > 0) {
						renderPresentation = true;
					}
					presentationBuffer.append(builder);
					presentationBuffer.append("</td>"); //$NON-NLS-1$
					if(renderPresentation) {
						renderedPresentations.add(presentationBuffer);
						renderSection = true;
					}
				}
				// Kept presentations are split into numColumns columns of pivot rows, row i taking
				// items i, i+pivot, i+2*pivot. With 5 items and 2 columns pivot is 3, giving rows
				// (0,3), (1,4), (2). With 1 column pivot is size+1, so the last row finds no item.
				int pivot = (renderedPresentations.size() + 1) / numColumns;
				for(int i = 0; i < pivot; i++) {
					boolean renderColumn = false;
					StringBuilder columnBuffer = new StringBuilder();
					columnBuffer.append("<tr>"); //$NON-NLS-1$
					for(int j = 0; j < numColumns; j++){
						if(i + j*pivot < renderedPresentations.size()) {
							StringBuilder renderedPresentation = renderedPresentations.get(i + j*pivot);
							columnBuffer.append(renderedPresentation);
							renderColumn = true;
						}
					}
					columnBuffer.append("</tr>"); //$NON-NLS-1$
					// Rows where every column index falls past the end of the list are not
					// emitted.
					if(renderColumn) {
						sectionBuffer.append(columnBuffer);
					}
				}
			}
			if(createTable) {
				sectionBuffer.append("</table>"); //$NON-NLS-1$
			}
			if(renderSection) {
				buffer.append(sectionBuffer);
			}
		}
	}

	/**
	 * Tells the fill methods whether a part writes its label or its value.
	 */
	enum PresentationSlot {
		NAME,
		CONTENT;
	}
	
}
