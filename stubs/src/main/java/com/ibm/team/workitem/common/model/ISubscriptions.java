// Stand-in for the team platform's subscriptions (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IContributorHandle;

public interface ISubscriptions {

	IContributorHandle[] getContents();

	boolean contains(IContributorHandle contributor);

	void add(IContributorHandle contributor);

	void remove(IContributorHandle contributor);
}
