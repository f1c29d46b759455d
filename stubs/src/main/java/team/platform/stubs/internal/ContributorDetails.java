// Stand-in for the team platform's contributor details item: per-user settings stored as large string extensions.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.model.Auditable;

public class ContributorDetails extends Auditable implements IContributorDetails {

	public static final String CONTRIBUTOR = "contributor"; //$NON-NLS-1$
	private static final String EXTENSION = "largeStringExtension."; //$NON-NLS-1$

	public String getLargeStringExtension(String key) {
		return (String) getProperty(EXTENSION + key);
	}

	public void setLargeStringExtension(String key, String value) {
		setProperty(EXTENSION + key, value);
	}
}
