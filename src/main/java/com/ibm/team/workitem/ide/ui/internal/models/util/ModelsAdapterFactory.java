package com.ibm.team.workitem.ide.ui.internal.models.util;

import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage
 * @generated
 */
public class ModelsAdapterFactory extends AdapterFactoryImpl {
	/**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected static ModelsPackage modelPackage;

	/**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public ModelsAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ModelsPackage.eINSTANCE;
		}
	}

	/**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
	@Override
    public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected ModelsSwitch modelSwitch =
		new ModelsSwitch() {
			@Override
            public Object caseWorkItemIDEUIModel(WorkItemIDEUIModel object) {
				return createWorkItemIDEUIModelAdapter();
			}
			@Override
            public Object caseIntervalHistory(IntervalHistory object) {
				return createIntervalHistoryAdapter();
			}
			@Override
            public Object caseCategoryHistory(CategoryHistory object) {
				return createCategoryHistoryAdapter();
			}
			@Override
            public Object caseCategoryHistoryEntry(CategoryHistoryEntry object) {
				return createCategoryHistoryEntryAdapter();
			}
			@Override
            public Object caseIntervalHistoryEntry(IntervalHistoryEntry object) {
				return createIntervalHistoryEntryAdapter();
			}
			@Override
            public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
	@Override
    public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel <em>Work Item IDE UI Model</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel
     * @generated
     */
	public Adapter createWorkItemIDEUIModelAdapter() {
		return null;
	}

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory <em>Interval History</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory
     * @generated
     */
	public Adapter createIntervalHistoryAdapter() {
		return null;
	}

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory <em>Category History</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory
     * @generated
     */
	public Adapter createCategoryHistoryAdapter() {
		return null;
	}

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry <em>Category History Entry</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry
     * @generated
     */
	public Adapter createCategoryHistoryEntryAdapter() {
		return null;
	}

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry <em>Interval History Entry</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry
     * @generated
     */
	public Adapter createIntervalHistoryEntryAdapter() {
		return null;
	}

	/**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
