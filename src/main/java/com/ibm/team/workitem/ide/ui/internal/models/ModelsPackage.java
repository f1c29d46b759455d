package com.ibm.team.workitem.ide.ui.internal.models;

import com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.workitem.ide.ui.internal.models.ModelsFactory
 * @model kind="package"
 * @generated
 */
public interface ModelsPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "models";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http:///WorkItem_IDE_UI/models.ecore";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "WorkItem_IDE_UI.models";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ModelsPackage eINSTANCE = ModelsPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.WorkItemIDEUIModelImpl <em>Work Item IDEUI Model</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.WorkItemIDEUIModelImpl
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getWorkItemIDEUIModel()
	 * @generated
	 */
	int WORK_ITEM_IDEUI_MODEL = 0;

	/**
	 * The feature id for the '<em><b>Category History</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_IDEUI_MODEL__CATEGORY_HISTORY = 0;

	/**
	 * The feature id for the '<em><b>Interval History</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_IDEUI_MODEL__INTERVAL_HISTORY = 1;

	/**
	 * The number of structural features of the '<em>Work Item IDEUI Model</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int WORK_ITEM_IDEUI_MODEL_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryImpl <em>Interval History</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryImpl
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getIntervalHistory()
	 * @generated
	 */
	int INTERVAL_HISTORY = 1;

	/**
	 * The feature id for the '<em><b>Internal Contents</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY__INTERNAL_CONTENTS = 0;

	/**
	 * The number of structural features of the '<em>Interval History</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryImpl <em>Category History</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryImpl
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getCategoryHistory()
	 * @generated
	 */
	int CATEGORY_HISTORY = 2;

	/**
	 * The feature id for the '<em><b>Internal Contents</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY__INTERNAL_CONTENTS = 0;

	/**
	 * The number of structural features of the '<em>Category History</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl <em>Category History Entry</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getCategoryHistoryEntry()
	 * @generated
	 */
	int CATEGORY_HISTORY_ENTRY = 3;

	/**
	 * The feature id for the '<em><b>Project Area</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY_ENTRY__PROJECT_AREA = 0;

	/**
	 * The feature id for the '<em><b>Repository</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY_ENTRY__REPOSITORY = 1;

	/**
	 * The feature id for the '<em><b>Category</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY_ENTRY__CATEGORY = 2;

	/**
	 * The number of structural features of the '<em>Category History Entry</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int CATEGORY_HISTORY_ENTRY_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryEntryImpl <em>Interval History Entry</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryEntryImpl
	 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getIntervalHistoryEntry()
	 * @generated
	 */
	int INTERVAL_HISTORY_ENTRY = 4;

	/**
	 * The feature id for the '<em><b>Project Area</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY_ENTRY__PROJECT_AREA = 0;

	/**
	 * The feature id for the '<em><b>Repository</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY_ENTRY__REPOSITORY = 1;

	/**
	 * The feature id for the '<em><b>Interval</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY_ENTRY__INTERVAL = 2;

	/**
	 * The number of structural features of the '<em>Interval History Entry</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INTERVAL_HISTORY_ENTRY_FEATURE_COUNT = 3;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel <em>Work Item IDEUI Model</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Work Item IDEUI Model</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel
	 * @generated
	 */
	EClass getWorkItemIDEUIModel();

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Category History</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory()
	 * @see #getWorkItemIDEUIModel()
	 * @generated
	 */
	EReference getWorkItemIDEUIModel_CategoryHistory();

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Interval History</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory()
	 * @see #getWorkItemIDEUIModel()
	 * @generated
	 */
	EReference getWorkItemIDEUIModel_IntervalHistory();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory <em>Interval History</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Interval History</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory
	 * @generated
	 */
	EClass getIntervalHistory();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Internal Contents</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents()
	 * @see #getIntervalHistory()
	 * @generated
	 */
	EReference getIntervalHistory_InternalContents();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory <em>Category History</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Category History</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory
	 * @generated
	 */
	EClass getCategoryHistory();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory#getInternalContents <em>Internal Contents</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Internal Contents</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory#getInternalContents()
	 * @see #getCategoryHistory()
	 * @generated
	 */
	EReference getCategoryHistory_InternalContents();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry <em>Category History Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Category History Entry</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry
	 * @generated
	 */
	EClass getCategoryHistoryEntry();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Project Area</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea()
	 * @see #getCategoryHistoryEntry()
	 * @generated
	 */
	EReference getCategoryHistoryEntry_ProjectArea();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Repository</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository()
	 * @see #getCategoryHistoryEntry()
	 * @generated
	 */
	EAttribute getCategoryHistoryEntry_Repository();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Category</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory()
	 * @see #getCategoryHistoryEntry()
	 * @generated
	 */
	EReference getCategoryHistoryEntry_Category();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry <em>Interval History Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Interval History Entry</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry
	 * @generated
	 */
	EClass getIntervalHistoryEntry();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Project Area</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea()
	 * @see #getIntervalHistoryEntry()
	 * @generated
	 */
	EReference getIntervalHistoryEntry_ProjectArea();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Repository</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository()
	 * @see #getIntervalHistoryEntry()
	 * @generated
	 */
	EAttribute getIntervalHistoryEntry_Repository();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Interval</em>'.
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval()
	 * @see #getIntervalHistoryEntry()
	 * @generated
	 */
	EReference getIntervalHistoryEntry_Interval();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ModelsFactory getModelsFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each operation of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.WorkItemIDEUIModelImpl <em>Work Item IDEUI Model</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.WorkItemIDEUIModelImpl
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getWorkItemIDEUIModel()
		 * @generated
		 */
		EClass WORK_ITEM_IDEUI_MODEL = eINSTANCE.getWorkItemIDEUIModel();

		/**
		 * The meta object literal for the '<em><b>Category History</b></em>' containment reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference WORK_ITEM_IDEUI_MODEL__CATEGORY_HISTORY = eINSTANCE.getWorkItemIDEUIModel_CategoryHistory();

		/**
		 * The meta object literal for the '<em><b>Interval History</b></em>' containment reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference WORK_ITEM_IDEUI_MODEL__INTERVAL_HISTORY = eINSTANCE.getWorkItemIDEUIModel_IntervalHistory();

		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryImpl <em>Interval History</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryImpl
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getIntervalHistory()
		 * @generated
		 */
		EClass INTERVAL_HISTORY = eINSTANCE.getIntervalHistory();

		/**
		 * The meta object literal for the '<em><b>Internal Contents</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference INTERVAL_HISTORY__INTERNAL_CONTENTS = eINSTANCE.getIntervalHistory_InternalContents();

		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryImpl <em>Category History</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryImpl
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getCategoryHistory()
		 * @generated
		 */
		EClass CATEGORY_HISTORY = eINSTANCE.getCategoryHistory();

		/**
		 * The meta object literal for the '<em><b>Internal Contents</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference CATEGORY_HISTORY__INTERNAL_CONTENTS = eINSTANCE.getCategoryHistory_InternalContents();

		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl <em>Category History Entry</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getCategoryHistoryEntry()
		 * @generated
		 */
		EClass CATEGORY_HISTORY_ENTRY = eINSTANCE.getCategoryHistoryEntry();

		/**
		 * The meta object literal for the '<em><b>Project Area</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference CATEGORY_HISTORY_ENTRY__PROJECT_AREA = eINSTANCE.getCategoryHistoryEntry_ProjectArea();

		/**
		 * The meta object literal for the '<em><b>Repository</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute CATEGORY_HISTORY_ENTRY__REPOSITORY = eINSTANCE.getCategoryHistoryEntry_Repository();

		/**
		 * The meta object literal for the '<em><b>Category</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference CATEGORY_HISTORY_ENTRY__CATEGORY = eINSTANCE.getCategoryHistoryEntry_Category();

		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryEntryImpl <em>Interval History Entry</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.IntervalHistoryEntryImpl
		 * @see com.ibm.team.workitem.ide.ui.internal.models.impl.ModelsPackageImpl#getIntervalHistoryEntry()
		 * @generated
		 */
		EClass INTERVAL_HISTORY_ENTRY = eINSTANCE.getIntervalHistoryEntry();

		/**
		 * The meta object literal for the '<em><b>Project Area</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference INTERVAL_HISTORY_ENTRY__PROJECT_AREA = eINSTANCE.getIntervalHistoryEntry_ProjectArea();

		/**
		 * The meta object literal for the '<em><b>Repository</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute INTERVAL_HISTORY_ENTRY__REPOSITORY = eINSTANCE.getIntervalHistoryEntry_Repository();

		/**
		 * The meta object literal for the '<em><b>Interval</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference INTERVAL_HISTORY_ENTRY__INTERVAL = eINSTANCE.getIntervalHistoryEntry_Interval();

	}

} //ModelsPackage
