// Stand-in for the team platform's contributor (user) item.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.model.Auditable;

public class Contributor extends Auditable implements IContributor {

	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String USER_ID = "userId"; //$NON-NLS-1$
	public static final String EMAIL_ADDRESS = "emailAddress"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String DETAILS = "details"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME);
	}

	public String getUserId() {
		return (String) getProperty(USER_ID);
	}

	public String getEmailAddress() {
		return (String) getProperty(EMAIL_ADDRESS);
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public IContributorDetailsHandle getDetails() {
		return (IContributorDetailsHandle) getProperty(DETAILS);
	}
}
