// Stand-in for the team platform's work item references (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import team.platform.stubs.internal.Link;
import team.platform.stubs.internal.LinkTypes;
import team.platform.stubs.internal.Links;

public class WorkItemReferences implements com.ibm.team.workitem.common.model.IWorkItemReferences {

	/*
	 * Stand-in: the references of a work item's working copy, read from the stored links that have the
	 * work item at one end (the other end shows under this end's opposite end point). Added and
	 * removed references are kept apart until save() stores and deletes the links.
	 */
	private final TeamRepository fRepository;
	private final IItemHandle fWorkItem;
	private final List<ILink> fOriginalLinks = new ArrayList<ILink>();
	private final List<ILink> fCreatedLinks = new ArrayList<ILink>();
	private final List<ILink> fDeletedLinks = new ArrayList<ILink>();
	private final Map<IEndPointDescriptor, List<IReference>> fReferences = new LinkedHashMap<IEndPointDescriptor, List<IReference>>();
	private final Map<IEndPointDescriptor, List<IReference>> fCreated = new LinkedHashMap<IEndPointDescriptor, List<IReference>>();
	private final Map<IEndPointDescriptor, List<IReference>> fDeleted = new LinkedHashMap<IEndPointDescriptor, List<IReference>>();

	public WorkItemReferences(TeamRepository repository, IItemHandle workItem) {
		fRepository = repository;
		fWorkItem = workItem;
		load();
	}

	private void load() {
		fOriginalLinks.clear();
		fReferences.clear();
		for (ILink link : Links.find(fRepository, fWorkItem)) {
			fOriginalLinks.add(link);
			boolean source = Links.refersTo(link.getSourceRef(), fWorkItem);
			ILinkType type = ILinkTypeRegistry.INSTANCE.getLinkType(link.getLinkTypeId());
			boolean symmetric = type.getSourceEndPointDescriptor().getId().equals(type.getTargetEndPointDescriptor().getId());
			IEndPointDescriptor endPoint = source || symmetric ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor();
			IReference reference = source ? link.getTargetRef() : link.getSourceRef();
			if (reference instanceof com.ibm.team.links.internal.links.Reference) // (a symmetric link's reference is listed under its target end)
				((com.ibm.team.links.internal.links.Reference) reference).setEndPoint(endPoint);
			list(fReferences, endPoint).add(reference);
		}
	}

	private static List<IReference> list(Map<IEndPointDescriptor, List<IReference>> map, IEndPointDescriptor endPoint) {
		List<IReference> list = map.get(endPoint);
		if (list == null)
			map.put(endPoint, list = new ArrayList<IReference>());
		return list;
	}

