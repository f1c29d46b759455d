// Stand-in for the team platform's process attachment item: a file (e.g. an icon) stored with a process area under a path.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Auditable;

public class ProcessAttachment extends Auditable implements IProcessAttachment {

	public static final String PATH = "path"; //$NON-NLS-1$
	public static final String CONTENT = "content"; //$NON-NLS-1$
	public static final String PROCESS_AREA = "processArea"; //$NON-NLS-1$

	public String getPath() {
		return (String) getProperty(PATH);
	}

	public IContent getContent() {
		return (IContent) getProperty(CONTENT);
	}

	public com.ibm.team.repository.common.IItem getFullState() {
		return this;
	}
}
