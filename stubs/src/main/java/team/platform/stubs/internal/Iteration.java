// Stand-in for the team platform's iteration item: dates, children, parent and development line.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.util.Date;

public class Iteration extends Auditable implements IIteration {

	public static final String ID = "id"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String START_DATE = "startDate"; //$NON-NLS-1$
	public static final String END_DATE = "endDate"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String HAS_DELIVERABLE = "hasDeliverable"; //$NON-NLS-1$
	public static final String CHILDREN = "children"; //$NON-NLS-1$
	public static final String PARENT = "parent"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE = "developmentLine"; //$NON-NLS-1$

	public String getId() {
		return (String) getProperty(ID);
	}

	public String getName() {
		return (String) getProperty(NAME);
	}

	public String getLabel() {
		return getName() != null ? getName() : getId();
	}

	public Date getStartDate() {
		return (Date) getProperty(START_DATE);
	}

	public Date getEndDate() {
		return (Date) getProperty(END_DATE);
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public boolean hasDeliverable() {
		return Boolean.TRUE.equals(getProperty(HAS_DELIVERABLE));
	}

	public IIterationHandle[] getChildren() {
		return getListProperty(CHILDREN).toArray(new IIterationHandle[0]);
	}

	public IIterationHandle getParent() {
		return (IIterationHandle) getProperty(PARENT);
	}

	public IDevelopmentLineHandle getDevelopmentLine() {
		return (IDevelopmentLineHandle) getProperty(DEVELOPMENT_LINE);
	}
}
