// Stand-in for the team platform's template instantiation history (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

public class TemplateInstantiationHistory {
}
