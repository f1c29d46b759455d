// Stand-in for the team platform server's REST resources of work items: renders a work item as a small HTML card (the server's renderer is not rebuilt).
package team.platform.stubs.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * GET of a work item location (by number or by item id) answers text/html: a table of its type,
 * number, summary, state, owner and creator, followed by its description. Other locations are
 * refused with ItemNotFoundException.
 */
public class RestService implements ITeamRestServiceClient {

	private final TeamRepository fRepository;

	public RestService(TeamRepository repository) {
		fRepository = repository;
	}

	public IRestClientConnection getConnection(final Location location) {
		return new IRestClientConnection() {
			public Response doGet() throws TeamRepositoryException {
				final byte[] html = render(location).getBytes(StandardCharsets.UTF_8);
				return new Response() {
					public InputStream getResponseStream() {
						return new ByteArrayInputStream(html);
					}
				};
			}
		};
	}

	String render(Location location) throws TeamRepositoryException {
		IWorkItem workItem = find(location);
		IWorkItemCommon common = (IWorkItemCommon) fRepository.getClientLibrary(IWorkItemCommon.class);
		IWorkItemType type = common.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), null);
		IWorkflowInfo workflow = common.findWorkflowInfo(workItem, null);
		String state = workflow == null || workItem.getState2() == null ? "" : workflow.getStateName(workItem.getState2()); //$NON-NLS-1$
		StringBuilder b = new StringBuilder("<table class=\"section\">"); //$NON-NLS-1$
		row(b, "Type", escape(type == null ? workItem.getWorkItemType() : type.getDisplayName())); //$NON-NLS-1$
		row(b, "Id", String.valueOf(workItem.getId())); //$NON-NLS-1$
		row(b, "Summary", workItem.getHTMLSummary().getXMLText()); //$NON-NLS-1$
		row(b, "State", escape(state)); //$NON-NLS-1$
		row(b, "Owned By", escape(name(workItem.getOwner()))); //$NON-NLS-1$
		row(b, "Created By", escape(name(workItem.getCreator()))); //$NON-NLS-1$
		b.append("</table>"); //$NON-NLS-1$
		if (workItem.getHTMLDescription() != null)
			b.append("<div class=\"description\">").append(workItem.getHTMLDescription().getXMLText()).append("</div>"); //$NON-NLS-1$ //$NON-NLS-2$
		return b.toString();
	}

	private IWorkItem find(Location location) throws TeamRepositoryException {
		if (location.getItemType() == IWorkItem.ITEM_TYPE) {
			if (location.getItemHandle() != null)
				return (IWorkItem) fRepository.store().fetch(location.getItemHandle());
			for (Object o : fRepository.store().all(IWorkItem.ITEM_TYPE))
				if (String.valueOf(((IWorkItem) o).getId()).equals(location.getNamedId()))
					return (IWorkItem) o;
		}
		throw new ItemNotFoundException(location.toString());
	}

	private String name(com.ibm.team.repository.common.IContributorHandle handle) {
		if (handle == null)
			return "Unassigned"; //$NON-NLS-1$
		IContributor contributor = (IContributor) fRepository.store().current(handle.getItemId());
		return contributor == null ? "" : contributor.getName(); //$NON-NLS-1$
	}

	private static void row(StringBuilder b, String label, String xml) {
		b.append("<tr><th>").append(label).append(":</th><td>").append(xml).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String escape(String text) {
		return com.ibm.team.foundation.common.text.XMLString.createFromPlainText(text).getXMLText();
	}
}
