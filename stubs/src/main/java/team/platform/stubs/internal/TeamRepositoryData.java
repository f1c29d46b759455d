// Stand-in for the team platform's server and login: the repositories, loaded from the data file named by the system property workitem.data.
package team.platform.stubs.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the repositories of the data file (stubs/data/sample.xml shows every element):
 *
 * <pre>
 * repositories > repository (uri, user = the logged-in contributor's id)
 *   contributor (id, userId, name, email, archived)
 *   projectArea (id, name, archived): description, member (ref), process-specification (the XML source
 *     of the process configuration, kept as text), developmentLine (id, name, current, project) > iteration
 *     (id, name, start, end, hasDeliverable, archived; nested), teamArea (id, name, developmentLine; nested)
 *     > member, attribute (id, name, type, builtIn, internal, readOnly), category (id, name, teamAreas; nested)
 *     > description, release (id, name, iteration, date, archived, filtered) > description, query (id, name,
 *     creator, description) > one condition (see Queries), workItem (id = number, type, summary, state,
 *     resolution, priority, severity, owner, creator, created, category, target, foundIn, tags, due) >
 *     description, value (attribute), comment (creator, date), subscriber (ref), link (type, target = a
 *     work item number, or uri), attachment (id = number, name, contentType, creator, date, description)
 *     with the content as text.
 * </pre>
 *
 * Ids are local to the file and become the items' UUIDs ("_" + id; work items "_wi" + number,
 * attachments "_att" + number). Dates are ISO (2026-01-31 or 2026-01-31T10:00:00).
 */
public final class TeamRepositoryData {

	public static final String DATA_PROPERTY = "workitem.data"; //$NON-NLS-1$

	private static List<TeamRepository> fgRepositories;

	private final TeamRepository fRepository;
	private final Map<String, Auditable> fItems = new HashMap<String, Auditable>();
	/** The id of the null contributor (its item id is DefaultModel.NULL_CONTRIBUTOR_ITEM_ID). */
	private static final String NULL_CONTRIBUTOR = "unassignedContributor"; //$NON-NLS-1$
	/** The root category of the project area being loaded. */
	private IItemHandle fRootCategory;

	private TeamRepositoryData(TeamRepository repository) {
		fRepository = repository;
	}

