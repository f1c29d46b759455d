// Stand-in for the team platform's configuration data aspect (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.form;

public class ConfigurationDataAspect extends com.ibm.team.process.ide.ui.ProcessAspect {

	// Stand-in: the aspect of one configuration-data (or advisor) element (see ProcessAspect).
	public ConfigurationDataAspect(team.platform.stubs.internal.ProcessContainerWorkingCopy workingCopy, String id, com.ibm.team.process.ide.ui.ProcessAspect parent) {
		super(workingCopy, id, parent);
	}

	/** True when the element is marked final="true" (child areas may not change it). */
	public boolean isFinal() {
		com.ibm.team.process.common.ModelElement element = getConfigurationElement();
		return element != null && Boolean.parseBoolean(element.getAttribute("final")); //$NON-NLS-1$
	}
}
