// Stand-in for the team platform's link types (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.links;

public class LinkTypes {
}
