// Stand-in for the team platform's comment (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;
import java.sql.Timestamp;

public interface IComment {

	IContributorHandle getCreator();

	XMLString getHTMLContent();

	Timestamp getCreationDate();
}
