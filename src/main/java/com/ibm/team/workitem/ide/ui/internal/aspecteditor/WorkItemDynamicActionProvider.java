package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.util.AbstractWorkItemDynamicActionProvider;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Dynamic action provider that delegates the computation of the actions to an
 * {@link AbstractWorkItemDynamicActionProvider}.
 *
 * @see AbstractWorkItemDynamicActionProvider
 * @see AbstractDynamicActionProvider
 */
public class WorkItemDynamicActionProvider extends AbstractDynamicActionProvider {

	@Override
	public DynamicAction[] computeActions(IPath actionPath, IProgressMonitor monitor) throws TeamRepositoryException {
		// the model is needed when computing actions
		// first, try client process (from the server)
		ProcessSpecificationModel model= null;
		// A non-null client process means the area exists on the server, and the model stays null;
		// the delegate then reads configuration through getProjectConfigurationData.
		final IClientProcess clientProcess= getClientProcess(monitor);
		if (clientProcess == null) {
			// no project area on the server (local project area)
			// so use the local (in memory) process spec
			model= findModel();
			// Without a server process or a local specification there is nothing to build actions
			// from, so an empty array is returned rather than null.
			if (model == null) {
				// all possible attempts to get a model have failed,
				// so return empty array of actions
				return new DynamicAction[0];
			}
		}
		// the attributes are needed to look up categories when computing actions
		final List<IAttribute> attributes= findAttributes(monitor);
		// the localization context is needed to find translatable properties
		final IAuditableCommon auditableCommon= (IAuditableCommon) getTeamRepository().getClientLibrary(IAuditableClient.class);
		// The user context is built even when attributes are empty, so translatable names are
		// still resolved for local areas.
		final LocalizationContext context= LocalizationContext.createUserContext(auditableCommon, monitor);
		// project configuration data is read from the client process
		AbstractWorkItemDynamicActionProvider<DynamicAction> delegate= new AbstractWorkItemDynamicActionProvider<DynamicAction>(attributes, context, model) {
			@Override
			protected DynamicAction createDynamicAction(String id, String name, String description) {
				return new DynamicAction(WorkItemDynamicActionProvider.this, id, name, description);
			}
			@Override
			protected IProcessConfigurationData getProjectConfigurationData(String configDataId, IProgressMonitor monitor) throws TeamRepositoryException {
				// Called only when model is null, which only happens when clientProcess was found;
				// with a local model this path must not be used, since clientProcess is null.
				return clientProcess.getProjectConfigurationData(configDataId, monitor);
			}
		};
		// The delegate receives a null monitor, so its work cannot report progress or be cancelled
		// through the caller's monitor.
		List<DynamicAction> actions= delegate.computeActions(actionPath, null);
		return actions.toArray(new DynamicAction[actions.size()]);
	}

	/**
	 * Returns the process model, created from the <b>local</b> project area process specification.
	 * @return the process model, created from the <b>local</b> project area process specification.
	 */
	private ProcessSpecificationModel findModel() {
		final IDocument specification= getProcessContainer().getProcessSpecification();
		if (specification == null) {
			return null;
		}
		final ProcessSpecificationModel model= new ProcessSpecificationModel();
		model.initialize(specification);
		return model;
	}

	private IClientProcess getClientProcess(IProgressMonitor monitor) throws TeamRepositoryException {
		final IProcessContainerWorkingCopy container= getProcessContainer();
		// Only a process area working copy with an existing server area yields a client process;
		// other containers are treated as local.
		if (container instanceof IProcessAreaWorkingCopy) {
			final IProcessArea processArea= ((IProcessAreaWorkingCopy) container).getUnderlyingProcessArea();
			if (processArea != null) {
				// find the client process through the process client service
				final IProcessClientService processClientService= (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
				return processClientService.getClientProcess(processArea, monitor);
			}
		}
		return null;
	}

	private List<IAttribute> findAttributes(IProgressMonitor monitor) throws TeamRepositoryException {
		final IProcessContainerWorkingCopy container= getProcessContainer();
		if (container instanceof IProcessAreaWorkingCopy) {
			final IProcessArea processArea= ((IProcessAreaWorkingCopy) container).getUnderlyingProcessArea();
			if (processArea != null) {
				// find the attributes through the work item client
				final ITeamRepository teamRepository= getTeamRepository();
				final IWorkItemClient workItemClient= (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
				return workItemClient.findAttributes(processArea.getProjectArea(), monitor);
			}
		}
		// Local areas have no server attributes, so the delegate gets an empty list and cannot
		// look up categories by attribute.
		return Collections.emptyList();
	}
}
