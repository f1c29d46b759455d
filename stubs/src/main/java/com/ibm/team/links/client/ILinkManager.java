// Stand-in for the team platform's link manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.client;

import com.ibm.team.links.common.factory.IReferenceFactory;

public interface ILinkManager {

	IReferenceFactory referenceFactory();
}
