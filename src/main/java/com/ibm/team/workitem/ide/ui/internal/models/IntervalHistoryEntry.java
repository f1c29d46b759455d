package com.ibm.team.workitem.ide.ui.internal.models;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Interval History Entry</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistoryEntry()
 * @model
 * @generated
 */
public interface IntervalHistoryEntry {
	/**
	 * Returns the value of the '<em><b>Project Area</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Project Area</em>' reference.
	 * @see #isSetProjectArea()
	 * @see #unsetProjectArea()
	 * @see #setProjectArea(IProjectAreaHandle)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistoryEntry_ProjectArea()
	 * @model unsettable="true"
	 * @generated
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Project Area</em>' reference.
	 * @see #isSetProjectArea()
	 * @see #unsetProjectArea()
	 * @see #getProjectArea()
	 * @generated
	 */
	void setProjectArea(IProjectAreaHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetProjectArea()
	 * @see #getProjectArea()
	 * @see #setProjectArea(IProjectAreaHandle)
	 * @generated
	 */
	void unsetProjectArea();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Project Area</em>' reference is set.
	 * @see #unsetProjectArea()
	 * @see #getProjectArea()
	 * @see #setProjectArea(IProjectAreaHandle)
	 * @generated
	 */
	boolean isSetProjectArea();

	/**
	 * Returns the value of the '<em><b>Repository</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Repository</em>' attribute.
	 * @see #isSetRepository()
	 * @see #unsetRepository()
	 * @see #setRepository(String)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistoryEntry_Repository()
	 * @model unsettable="true"
	 * @generated
	 */
	String getRepository();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Repository</em>' attribute.
	 * @see #isSetRepository()
	 * @see #unsetRepository()
	 * @see #getRepository()
	 * @generated
	 */
	void setRepository(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRepository()
	 * @see #getRepository()
	 * @see #setRepository(String)
	 * @generated
	 */
	void unsetRepository();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Repository</em>' attribute is set.
	 * @see #unsetRepository()
	 * @see #getRepository()
	 * @see #setRepository(String)
	 * @generated
	 */
	boolean isSetRepository();

	/**
	 * Returns the value of the '<em><b>Interval</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Interval</em>' reference.
	 * @see #isSetInterval()
	 * @see #unsetInterval()
	 * @see #setInterval(IIterationHandle)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getIntervalHistoryEntry_Interval()
	 * @model unsettable="true"
	 * @generated
	 */
	IIterationHandle getInterval();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Interval</em>' reference.
	 * @see #isSetInterval()
	 * @see #unsetInterval()
	 * @see #getInterval()
	 * @generated
	 */
	void setInterval(IIterationHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetInterval()
	 * @see #getInterval()
	 * @see #setInterval(IIterationHandle)
	 * @generated
	 */
	void unsetInterval();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Interval</em>' reference is set.
	 * @see #unsetInterval()
	 * @see #getInterval()
	 * @see #setInterval(IIterationHandle)
	 * @generated
	 */
	boolean isSetInterval();

} // IntervalHistoryEntry
