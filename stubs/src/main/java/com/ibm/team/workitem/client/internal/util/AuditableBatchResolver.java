// Stand-in for the team platform's auditable batch resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

public class AuditableBatchResolver {

	/* Collects items to read, reads them together, then answers their states by handle. */
	private final IWorkItemCommon fClient;
	private final Map<UUID, ItemProfile<?>> fProfiles = new LinkedHashMap<UUID, ItemProfile<?>>();
	private final Map<UUID, IAuditableHandle> fHandles = new LinkedHashMap<UUID, IAuditableHandle>();
	private final Map<UUID, IAuditable> fResolved = new HashMap<UUID, IAuditable>();

	public AuditableBatchResolver(IWorkItemCommon client) {
		fClient = client;
	}

	/** Adds an item to read with the profile. */
	public void add(ItemProfile<?> profile, IAuditableHandle handle) {
		fProfiles.put(handle.getItemId(), profile);
		fHandles.put(handle.getItemId(), handle);
	}

	/** Reads the added items; those that no longer exist are left out. */
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		for (Map.Entry<UUID, IAuditableHandle> e : fHandles.entrySet()) {
			try {
				fResolved.put(e.getKey(), (IAuditable) fClient.getAuditableCommon().resolveAuditable(e.getValue(), fProfiles.get(e.getKey()), monitor));
			} catch (ItemNotFoundException x) {
				// deleted meanwhile
			}
		}
	}

	/** The read state of the item, or null when it was not read. */
	public IAuditable get(IAuditableHandle handle) {
		return handle == null ? null : fResolved.get(handle.getItemId());
	}
}
