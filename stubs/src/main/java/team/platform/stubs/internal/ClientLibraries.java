// Stand-in for the team platform's client library registry: which class serves each client library interface of a repository.
package team.platform.stubs.internal;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each client library interface that the plug-in asks ITeamRepository.getClientLibrary for
 * to its implementation. An implementation has a public constructor taking the TeamRepository;
 * one instance serves all its interfaces. Add a line here for a new library.
 */
public final class ClientLibraries {

	private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<Class<?>, Class<?>>();

	static {
		IMPLEMENTATIONS.put(IWorkItemClient.class, WorkItemClient.class);
		IMPLEMENTATIONS.put(com.ibm.team.workitem.client.IValueSetClient.class, ValueSetClient.class);
		IMPLEMENTATIONS.put(IWorkItemCommon.class, WorkItemClient.class);
		IMPLEMENTATIONS.put(IAuditableClient.class, AuditableClient.class);
		IMPLEMENTATIONS.put(IAuditableCommon.class, AuditableClient.class);
		IMPLEMENTATIONS.put(IProcessItemService.class, ProcessClientService.class);
		IMPLEMENTATIONS.put(IProcessClientService.class, ProcessClientService.class);
		IMPLEMENTATIONS.put(IQueryClient.class, QueryClient.class);
		IMPLEMENTATIONS.put(ILinkManager.class, LinkManager.class);
		IMPLEMENTATIONS.put(com.ibm.team.workitem.client.IEmailTemplateClient.class, EmailTemplateClient.class);
		IMPLEMENTATIONS.put(com.ibm.team.workitem.client.IEnumerationClient.class, EnumerationClient.class);
		IMPLEMENTATIONS.put(com.ibm.team.fulltext.client.IFullTextClientLibrary.class, FullTextClient.class);
	}

	private ClientLibraries() {
	}

	public static Class<?> implementation(Class<?> libraryInterface) {
		return IMPLEMENTATIONS.get(libraryInterface);
	}

	public static Object create(Class<?> implementation, TeamRepository repository) {
		try {
			return implementation.getConstructor(TeamRepository.class).newInstance(repository);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}


	static {
		IMPLEMENTATIONS.put(com.ibm.team.workitem.client.IComponentConfigurationClient.class, ComponentConfigurationClient.class);
	}
}
