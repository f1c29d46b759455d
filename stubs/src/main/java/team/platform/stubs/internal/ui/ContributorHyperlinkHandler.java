// Stand-in for the team platform's hyperlink handler of users: links a user (contributor) and opens a user's link in the user editor.
package team.platform.stubs.internal.ui;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.URIService;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import team.platform.stubs.internal.Contributions;

public class ContributorHyperlinkHandler extends HyperlinkHandler {

	@Override
	public boolean handles(URI uri) {
		return IContributor.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public boolean links(Object object) {
		return object instanceof IContributorHandle;
	}

	/** A link named after the user, to the user's item. */
	@Override
	public URIReference createHyperlink(Object object) {
		if (!links(object))
			return null;
		ITeamRepository repository = (ITeamRepository) ((IContributorHandle) object).getOrigin();
		URI uri = URIService.createAuditableURI(repository, object);
		try {
			String name = ((IContributor) URIService.resolveObject(uri, null)).getName();
			return new URIReference(name, name, IContributor.class.getName(), uri);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	/** Opens the user editor on the link's user, in the page of the active (else the first) window. */
	@Override
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			IContributor contributor = (IContributor) URIService.resolveObject(uri, monitor);
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			EditorUtilities.openContributorEditor((window != null ? window : workbench.getWorkbenchWindows()[0]).getActivePage(), contributor, null);
			return Status.OK_STATUS;
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, Contributions.BUNDLE, "Cannot open the user of " + uri, e); //$NON-NLS-1$
		}
	}
}
