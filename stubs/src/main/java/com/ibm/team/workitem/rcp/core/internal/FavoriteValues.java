// Stand-in for the team platform's favorite values (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

public class FavoriteValues {

	// Stand-in: the items the user chose recently, per purpose (key), most recent first; kept for the session.
	private static final FavoriteValues INSTANCE = new FavoriteValues();
	private static final int MAX_ITEMS = 20;

	private final Map<String, List<IItemHandle>> fItems = new HashMap<String, List<IItemHandle>>();

	public static FavoriteValues getInstance() {
		return INSTANCE;
	}

	public synchronized void addItems(String key, List<? extends IItemHandle> items) {
		List<IItemHandle> list = fItems.get(key);
		if (list == null)
			fItems.put(key, list = new ArrayList<IItemHandle>());
		for (IItemHandle item : items) {
			for (int i = list.size() - 1; i >= 0; i--)
				if (list.get(i).sameItemId(item))
					list.remove(i);
			list.add(0, item);
		}
		while (list.size() > MAX_ITEMS)
			list.remove(list.size() - 1);
	}

	/** The favorites of the key that are of the type and from the repository. */
	public synchronized <T> List<T> getItems(ITeamRepository repository, String key, Class<T> type) {
		List<T> result = new ArrayList<T>();
		List<IItemHandle> list = fItems.get(key);
		if (list != null)
			for (IItemHandle item : list)
				if (type.isInstance(item) && (item.getOrigin() == null || item.getOrigin() == repository))
					result.add(type.cast(item));
		return result;
	}
}
