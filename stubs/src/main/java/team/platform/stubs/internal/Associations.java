// Stand-in for the team platform's query sharing: the process areas and users a saved query is shared with (its associations property).
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The associations of a query: the list of target handles in its associations property; changes set a new list. */
public class Associations implements IAssociations {

	private final Auditable fQuery;

	public Associations(Auditable query) {
		fQuery = query;
	}

	@SuppressWarnings("unchecked")
	private List<IAuditableHandle> targets() {
		List<IAuditableHandle> targets = (List<IAuditableHandle>) fQuery.getProperty(IQueryDescriptor.ASSOCIATIONS_PROPERTY);
		return targets == null ? Collections.<IAuditableHandle> emptyList() : targets;
	}

	public List<IAssociation> getContents() {
		return filterTargets(IAuditableHandle.class);
	}

	public List<IAssociation> getPublicContents() {
		return filterTargets(IProcessAreaHandle.class);
	}

	public List<IAssociation> filterTargets(Class<?> targetType) {
		List<IAssociation> result = new ArrayList<IAssociation>();
		for (IAuditableHandle target : targets())
			if (targetType.isInstance(target))
				result.add(createAssociation(target));
		return result;
	}

	public boolean containsTarget(IAuditableHandle target) {
		return indexOf(target) >= 0;
	}

	private int indexOf(IAuditableHandle target) {
		List<IAuditableHandle> targets = targets();
		for (int i = 0; i < targets.size(); i++)
			if (targets.get(i).sameItemId(target))
				return i;
		return -1;
	}

	public IAssociation createAssociation(final IAuditableHandle target) {
		return new IAssociation() {
			public IAuditableHandle getTarget() {
				return target;
			}
		};
	}

	public void associate(IAssociation association) {
		if (!containsTarget(association.getTarget())) {
			List<IAuditableHandle> targets = new ArrayList<IAuditableHandle>(targets());
			targets.add(association.getTarget());
			fQuery.setProperty(IQueryDescriptor.ASSOCIATIONS_PROPERTY, targets);
		}
	}

	public void disassociate(IAssociation association) {
		int index = indexOf(association.getTarget());
		if (index >= 0) {
			List<IAuditableHandle> targets = new ArrayList<IAuditableHandle>(targets());
			targets.remove(index);
			fQuery.setProperty(IQueryDescriptor.ASSOCIATIONS_PROPERTY, targets);
		}
	}
}
