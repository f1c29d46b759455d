// Stand-in for the team platform's workflow info (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import java.net.URL;

public interface IWorkflowInfo {

	Identifier<IWorkflowInfo> getIdentifier();

	String getName();

	Identifier<IState>[] getAllStateIds();

	Identifier<IResolution>[] getAllResolutionIds();

	String getStateName(Identifier<IState> state);

	URL getStateIconName(Identifier<IState> state);

	String getResolutionName(Identifier<IResolution> resolution);

	URL getResolutionIconName(Identifier<IResolution> resolution);

	boolean getShowResoution(Identifier<IState> state);

	/** The group of a state (IWorkflowInfo.OPEN_STATES, IN_PROGRESS_STATES or CLOSED_STATES). */
	int getStateGroup(Identifier<IState> state);

	int OPEN_STATES = 0;
	int IN_PROGRESS_STATES = 1;
	int CLOSED_STATES = 2;

	/** The resolutions the action may set. */
	Identifier<IResolution>[] getResolutionIds(Identifier<IWorkflowAction> action);
}
