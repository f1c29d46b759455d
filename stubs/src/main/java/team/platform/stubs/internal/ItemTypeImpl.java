// Stand-in for the team platform's item types and their registry: each type makes its handles and items.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ItemHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ItemTypeImpl implements IItemType {

	private static final Map<String, ItemTypeImpl> TYPES = new ConcurrentHashMap<String, ItemTypeImpl>();

	public static final IItemType.IRegistry REGISTRY = new IItemType.IRegistry() {
		public IItemType getItemType(String name, String namespaceURI) {
			return TYPES.get(namespaceURI + "#" + name); //$NON-NLS-1$
		}
	};

	private final String fName;
	private final String fNamespaceURI;
	private final Supplier<? extends ItemHandle> fHandles;
	private final Supplier<? extends Auditable> fItems;
	private final Map<String, Long> fMaxSizes = new HashMap<String, Long>();

	private ItemTypeImpl(String name, String namespaceURI, Supplier<? extends ItemHandle> handles, Supplier<? extends Auditable> items) {
		fName = name;
		fNamespaceURI = namespaceURI;
		fHandles = handles;
		fItems = items;
	}

	/** Declares an item type (used by the ITEM_TYPE constants of the item interfaces). */
	public static ItemTypeImpl register(String name, String namespaceURI, Supplier<? extends ItemHandle> handles, Supplier<? extends Auditable> items) {
		ItemTypeImpl type = new ItemTypeImpl(name, namespaceURI, handles, items);
		TYPES.put(namespaceURI + "#" + name, type); //$NON-NLS-1$
		return type;
	}

	/** Declares the size limit of a string property. */
	public ItemTypeImpl maxSize(String propertyName, long size) {
		fMaxSizes.put(propertyName, size);
		return this;
	}

	public String getName() {
		return fName;
	}

	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
		ItemHandle handle = fHandles.get();
		handle.initHandle(this, itemId, stateId, null);
		return handle;
	}

	public IItem createItem(Object origin) {
		Auditable item = fItems.get();
		item.initHandle(this, UUID.generate(), null, origin);
		item.created();
		return (IItem) item;
	}

	public long getMaxSize(String propertyName) {
		Long size = fMaxSizes.get(propertyName);
		return size == null ? Integer.MAX_VALUE : size.longValue();
	}

	@Override
	public String toString() {
		return fNamespaceURI + "#" + fName; //$NON-NLS-1$
	}

	/** A new item of this type that no repository holds yet (the repository that stores it becomes its origin). */
	public IItem createItem() {
		return createItem(null);
	}
}
