// Stand-in for the work item server's save advisors: the two preconditions of the work item save that the plug-in shows (required properties, read-only attributes by type and state), run on the process configuration as last saved.
package team.platform.stubs.internal;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * com.ibm.team.workitem.advisor.requiredProperties reports each required attribute (for the work
 * item's type, state and workflow action) that has no value: none, an empty text or list, or its
 * enumeration's null literal. com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState
 * reports each attribute read only for the work item's type and state whose value differs from
 * the stored one. Each finding is an error whose data names the attribute and the work item
 * (AttributesAdvisorHelper.AdvisorData).
 */
public class SaveAdvisors {

	public static List<IReportInfo> check(WorkItemWorkingCopyImpl copy, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItem workItem = copy.getWorkItem();
		WorkItemClient client = (WorkItemClient) copy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		List<IReportInfo> infos = new ArrayList<IReportInfo>();
		for (IAttribute attribute : attributes(client, workItem, client.findRequiredAttributes(workItem, copy.getWorkflowAction(), monitor), monitor)) {
			Object value = workItem.getValue(attribute);
			Object nullValue = attribute.getNullValue(client.getAuditableCommon(), monitor);
			if (value == null || value.equals(nullValue) || value instanceof IItemHandle && nullValue instanceof IItemHandle && ((IItemHandle) value).sameItemId((IItemHandle) nullValue) || value.toString().trim().isEmpty()
					|| value instanceof Collection && ((Collection<?>) value).isEmpty())
				infos.add(new Info("com.ibm.team.workitem.advisor.requiredProperties", NLS.bind("''{0}'' is required.", attribute.getDisplayName()), attribute, workItem)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IWorkItem stored = copy.getBaseState();
		if (stored != null)
			for (IAttribute attribute : attributes(client, workItem, client.findReadOnlyAttributes(workItem, copy.getWorkflowAction(), monitor), monitor))
				if (!AttributesAdvisorHelper.equals(stored.getValue(attribute), workItem.getValue(attribute)))
					infos.add(new Info("com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState", NLS.bind("''{0}'' is read only.", attribute.getDisplayName()), attribute, workItem)); //$NON-NLS-1$ //$NON-NLS-2$
		return infos;
	}

	/** The attributes with the ids that the work item has. */
	private static List<IAttribute> attributes(WorkItemClient client, IWorkItem workItem, Collection<String> ids, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAttribute> result = new ArrayList<IAttribute>();
		for (String id : new java.util.LinkedHashSet<String>(ids)) {
			IAttribute attribute = client.findAttribute(workItem.getProjectArea(), id, monitor);
			if (attribute != null && workItem.hasAttribute(attribute))
				result.add(attribute);
		}
		return result;
	}

	private static final class Info implements IAdvisorInfo {
		private final String fAdvisor;
		private final String fSummary;
		private final String fData;

		Info(String advisor, String summary, IAttribute attribute, IWorkItem workItem) {
			fAdvisor = advisor;
			fSummary = summary;
			fData = new AttributesAdvisorHelper.AdvisorData(attribute.getIdentifier(), workItem.isNewItem() ? null : workItem.getItemId(), workItem.getId(), workItem.isNewItem()).toData();
		}

		public String getIdentifier() {
			return fAdvisor;
		}

		public int getSeverity() {
			return IStatus.ERROR;
		}

		public String getSummary() {
			return fSummary;
		}

		public String getData() {
			return fData;
		}
	}
}
