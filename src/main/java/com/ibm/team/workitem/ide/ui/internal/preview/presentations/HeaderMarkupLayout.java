/*
 * Lays out a header tab as a two-row table, holding the names of the single section's
 * presentations in the first row and their contents in the second. Tabs with zero or several
 * sections, or whose single entry is not a section, write nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class HeaderMarkupLayout extends MarkupLayout {
	
	@Override
    public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor) throws TeamRepositoryException {
		List<AbstractPresentationDescriptor> sections = getPresentationMap().get(descriptor.getElementId());
		if (sections.size() == 1) {
			AbstractPresentationDescriptor headerSection = sections.get(0);
			if (headerSection instanceof SectionDescriptor) {
				SectionDescriptor headerSectionDescriptor = (SectionDescriptor)headerSection;
				List<AbstractPresentationDescriptor> presentations = getPresentationMap().get(headerSectionDescriptor.getElementId());
				buffer.append("<table class=\"section\">"); //$NON-NLS-1$
				buffer.append("<tr>"); //$NON-NLS-1$
	
				List<AbstractPresentationDescriptor> showingPresentations = new ArrayList<AbstractPresentationDescriptor>();
				// Non-presentation entries are skipped. A presentation gets a name cell only if
				// its NAME fill is non-empty, and it is then recorded in showingPresentations.
				for (AbstractPresentationDescriptor presentationDescriptor : presentations) {
					if (!(presentationDescriptor instanceof PresentationDescriptor))
						continue;
					

					MarkupBuilder sectionTitleBuilder = new MarkupBuilder();
					PresentationDescriptor presentation = (PresentationDescriptor) presentationDescriptor;
					// Each presentation is filled twice, once for NAME here and once for CONTENT
					// below. Only the length of this builder decides whether it counts as showing.
					fillPresentation(sectionTitleBuilder, headDefinitions, getItem(), presentation, MarkupLayout.PresentationSlot.NAME, false, monitor);

					if (sectionTitleBuilder.length() > 0) {
						buffer.append("<td class=\"sectionTitle\">"); //$NON-NLS-1$
						buffer.append(sectionTitleBuilder);
						buffer.append("</td>"); //$NON-NLS-1$
						showingPresentations.add(presentation);
					}
				}
				buffer.append("</tr>"); //$NON-NLS-1$
		
				buffer.append("<tr>"); //$NON-NLS-1$
				int column = 0;
				for (AbstractPresentationDescriptor presentationDescriptor : presentations) {
					if (!(presentationDescriptor instanceof PresentationDescriptor))
						continue;
	
					MarkupBuilder contentBuilder = new MarkupBuilder();
					PresentationDescriptor presentation = (PresentationDescriptor) presentationDescriptor;
					fillPresentation(contentBuilder, headDefinitions, getItem(), presentation, PresentationSlot.CONTENT, false, monitor);
					
					// A content cell is written when the content is non-empty or the presentation
					// has a name cell, so a named presentation with empty content still gets an
					// empty cell. Content without a name still gets a cell too, so the two rows
					// are not matched by index.
					if (contentBuilder.length() > 0 || showingPresentations.contains(presentation)) {
						// column counts written content cells. The first keeps the default padding
						// and every later cell gets padding-left 0, for example three cells give
						// default, 0, 0.
						buffer.append("<td class=\"sectionContent\"" + (column > 0 ? "style=\"padding-left:0px;\"" : "") + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						buffer.append(contentBuilder);
						buffer.append("</td>"); //$NON-NLS-1$
						column++;
					}
				}
				buffer.append("</tr>"); //$NON-NLS-1$
				buffer.append("</table>"); //$NON-NLS-1$
			}
		}
	}
	
}
