/*
 * Editor input that pairs a query descriptor working copy with its editor configuration. The name,
 * title and icon come from the descriptor and its registered query type, with default labels and
 * an unknown image when the type is not registered. release disconnects the working copy through
 * the query client of the repository the descriptor came from. This class and
 * QueryEditorInputFuture count as equivalent input classes.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.common.query.IQueryType;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Editor input for query editor
 */
public class QueryEditorInput extends AbstractItemEditorInput {

	private final IQueryDescriptorWorkingCopy fWorkingCopy;
	private final QueryEditorConfiguration fConfiguration;

	public QueryEditorInput(IQueryDescriptorWorkingCopy workingCopy, QueryEditorConfiguration configuration) {
		super(workingCopy.getQueryDescriptor().getItemHandle());
		fWorkingCopy = workingCopy;
		fConfiguration = configuration;
	}

	public IQueryDescriptorWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	public ImageDescriptor getImageDescriptor() {
		IQueryType type = QueryTypeRegistry.getQueryType(fWorkingCopy.getQueryDescriptor().getQueryType());
		return (type != null) ? WorkItemUI.getImageDescriptor(type.getIconURL()) : ImagePool.UNKNOWN;
	}
	
	public String getName() {
		String name = fWorkingCopy.getQueryDescriptor().getName();
		// An empty descriptor name shows as the untitled label, and the tooltip reuses the same
		// result.
		if (name.length() == 0)
			name = Messages.QueryEditorInput_UNTITLED_LABEL;
		return name;
	}

	public String getTitle()
	{
		IQueryType type = QueryTypeRegistry.getQueryType(fWorkingCopy.getQueryDescriptor().getQueryType());
		return (type != null) ? type.getDisplayName() : Messages.QueryEditorInput_DEFAULT_QUERY_NAME;
	}

	public String getToolTipText()
	{
		return getName();
	}
	
	public QueryEditorConfiguration getConfiguration() {
		return fConfiguration;
	}

	public void release() {
		// The descriptor's origin is cast to ITeamRepository so that its query client's working
		// copy manager can be reached.
		ITeamRepository repository = (ITeamRepository) fWorkingCopy.getQueryDescriptor().getOrigin();
		IQueryClient queryClient = (IQueryClient)repository.getClientLibrary(IQueryClient.class);
		queryClient.getWorkingCopyManager().disconnect(fWorkingCopy.getQueryDescriptor());
	}

	public Object getAdapter(Class adapter)
	{
		return null;
	}

	protected boolean isEquivalentInputClass(Class<? extends Object> theClass) {
		// A future input for a descriptor handle is accepted as the same kind of input as this
		// resolved one.
		if (getClass().equals(theClass) || QueryEditorInputFuture.class.equals(theClass)) {
			return true;
		}
		return false;
	}
}
