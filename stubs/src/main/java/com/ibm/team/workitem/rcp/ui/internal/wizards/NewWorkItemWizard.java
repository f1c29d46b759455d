// Stand-in for the team platform's new work item wizard (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import org.eclipse.jface.wizard.Wizard;

public abstract class NewWorkItemWizard extends Wizard {
}
