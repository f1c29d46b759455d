// Stand-in for the team platform's team area save participant (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.ITeamArea;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ITeamAreaSaveParticipant {

	/** Told after the team area editor saved a team area; a status that is not OK is shown to the user. */
	IStatus teamAreaSaved(ITeamArea teamArea, IProgressMonitor monitor);
}
