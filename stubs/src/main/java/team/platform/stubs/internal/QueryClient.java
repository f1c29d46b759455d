// Stand-in for the team platform's query client: runs work item queries over the stored work items of the repository.
package team.platform.stubs.internal;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class QueryClient extends com.ibm.team.workitem.common.internal.query.QueryCommon implements IQueryClient {

	private final TeamRepository fRepository;

	public QueryClient(TeamRepository repository) {
		fRepository = repository;
	}

	public IQueryResult<IResult> getExpressionResults(IProjectAreaHandle projectArea, Expression expression) {
		return new QueryResult(Queries.run(fRepository, projectArea, expression));
	}

	public int countExpressionResults(IProjectAreaHandle projectArea, Expression expression, IProgressMonitor monitor) throws TeamRepositoryException {
		return Queries.run(fRepository, projectArea, expression).size();
	}

	/** The results of a query, handed out one by one up to the limit. */
	private static class QueryResult implements IQueryResult<IResult> {
		private final List<IItemHandle> fItems;
		private int fLimit = 1000;
		private int fNext;

		QueryResult(List<IItemHandle> items) {
			fItems = items;
		}

		public void setLimit(int limit) {
			fLimit = limit;
		}

		/**
		 * The page size is ignored because this stub already holds every result in memory. In the
		 * platform's query result, the page size sets how many results each request to the server
		 * fetches.
		 */
		public void setPageSize(int pageSize) {
		}

		public boolean hasNext(IProgressMonitor monitor) {
			return fNext < Math.min(fLimit, fItems.size());
		}

		public IResult next(IProgressMonitor monitor) {
			final IItemHandle item = fItems.get(fNext++);
			return new IResult() {
				public IItemHandle getItem() {
					return item;
				}
			};
		}

		public int getTotalSize(IProgressMonitor monitor) {
			return fItems.size();
		}
	}

	private QueryDescriptorWorkingCopyManager fWorkingCopyManager;

	public synchronized IQueryDescriptorWorkingCopyManager getWorkingCopyManager() {
		if (fWorkingCopyManager == null)
			fWorkingCopyManager = new QueryDescriptorWorkingCopyManager(fRepository);
		return fWorkingCopyManager;
	}

	public IQueryDescriptor createQuery(IProjectAreaHandle projectArea, String queryType, String name, Expression expression) {
		Auditable query = (Auditable) IQueryDescriptor.ITEM_TYPE.createItem(fRepository);
		query.setProperty(IQueryDescriptor.NAME_PROPERTY, name);
		query.setProperty(IQueryDescriptor.DESCRIPTION_PROPERTY, ""); //$NON-NLS-1$
		query.setProperty(QueryDescriptor.QUERY_TYPE, queryType);
		query.setProperty(IQueryDescriptor.PROJECTAREA_PROPERTY, projectArea);
		query.setProperty(IQueryDescriptor.CREATOR_PROPERTY, fRepository.loggedInContributor() == null ? null : fRepository.loggedInContributor().getItemHandle());
		query.setProperty(IQueryDescriptor.EXPRESSION_PROPERTY, expression instanceof Statement ? expression : new Statement(new SelectClause(), expression));
		return (IQueryDescriptor) query;
	}
}
