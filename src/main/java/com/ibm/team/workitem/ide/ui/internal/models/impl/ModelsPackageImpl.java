package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class ModelsPackageImpl extends EPackageImpl implements ModelsPackage
{
	/**
	 * The meta object for the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel <em>Work Item IDEUI Model</em>}' class.
	 * @see #getWorkItemIDEUIModel()
	 */
	private EClass workItemIDEUIModelEClass = null;

	/**
	 * The meta object for the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory <em>Interval History</em>}' class.
	 * @see #getIntervalHistory()
	 */
	private EClass intervalHistoryEClass = null;

	/**
	 * The meta object id of the '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel <em>Work Item IDEUI Model</em>}' class.
	 * @see #getWorkItemIDEUIModel()
	 */
	private static final int WORK_ITEM_IDEUI_MODEL = 0;

	/**
	 * The feature id of the 'Category History' containment reference of '<em>Work Item IDEUI Model</em>'.
	 */
	private static final int WORK_ITEM_IDEUI_MODEL__CATEGORY_HISTORY = 0;

	/**
	 * The feature id of the 'Interval History' containment reference of '<em>Work Item IDEUI Model</em>'.
	 */
	private static final int WORK_ITEM_IDEUI_MODEL__INTERVAL_HISTORY = 1;

	/**
	 * The meta object id of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory <em>Interval History</em>}' class.
	 * @see #getIntervalHistory()
	 */
	private static final int INTERVAL_HISTORY = 1;

	/**
	 * The feature id of the 'Internal Contents' containment reference list of '<em>Interval History</em>'.
	 */
	private static final int INTERVAL_HISTORY__INTERNAL_CONTENTS = 0;

	/**
	 * The meta object for the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory <em>Category History</em>}' class.
	 * @see #getCategoryHistory()
	 */
	private EClass categoryHistoryEClass = null;

	/**
	 * The meta object id of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory <em>Category History</em>}' class.
	 * @see #getCategoryHistory()
	 */
	private static final int CATEGORY_HISTORY = 2;

	/**
	 * The feature id of the 'Internal Contents' containment reference list of '<em>Category History</em>'.
	 */
	private static final int CATEGORY_HISTORY__INTERNAL_CONTENTS = 0;

	/**
	 * The meta object for the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry <em>Category History Entry</em>}' class.
	 * @see #getCategoryHistoryEntry()
	 */
	private EClass categoryHistoryEntryEClass = null;

	/**
	 * The meta object id of the '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry <em>Category History Entry</em>}' class.
	 * @see #getCategoryHistoryEntry()
	 */
	private static final int CATEGORY_HISTORY_ENTRY = 3;

	/**
	 * The feature id of the 'Category' reference of '<em>Category History Entry</em>'.
	 */
	private static final int CATEGORY_HISTORY_ENTRY__CATEGORY = 2;

	/**
	 * The feature id of the 'Repository' attribute of '<em>Category History Entry</em>'.
	 */
	private static final int CATEGORY_HISTORY_ENTRY__REPOSITORY = 1;

	/**
	 * The feature id of the 'Project Area' reference of '<em>Category History Entry</em>'.
	 */
	private static final int CATEGORY_HISTORY_ENTRY__PROJECT_AREA = 0;

	/**
	 * The meta object for the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry <em>Interval History Entry</em>}' class.
	 * @see #getIntervalHistoryEntry()
	 */
	private EClass intervalHistoryEntryEClass = null;

	/**
	 * The feature id of the 'Interval' reference of '<em>Interval History Entry</em>'.
	 */
	private static final int INTERVAL_HISTORY_ENTRY__INTERVAL = 2;

	/**
	 * The feature id of the 'Repository' attribute of '<em>Interval History Entry</em>'.
	 */
	private static final int INTERVAL_HISTORY_ENTRY__REPOSITORY = 1;

	/**
	 * The feature id of the 'Project Area' reference of '<em>Interval History Entry</em>'.
	 */
	private static final int INTERVAL_HISTORY_ENTRY__PROJECT_AREA = 0;

	/**
	 * The meta object id of the '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry <em>Interval History Entry</em>}' class.
	 * @see #getIntervalHistoryEntry()
	 */
	private static final int INTERVAL_HISTORY_ENTRY = 4;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 * @generated
	 */
	private ModelsPackageImpl()
	{
		super("http:///WorkItem_IDE_UI/models.ecore", ModelsFactory.eINSTANCE); //$NON-NLS-1$
	}

	/**
	 * A flag indicating if the package singleton object has been initialized.
	 * @see #init()
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Initializes the package singleton upon demand.
	 * <!-- begin-user-doc -->
	 * Obtains or constructs the package, initializes it, freezes it and returns it.
	 * <!-- end-user-doc -->
	 * @return The initialized package singleton.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static ModelsPackage init()
	{
		if (isInited) return (ModelsPackage) EPackage.Registry.INSTANCE.getEPackage("http:///WorkItem_IDE_UI/models.ecore"); //$NON-NLS-1$
	
		// Obtain or create and register package
		final ModelsPackageImpl theModelsPackage = (ModelsPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("http:///WorkItem_IDE_UI/models.ecore") instanceof ModelsPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///WorkItem_IDE_UI/models.ecore") : new ModelsPackageImpl()); //$NON-NLS-1$ //$NON-NLS-2$
	
		isInited = true;
	
		// Obtain or create and register interdependencies
		ProcessPackage.eINSTANCE.eClass();
		ModelPackage.eINSTANCE.eClass();
		RepositoryPackage.eINSTANCE.eClass();
	
		// Create package meta-data objects
		theModelsPackage.createPackageContents();
	
		// Initialize created meta-data
		theModelsPackage.initializePackageContents();
	
		// Freeze the package
		theModelsPackage.freeze();
	
		return theModelsPackage;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel <em>Work Item IDEUI Model</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the '<em>Work Item IDEUI Model</em>' class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getWorkItemIDEUIModel()
	{
		return workItemIDEUIModelEClass;
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory <em>Category History</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Category History</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getCategoryHistory()
	 * @see #getWorkItemIDEUIModel()
	 */
	public EReference getWorkItemIDEUIModel_CategoryHistory()
	{
		return (EReference)workItemIDEUIModelEClass.getEStructuralFeatures().get(WORK_ITEM_IDEUI_MODEL__CATEGORY_HISTORY);
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory <em>Interval History</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Interval History</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel#getIntervalHistory()
	 * @see #getWorkItemIDEUIModel()
	 */
	public EReference getWorkItemIDEUIModel_IntervalHistory()
	{
		return (EReference)workItemIDEUIModelEClass.getEStructuralFeatures().get(WORK_ITEM_IDEUI_MODEL__INTERVAL_HISTORY);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory <em>Interval History</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the '<em>Interval History</em>' class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getIntervalHistory()
	{
		return intervalHistoryEClass;
	}

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents <em>Internal Contents</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference list '<em>Internal Contents</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory#getInternalContents()
	 * @see #getIntervalHistory()
	 */
	public EReference getIntervalHistory_InternalContents()
	{
		return (EReference)intervalHistoryEClass.getEStructuralFeatures().get(INTERVAL_HISTORY__INTERNAL_CONTENTS);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory <em>Category History</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the '<em>Category History</em>' class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCategoryHistory()
	{
		return categoryHistoryEClass;
	}

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory#getInternalContents <em>Internal Contents</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference list '<em>Internal Contents</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory#getInternalContents()
	 * @see #getCategoryHistory()
	 */
	public EReference getCategoryHistory_InternalContents()
	{
		return (EReference)categoryHistoryEClass.getEStructuralFeatures().get(CATEGORY_HISTORY__INTERNAL_CONTENTS);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry <em>Category History Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the '<em>Category History Entry</em>' class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getCategoryHistoryEntry()
	{
		return categoryHistoryEntryEClass;
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea <em>Project Area</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Project Area</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getProjectArea()
	 * @see #getCategoryHistoryEntry()
	 */
	public EReference getCategoryHistoryEntry_ProjectArea()
	{
		return (EReference)categoryHistoryEntryEClass.getEStructuralFeatures().get(CATEGORY_HISTORY_ENTRY__PROJECT_AREA);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository <em>Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the attribute '<em>Repository</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getRepository()
	 * @see #getCategoryHistoryEntry()
	 */
	public EAttribute getCategoryHistoryEntry_Repository()
	{
		return (EAttribute)categoryHistoryEntryEClass.getEStructuralFeatures().get(CATEGORY_HISTORY_ENTRY__REPOSITORY);
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory <em>Category</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Category</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry#getCategory()
	 * @see #getCategoryHistoryEntry()
	 */
	public EReference getCategoryHistoryEntry_Category()
	{
		return (EReference)categoryHistoryEntryEClass.getEStructuralFeatures().get(CATEGORY_HISTORY_ENTRY__CATEGORY);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry <em>Interval History Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the '<em>Interval History Entry</em>' class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getIntervalHistoryEntry()
	{
		return intervalHistoryEntryEClass;
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea <em>Project Area</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Project Area</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getProjectArea()
	 * @see #getIntervalHistoryEntry()
	 */
	public EReference getIntervalHistoryEntry_ProjectArea()
	{
		return (EReference)intervalHistoryEntryEClass.getEStructuralFeatures().get(INTERVAL_HISTORY_ENTRY__PROJECT_AREA);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository <em>Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the attribute '<em>Repository</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getRepository()
	 * @see #getIntervalHistoryEntry()
	 */
	public EAttribute getIntervalHistoryEntry_Repository()
	{
		return (EAttribute)intervalHistoryEntryEClass.getEStructuralFeatures().get(INTERVAL_HISTORY_ENTRY__REPOSITORY);
	}

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval <em>Interval</em>}'.
	 * <!-- begin-user-doc -->
	 * @return The meta object for the containment reference '<em>Interval</em>'.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry#getInterval()
	 * @see #getIntervalHistoryEntry()
	 */
	public EReference getIntervalHistoryEntry_Interval()
	{
		return (EReference)intervalHistoryEntryEClass.getEStructuralFeatures().get(INTERVAL_HISTORY_ENTRY__INTERVAL);
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * @return The factory that creates the instances of the model.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ModelsFactory getModelsFactory()
	{
		return (ModelsFactory) getEFactoryInstance();
	}

	/**
	 * A flag indicating if the package contents have been created.
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	public void createPackageContents()
	{
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		workItemIDEUIModelEClass = createEClass(WORK_ITEM_IDEUI_MODEL);
		createEReference(workItemIDEUIModelEClass, WORK_ITEM_IDEUI_MODEL__CATEGORY_HISTORY);
		createEReference(workItemIDEUIModelEClass, WORK_ITEM_IDEUI_MODEL__INTERVAL_HISTORY);

		intervalHistoryEClass = createEClass(INTERVAL_HISTORY);
		createEReference(intervalHistoryEClass, INTERVAL_HISTORY__INTERNAL_CONTENTS);

		categoryHistoryEClass = createEClass(CATEGORY_HISTORY);
		createEReference(categoryHistoryEClass, CATEGORY_HISTORY__INTERNAL_CONTENTS);

		categoryHistoryEntryEClass = createEClass(CATEGORY_HISTORY_ENTRY);
		createEReference(categoryHistoryEntryEClass, CATEGORY_HISTORY_ENTRY__PROJECT_AREA);
		createEAttribute(categoryHistoryEntryEClass, CATEGORY_HISTORY_ENTRY__REPOSITORY);
		createEReference(categoryHistoryEntryEClass, CATEGORY_HISTORY_ENTRY__CATEGORY);

		intervalHistoryEntryEClass = createEClass(INTERVAL_HISTORY_ENTRY);
		createEReference(intervalHistoryEntryEClass, INTERVAL_HISTORY_ENTRY__PROJECT_AREA);
		createEAttribute(intervalHistoryEntryEClass, INTERVAL_HISTORY_ENTRY__REPOSITORY);
		createEReference(intervalHistoryEntryEClass, INTERVAL_HISTORY_ENTRY__INTERVAL);
	}

	/**
	 * A flag indicating if the package contents have been initialized.
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents()
	{
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("models"); //$NON-NLS-1$
		setNsPrefix("WorkItem_IDE_UI.models"); //$NON-NLS-1$
		setNsURI("http:///WorkItem_IDE_UI/models.ecore"); //$NON-NLS-1$

		// Obtain other dependent packages
		final ProcessPackage theProcessPackage = (ProcessPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process"); //$NON-NLS-1$
		final ModelPackage theModelPackage = (ModelPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.workitem"); //$NON-NLS-1$

		// Initialize classes and features
		initEClass(workItemIDEUIModelEClass, WorkItemIDEUIModel.class, "WorkItemIDEUIModel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getWorkItemIDEUIModel_CategoryHistory(), getCategoryHistory(), null, "categoryHistory", null, 1, 1, WorkItemIDEUIModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getWorkItemIDEUIModel_IntervalHistory(), this.getIntervalHistory(), null, "intervalHistory", null, 1, 1, WorkItemIDEUIModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(intervalHistoryEClass, IntervalHistory.class, "IntervalHistory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getIntervalHistory_InternalContents(), this.getIntervalHistoryEntry(), null, "internalContents", null, 0, -1, IntervalHistory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(categoryHistoryEClass, CategoryHistory.class, "CategoryHistory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getCategoryHistory_InternalContents(), this.getCategoryHistoryEntry(), null, "internalContents", null, 0, -1, CategoryHistory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(categoryHistoryEntryEClass, CategoryHistoryEntry.class, "CategoryHistoryEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getCategoryHistoryEntry_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCategoryHistoryEntry_Repository(), ecorePackage.getEString(), "repository", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCategoryHistoryEntry_Category(), theModelPackage.getCategoryHandleFacade(), null, "category", null, 1, 1, CategoryHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(intervalHistoryEntryEClass, IntervalHistoryEntry.class, "IntervalHistoryEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getIntervalHistoryEntry_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getIntervalHistoryEntry_Repository(), ecorePackage.getEString(), "repository", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getIntervalHistoryEntry_Interval(), theProcessPackage.getIterationHandleFacade(), null, "interval", null, 1, 1, IntervalHistoryEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// Create resource
		createResource("http:///WorkItem_IDE_UI/models.ecore"); //$NON-NLS-1$

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	protected void createTeamPackageAnnotations()
	{
		String source = "teamPackage"; //$NON-NLS-1$
		addAnnotation
		  (this, 
		   source, 
		   new String[] 
		   {
			 "clientBasePackage", "com.ibm.team.workitem.ide.ui.internal",
			 "clientPackageSuffix", "",
			 "version", "0.1"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	protected void createTeamClassAnnotations()
	{
		String source = "teamClass"; //$NON-NLS-1$
		addAnnotation
		  (workItemIDEUIModelEClass, 
		   source, 
		   new String[] 
		   {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (intervalHistoryEClass, 
		   source, 
		   new String[] 
		   {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (categoryHistoryEClass, 
		   source, 
		   new String[] 
		   {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (categoryHistoryEntryEClass, 
		   source, 
		   new String[] 
		   {
			 "dbPersistable", "false"
		   });		
		addAnnotation
		  (intervalHistoryEntryEClass, 
		   source, 
		   new String[] 
		   {
			 "dbPersistable", "false"
		   });
	}

} //ModelsPackageImpl
