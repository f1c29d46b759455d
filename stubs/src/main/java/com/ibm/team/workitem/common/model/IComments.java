// Stand-in for the team platform's comments (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;

public interface IComments {

	IComment[] getContents();

	IComment createComment(IContributorHandle creator, XMLString content);

	void append(IComment comment);
}
