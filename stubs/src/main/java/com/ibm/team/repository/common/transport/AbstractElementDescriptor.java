// Stand-in for the team platform's abstract element descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.transport;

public abstract class AbstractElementDescriptor {
}
