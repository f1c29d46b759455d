// Stand-in for the team platform's process operations: after an operation succeeded, its contributed participants follow up.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Element;

/**
 * Extension point team.platform.stubs.operationParticipants: element participant (id, operationId,
 * class). The stand-in editors run the operations SAVE_TEAM_AREA (data: the saved team area) and
 * SAVE_PROCESS (data: the project area whose process specification was saved). A participant gets the
 * element of the project area's process specification whose id is the participant's id, or null.
 */
public final class Operations {

	public static final String PARTICIPANTS = "operationParticipants"; //$NON-NLS-1$
	public static final String SAVE_TEAM_AREA = "team.platform.stubs.saveTeamArea"; //$NON-NLS-1$
	public static final String SAVE_PROCESS = "team.platform.stubs.saveProcess"; //$NON-NLS-1$

	private Operations() {
	}

	/** Runs the participants of the operation in contribution order. */
	public static void runParticipants(String operationId, Object data, ProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		AdvisableOperation operation = new AdvisableOperation(operationId, data);
		IParticipantInfoCollector collector = new IParticipantInfoCollector() {
		};
		for (IConfigurationElement e : Contributions.elements(PARTICIPANTS)) {
			if (!operationId.equals(e.getAttribute("operationId"))) //$NON-NLS-1$
				continue;
			IOperationParticipant participant = (IOperationParticipant) Contributions.create(e);
			if (participant == null)
				continue;
			IProcessConfigurationElement element = null;
			String id = e.getAttribute("id"); //$NON-NLS-1$
			if (id != null && projectArea != null) {
				Element found = new ProcessContainerWorkingCopy(projectArea).findElement(id);
				element = found == null ? null : new ConfigurationElement(found);
			}
			participant.run(operation, element, collector, monitor == null ? new NullProgressMonitor() : monitor);
		}
	}
}
