package com.ibm.team.workitem.ide.ui.internal.models;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Interval History</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistory()
 * @model
 * @generated
 */
public interface IntervalHistory {

	/**
	 * Returns the value of the '<em><b>Internal Contents</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Internal Contents</em>' containment reference list.
	 * @see #isSetInternalContents()
	 * @see #unsetInternalContents()
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistory_InternalContents()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	List getInternalContents();

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetInternalContents()
	 * @see #getInternalContents()
	 * @generated
	 */
	void unsetInternalContents();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Internal Contents</em>' containment reference list is set.
	 * @see #unsetInternalContents()
	 * @see #getInternalContents()
	 * @generated
	 */
	boolean isSetInternalContents();

} // IntervalHistory