	public List<IEndPointDescriptor> getTypes() {
		List<IEndPointDescriptor> types = new ArrayList<IEndPointDescriptor>();
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fReferences.entrySet())
			if (!e.getValue().isEmpty())
				types.add(e.getKey());
		return types;
	}

	public List<IReference> getReferences(IEndPointDescriptor endPoint) {
		return Collections.unmodifiableList(list(fReferences, endPoint));
	}

	public boolean hasReferences(IEndPointDescriptor endPoint) {
		return !list(fReferences, endPoint).isEmpty();
	}

	public void add(IEndPointDescriptor endPoint, IReference reference) {
		if (reference instanceof com.ibm.team.links.internal.links.Reference) {
			((com.ibm.team.links.internal.links.Reference) reference).setEndPoint(endPoint);
			// as a loaded one, an added reference is in a link (of the end point's type, to the work item), stored on save
			((com.ibm.team.links.internal.links.Reference) reference).setLink(link(endPoint, reference));
		}
		list(fReferences, endPoint).add(reference);
		list(fCreated, endPoint).add(reference);
		fLastChange = new com.ibm.team.workitem.common.model.ReferencesChangeDetails(Collections.singletonList(reference), Collections.<IReference> emptyList());
		changed();
	}

	private com.ibm.team.workitem.common.model.ReferencesChangeDetails fLastChange;

	/** What the last add or remove added and removed (the details of its "references" change). */
	public com.ibm.team.workitem.common.model.ReferencesChangeDetails getLastChange() {
		return fLastChange;
	}

	private Runnable fChangeListener;

	/** Told after each add or remove (the working copy's dirty state may change). */
	public void setChangeListener(Runnable listener) {
		fChangeListener = listener;
	}

	private void changed() {
		if (fChangeListener != null)
			fChangeListener.run();
	}

	public void set(IEndPointDescriptor endPoint, IReference reference) {
		for (IReference old : new ArrayList<IReference>(list(fReferences, endPoint)))
			remove(old);
		add(endPoint, reference);
	}

	public void remove(IReference reference) {
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fReferences.entrySet())
			if (e.getValue().remove(reference) && !list(fCreated, e.getKey()).remove(reference))
				list(fDeleted, e.getKey()).add(reference);
		fLastChange = new com.ibm.team.workitem.common.model.ReferencesChangeDetails(Collections.<IReference> emptyList(), Collections.singletonList(reference));
		changed();
	}

	public List<IReference> getCreatedReferences(IEndPointDescriptor endPoint) {
		return Collections.unmodifiableList(list(fCreated, endPoint));
	}

	public List<IReference> getDeletedReferences(IEndPointDescriptor endPoint) {
		return Collections.unmodifiableList(list(fDeleted, endPoint));
	}

	public boolean isDirty() {
		for (List<IReference> l : fCreated.values())
			if (!l.isEmpty())
				return true;
		for (List<IReference> l : fDeleted.values())
			if (!l.isEmpty())
				return true;
		return false;
	}

	/** The links that were stored when these references were read. */
	public List<ILink> getOriginalLinks() {
		return fOriginalLinks;
	}

	/** The links that the last save stored. */
	public List<ILink> getCreatedLinks() {
		return fCreatedLinks;
	}

	/** The links that the last save deleted. */
	public List<ILink> getDeletedLinks() {
		return fDeletedLinks;
	}

	/**
	 * Stores the added references as links from (or, under a source end point, to) the work item, and deletes the removed ones' links that are still stored.
	 * The caller reads the stored links anew with refresh(false), in the thread where the listener may hear of those changed elsewhere.
	 */
	public void save() throws TeamRepositoryException {
		fCreatedLinks.clear();
		fDeletedLinks.clear();
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fDeleted.entrySet())
			for (IReference reference : e.getValue())
				if (reference.getLink() != null && fRepository.store().current(((Link) reference.getLink()).getItemId()) != null) { // (one deleted elsewhere meanwhile stays deleted)
					fRepository.store().delete((Link) reference.getLink());
					fDeletedLinks.add(reference.getLink());
				}
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fCreated.entrySet())
			for (IReference added : e.getValue())
				fCreatedLinks.add((ILink) fRepository.store().save(link(e.getKey(), upload(e.getKey(), added))));
		fCreated.clear();
		fDeleted.clear();
	}

	/**
	 * Reads the stored links again (a refresh or a merge of the working copy). With keepChanges the
	 * references added here stay, and those removed here stay removed while their links are stored;
	 * else both are dropped. The listener hears of the references that came and went.
	 */
	public void refresh(boolean keepChanges) {
		List<IReference> before = all();
		if (!keepChanges) {
			fCreated.clear();
			fDeleted.clear();
		}
		load();
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fDeleted.entrySet()) {
			e.getValue().retainAll(list(fReferences, e.getKey()));
			list(fReferences, e.getKey()).removeAll(e.getValue());
		}
		for (Map.Entry<IEndPointDescriptor, List<IReference>> e : fCreated.entrySet())
			list(fReferences, e.getKey()).addAll(e.getValue());
		List<IReference> added = all();
		added.removeAll(before);
		before.removeAll(all());
		if (!added.isEmpty() || !before.isEmpty()) {
			fLastChange = new com.ibm.team.workitem.common.model.ReferencesChangeDetails(added, before);
			changed();
		}
	}

	private List<IReference> all() {
		List<IReference> all = new ArrayList<IReference>();
		for (List<IReference> references : fReferences.values())
			all.addAll(references);
		return all;
	}

	/** A link of the end point's type between the work item and the reference (from it, or to it under a source end point). */
	private Link link(IEndPointDescriptor endPoint, IReference reference) {
		IReference self = LinkTypes.REFERENCES.createReferenceToItem(fWorkItem);
		String type = endPoint.getLinkType().getLinkTypeId();
		return endPoint.isSource() ? Link.create(fRepository, type, reference, self) : Link.create(fRepository, type, self, reference);
	}

	/**
	 * A local file (file: URI) added as an attachment is uploaded: a new attachment of the work
	 * item's project area holds its bytes, and the link goes to it, commented "number: name".
	 */
	private IReference upload(IEndPointDescriptor endPoint, IReference reference) throws TeamRepositoryException {
		if (endPoint.isSource() || !"com.ibm.team.workitem.linktype.attachment".equals(endPoint.getLinkType().getLinkTypeId()) //$NON-NLS-1$
				|| !(reference instanceof com.ibm.team.links.common.IURIReference) || !"file".equals(((com.ibm.team.links.common.IURIReference) reference).getURI().getScheme())) //$NON-NLS-1$
			return reference;
		java.io.File file = new java.io.File(((com.ibm.team.links.common.IURIReference) reference).getURI());
		byte[] bytes;
		try {
			bytes = java.nio.file.Files.readAllBytes(file.toPath());
		} catch (java.io.IOException x) {
			throw new TeamRepositoryException(x.getMessage(), x);
		}
		String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
		com.ibm.team.repository.common.model.Auditable attachment = (com.ibm.team.repository.common.model.Auditable) com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE.createItem(fRepository);
		attachment.initHandle(com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE, com.ibm.team.repository.common.UUID.generate(), null, fRepository);
		int id = fRepository.store().nextAttachmentId();
		attachment.setProperty(com.ibm.team.workitem.common.model.IAttachment.ID_PROPERTY, id);
		attachment.setProperty(com.ibm.team.workitem.common.model.IAttachment.NAME_PROPERTY, file.getName());
		attachment.setProperty(com.ibm.team.workitem.common.model.IAttachment.DESCRIPTION_PROPERTY, file.getName());
		attachment.setProperty(com.ibm.team.workitem.common.model.IAttachment.CONTENT_PROPERTY, new team.platform.stubs.internal.Content(bytes, type != null ? type : "application/octet-stream", null)); //$NON-NLS-1$
		attachment.setProperty(team.platform.stubs.internal.Attachment.CREATOR, fRepository.loggedInContributor() == null ? null : fRepository.loggedInContributor().getItemHandle());
		attachment.setProperty(team.platform.stubs.internal.Attachment.CREATION_DATE, new java.sql.Timestamp(System.currentTimeMillis()));
		com.ibm.team.workitem.common.model.IWorkItem workItem = (com.ibm.team.workitem.common.model.IWorkItem) fRepository.store().current(fWorkItem.getItemId());
		attachment.setProperty(team.platform.stubs.internal.Attachment.PROJECT_AREA, workItem == null ? null : workItem.getProjectArea());
		IItemHandle stored = fRepository.store().save(attachment).getItemHandle();
		return LinkTypes.REFERENCES.createReferenceToItem(stored, id + ": " + file.getName()); //$NON-NLS-1$
	}
}
