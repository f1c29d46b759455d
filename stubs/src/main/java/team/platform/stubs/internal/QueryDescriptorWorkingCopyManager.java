// Stand-in for the team platform's query working copy manager: one shared working copy per connected query of a repository.
package team.platform.stubs.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Connecting to a stored query makes a working copy of its current state; connecting to a new query
 * (made by IQueryClient.createQuery) makes one of the query itself. The working copy lives until the
 * last connection is disconnected.
 */
public class QueryDescriptorWorkingCopyManager implements IQueryDescriptorWorkingCopyManager {

	private final TeamRepository fRepository;
	private final Map<UUID, QueryDescriptorWorkingCopy> fWorkingCopies = new HashMap<UUID, QueryDescriptorWorkingCopy>();
	private final Map<UUID, Integer> fConnections = new HashMap<UUID, Integer>();

	public QueryDescriptorWorkingCopyManager(TeamRepository repository) {
		fRepository = repository;
	}

	public void connect(IQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized (this) {
			if (fWorkingCopies.containsKey(query.getItemId())) {
				fConnections.put(query.getItemId(), fConnections.get(query.getItemId()) + 1);
				return;
			}
		}
		QueryDescriptor base = query instanceof QueryDescriptor && ((QueryDescriptor) query).isNewItem() ? (QueryDescriptor) query
				: (QueryDescriptor) fRepository.store().fetch(query);
		QueryDescriptorWorkingCopy workingCopy = new QueryDescriptorWorkingCopy(fRepository, base, monitor);
		synchronized (this) {
			if (fWorkingCopies.containsKey(query.getItemId())) {
				fConnections.put(query.getItemId(), fConnections.get(query.getItemId()) + 1);
				workingCopy.dispose();
				return;
			}
			fWorkingCopies.put(query.getItemId(), workingCopy);
			fConnections.put(query.getItemId(), 1);
		}
	}

	public synchronized IQueryDescriptorWorkingCopy getWorkingCopy(IQueryDescriptorHandle query) {
		return fWorkingCopies.get(query.getItemId());
	}

	public synchronized void disconnect(IQueryDescriptorHandle query) {
		Integer count = fConnections.get(query.getItemId());
		if (count == null)
			return;
		if (count > 1) {
			fConnections.put(query.getItemId(), count - 1);
		} else {
			fConnections.remove(query.getItemId());
			fWorkingCopies.remove(query.getItemId()).dispose();
		}
	}

	/** For the working copies: whether the query is still in the repository. */
	boolean exists(IQueryDescriptor query) {
		return fRepository.store().current(query.getItemId()) != null;
	}
}
