/*
 * Renders a work item's editor presentation as preview HTML by walking the tabs of its editor
 * layout and letting a markup layout render each tab. generate first makes sure the caller's head
 * map holds the general style block. It then loads the presentation from the repository's work
 * item client library, puts the header tab first or else renders the built-in header layout, and
 * appends each tab's markup in list order. The same head map is passed to every layout call, so
 * layouts can add their own head entries.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupLayout;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupPresentationsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class PresentationsAwareWorkItemHTMLGenerator {
	
	/**
	 * Key of the style block in the head map. RestWorkItemHTMLGenerator uses the same key value,
	 * so whichever generator fills a given map first decides which style block that map holds.
	 */
	private static final String GENERAL_CSS = "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$

	public PresentationsAwareWorkItemHTMLGenerator() {
	}

	/**
	 * Both buffer and headDefinitions belong to the caller and only grow. A permission failure
	 * appends a message to the body. Other repository errors are only logged, and any markup
	 * appended before the failure stays in the buffer.
	 */
	public void generate(IWorkItem item, HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info, IProgressMonitor monitor) {
		fillGeneralCSS(headDefinitions);
		ITeamRepository repository = (ITeamRepository) item.getOrigin();
		WorkItemCommon wiCommon = (WorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);
		try {
			EditorPresentation editorPresentation = wiCommon.getEditorPresentation(item, monitor);
			Map<String, List<AbstractPresentationDescriptor>> map = editorPresentation.getPresentationsMap();
			// The list is copied, so moving the header tab does not change the list held in the
			// presentation's map.
			List<AbstractPresentationDescriptor> tabs = new ArrayList<>(map.get(editorPresentation.getEditorLayout()));
			// check if one of the tabs of the layout is laid out as the header
			TabDescriptor headerTab = null;
			for (AbstractPresentationDescriptor tab : tabs) {
				if (tab instanceof TabDescriptor &&
					"internalHeader".equals(editorPresentation.getTabLayouts().get(tab.getElementId()))) { //$NON-NLS-1$
					headerTab = (TabDescriptor)tab;
					break;
				}
			}
			// Example: tabs [A, H, B] where H is laid out as internalHeader gives index 1, so H is
			// removed and reinserted to give [H, A, B]. The loop below then renders H like any
			// other tab.
			if (headerTab != null) {
				int index = tabs.indexOf(headerTab);
				if (index != 0) {
					tabs.remove(index);
					tabs.add(0, headerTab);
				}
			} else {
				// compute html from the header sections, using the built in header layout
				StringBuilder headerBuffer = new StringBuilder();
				MarkupLayout headerLayout = MarkupPresentationsManager.getInstance().getLayout("builtInHeaderLayout"); //$NON-NLS-1$
				headerLayout.init(item, info, map);
				// The built-in header layout gets no tab here; it was initialised with the whole
				// presentations map.
				headerLayout.layout(null, headDefinitions, headerBuffer, monitor);
				buffer.append(headerBuffer);
			}
			for (AbstractPresentationDescriptor tab : tabs) {
				// Descriptors in the layout list that are not tabs produce no markup.
				if (!(tab instanceof TabDescriptor)) {
					continue;
				}
				StringBuilder tabBuffer = new StringBuilder();
				String layoutId = editorPresentation.getTabLayouts().get(tab.getElementId());
				MarkupLayout tabLayout = MarkupPresentationsManager.getInstance().getLayout(layoutId);
				// When no markup layout is returned for the tab's layout id, the tab contributes
				// an empty buffer.
				if (tabLayout != null) {
					tabLayout.init(item, info, map);
					tabLayout.layout((TabDescriptor)tab, headDefinitions, tabBuffer, monitor);
				}
				buffer.append(tabBuffer);
			}
		} catch (PermissionDeniedException e) {
			buffer.append(Messages.PresentationsAwareWorkItemHTMLGenerator_PERMISSION_DENIED);
		} catch (TeamRepositoryException e) {
			WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
		}
	}

	private void fillGeneralCSS(Map map) {
		// Runs at most once per head map: an entry already under the key is kept, whichever code
		// put it there.
		if (map.containsKey(GENERAL_CSS))
			return;
		StringBuilder css = new StringBuilder();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
		css.append(".{ "); //$NON-NLS-1$
		css.append(MarkupUtil.getGlobalFont());
		css.append(" }\n"); //$NON-NLS-1$
		css.append("table { "); //$NON-NLS-1$
		css.append(MarkupUtil.getFont());
		css.append(" }\n"); //$NON-NLS-1$
		css.append("th { text-align: left; }\n"); //$NON-NLS-1$
		css.append("a:link { text-decoration: none; }"); //$NON-NLS-1$
		css.append("a:visited { color:#0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		css.append("a:hover { text-decoration: underline; }"); //$NON-NLS-1$
		css.append("td.sectionTitle { padding-top:5px; font-weight:bold; padding-right:10px; vertical-align:top; }"); //$NON-NLS-1$
		css.append("td.sectionContent { padding-left:5px; padding-right:7px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.sectionContentNoWrap { white-space:nowrap; padding-left:5px; padding-right:7px; vertical-align:top;}"); //$NON-NLS-1$
		css.append("td.sectionColumn {padding-right:15px; vertical-align:top;}"); //$NON-NLS-1$
        css.append("span.imageLabel {padding-left:3px;vertical-align:top;}"); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		map.put(GENERAL_CSS, css.toString());
	}
}
