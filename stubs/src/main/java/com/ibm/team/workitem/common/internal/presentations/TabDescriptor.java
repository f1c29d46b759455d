// Stand-in for the team platform's tab descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class TabDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {
}
