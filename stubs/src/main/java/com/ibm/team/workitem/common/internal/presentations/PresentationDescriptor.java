// Stand-in for the team platform's presentation descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class PresentationDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {
}
