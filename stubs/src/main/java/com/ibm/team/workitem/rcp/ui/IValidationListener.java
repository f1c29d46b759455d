// Stand-in for the team platform's validation listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public interface IValidationListener {

	/** Told whether the values entered so far are valid (an error status says what is missing). */
	void validationChanged(org.eclipse.core.runtime.IStatus status);
}
