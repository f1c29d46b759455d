// Stand-in for the team platform's development line (timeline) item: its iterations and current iteration.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;

public class DevelopmentLine extends Auditable implements IDevelopmentLine {

	public static final String ID = "id"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String CURRENT_ITERATION = "currentIteration"; //$NON-NLS-1$
	/** The top-level iterations, in order. */
	public static final String ITERATIONS = "iterations"; //$NON-NLS-1$
	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$

	public String getId() {
		return (String) getProperty(ID);
	}

	public String getName() {
		return (String) getProperty(NAME);
	}

	public String getLabel() {
		return getName() != null ? getName() : getId();
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public IIterationHandle getCurrentIteration() {
		return (IIterationHandle) getProperty(CURRENT_ITERATION);
	}

	public IIterationHandle[] getIterations() {
		return getListProperty(ITERATIONS).toArray(new IIterationHandle[0]);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA);
	}
}
