// Stand-in for the team platform's item query: the work items of a query model that meet a filter predicate.
package team.platform.stubs.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;

public class ItemQuery implements IItemQuery {

	private final ItemPredicate fFilter;

	ItemQuery(ItemPredicate filter) {
		fFilter = filter;
	}

	public IItemQuery filter(IPredicate predicate) {
		return new ItemQuery(fFilter == null ? (ItemPredicate) predicate : (ItemPredicate) fFilter._and(predicate));
	}

	/** Whether the stored work item meets the filter of the expression's query (and of its project area). */
	public static boolean matches(ASTExpression expression, Auditable workItem) {
		ItemQuery query = (ItemQuery) expression.getItemQuery();
		if (expression.getProjectArea() != null) {
			Object area = workItem.getProperty(com.ibm.team.workitem.common.model.IWorkItem.PROJECT_AREA_PROPERTY);
			if (!(area instanceof com.ibm.team.repository.common.IItemHandle)
					|| !((com.ibm.team.repository.common.IItemHandle) area).sameItemId(expression.getProjectArea()))
				return false;
		}
		return query == null || query.fFilter == null || query.fFilter.matches(workItem);
	}

	/** Makes queries of any query model (the model's fields make the predicates). */
	public static final IItemQuery.IFactory FACTORY = new IItemQuery.IFactory() {
		// The query model is ignored, unlike the platform, whose queries are of that model.
		public IItemQuery newInstance(Object queryModel) {
			return new ItemQuery(null);
		}
	};
}
