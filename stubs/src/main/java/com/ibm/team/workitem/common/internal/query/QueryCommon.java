// Stand-in for the team platform's query common (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query;

import java.util.Collections;
import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.query.IQueryType;

public class QueryCommon {

	/**
	 * The query editor presentation of the query type in the project area. The stand-in repository
	 * configures no presentation kinds for attributes, so every attribute gets its default control.
	 */
	public QueryEditorPresentation findConfiguration(IProjectAreaHandle projectArea, IQueryType queryType, IProgressMonitor monitor) throws TeamRepositoryException {
		return new QueryEditorPresentation(queryType, Collections.<String, IControlPresentationDescriptor> emptyMap());
	}
}
