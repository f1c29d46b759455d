// Stand-in for the team platform's project link item: a connection of a project area to a project of another tool.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.model.Auditable;

public class ProjectLink extends Auditable implements IProjectLink {

	public static final String LINK_TYPE = "linkType"; //$NON-NLS-1$

	public String getLinkType() {
		return (String) getProperty(LINK_TYPE);
	}
}
