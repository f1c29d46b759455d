// Stand-in for the team platform's copy to project area wizard (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.Wizard;

public abstract class CopyToProjectAreaWizard extends Wizard {

    public static class CopyToProjectAreaAction extends Action {
    }
}
