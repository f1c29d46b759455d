package com.ibm.team.workitem.ide.ui.internal.models;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Work Item IDEUI Model</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getWorkItemIDEUIModel()
 * @model
 * @generated
 */
public interface WorkItemIDEUIModel {

	/**
	 * Returns the value of the '<em><b>Category History</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Category History</em>' containment reference.
	 * @see #isSetCategoryHistory()
	 * @see #unsetCategoryHistory()
	 * @see #setCategoryHistory(CategoryHistory)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getWorkItemIDEUIModel_CategoryHistory()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	CategoryHistory getCategoryHistory();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Category History</em>' containment reference.
	 * @see #isSetCategoryHistory()
	 * @see #unsetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @generated
	 */
	void setCategoryHistory(CategoryHistory value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @see #setCategoryHistory(CategoryHistory)
	 * @generated
	 */
	void unsetCategoryHistory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Category History</em>' containment reference is set.
	 * @see #unsetCategoryHistory()
	 * @see #getCategoryHistory()
	 * @see #setCategoryHistory(CategoryHistory)
	 * @generated
	 */
	boolean isSetCategoryHistory();

	/**
	 * Returns the value of the '<em><b>Interval History</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Interval History</em>' containment reference.
	 * @see #isSetIntervalHistory()
	 * @see #unsetIntervalHistory()
	 * @see #setIntervalHistory(IntervalHistory)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getWorkItemIDEUIModel_IntervalHistory()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	IntervalHistory getIntervalHistory();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Interval History</em>' containment reference.
	 * @see #isSetIntervalHistory()
	 * @see #unsetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @generated
	 */
	void setIntervalHistory(IntervalHistory value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @see #setIntervalHistory(IntervalHistory)
	 * @generated
	 */
	void unsetIntervalHistory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Interval History</em>' containment reference is set.
	 * @see #unsetIntervalHistory()
	 * @see #getIntervalHistory()
	 * @see #setIntervalHistory(IntervalHistory)
	 * @generated
	 */
	boolean isSetIntervalHistory();

} // WorkItemIDEUIModel
