package com.ibm.team.workitem.ide.ui.internal.models;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Category History Entry</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getCategoryHistoryEntry()
 * @model
 * @generated
 */
public interface CategoryHistoryEntry {
	/**
	 * Returns the value of the '<em><b>Project Area</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Project Area</em>' reference.
	 * @see #isSetProjectArea()
	 * @see #unsetProjectArea()
	 * @see #setProjectArea(IProjectAreaHandle)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getCategoryHistoryEntry_ProjectArea()
	 * @model unsettable="true"
	 * @generated
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}' reference.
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
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetProjectArea()
	 * @see #getProjectArea()
	 * @see #setProjectArea(IProjectAreaHandle)
	 * @generated
	 */
	void unsetProjectArea();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}' reference is set.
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
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getCategoryHistoryEntry_Repository()
	 * @model unsettable="true"
	 * @generated
	 */
	String getRepository();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRepository()
	 * @see #getRepository()
	 * @see #setRepository(String)
	 * @generated
	 */
	void unsetRepository();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}' attribute is set.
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
	 * Returns the value of the '<em><b>Category</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Category</em>' reference.
	 * @see #isSetCategory()
	 * @see #unsetCategory()
	 * @see #setCategory(ICategoryHandle)
	 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage#getCategoryHistoryEntry_Category()
	 * @model unsettable="true"
	 * @generated
	 */
	ICategoryHandle getCategory();

	/**
	 * Sets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Category</em>' reference.
	 * @see #isSetCategory()
	 * @see #unsetCategory()
	 * @see #getCategory()
	 * @generated
	 */
	void setCategory(ICategoryHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCategory()
	 * @see #getCategory()
	 * @see #setCategory(ICategoryHandle)
	 * @generated
	 */
	void unsetCategory();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Category</em>' reference is set.
	 * @see #unsetCategory()
	 * @see #getCategory()
	 * @see #setCategory(ICategoryHandle)
	 * @generated
	 */
	boolean isSetCategory();

} // CategoryHistoryEntry
