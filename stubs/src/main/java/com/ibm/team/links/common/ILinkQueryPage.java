// Stand-in for the team platform's link query page (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

public interface ILinkQueryPage {
}
