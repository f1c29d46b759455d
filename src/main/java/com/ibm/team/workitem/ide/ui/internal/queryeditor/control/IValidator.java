/*
 * Checks one value and reports the outcome as an IStatus.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import org.eclipse.core.runtime.IStatus;

public interface IValidator {
	
	IStatus validate(Object value);

}
