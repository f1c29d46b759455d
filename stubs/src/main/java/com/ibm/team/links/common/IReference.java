// Stand-in for the team platform's reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

import java.net.URI;

public interface IReference {

	/** The link this reference is an end of, or null while it is in no link. */
	ILink getLink();

	String getComment();

	boolean isItemReference();

	boolean isURIReference();

	/** The referenced item's current state (item references) or the URI (URI references). */
	Object resolve();

	IReference makeClone();

	URI createURI();

	/** True when both reference the same item or URI, whatever their comments. */
	boolean sameDetailsExcludingCommentAs(IReference other);
}
