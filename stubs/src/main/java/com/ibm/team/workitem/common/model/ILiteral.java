// Stand-in for the team platform's literal (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import java.net.URL;

public interface ILiteral {

	Identifier<? extends ILiteral> getIdentifier2();

	String getName();

	URL getIconURL();
}
