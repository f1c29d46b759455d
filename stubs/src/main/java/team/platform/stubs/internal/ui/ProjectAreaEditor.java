// Stand-in for the team platform's project area editor: an overview and the pages of the contributed project area page factories.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.IProjectAreaEditorEditorPageFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.ProjectArea;

public class ProjectAreaEditor extends ItemFormEditor {

	public static final String ID = "team.platform.stubs.projectAreaEditor"; //$NON-NLS-1$
	/** Extension point of the page factories: element "page", attributes id, class. */
	public static final String PAGES = "projectAreaEditorPages"; //$NON-NLS-1$

	@Override
	protected String[][] overview() {
		ProjectArea pa = (ProjectArea) getItem();
		return new String[][] { { "Description:", (String) pa.getProperty(ProjectArea.DESCRIPTION) }, //$NON-NLS-1$
				{ "Members:", String.valueOf(pa.getMembers().length) }, //$NON-NLS-1$
				{ "Team areas:", String.valueOf(pa.getTeamAreas().size()) } }; //$NON-NLS-1$
	}

	@Override
	protected void addContributedPages() throws PartInitException {
		for (IConfigurationElement e : Contributions.elements(PAGES)) {
			IProjectAreaEditorEditorPageFactory factory = (IProjectAreaEditorEditorPageFactory) Contributions.create(e);
			if (factory != null) {
				IEditorPart page = factory.createEditor(this);
				addPage(page, factory.createEditorInput((IProjectArea) getItem()));
			}
		}
	}

	/** Shows the page with the given id (e.g. a category or release hyperlink's page), true when there is one. */
	public boolean showPage(String pageId) {
		return setActivePage(pageId) != null;
	}
}
