// Stand-in for the team platform's team area item: name, project area, members and development line.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;

public class TeamArea extends Auditable implements ITeamArea {

	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	public static final String MEMBERS = "members"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE = "developmentLine"; //$NON-NLS-1$
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA);
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public IContributorHandle[] getMembers() {
		return getListProperty(MEMBERS).toArray(new IContributorHandle[0]);
	}

	public boolean hasMember(IContributorHandle contributor) {
		for (IContributorHandle member : getMembers())
			if (member.sameItemId(contributor))
				return true;
		return false;
	}

	public IDevelopmentLineHandle getDevelopmentLine() {
		return (IDevelopmentLineHandle) getProperty(DEVELOPMENT_LINE);
	}
}
