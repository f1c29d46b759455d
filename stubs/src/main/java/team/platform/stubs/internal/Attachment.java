// Stand-in for the team platform's work item attachment item: a named file content with a number.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttachment;

import java.sql.Timestamp;

public class Attachment extends Auditable implements IAttachment {

	public static final String CREATOR = "creator"; //$NON-NLS-1$
	public static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$
	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$

	public int getId() {
		Integer id = (Integer) getProperty(ID_PROPERTY);
		return id == null ? -1 : id.intValue();
	}

	public String getName() {
		return (String) getProperty(NAME_PROPERTY);
	}

	public String getDescription() {
		return (String) getProperty(DESCRIPTION_PROPERTY);
	}

	public IContent getContent() {
		return (IContent) getProperty(CONTENT_PROPERTY);
	}

	public IContributorHandle getCreator() {
		return (IContributorHandle) getProperty(CREATOR);
	}

	public Timestamp getCreationDate() {
		return (Timestamp) getProperty(CREATION_DATE);
	}

	public boolean isPropertySet(String property) {
		return getProperty(property) != null;
	}
}
