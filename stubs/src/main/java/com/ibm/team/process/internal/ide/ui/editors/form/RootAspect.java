// Stand-in for the team platform's root aspect (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.form;

public class RootAspect extends com.ibm.team.process.ide.ui.ProcessAspect {

	// Stand-in: the aspect of the whole process specification; its child aspects are its configuration data.
	public RootAspect(team.platform.stubs.internal.ProcessContainerWorkingCopy workingCopy) {
		super(workingCopy, null, null);
	}

	/** The roles defined in the specification being edited: its "role" elements. */
	public com.ibm.team.process.common.IRole[] getDefinedRoles() {
		org.w3c.dom.NodeList list = ((team.platform.stubs.internal.ProcessContainerWorkingCopy) getProcessContainerWorkingCopy()).parse().getElementsByTagName("role"); //$NON-NLS-1$
		com.ibm.team.process.common.IRole[] roles = new com.ibm.team.process.common.IRole[list.getLength()];
		for (int i = 0; i < roles.length; i++)
			roles[i] = new team.platform.stubs.internal.ConfigurationElement((org.w3c.dom.Element) list.item(i));
		return roles;
	}
}
