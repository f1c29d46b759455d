// Stand-in for the team platform's link type registry (the work item link types) and reference factory.
package team.platform.stubs.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * The link types of the work item platform (the table below: id, internal, then for the source and
 * the target end: id, display name, item type or null for URIs, true when the end holds many). A
 * link's source is the item that made it; the target end shows at the source item, the source end
 * at the target item.
 */
public final class LinkTypes {

	private static final String WORK_ITEM = "com.ibm.team.workitem#WorkItem"; //$NON-NLS-1$
	private static final String L = "com.ibm.team.workitem.linktype."; //$NON-NLS-1$
	private static final Object[][] TYPES = {
			{ L + "parentworkitem", false, L + "parentworkitem.children", "Children", WORK_ITEM, true, L + "parentworkitem.parent", "Parent", WORK_ITEM, false }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			{ L + "relatedworkitem", false, L + "relatedworkitem.related", "Related", WORK_ITEM, true, L + "relatedworkitem.related", "Related", WORK_ITEM, true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			{ L + "duplicateworkitem", false, L + "duplicateworkitem.duplicates", "Duplicated By", WORK_ITEM, true, L + "duplicateworkitem.duplicateOf", "Duplicate Of", WORK_ITEM, false }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ L + "copiedworkitem", false, L + "copiedworkitem.copies", "Copies", WORK_ITEM, true, L + "copiedworkitem.copiedFrom", "Copied From", WORK_ITEM, false }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ L + "mentions", false, L + "mentions.mentionedBy", "Mentioned By", WORK_ITEM, true, L + "mentions.mentions", "Mentions", WORK_ITEM, true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ L + "schedulePredecessor", false, L + "schedulePredecessor.successors", "Successors", WORK_ITEM, true, L + "schedulePredecessor.predecessors", "Predecessors", WORK_ITEM, true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ L + "attachment", false, L + "attachment.attachedTo", "Attached To", WORK_ITEM, true, L + "attachment.attachment", "Attachments", "com.ibm.team.workitem#Attachment", true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			{ L + "relatedChangeRequest", false, L + "relatedChangeRequest.relatedBy", "Related By", WORK_ITEM, true, L + "relatedChangeRequest.changeRequest", "Related Change Requests", null, true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ L + "relatedartifact", false, L + "relatedartifact.relatedTo", "Related To", WORK_ITEM, true, L + "relatedartifact.relatedArtifact", "Related Artifacts", null, true }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	};

	private static Map<String, ILinkType> fgTypes;

	private LinkTypes() {
	}

	private static synchronized Map<String, ILinkType> types() {
		if (fgTypes == null) {
			Map<String, ILinkType> types = new LinkedHashMap<String, ILinkType>();
			for (Object[] t : TYPES) {
				LinkType type = new LinkType((String) t[0], (Boolean) t[1]);
				type.fSource = new EndPoint(type, (String) t[2], (String) t[3], (String) t[4], (Boolean) t[5], true);
				type.fTarget = new EndPoint(type, (String) t[6], (String) t[7], (String) t[8], (Boolean) t[9], false);
				types.put(type.fId, type);
			}
			fgTypes = types;
		}
		return fgTypes;
	}

	public static final ILinkTypeRegistry REGISTRY = new ILinkTypeRegistry() {
		public ILinkType getLinkType(String linkTypeId) {
			ILinkType type = types().get(linkTypeId);
			if (type == null)
				throw new IllegalArgumentException("Unknown link type " + linkTypeId); //$NON-NLS-1$
			return type;
		}

		public boolean isRegistered(String linkTypeId) {
			return types().containsKey(linkTypeId);
		}

		public Collection<ILinkType> allEntries() {
			return Collections.unmodifiableCollection(types().values());
		}
	};

	public static final IReferenceFactory REFERENCES = new IReferenceFactory() {
		public IItemReference createReferenceToItem(IItemHandle item) {
			return new ItemReference(item, null);
		}

		public IItemReference createReferenceToItem(IItemHandle item, String comment) {
			return new ItemReference(item, comment);
		}

		public IURIReference createReferenceFromURI(URI uri, String comment) {
			return new UriReference(uri, comment);
		}
	};

	private static final class LinkType implements ILinkType {
		final String fId;
		final boolean fInternal;
		EndPoint fSource, fTarget;

		LinkType(String id, boolean internal) {
			fId = id;
			fInternal = internal;
		}

		public String getLinkTypeId() {
			return fId;
		}

		public IEndPointDescriptor getSourceEndPointDescriptor() {
			return fSource;
		}

		public IEndPointDescriptor getTargetEndPointDescriptor() {
			return fTarget;
		}

		public boolean isInternal() {
			return fInternal;
		}

		@Override
		public String toString() {
			return fId;
		}
	}

	private static final class EndPoint implements IEndPointDescriptor {
		private final ILinkType fType;
		private final String fId, fName, fItemType;
		private final boolean fSource, fMany;

		EndPoint(ILinkType type, String id, String name, String itemType, boolean many, boolean source) {
			fType = type;
			fId = id;
			fName = name;
			fItemType = itemType;
			fMany = many;
			fSource = source;
		}

		public String getId() {
			return fId;
		}

		public String getDisplayName() {
			return fName;
		}

		public ILinkType getLinkType() {
			return fType;
		}

		public boolean isSource() {
			return fSource;
		}

		public IItemType getReferencedItemType() {
			if (fItemType == null)
				return null;
			int hash = fItemType.indexOf('#');
			return IItemType.IRegistry.INSTANCE.getItemType(fItemType.substring(hash + 1), fItemType.substring(0, hash));
		}

		public URL getIcon() {
			return null;
		}

		public boolean isSingleValued() {
			return !fMany;
		}

		public boolean isMultiValued() {
			return fMany;
		}

		@Override
		public String toString() {
			return fName;
		}
	}
}
