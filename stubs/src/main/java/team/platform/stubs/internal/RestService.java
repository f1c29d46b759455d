// Stand-in for the team platform server's REST resources of work items: renders a work item as HTML laid out by its editor presentation (the server's renderer is not rebuilt).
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

import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * GET of a work item location (by number or by item id) answers text/html: a table of its type,
 * number, summary, state, owner and creator, followed by its description and then by the sections
 * of the tabs of its editor presentation, one row per presentation with the item's value. A
 * presentation that shows no attribute, and the state and resolution, are handed to the client by
 * a placeholder &lt;!-- clientMarkupPresentationOverride:ID --&gt; when the client registers an
 * override for its kind (extension point com.ibm.team.workitem.ide.ui.clientMarkupPresentationOverride);
 * the client renders those from the work item alone. Other locations are refused with
 * ItemNotFoundException.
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

			public void release() {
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
		row(b, "State", override(STATE, escape(state))); //$NON-NLS-1$
		if (workflow != null && workflow.getShowResoution(workItem.getState2()))
			row(b, "Resolution", override(RESOLUTION, escape(String.valueOf(workflow.getResolutionName(workItem.getResolution2()))))); //$NON-NLS-1$
		row(b, "Owned By", escape(name(workItem.getOwner()))); //$NON-NLS-1$
		row(b, "Created By", escape(name(workItem.getCreator()))); //$NON-NLS-1$
		b.append("</table>"); //$NON-NLS-1$
		if (workItem.getHTMLDescription() != null)
			b.append("<div class=\"description\">").append(workItem.getHTMLDescription().getXMLText()).append("</div>"); //$NON-NLS-1$ //$NON-NLS-2$
		com.ibm.team.workitem.common.internal.presentations.EditorPresentation presentation = ((com.ibm.team.workitem.common.internal.WorkItemCommon) common).getEditorPresentation(workItem, null);
		java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> map = presentation.getPresentationsMap();
		for (AbstractPresentationDescriptor tab : list(map, presentation.getEditorLayout()))
			for (AbstractPresentationDescriptor section : list(map, tab.getElementId()))
				if (section instanceof SectionDescriptor) {
					StringBuilder rows = new StringBuilder();
					for (AbstractPresentationDescriptor p : list(map, section.getElementId()))
						if (p instanceof PresentationDescriptor)
							presentation(rows, workItem, (PresentationDescriptor) p, common);
					if (rows.length() > 0)
						b.append("<table class=\"section\"><tr><th colspan=\"2\">").append(escape(((SectionDescriptor) section).getTitle())).append("</th></tr>").append(rows).append("</table>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
		return b.toString();
	}

	private static final String STATE = "com.ibm.team.workitem.ide.ui.internal.preview.fixed.presentations.State"; //$NON-NLS-1$
	private static final String RESOLUTION = "com.ibm.team.workitem.ide.ui.internal.preview.fixed.presentations.Resolution"; //$NON-NLS-1$

	private static java.util.List<AbstractPresentationDescriptor> list(java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> map, String id) {
		return map.containsKey(id) ? map.get(id) : java.util.Collections.<AbstractPresentationDescriptor> emptyList();
	}

	/** The placeholder of the client's override of the kind, when the client registers one; else the server's own HTML. */
	private static String override(String kind, String html) {
		if (org.eclipse.core.runtime.Platform.getExtensionRegistry() == null) // no client outside the running platform
			return html;
		for (org.eclipse.core.runtime.IConfigurationElement e : org.eclipse.core.runtime.Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.workitem.ide.ui", "clientMarkupPresentationOverride")) //$NON-NLS-1$ //$NON-NLS-2$
			if (kind.equals(e.getAttribute("id"))) //$NON-NLS-1$
				return "<!-- clientMarkupPresentationOverride:" + kind + " -->"; //$NON-NLS-1$ //$NON-NLS-2$
		return html;
	}

	/** A row of the presentation: its attribute's value, its links (endpointId), the comments, or the client's override. */
	private void presentation(StringBuilder rows, IWorkItem workItem, PresentationDescriptor p, IWorkItemCommon common) throws TeamRepositoryException {
		String label = escape(p.getLabel() == null ? "" : p.getLabel()); //$NON-NLS-1$
		if (p.getAttributeId() != null) {
			com.ibm.team.workitem.common.model.IAttribute attribute = common.findAttribute(workItem.getProjectArea(), com.ibm.team.workitem.common.internal.model.WorkItemAttributes.getAttributeId(p.getAttributeId()), null);
			String value = attribute != null && workItem.hasAttribute(attribute) ? text(workItem.getValue(attribute), attribute, common) : ""; //$NON-NLS-1$
			if (value.length() > 0)
				row(rows, label, value);
		} else if (p.getProperties() != null && p.getProperties().get("endpointId") != null) { //$NON-NLS-1$
			StringBuilder links = new StringBuilder();
			String[] end = p.getProperties().get("endpointId").split("/"); //$NON-NLS-1$ //$NON-NLS-2$
			com.ibm.team.links.common.registry.ILinkType type = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType(end[0]);
			for (Object r : ((com.ibm.team.workitem.client.IWorkItemClient) fRepository.getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class)).resolveWorkItemReferences(workItem, null)
					.getReferences(end.length > 1 && "source".equals(end[1]) ? type.getSourceEndPointDescriptor() : type.getTargetEndPointDescriptor())) //$NON-NLS-1$
				links.append(links.length() > 0 ? ", " : "").append(escape(label((com.ibm.team.links.common.IReference) r))); //$NON-NLS-1$ //$NON-NLS-2$
			if (links.length() > 0)
				row(rows, label, links.toString());
		} else if ("com.ibm.team.workitem.kind.internal.discussion".equals(p.getKind())) { //$NON-NLS-1$
			StringBuilder comments = new StringBuilder();
			for (com.ibm.team.workitem.common.model.IComment c : workItem.getComments().getContents())
				comments.append("<p><i>").append(escape(name(c.getCreator()))).append("</i>: ").append(c.getHTMLContent().getXMLText()).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			row(rows, label, comments.toString());
		} else if (p.getKind() != null) {
			String placeholder = override(p.getKind(), ""); //$NON-NLS-1$
			if (!placeholder.isEmpty())
				row(rows, label, placeholder);
		}
	}

	/** The link's comment; without one, the number and summary of the work item, or the URI. */
	private String label(com.ibm.team.links.common.IReference reference) {
		if (reference.getComment() != null)
			return reference.getComment();
		Object item = reference.isItemReference() ? fRepository.store().current(((com.ibm.team.links.common.IItemReference) reference).getReferencedItem().getItemId()) : null;
		if (item instanceof IWorkItem)
			return ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText(); //$NON-NLS-1$
		return reference.isURIReference() ? String.valueOf(((com.ibm.team.links.common.IURIReference) reference).getURI()) : ""; //$NON-NLS-1$
	}

	/** A value as HTML: literal names, item names, type names, texts, lists joined by commas. */
	private String text(Object value, com.ibm.team.workitem.common.model.IAttribute attribute, IWorkItemCommon common) throws TeamRepositoryException {
		if (value instanceof com.ibm.team.foundation.common.text.XMLString)
			return ((com.ibm.team.foundation.common.text.XMLString) value).getXMLText();
		if (value instanceof String && attribute.getAttributeType().toLowerCase().endsWith("html")) //$NON-NLS-1$
			return (String) value;
		IWorkItemType type = value instanceof String && "type".equals(attribute.getAttributeType()) ? common.findWorkItemType(attribute.getProjectArea(), (String) value, null) : null; //$NON-NLS-1$
		if (type != null)
			return escape(type.getDisplayName());
		if (value instanceof java.util.Collection) {
			StringBuilder b = new StringBuilder();
			for (Object o : (java.util.Collection<?>) value)
				b.append(b.length() > 0 ? ", " : "").append(text(o, attribute, common)); //$NON-NLS-1$ //$NON-NLS-2$
			return b.toString();
		}
		if (value instanceof com.ibm.team.workitem.common.model.Identifier) {
			com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = common.resolveEnumeration(attribute, null);
			com.ibm.team.workitem.common.model.ILiteral literal = enumeration == null ? null : enumeration.findEnumerationLiteral((com.ibm.team.workitem.common.model.Identifier) value);
			return escape(literal != null ? literal.getName() : ((com.ibm.team.workitem.common.model.Identifier<?>) value).getStringIdentifier());
		}
		if (value instanceof com.ibm.team.repository.common.IItemHandle) {
			Object item = fRepository.store().current(((com.ibm.team.repository.common.IItemHandle) value).getItemId());
			try {
				return escape(String.valueOf(item.getClass().getMethod("getName").invoke(item))); //$NON-NLS-1$
			} catch (ReflectiveOperationException | NullPointerException e) {
				return ""; //$NON-NLS-1$
			}
		}
		return escape(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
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
