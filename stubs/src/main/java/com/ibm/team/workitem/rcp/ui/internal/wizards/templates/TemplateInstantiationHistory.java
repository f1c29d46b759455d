// Stand-in for the team platform's template instantiation history (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

public class TemplateInstantiationHistory {

	/*
	 * Stand-in: the templates a user instantiated in a project area, most recent first, kept for the
	 * session (the template wizard that records them is not part of this plug-in).
	 */
	private static final java.util.Map<com.ibm.team.repository.common.UUID, TemplateInstantiationHistory> HISTORIES = new java.util.HashMap<com.ibm.team.repository.common.UUID, TemplateInstantiationHistory>();

	private final java.util.List<String> fTemplateIds = new java.util.ArrayList<String>();

	/** The history of the project area, or null without one. */
	public static synchronized TemplateInstantiationHistory getInstance(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		if (projectArea == null)
			return null;
		TemplateInstantiationHistory history = HISTORIES.get(projectArea.getItemId());
		if (history == null)
			HISTORIES.put(projectArea.getItemId(), history = new TemplateInstantiationHistory());
		return history;
	}

	public synchronized void deleteEntry(String templateId) {
		fTemplateIds.remove(templateId);
	}
}
