// Stand-in for the team platform's section descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class SectionDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {
}
