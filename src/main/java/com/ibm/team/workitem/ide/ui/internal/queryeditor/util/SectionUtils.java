/*
 * Adjusts the form attachments of two stacked sections that are linked through the TOP_SECTION and
 * BOTTOM_SECTION data keys, so that space goes to whichever section is expanded. The first time a
 * section is adjusted, its original top or bottom attachment is saved in its own data, so it can
 * be restored once both sections are expanded again. When one section collapses, its neighbour is
 * forced open and re-attached, so it fills the freed space. Both sections must use FormData as
 * their layout data.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class SectionUtils {

	public static final String TOP_SECTION = SectionUtils.class.getName()+".topSection"; //$NON-NLS-1$
	public static final String BOTTOM_SECTION = SectionUtils.class.getName()+".bottomSection"; //$NON-NLS-1$
	
	private static final String TOP_FORM_ATTACHMENT = SectionUtils.class.getName()+".topFormAttachment"; //$NON-NLS-1$
	private static final String BOTTOM_FORM_ATTACHMENT = SectionUtils.class.getName()+".bottomFormAttachment"; //$NON-NLS-1$

	public static void adaptTopAttachment(Section section, boolean sectionExpanded) {

		// A section with no registered neighbour above it is left unchanged.
		Section topSection = (Section) section.getData(TOP_SECTION);
		if (topSection == null) {
			return;
		}

		internalAdaptTopAttachment(section, sectionExpanded, topSection, topSection.isExpanded());
	}

	private static void internalAdaptTopAttachment(Section section,
			boolean sectionExpanded, Section topSection,
			boolean topSectionExpanded) {
		
		FormData layoutData = (FormData)section.getLayoutData();
		
		// Only a non-null original attachment is saved, and it is saved once; later calls reuse
		// the stored one instead of the current value, which these methods overwrite.
		FormAttachment topFormAttachment = (FormAttachment)section.getData(TOP_FORM_ATTACHMENT);
		if (topFormAttachment == null && layoutData.top != null) {
			topFormAttachment = layoutData.top;
			section.setData(TOP_FORM_ATTACHMENT, topFormAttachment);
		}
		
		if (sectionExpanded && topSectionExpanded) {
			/*
			 * both expanded: restore the original attachments
			 */
			restoreAttachment(section);
			// Example: after a collapse and a re-expand, both sections get their saved attachments
			// back, which undoes the changes made in the collapsed case.
			restoreAttachment(topSection);
		} else {
			if (sectionExpanded) {
				/*
				 * top: attach on top section
				 */
				layoutData.top = new FormAttachment(topSection);
				
			} else {
				/*
				 * top: preferred size
				 */
				if (!topSectionExpanded) {
					/*
					 * make sure top section is expanded 
					 */
					topSection.setExpanded(true);
				}
				// A null top lets a collapsed section take its preferred size; the section above
				// is then re-attached at its bottom, so it fills the space.
				layoutData.top = null;
				// The recursion ends here: the neighbour was just expanded, so the bottom
				// adjustment takes its expanded branch and does not call back.
				internalAdaptBottomAttachment(topSection, topSection.isExpanded(), section, sectionExpanded);
			}
		}

	}

	public static void adaptBottomAttachment(Section section, boolean sectionExpanded) {
		
		Section bottomSection = (Section) section.getData(BOTTOM_SECTION);
		if (bottomSection == null) {
			return;
		}

		// Mirror of adaptTopAttachment, for the neighbour registered below.
		internalAdaptBottomAttachment(section, sectionExpanded, bottomSection, bottomSection.isExpanded());
	}

	private static void internalAdaptBottomAttachment(Section section,
			boolean sectionExpanded, Section bottomSection,
			boolean bottomSectionExpanded) {
		
		FormData layoutData = (FormData)section.getLayoutData();

		FormAttachment bottomFormAttachment = (FormAttachment)section.getData(BOTTOM_FORM_ATTACHMENT);
		if (bottomFormAttachment == null && layoutData.bottom != null) {
			bottomFormAttachment = layoutData.bottom;
			section.setData(BOTTOM_FORM_ATTACHMENT, bottomFormAttachment);
		}
		
		// Unlike the top case, this does not return, so the branch below can still overwrite the
		// restored bottom attachment.
		if (sectionExpanded && bottomSectionExpanded) {
			/*
			 * both expanded: restore the original attachments
			 */
			restoreAttachment(bottomSection);
			restoreAttachment(section);
		}
		
		if (sectionExpanded) {
			/*
			 * bottom: restore form attachment, fill additional space 
			 */
			if (bottomSectionExpanded) {
				// With both expanded, the saved original bottom is used; it is null if the section
				// had no bottom attachment the first time it was adjusted.
				layoutData.bottom = bottomFormAttachment;
			} else {
				// Attaching to the collapsed section below lets this section grow down to its
				// edge.
				layoutData.bottom = new FormAttachment(bottomSection);
			}
		} else {
			/*
			 * bottom: preferred size
			 */
			if (!bottomSectionExpanded) {
				/*
				 * make sure bottom section is expanded 
				 */
				bottomSection.setExpanded(true);
			}
			layoutData.bottom = null;
			// Same ending as in the top case: the section above is expanded by now, so no further
			// recursion occurs.
			internalAdaptTopAttachment(bottomSection, bottomSection.isExpanded(), section, sectionExpanded);
		}

	}

	private static void restoreAttachment(Section topSection) {
		FormData formData = ((FormData)topSection.getLayoutData());
		// Only the sides that have a saved attachment are reset; the others keep their current
		// value.
		if(topSection.getData(BOTTOM_FORM_ATTACHMENT) != null) {
			formData.bottom = (FormAttachment) topSection.getData(BOTTOM_FORM_ATTACHMENT);
		}
		if(topSection.getData(TOP_FORM_ATTACHMENT) != null) {
			formData.top = (FormAttachment) topSection.getData(TOP_FORM_ATTACHMENT);
		}
	}

	public static Section getSection(Composite children) {
		// The search starts with the given composite itself and climbs parents until a Section is
		// found; null means none.
		for(Composite parent = children; parent != null; parent = parent.getParent()) {
			if(parent instanceof Section)
				return (Section)parent;
		}
		return null;
	}

}
