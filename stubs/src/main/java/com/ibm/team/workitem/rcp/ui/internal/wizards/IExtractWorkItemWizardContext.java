// Stand-in for the team platform's extract work item wizard context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import java.util.Set;

/** The attributes (ids) whose values are copied from the source work item to the new one. */
public interface IExtractWorkItemWizardContext {

	Set<String> getCopyProperties();

	void addCopyProperty(String property);

	void removeCopyProperty(String property);
}
