// Stand-in for the team platform's link query page (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

public interface ILinkQueryPage {

	/** The links of this page and of the pages after it. */
	java.util.List<ILink> getAllLinksFromHereOn();
}
