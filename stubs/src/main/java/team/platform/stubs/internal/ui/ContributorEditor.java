// Stand-in for the team platform's user (contributor) editor: an overview and the pages of the contributed contributor page factories.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.internal.ide.ui.editors.IContributorEditorEditorPageFactory;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

import team.platform.stubs.internal.Contributions;

public class ContributorEditor extends ItemFormEditor {

	public static final String ID = "team.platform.stubs.contributorEditor"; //$NON-NLS-1$
	/** Extension point of the page factories: element "page", attributes id, class. */
	public static final String PAGES = "contributorEditorPages"; //$NON-NLS-1$

	@Override
	protected String[][] overview() {
		IContributor c = (IContributor) getItem();
		return new String[][] { { "User ID:", c.getUserId() }, { "E-mail:", c.getEmailAddress() } }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void addContributedPages() throws PartInitException {
		for (IConfigurationElement e : Contributions.elements(PAGES)) {
			IContributorEditorEditorPageFactory factory = (IContributorEditorEditorPageFactory) Contributions.create(e);
			if (factory != null) {
				IEditorInput input = factory.createEditorInput((IContributor) getItem());
				for (IEditorPart page : factory.createEditors(this))
					addPage(page, input);
			}
		}
	}
}
