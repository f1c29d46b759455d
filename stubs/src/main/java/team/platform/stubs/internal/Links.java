// Stand-in for the team platform's link storage: the repository's Link items, found by the items at their ends.
package team.platform.stubs.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.StaleDataException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Links {

	private Links() {
	}

	/** Stores a link from the item to the target item, or to the target URI. */
	public static ILink add(TeamRepository repository, String type, IItemHandle source, IItemHandle target, String targetURI) throws StaleDataException {
		IReference to = target != null ? LinkTypes.REFERENCES.createReferenceToItem(target) : LinkTypes.REFERENCES.createReferenceFromURI(URI.create(targetURI), null);
		return (ILink) repository.store().save(Link.create(repository, type, LinkTypes.REFERENCES.createReferenceToItem(source), to));
	}

	/** The stored links that have the item at one of their ends. */
	public static List<ILink> find(TeamRepository repository, IItemHandle item) {
		List<ILink> result = new ArrayList<ILink>();
		for (ILink link : repository.store().<ILink> all(Link.ITEM_TYPE))
			if (refersTo(link.getSourceRef(), item) || refersTo(link.getTargetRef(), item))
				result.add(link);
		return result;
	}

	public static boolean refersTo(IReference reference, IItemHandle item) {
		return reference instanceof IItemReference && ((IItemReference) reference).getReferencedItem().sameItemId(item);
	}

	public static boolean linked(TeamRepository repository, IItemHandle item, String type) {
		for (ILink link : find(repository, item))
			if (link.getLinkTypeId().equals(type))
				return true;
		return false;
	}
}
