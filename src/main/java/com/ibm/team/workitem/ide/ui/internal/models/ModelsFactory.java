package com.ibm.team.workitem.ide.ui.internal.models;

import com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage
 * @generated
 */
public interface ModelsFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ModelsFactory eINSTANCE = ModelsFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Work Item IDEUI Model</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Work Item IDEUI Model</em>'.
	 * @generated
	 */
	WorkItemIDEUIModel createWorkItemIDEUIModel();

	/**
	 * Returns a new object of class '<em>Interval History</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Interval History</em>'.
	 * @generated
	 */
	IntervalHistory createIntervalHistory();

	/**
	 * Returns a new object of class '<em>Category History</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Category History</em>'.
	 * @generated
	 */
	CategoryHistory createCategoryHistory();

	/**
	 * Returns a new object of class '<em>Category History Entry</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Category History Entry</em>'.
	 * @generated
	 */
	CategoryHistoryEntry createCategoryHistoryEntry();

	/**
	 * Returns a new object of class '<em>Interval History Entry</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Interval History Entry</em>'.
	 * @generated
	 */
	IntervalHistoryEntry createIntervalHistoryEntry();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ModelsPackage getModelsPackage();

} //ModelsFactory
