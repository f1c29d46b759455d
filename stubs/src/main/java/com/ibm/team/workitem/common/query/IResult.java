// Stand-in for the team platform's result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.IItemHandle;

public interface IResult {

	IItemHandle getItem();
}
