// Stand-in for the team platform's team repository (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import team.platform.stubs.internal.ClientLibraries;
import team.platform.stubs.internal.ContentManager;
import team.platform.stubs.internal.ContributorManager;
import team.platform.stubs.internal.ItemManager;
import team.platform.stubs.internal.ItemStore;

public class TeamRepository implements com.ibm.team.repository.client.ITeamRepository, com.ibm.team.repository.client.util.IClientLibraryContext {

	/*
	 * The stand-in repository (the model the other stand-ins share; extend it the same way):
	 * - Repositories: TeamRepositoryData.getRepositories() loads them from the data file named by the
	 *   system property workitem.data (stubs/data/sample.xml documents every element). The navigator
	 *   lists them; the plug-in reaches a repository through an item's getOrigin().
	 * - Items: one class per item type extending Auditable (WorkItem, Deliverable, and in
	 *   team.platform.stubs.internal ProjectArea, TeamArea, Contributor, ContributorDetails, Iteration,
	 *   DevelopmentLine, Category, Attribute, Attachment, QueryDescriptor, ProcessAttachment, Link).
	 *   Every property lives in Auditable's property map under a name (the interfaces' *_PROPERTY
	 *   constants or the item class's constants): a getter reads getProperty(name), a setter calls
	 *   setProperty(name, value). To add a member to an item interface, implement it that way in the
	 *   item class. Handles are the classes in Handles; each item interface's ITEM_TYPE is made by
	 *   ItemTypeImpl.register(name, namespace, handle class, item class).
	 * - Storage: store() is an ItemStore of frozen states. Change an item through getWorkingCopy()
	 *   and store().save(copy) (new state id; StaleDataException when the copy's predecessor is not
	 *   current); listeners hear of every stored state. IItemManager / IAuditableClient fetch the
	 *   current states.
	 * - Client libraries: getClientLibrary(interface) answers the class that ClientLibraries maps the
	 *   interface to (one instance per class and repository, made with this repository); add a line
	 *   there for a new library.
	 * - Process configuration: the project area's process specification XML (ProjectArea
	 *   .PROCESS_SPECIFICATION); work item types, workflows, bindings and enumerations are read from
	 *   its configuration-data elements (ProcessConfiguration, WorkItemType, WorkflowInfo, Enumeration).
	 * - Links: Link items between references (LinkTypes lists the link types); a work item working
	 *   copy's getReferences() holds its links until it is saved.
	 * - Queries: Queries evaluates Term / AttributeExpression / Statement on the stored work items;
	 *   add a case in Queries.matches for another Expression.
	 */
	private final String fRepositoryURI;
	private final ItemStore fStore = new ItemStore(this);
	private final Map<Class<?>, Object> fLibraries = new ConcurrentHashMap<Class<?>, Object>();
	private final ItemManager fItemManager = new ItemManager(this);
	private final ContentManager fContentManager = new ContentManager();
	private final ContributorManager fContributorManager = new ContributorManager(this);
	private IContributor fLoggedInContributor;

	public TeamRepository(String repositoryURI) {
		fRepositoryURI = repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The stored items of this repository. */
	public ItemStore store() {
		return fStore;
	}

	public void setLoggedInContributor(IContributor contributor) {
		fLoggedInContributor = contributor;
	}

	public String getRepositoryURI() {
		return fRepositoryURI;
	}

	public String publicUriRoot() {
		return fRepositoryURI;
	}

	/** The client library that implements the given interface (one instance per implementation). */
	public Object getClientLibrary(Class clientLibraryClass) {
		Class<?> implementation = ClientLibraries.implementation(clientLibraryClass);
		if (implementation == null)
			return null;
		return fLibraries.computeIfAbsent(implementation, c -> ClientLibraries.create(c, this));
	}

	public IItemManager itemManager() {
		return fItemManager;
	}

	public IContentManager contentManager() {
		return fContentManager;
	}

	public IContributorManager contributorManager() {
		return fContributorManager;
	}

	public IContributor loggedInContributor() {
		return fLoggedInContributor;
	}

	public boolean loggedIn() {
		return fLoggedInContributor != null;
	}

	/** 0 while the repository is reachable; the in-memory repository always is. */
	public int getErrorState() {
		return 0;
	}

	@Override
	public String toString() {
		return fRepositoryURI;
	}

	/** The repository's REST resources (work item HTML renderings). */
	public com.ibm.team.repository.transport.client.ITeamRestServiceClient getItemRestService() {
		return new team.platform.stubs.internal.RestService(this);
	}

	/** Runs the call; a monitor cancelled before or during it cancels it. */
	public <T> T callCancelableService(com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable<T> runnable, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		org.eclipse.core.runtime.IProgressMonitor m = monitor == null ? new org.eclipse.core.runtime.NullProgressMonitor() : monitor;
		if (m.isCanceled())
			throw new org.eclipse.core.runtime.OperationCanceledException();
		T result = runnable.run(m);
		if (m.isCanceled())
			throw new org.eclipse.core.runtime.OperationCanceledException();
		return result;
	}
}
