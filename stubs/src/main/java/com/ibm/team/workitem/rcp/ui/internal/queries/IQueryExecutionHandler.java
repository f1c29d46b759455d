// Stand-in for the team platform's query execution handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.workitem.common.query.IQueryDescriptor;
import org.eclipse.swt.widgets.Shell;

public interface IQueryExecutionHandler {

	/** Asked before a query runs; false cancels the run. */
	boolean handleUnboundQueryParameterValues(IQueryDescriptor query, Shell shell);
}
