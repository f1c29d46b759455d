// Stand-in for the team platform's iteration structure working copy: the development lines and iterations of a project area, read from the repository.
package team.platform.stubs.internal;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IterationStructure implements IIterationStructureWorkingCopy {

	private final TeamRepository fRepository;
	private final IProjectAreaHandle fProjectArea;

	public IterationStructure(TeamRepository repository, IProjectAreaHandle projectArea) {
		fRepository = repository;
		fProjectArea = projectArea;
	}

	public IDevelopmentLine[] getDevelopmentLines() {
		List<IDevelopmentLine> result = new ArrayList<IDevelopmentLine>();
		for (IDevelopmentLine line : fRepository.store().<IDevelopmentLine> all(IDevelopmentLine.ITEM_TYPE))
			if (fProjectArea.sameItemId(line.getProjectArea()))
				result.add(line);
		return result.toArray(new IDevelopmentLine[result.size()]);
	}

	public IIteration[] getIterations(IDevelopmentLine developmentLine) {
		return resolve(developmentLine.getIterations());
	}

	public IIteration[] getChildIterations(IIteration iteration) {
		return resolve(iteration.getChildren());
	}

	public IIteration getParentIteration(IIterationHandle iteration) {
		IIteration resolved = (IIteration) current(iteration);
		return resolved == null ? null : (IIteration) current(resolved.getParent());
	}

	public IDevelopmentLine getDevelopmentLine(IIterationHandle iteration) {
		IIteration resolved = (IIteration) current(iteration);
		return resolved == null ? null : (IDevelopmentLine) current(resolved.getDevelopmentLine());
	}

	public boolean isCompletedIteration(IIterationHandle iteration) {
		IIteration resolved = (IIteration) current(iteration);
		return resolved != null && resolved.getEndDate() != null && resolved.getEndDate().before(new Date());
	}

	private Object current(IItemHandle handle) {
		return handle == null ? null : fRepository.store().current(handle.getItemId());
	}

	private IIteration[] resolve(IIterationHandle[] handles) {
		List<IIteration> result = new ArrayList<IIteration>();
		if (handles != null)
			for (IIterationHandle handle : handles)
				if (current(handle) != null)
					result.add((IIteration) current(handle));
		return result.toArray(new IIteration[result.size()]);
	}
}
