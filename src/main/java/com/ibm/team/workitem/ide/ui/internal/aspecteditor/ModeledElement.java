/*
 * Abstract editable model item whose display name defaults to its identifier.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

public abstract class ModeledElement {
	public abstract String getIdentifier();

	public String getName() {
		return getIdentifier();
	}
}
