// Stand-in for the team platform's team area editor: an overview whose name can be changed; a save tells the contributed team area save participants.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.editors.ITeamAreaSaveParticipant;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PartInitException;

import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.Operations;
import team.platform.stubs.internal.ProjectArea;
import team.platform.stubs.internal.TeamArea;

public class TeamAreaEditor extends ItemFormEditor {

	public static final String ID = "team.platform.stubs.teamAreaEditor"; //$NON-NLS-1$
	/** Extension point of the save participants: element "participant", attribute class. */
	public static final String SAVE_PARTICIPANTS = "teamAreaSaveParticipants"; //$NON-NLS-1$

	private TeamArea fTeamArea;

	private TeamArea teamArea() {
		if (fTeamArea == null)
			fTeamArea = (TeamArea) getItem();
		return fTeamArea;
	}

	@Override
	protected String name() {
		return teamArea().getName();
	}

	@Override
	protected boolean canRename() {
		return true;
	}

	@Override
	protected String[][] overview() {
		return new String[][] { { "Members:", String.valueOf(teamArea().getMembers().length) } }; //$NON-NLS-1$
	}

	@Override
	protected void addContributedPages() throws PartInitException {
	}

	/** Stores the new name, then asks each save participant; statuses that are not OK are shown. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			TeamArea copy = (TeamArea) teamArea().getWorkingCopy();
			copy.setProperty(TeamArea.NAME, fName.getText());
			fTeamArea = (TeamArea) ((TeamRepository) copy.getOrigin()).store().save(copy);
			setPartName(fTeamArea.getName());
			for (Object o : Contributions.createAll(SAVE_PARTICIPANTS)) {
				IStatus status = ((ITeamAreaSaveParticipant) o).teamAreaSaved((ITeamArea) fTeamArea, monitor);
				if (status != null && !status.isOK())
					ErrorDialog.openError(getSite().getShell(), getPartName(), null, status);
			}
			TeamRepository repository = (TeamRepository) fTeamArea.getOrigin();
			Operations.runParticipants(Operations.SAVE_TEAM_AREA, fTeamArea, (ProjectArea) repository.store().current(fTeamArea.getProjectArea().getItemId()), monitor);
		} catch (TeamRepositoryException e) {
			ErrorDialog.openError(getSite().getShell(), getPartName(), null, new Status(IStatus.ERROR, Contributions.BUNDLE, e.getMessage(), e));
		}
		editorDirtyStateChanged();
	}
}