	/** The repositories of the data file, loaded on first use; none when the property is not set. */
	public static synchronized List<TeamRepository> getRepositories() {
		if (fgRepositories == null) {
			List<TeamRepository> repositories = new ArrayList<TeamRepository>();
			String path = System.getProperty(DATA_PROPERTY);
			if (path != null) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
					for (Element e : ProcessConfiguration.children(root, "repository")) //$NON-NLS-1$
						repositories.add(load(e));
				} catch (Exception e) {
					throw new IllegalStateException("Cannot read " + DATA_PROPERTY + "=" + path, e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			fgRepositories = Collections.unmodifiableList(repositories);
		}
		return fgRepositories;
	}

	/** The repository with the given URI (with or without the trailing slash), or null. */
	public static TeamRepository findRepository(String uri) {
		for (TeamRepository r : getRepositories())
			if (r.getRepositoryURI().equals(uri) || r.getRepositoryURI().equals(uri + "/")) //$NON-NLS-1$
				return r;
		return null;
	}

	public static TeamRepository load(Element element) throws StaleDataException {
		TeamRepository repository = new TeamRepository(element.getAttribute("uri")); //$NON-NLS-1$
		TeamRepositoryData data = new TeamRepositoryData(repository);
		for (Element e : ProcessConfiguration.children(element, "contributor")) { //$NON-NLS-1$
			Auditable c = data.create(IContributor.ITEM_TYPE, e.getAttribute("id")); //$NON-NLS-1$
			c.setProperty(Contributor.USER_ID, e.getAttribute("userId")); //$NON-NLS-1$
			c.setProperty(Contributor.NAME, e.getAttribute("name")); //$NON-NLS-1$
			c.setProperty(Contributor.EMAIL_ADDRESS, e.getAttribute("email")); //$NON-NLS-1$
			c.setProperty(Contributor.ARCHIVED, bool(e, "archived")); //$NON-NLS-1$
			data.store(c);
		}
		// the null contributor: the owner of a work item that nobody owns ("Unassigned")
		Auditable unassigned = data.create(IContributor.ITEM_TYPE, NULL_CONTRIBUTOR);
		unassigned.setProperty(Contributor.USER_ID, "unassigned"); //$NON-NLS-1$
		unassigned.setProperty(Contributor.NAME, com.ibm.team.workitem.common.internal.model.DefaultModel.NULL_CONTRIBUTOR_NAME);
		data.store(unassigned);
		for (Element e : ProcessConfiguration.children(element, "projectArea")) //$NON-NLS-1$
			data.loadProjectArea(e);
		repository.setLoggedInContributor((IContributor) data.current(element.getAttribute("user"))); //$NON-NLS-1$
		return repository;
	}

	private void loadProjectArea(Element e) throws StaleDataException {
		Auditable pa = create(IProjectArea.ITEM_TYPE, e.getAttribute("id")); //$NON-NLS-1$
		IItemHandle paHandle = pa.getItemHandle();
		pa.setProperty(ProjectArea.NAME, e.getAttribute("name")); //$NON-NLS-1$
		pa.setProperty(ProjectArea.ARCHIVED, bool(e, "archived")); //$NON-NLS-1$
		pa.setProperty(ProjectArea.DESCRIPTION, text(e, "description")); //$NON-NLS-1$
		pa.setProperty(ProjectArea.MEMBERS, refs(e, "member")); //$NON-NLS-1$
		for (Element spec : ProcessConfiguration.children(e, "process-specification")) //$NON-NLS-1$
			pa.setProperty(ProjectArea.PROCESS_SPECIFICATION, ProcessConfiguration.serialize(spec));
		List<IItemHandle> lines = new ArrayList<IItemHandle>();
		for (Element dl : ProcessConfiguration.children(e, "developmentLine")) { //$NON-NLS-1$
			Auditable line = create(IDevelopmentLine.ITEM_TYPE, dl.getAttribute("id")); //$NON-NLS-1$
			line.setProperty(DevelopmentLine.ID, dl.getAttribute("id")); //$NON-NLS-1$
			line.setProperty(DevelopmentLine.NAME, dl.getAttribute("name")); //$NON-NLS-1$
			line.setProperty(DevelopmentLine.PROJECT_AREA, paHandle);
			line.setProperty(DevelopmentLine.ITERATIONS, loadIterations(dl, line.getItemHandle(), null));
			line.setProperty(DevelopmentLine.CURRENT_ITERATION, handle(dl.getAttribute("current"))); //$NON-NLS-1$
			store(line);
			lines.add(line.getItemHandle());
			if (bool(dl, "project")) //$NON-NLS-1$
				pa.setProperty(ProjectArea.PROJECT_DEVELOPMENT_LINE, line.getItemHandle());
		}
		pa.setProperty(ProjectArea.DEVELOPMENT_LINES, lines);
		List<IItemHandle> teamAreas = new ArrayList<IItemHandle>();
		Map<UUID, ITeamAreaHandle> parents = new HashMap<UUID, ITeamAreaHandle>();
		loadTeamAreas(e, paHandle, null, teamAreas, parents);
		pa.setProperty(ProjectArea.TEAM_AREAS, teamAreas);
		pa.setProperty(ProjectArea.TEAM_AREA_PARENTS, parents);
		store(pa);

		for (Element a : ProcessConfiguration.children(e, "attribute")) { //$NON-NLS-1$
			Auditable attribute = create(Attribute.ITEM_TYPE, e.getAttribute("id") + "." + a.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			attribute.setProperty(Attribute.IDENTIFIER, a.getAttribute("id")); //$NON-NLS-1$
			attribute.setProperty(Attribute.DISPLAY_NAME, a.getAttribute("name")); //$NON-NLS-1$
			attribute.setProperty(Attribute.ATTRIBUTE_TYPE, a.getAttribute("type")); //$NON-NLS-1$
			attribute.setProperty(Attribute.PROJECT_AREA, paHandle);
			attribute.setProperty(Attribute.BUILT_IN, bool(a, "builtIn")); //$NON-NLS-1$
			attribute.setProperty(Attribute.INTERNAL, bool(a, "internal")); //$NON-NLS-1$
			attribute.setProperty(Attribute.READ_ONLY, bool(a, "readOnly")); //$NON-NLS-1$
			store(attribute);
		}
		// the project area's root category "/": the category of a work item filed against none ("Unassigned")
		Auditable root = create(ICategory.ITEM_TYPE, e.getAttribute("id") + ".root"); //$NON-NLS-1$ //$NON-NLS-2$
		root.setProperty(ICategory.NAME_PROPERTY, "Unassigned"); //$NON-NLS-1$
		root.setProperty(Category.CATEGORY_ID, CategoryId.createCategoryId("/")); //$NON-NLS-1$
		root.setProperty(Category.PROJECT_AREA, paHandle);
		root.setProperty(Category.TEAM_AREAS, new ArrayList<IItemHandle>());
		store(root);
		fRootCategory = root.getItemHandle();
		loadCategories(e, paHandle, "/"); //$NON-NLS-1$
		int sequence = 0;
		for (Element r : ProcessConfiguration.children(e, "release")) { //$NON-NLS-1$
			Auditable release = create(IDeliverable.ITEM_TYPE, r.getAttribute("id")); //$NON-NLS-1$
			release.setProperty(IDeliverable.NAME_PROPERTY, r.getAttribute("name")); //$NON-NLS-1$
			release.setProperty(IDeliverable.DESCRIPTION_PROPERTY, XMLString.createFromXMLText(text(r, "description"))); //$NON-NLS-1$
			release.setProperty("projectArea", paHandle); //$NON-NLS-1$
			release.setProperty("artifact", handle(r.getAttribute("iteration"))); //$NON-NLS-1$ //$NON-NLS-2$
			release.setProperty("creationDate", date(r.getAttribute("date"))); //$NON-NLS-1$ //$NON-NLS-2$
			release.setProperty("archived", bool(r, "archived")); //$NON-NLS-1$ //$NON-NLS-2$
			release.setProperty("filtered", bool(r, "filtered")); //$NON-NLS-1$ //$NON-NLS-2$
			release.setProperty("sequenceValue", ++sequence); //$NON-NLS-1$
			store(release);
		}
		for (Element q : ProcessConfiguration.children(e, "query")) //$NON-NLS-1$
			Queries.load(this, q, paHandle);
		for (Element w : ProcessConfiguration.children(e, "workItem")) //$NON-NLS-1$
			loadWorkItem(w, paHandle);
		for (Element w : ProcessConfiguration.children(e, "workItem")) //$NON-NLS-1$
			loadLinks(w);
	}

	private List<IItemHandle> loadIterations(Element parent, IItemHandle line, IItemHandle parentIteration) throws StaleDataException {
		List<IItemHandle> result = new ArrayList<IItemHandle>();
		for (Element it : ProcessConfiguration.children(parent, "iteration")) { //$NON-NLS-1$
			Auditable iteration = create(IIteration.ITEM_TYPE, it.getAttribute("id")); //$NON-NLS-1$
			iteration.setProperty(Iteration.ID, it.getAttribute("id")); //$NON-NLS-1$
			iteration.setProperty(Iteration.NAME, it.getAttribute("name")); //$NON-NLS-1$
			iteration.setProperty(Iteration.START_DATE, date(it.getAttribute("start"))); //$NON-NLS-1$
			iteration.setProperty(Iteration.END_DATE, date(it.getAttribute("end"))); //$NON-NLS-1$
			iteration.setProperty(Iteration.HAS_DELIVERABLE, bool(it, "hasDeliverable")); //$NON-NLS-1$
			iteration.setProperty(Iteration.ARCHIVED, bool(it, "archived")); //$NON-NLS-1$
			iteration.setProperty(Iteration.DEVELOPMENT_LINE, line);
			iteration.setProperty(Iteration.PARENT, parentIteration);
			iteration.setProperty(Iteration.CHILDREN, loadIterations(it, line, iteration.getItemHandle()));
			store(iteration);
			result.add(iteration.getItemHandle());
		}
		return result;
	}

	private void loadTeamAreas(Element parent, IItemHandle pa, ITeamAreaHandle parentTeam, List<IItemHandle> all, Map<UUID, ITeamAreaHandle> parents) throws StaleDataException {
		for (Element t : ProcessConfiguration.children(parent, "teamArea")) { //$NON-NLS-1$
			Auditable team = create(ITeamArea.ITEM_TYPE, t.getAttribute("id")); //$NON-NLS-1$
			team.setProperty(TeamArea.NAME, t.getAttribute("name")); //$NON-NLS-1$
			team.setProperty(TeamArea.PROJECT_AREA, pa);
			team.setProperty(TeamArea.MEMBERS, refs(t, "member")); //$NON-NLS-1$
			team.setProperty(TeamArea.DEVELOPMENT_LINE, handle(t.getAttribute("developmentLine"))); //$NON-NLS-1$
			store(team);
			ITeamAreaHandle handle = (ITeamAreaHandle) team.getItemHandle();
			all.add(handle);
			if (parentTeam != null)
				parents.put(handle.getItemId(), parentTeam);
			loadTeamAreas(t, pa, handle, all, parents);
		}
	}

	private void loadCategories(Element parent, IItemHandle pa, String parentPath) throws StaleDataException {
		for (Element c : ProcessConfiguration.children(parent, "category")) { //$NON-NLS-1$
			String path = parentPath + c.getAttribute("name") + "/"; //$NON-NLS-1$ //$NON-NLS-2$
			Auditable category = create(ICategory.ITEM_TYPE, c.getAttribute("id")); //$NON-NLS-1$
			category.setProperty(ICategory.NAME_PROPERTY, c.getAttribute("name")); //$NON-NLS-1$
			category.setProperty(ICategory.DESCRIPTION_PROPERTY, XMLString.createFromXMLText(text(c, "description"))); //$NON-NLS-1$
			category.setProperty(Category.CATEGORY_ID, CategoryId.createCategoryId(path));
			category.setProperty(Category.PROJECT_AREA, pa);
			category.setProperty(Category.ARCHIVED, bool(c, "archived")); //$NON-NLS-1$
			List<IItemHandle> teams = new ArrayList<IItemHandle>();
			for (String ref : c.getAttribute("teamAreas").split("\\s+")) //$NON-NLS-1$ //$NON-NLS-2$
				if (!ref.isEmpty())
					teams.add(handle(ref));
			category.setProperty(Category.TEAM_AREAS, teams);
			store(category);
			loadCategories(c, pa, path);
		}
	}

	private void loadWorkItem(Element w, IItemHandle pa) throws StaleDataException {
		int number = Integer.parseInt(w.getAttribute("id")); //$NON-NLS-1$
		Auditable item = create(IWorkItem.ITEM_TYPE, "wi" + number); //$NON-NLS-1$
		item.setProperty(IWorkItem.ID_PROPERTY, number);
		item.setProperty(IWorkItem.PROJECT_AREA_PROPERTY, pa);
		item.setProperty(IWorkItem.TYPE_PROPERTY, w.getAttribute("type")); //$NON-NLS-1$
		item.setProperty(IWorkItem.SUMMARY_PROPERTY, XMLString.createFromPlainText(w.getAttribute("summary"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.DESCRIPTION_PROPERTY, XMLString.createFromXMLText(text(w, "description"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.STATE_PROPERTY, identifier(IState.class, w.getAttribute("state"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.RESOLUTION_PROPERTY, identifier(IResolution.class, w.getAttribute("resolution"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.PRIORITY_PROPERTY, identifier(ILiteral.class, w.getAttribute("priority"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.SEVERITY_PROPERTY, identifier(ILiteral.class, w.getAttribute("severity"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.OWNER_PROPERTY, handle(w.hasAttribute("owner") ? w.getAttribute("owner") : NULL_CONTRIBUTOR)); //$NON-NLS-1$ //$NON-NLS-2$
		item.setProperty(IWorkItem.CREATOR_PROPERTY, handle(w.getAttribute("creator"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.CREATION_DATE_PROPERTY, date(w.getAttribute("created"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.CATEGORY_PROPERTY, w.hasAttribute("category") ? handle(w.getAttribute("category")) : fRootCategory); //$NON-NLS-1$ //$NON-NLS-2$
		item.setProperty(IWorkItem.TARGET_PROPERTY, handle(w.getAttribute("target"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.FOUND_IN_PROPERTY, handle(w.getAttribute("foundIn"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.TAGS_PROPERTY, w.getAttribute("tags")); //$NON-NLS-1$
		item.setProperty(IWorkItem.DUE_DATE_PROPERTY, date(w.getAttribute("due"))); //$NON-NLS-1$
		item.setProperty(IWorkItem.SUBSCRIPTIONS_PROPERTY, refs(w, "subscriber")); //$NON-NLS-1$
		List<String> custom = new ArrayList<String>();
		for (Element v : ProcessConfiguration.children(w, "value")) { //$NON-NLS-1$
			String id = v.getAttribute("attribute"); //$NON-NLS-1$
			Attribute attribute = (Attribute) current(attributeKey(pa, id));
			item.setProperty(id, value(attribute == null ? "string" : attribute.getAttributeType(), v.getTextContent())); //$NON-NLS-1$
			if (attribute != null && !attribute.isBuiltIn())
				custom.add(id);
		}
		item.setProperty(IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY, custom);
		List<IComment> comments = new ArrayList<IComment>();
		for (Element c : ProcessConfiguration.children(w, "comment")) { //$NON-NLS-1$
			Comment comment = new Comment((IContributorHandle) handle(c.getAttribute("creator")), XMLString.createFromXMLText(c.getTextContent().trim()), date(c.getAttribute("date"))); //$NON-NLS-1$ //$NON-NLS-2$
			comments.add(comment);
		}
		item.setProperty(IWorkItem.COMMENTS_PROPERTY, comments);
		int lastAttachment = 0;
		for (Element a : ProcessConfiguration.children(w, "attachment")) { //$NON-NLS-1$
			int id = Integer.parseInt(a.getAttribute("id")); //$NON-NLS-1$
			lastAttachment = Math.max(lastAttachment, id);
			Auditable attachment = create(IAttachment.ITEM_TYPE, "att" + id); //$NON-NLS-1$
			attachment.setProperty(IAttachment.ID_PROPERTY, id);
			attachment.setProperty(IAttachment.NAME_PROPERTY, a.getAttribute("name")); //$NON-NLS-1$
			attachment.setProperty(IAttachment.DESCRIPTION_PROPERTY, a.getAttribute("description")); //$NON-NLS-1$
			attachment.setProperty(IAttachment.CONTENT_PROPERTY, new Content(a.getTextContent().getBytes(StandardCharsets.UTF_8), a.getAttribute("contentType"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			attachment.setProperty(Attachment.CREATOR, handle(a.getAttribute("creator"))); //$NON-NLS-1$
			attachment.setProperty(Attachment.CREATION_DATE, date(a.getAttribute("date"))); //$NON-NLS-1$
			attachment.setProperty(Attachment.PROJECT_AREA, pa);
			store(attachment);
			// the attachment end is commented "number: name" (the plug-in reads the number from it)
			fRepository.store().save(Link.create(fRepository, "com.ibm.team.workitem.linktype.attachment", LinkTypes.REFERENCES.createReferenceToItem(item.getItemHandle()), //$NON-NLS-1$
					LinkTypes.REFERENCES.createReferenceToItem(attachment.getItemHandle(), id + ": " + a.getAttribute("name")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		store(item);
		fRepository.store().usedIds(number, lastAttachment);
	}

	/** The work item's links to other work items (all loaded by now) or to URIs. */
	private void loadLinks(Element w) throws StaleDataException {
		IItemHandle item = handle("wi" + w.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Element l : ProcessConfiguration.children(w, "link")) //$NON-NLS-1$
			Links.add(fRepository, l.getAttribute("type"), item, //$NON-NLS-1$
					l.hasAttribute("target") ? handle("wi" + l.getAttribute("target")) : null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					l.hasAttribute("uri") ? l.getAttribute("uri") : null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The value of an attribute of the given type, from its text in the data file. */
	Object value(String type, String text) {
		text = text.trim();
		switch (type) {
		case "integer": return Integer.valueOf(text); //$NON-NLS-1$
		case "long": case "duration": return Long.valueOf(text); //$NON-NLS-1$ //$NON-NLS-2$
		case "decimal": return new java.math.BigDecimal(text); //$NON-NLS-1$
		case "boolean": return Boolean.valueOf(text); //$NON-NLS-1$
		case "timestamp": return date(text); //$NON-NLS-1$
		case "html": case "mediumHtml": case "smallHtml": return XMLString.createFromXMLText(text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case "contributor": case "category": case "deliverable": case "iteration": case "interval": case "teamArea": return handle(text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		case "string": case "smallString": case "mediumString": case "tags": return text; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		case "type": return text; // a work item type id, as work items hold it //$NON-NLS-1$
		case "state": return identifier(IState.class, text); //$NON-NLS-1$
		case "resolution": return identifier(IResolution.class, text); //$NON-NLS-1$
		default: return identifier(ILiteral.class, text); // an enumeration: its literal id
		}
	}

	String attributeKey(IItemHandle pa, String id) {
		for (Map.Entry<String, Auditable> e : fItems.entrySet())
			if (e.getValue() instanceof Attribute && ((Attribute) e.getValue()).getIdentifier().equals(id) && ((Attribute) e.getValue()).getProjectArea().sameItemId(pa))
				return e.getKey();
		return null;
	}

	/** A new item of the type whose UUID comes from its id in the file. */
	Auditable create(IItemType type, String id) {
		Auditable item = (Auditable) type.createItem(fRepository);
		item.initHandle(type, UUID.valueOf("_" + id), null, fRepository); //$NON-NLS-1$
		fItems.put(id, item);
		return item;
	}

	Auditable store(Auditable item) throws StaleDataException {
		Auditable stored = fRepository.store().save(item);
		for (Map.Entry<String, Auditable> e : fItems.entrySet())
			if (e.getValue() == item)
				e.setValue(stored);
		return stored;
	}

	Auditable current(String id) {
		return id == null ? null : fItems.get(id);
	}

	/** The handle of the item with the given id in the file, or null for an empty or unknown id. */
	IItemHandle handle(String id) {
		Auditable item = id == null || id.isEmpty() ? null : fItems.get(id);
		return item == null ? null : item.getItemHandle();
	}

	List<IItemHandle> refs(Element parent, String name) {
		List<IItemHandle> result = new ArrayList<IItemHandle>();
		for (Element e : ProcessConfiguration.children(parent, name))
			if (handle(e.getAttribute("ref")) != null) //$NON-NLS-1$
				result.add(handle(e.getAttribute("ref"))); //$NON-NLS-1$
		return result;
	}

	TeamRepository repository() {
		return fRepository;
	}

	static <T> Identifier<T> identifier(Class<T> type, String id) {
		return id == null || id.isEmpty() ? null : Identifier.create(type, id);
	}

	static boolean bool(Element e, String name) {
		return Boolean.parseBoolean(e.getAttribute(name));
	}

	static String text(Element parent, String name) {
		for (Element e : ProcessConfiguration.children(parent, name))
			return e.getTextContent().trim();
		return ""; //$NON-NLS-1$
	}

	static Timestamp date(String iso) {
		if (iso == null || iso.isEmpty())
			return null;
		return Timestamp.valueOf(iso.length() == 10 ? iso + " 00:00:00" : iso.replace('T', ' ')); //$NON-NLS-1$
	}
}
