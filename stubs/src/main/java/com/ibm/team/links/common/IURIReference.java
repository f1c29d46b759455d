// Stand-in for the team platform's iuri reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

import java.net.URI;

public interface IURIReference extends com.ibm.team.links.common.IReference {

	URI getURI();
}
