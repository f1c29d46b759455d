package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * A control that can be used to specify a query condition.
 * 
 */
public interface IConditionControl {

	/**
	 * Initializes the control. This method is called before the control is created and can be used
	 * to store the reference to the {@link IConditionControlSite site} in order to access services.
	 * 
	 * @param site
	 *            the site through which the {@link IConditionControl} gets access to its services
	 */
	void init(IConditionControlSite site);

	/**
	 * Creates the controls UI components as a child of the given <code>parent</code> control.
	 * 
	 * @param parent
	 *            the containing control
	 */
	void createContent(Composite parent);

	/**
	 * Sets the input for the condition control.
	 * 
	 * @param input
	 *            the input
	 */
	void setInput(ConditionControlInput input);

	/**
	 * Sets the keyboard focus to the control.
	 */
	void setFocus();

	/**
	 * Gets this control's selection provider. If there is no meaningful selection provider then
	 * <code>null</code> will be returned.
	 * 
	 * @return the selection provider or <code>null</code> if there is none
	 */
	ISelectionProvider getSelectionProvider();

	/**
	 * Will be called whenever the condition's operator might have changed.
	 * 
	 * @param operation
	 *            the operation to check
	 * @param values
	 *            values of the operation
	 * @return <code>null</code> if the given <code>operation</code> is valid or another valid {@link AttributeOperation}
	 *         that the receiver suggests as alternative
	 */
	AttributeOperation validateOperator(AttributeOperation operation, Collection<Object> values);

	/**
	 * Whether or not the control wishes to have contributions in the Views toolbar.
	 * 
	 * @return true if the control wishes to have contributions in the Views toolbar
	 */
	boolean hasToolBarContributions();

	/**
	 * Enables or disables the control's input (for example while the condition asks for an unset
	 * value).
	 */
	void setEnabled(boolean enabled);

}
