/*
 * Renders each row of the editor presentation tree. The cell's element is tested against tab,
 * section and presentation descriptors, and a match builds one label from message templates, picks
 * an icon through the owning part's resource manager and sets a foreground color. All state it
 * reads lives in the owning EditorPresentationAspectPart: its resource manager, its map from
 * sections to parent tabs, the show-ids switch, and its shared and foreground queries. The only
 * write is to a presentation descriptor, when its kind is filled in from its attribute.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import java.util.Map;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class EditorPresentationAspectPartCellLabelProvider extends CellLabelProvider {

	/**
	 * Owning part; every update reads its resource manager, parent map, id option and color and
	 * shared queries.
	 */
	final EditorPresentationAspectPart editorPart;

	EditorPresentationAspectPartCellLabelProvider(EditorPresentationAspectPart part) {
		editorPart = part;
	}

	/**
	 * The three type tests are separate if statements, not an else chain, and only the header-tab
	 * case returns early.
	 */
	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();

		if (element instanceof TabDescriptor) { // show Tab descriptors

			TabDescriptor desc = (TabDescriptor) element;

			// The header tab gets a fixed label, header icon and dark-shadow color instead of its
			// title, id or shared marker, and returns so the later tests are skipped.
			if (editorPart.isHeaderTab(desc)) { // show header tab descriptors
				cell.setText(Messages.EditorPresentationAspectPart_EDITOR_HEADER_LABEL);
				cell.setImage(JazzResources.getImage(editorPart.fResourceManager, ImagePool.HEADER, null));
				cell.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				return;
			}

			String text = desc.getTitle();
			String id = ""; //$NON-NLS-1$
			// With ids hidden, id stays empty, so its template slot renders as nothing.
			if (editorPart.showIds()) {
				id = NLS.bind(Messages.EditorPresentationAspectPart_ELEMENT_ID, desc.getElementId());
			}

			String shared = ""; //$NON-NLS-1$

			if (editorPart.isAShared(desc)) {
				shared = NLS.bind(Messages.EditorPresentationAspectPart_CONTENT_SHARED_SUFFIX,
						Messages.EditorPresentationAspectPart_CONTENT_SHARED);
			}

			// The title fills the first argument and id and shared fill the rest; for example,
			// with ids hidden and nothing shared both are empty and only the title and the
			// template's fixed text show.
			cell.setText(NLS.bind(Messages.EditorPresentationAspectPart_TEXT_ID_SHARED, text,
					new String[] { id, shared }));
			cell.setImage(JazzResources.getImage(editorPart.fResourceManager, ImagePool.TAB, null));
			cell.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}

		if (element instanceof SectionDescriptor) {
			SectionDescriptor desc = (SectionDescriptor) element;
			// The parent tab comes from the part's section-to-tab map; sections under the header
			// tab get a fixed title and no slot description.
			AbstractPresentationDescriptor tab = editorPart.fParents.get(desc);
			boolean isHeader = editorPart.isHeaderTab(tab);
			String title;

			if (isHeader) {
				title = Messages.EditorPresentationAspectPart_HEADER_SECTION_LABEL;
			} else {
				title = desc.getTitle();
			}

			String descr = ""; //$NON-NLS-1$

			// A non-header section is described by its layout slot, or the none entry when its
			// slot is null; with ids shown its element id is added as a further argument.
			if (!isHeader) {
				if (editorPart.showIds()) {
					descr = NLS.bind(Messages.EditorPresentationAspectPart_DESCRIPTION_LIST_ENTRY,
							Messages.EditorPresentationAspectPart_LAYOUT_SLOT, new Object[] {
							desc.getSlot() != null ? WorkItemEditorTabs.getSlotName(desc.getSlot())
									: Messages.EditorPresentationAspectPart_NONE_ENTRY, desc.getElementId() });
				} else {
					descr = NLS.bind(Messages.EditorPresentationAspectPart_SLOT_NAME,
							Messages.EditorPresentationAspectPart_LAYOUT_SLOT,
							desc.getSlot() != null ? WorkItemEditorTabs.getSlotName(desc.getSlot())
									: Messages.EditorPresentationAspectPart_NONE_ENTRY);
				}

			} else {
				// Header sections get a description only when ids are shown, and then it holds
				// just the element id.
				if (editorPart.showIds()) {
					descr = NLS.bind(Messages.EditorPresentationAspectPart_ELEMENT_ID_LIST_ENTRY, desc.getElementId());
				}
			}

			String shared = ""; //$NON-NLS-1$
			if (editorPart.isAShared(desc)) {
				shared = NLS.bind(Messages.EditorPresentationAspectPart_CONTENT_SHARED_SUFFIX,
						Messages.EditorPresentationAspectPart_CONTENT_SHARED);
			}

			// without a description the leading separator of the shared suffix is dropped
			if ("".equals(descr) && !"".equals(shared)) { //$NON-NLS-1$
				// Because shared is non-empty here, substring(1) cannot throw.
				shared = shared.substring(1);
			}

			cell.setText(NLS.bind(Messages.EditorPresentationAspectPart_TITLE_DESCRIPTION_SHARED, title,
					new String[] { descr, shared }));
			cell.setImage(JazzResources.getImage(editorPart.fResourceManager, ImagePool.SECTION, null));

			// Header sections are drawn in the dark-shadow color; other sections take their color
			// from the part.
			if (isHeader) {
				cell.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			} else {
				cell.setForeground(editorPart.getCellForeground(desc));
			}
		}

		if (element instanceof PresentationDescriptor) {
			PresentationDescriptor desc = (PresentationDescriptor) element;
			String kind = desc.getKind();
			// The attribute may be null, which changes how the kind text is built below.
			EditorPresentation.Attribute attribute = editorPart.findAttribute(desc);

			// A descriptor with no kind gets one derived from its attribute's type, and setKind
			// stores it so the separator and validity checks below see it; with no attribute the
			// kind stays null.
			if (kind == null) {
				if (attribute != null) {
					kind = AttributeTypePresentationIdBindingManager
							.getAttributeTypePresentationId(attribute.getAttributeType());

					desc.setKind(kind);
				}
			}

			String attrName = ""; //$NON-NLS-1$
			String kindName = ""; //$NON-NLS-1$
			String label = ""; //$NON-NLS-1$
			String endPointName = ""; //$NON-NLS-1$

			if (desc.getLabel() != null) {
				label = NLS.bind(Messages.EditorPresentationAspectPart_LABEL, desc.getLabel());
			}

			// With an attribute, the kind text is wrapped in the display-name template after the
			// attribute name. Without one, the raw kind display name is used, or the unknown entry
			// when the kind is also null.
			if (attribute != null) {
				attrName = attribute.getDisplayName();
				if (kind != null) {
					kindName = NLS.bind(Messages.EditorPresentationAspectPart_DISPLAY_NAME,
							PresentationsManager.getDisplayName(kind));
				}
			} else {
				if (kind != null) {
					kindName = PresentationsManager.getDisplayName(kind);
				} else {
					kindName = Messages.EditorPresentationAspectPart_UNKNOWN_ENTRY;
				}
			}

			// kindName is empty only when an attribute exists but no kind was found, and then the
			// endpoint lookup is skipped.
			if (kindName.length() > 0) {
				// The endpoint shows only when the endpointId property is set and the endpoint map
				// has a display name for it.
				String endPointXml = desc.getProperties().get("endpointId"); //$NON-NLS-1$
				if (endPointXml != null) {
					Map<String, String> endPointToDisplayName = AspectEditorUtil.getEndPointXMLStringsToDisplayNames();
					// Look up the display name for this endpoint
					String endPointDisplayName = endPointToDisplayName.get(endPointXml);
					if (endPointDisplayName != null) {
						endPointName = NLS.bind(Messages.EditorPresentationAspectPart_DISPLAY_NAME, endPointDisplayName);
					}
				}
			}

			String id = ""; //$NON-NLS-1$
			if (editorPart.showIds()) {
				if (desc.getId() != null) {
					id = NLS.bind(Messages.EditorPresentationAspectPart_PART_ID, Messages.EditorPresentationAspectPart_ID,
							desc.getId());
				}
			}

			String descr = ""; //$NON-NLS-1$
			if (desc.getDescription() != null) {
				descr = NLS.bind(Messages.EditorPresentationAspectPart_DESCRIPTION, desc.getDescription());
			}

			// The label built so far becomes the first template argument, and the rest follow in
			// order: attribute name, kind, endpoint, id, description. Any part left empty renders
			// as nothing.
			label = NLS.bind(Messages.EditorPresentationAspectPart_LABEL_NAME_KIND_ENDPOINT_ID_DESCRIPTION, label,
					new Object[] { attrName, kindName, endPointName, id, descr });

			cell.setText(label);
			// The two separator kinds get the separator icon and skip the validity check.
			if (desc.getKind() != null
					&& (desc.getKind().equals("com.ibm.team.workitem.kind.separator") || desc.getKind().equals("com.ibm.team.workitem.kind.lineSeparator"))) { //$NON-NLS-1$
				cell.setImage(JazzResources.getImage(editorPart.fResourceManager, ImagePool.SEPARATOR, null));
			} else {

				// Other kinds are checked against the attribute. An error or warning status draws
				// a marker over the bottom-left of the presentation icon; any other severity shows
				// the plain icon.
				IStatus stat = EditorPresentationAspectPart.isValid(desc.getKind(), attribute);

				if (stat.getSeverity() == IStatus.ERROR) {
					ImageDescriptor descriptor = new OverlayIcon(ImagePool.PRESENTATION,
							new ImageDescriptor[] { null, ImagePool.ERROR_OVR }, SWT.BOTTOM | SWT.LEFT);

					cell.setImage(JazzResources.getImage(editorPart.fResourceManager, descriptor, null));
				} else if (stat.getSeverity() == IStatus.WARNING) {
					ImageDescriptor descriptor = new OverlayIcon(ImagePool.PRESENTATION,
							new ImageDescriptor[] { null, ImagePool.WARNING_OVR }, SWT.BOTTOM | SWT.LEFT);

					cell.setImage(JazzResources.getImage(editorPart.fResourceManager, descriptor, null));
				} else {
					cell.setImage(JazzResources.getImage(editorPart.fResourceManager, ImagePool.PRESENTATION, null));
				}
			}

			cell.setForeground(editorPart.getCellForeground(desc));
		}
	}
}
