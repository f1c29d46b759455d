// Stand-in for the team platform's link item: a typed link between two references (an item or a URI at each end).
package team.platform.stubs.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.model.Auditable;

public class Link extends Auditable implements ILink {

	public static final ItemTypeImpl ITEM_TYPE = ItemTypeImpl.register("Link", "com.ibm.team.links", Handles.Link::new, Link::new); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String LINK_TYPE = "linkType"; //$NON-NLS-1$
	public static final String SOURCE = "source"; //$NON-NLS-1$
	public static final String TARGET = "target"; //$NON-NLS-1$

	/** A new link (to be stored) between clones of the two references. */
	public static Link create(Object origin, String linkTypeId, IReference source, IReference target) {
		Link link = (Link) ITEM_TYPE.createItem(origin);
		link.setProperty(LINK_TYPE, linkTypeId);
		link.setProperty(SOURCE, source.makeClone());
		link.setProperty(TARGET, target.makeClone());
		link.setProperty(MODIFIED, new java.sql.Timestamp(System.currentTimeMillis())); // every caller stores the new link at once
		return link;
	}

	public String getLinkTypeId() {
		return (String) getProperty(LINK_TYPE);
	}

	public IReference getSourceRef() {
		return (IReference) getProperty(SOURCE);
	}

	public IReference getTargetRef() {
		return (IReference) getProperty(TARGET);
	}

	public IReference getOtherRef(IReference reference) {
		return reference == getSourceRef() || reference.sameDetailsExcludingCommentAs(getSourceRef()) ? getTargetRef() : getSourceRef();
	}

	public IEndPointDescriptor getThisEndpointDescriptor(IReference reference) {
		boolean source = reference == getSourceRef() || reference.sameDetailsExcludingCommentAs(getSourceRef());
		return source ? ILinkTypeRegistry.INSTANCE.getLinkType(getLinkTypeId()).getSourceEndPointDescriptor() : ILinkTypeRegistry.INSTANCE.getLinkType(getLinkTypeId()).getTargetEndPointDescriptor();
	}

	/** Each copy (and each stored state) holds its own clones of the ends, contained in it. */
	@Override
	protected void copied(Auditable copy) {
		for (String end : new String[] { SOURCE, TARGET }) {
			Reference clone = (Reference) getReference(end).makeClone();
			clone.setLink((Link) copy);
			copy.getProperties().put(end, clone);
		}
	}

	private IReference getReference(String end) {
		return (IReference) getProperty(end);
	}

	/** The time the link was stored (set when it is saved), or null. */
	public static final String MODIFIED = "modified"; //$NON-NLS-1$

	public java.util.Date modified() {
		return (java.util.Date) getProperty(MODIFIED);
	}
}
