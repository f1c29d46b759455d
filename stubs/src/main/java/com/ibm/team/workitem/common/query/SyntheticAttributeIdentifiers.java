// Stand-in for the team platform's synthetic attribute identifiers (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import java.util.Collections;
import java.util.List;

public class SyntheticAttributeIdentifiers {

	/** The full text of a work item (summary, description, comments...). */
	public static final String FULL_TEXT = "all"; //$NON-NLS-1$

	/** The synthetic attributes that query conditions can use. */
	public static final List<String> QUERYABLE_ATTRIBUTES = Collections.singletonList(FULL_TEXT);

	/** The ids of all synthetic attributes; no attribute may have one of them. */
	public static final List<String> ATTRIBUTE_LIST = QUERYABLE_ATTRIBUTES;
}
