// Stand-in for the team platform's reference to an item (one end of a link).
package team.platform.stubs.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.net.URI;

public class ItemReference extends Reference implements IItemReference {

	private final IItemHandle fItem;

	public ItemReference(IItemHandle item, String comment) {
		super(comment);
		fItem = item;
	}

	public IItemHandle getReferencedItem() {
		return fItem;
	}

	@Override
	public boolean isItemReference() {
		return true;
	}

	/** The item's current state, or null when it is gone or its repository is unknown. */
	public Object resolve() {
		return fItem.getOrigin() instanceof TeamRepository ? ((TeamRepository) fItem.getOrigin()).store().current(fItem.getItemId()) : null;
	}

	public IReference makeClone() {
		return new ItemReference(fItem, getComment());
	}

	/** repository URI + resource/itemOid/&lt;type&gt;/&lt;uuid&gt; */
	public URI createURI() {
		String root = fItem.getOrigin() instanceof TeamRepository ? ((TeamRepository) fItem.getOrigin()).getRepositoryURI() : ""; //$NON-NLS-1$
		return URI.create(root + "resource/itemOid/" + fItem.getItemType().getNamespaceURI() + "." + fItem.getItemType().getName() + "/" + fItem.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public boolean sameDetailsExcludingCommentAs(IReference other) {
		return other instanceof IItemReference && ((IItemReference) other).getReferencedItem().sameItemId(fItem);
	}
}
