package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Category History Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 *   <ul>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl#getProjectArea <em>Project Area</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl#getRepository <em>Repository</em>}</li>
 *   <li>{@link com.ibm.team.workitem.ide.ui.internal.models.impl.CategoryHistoryEntryImpl#getCategory <em>Category</em>}</li>
 *   </ul>
 * </p>
 *
 * @generated
 */
public class CategoryHistoryEntryImpl extends EObjectImpl implements CategoryHistoryEntry {
	/**
	 * Bit field holding the "is set" flags of the unsettable features.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * The flag representing whether the Project Area reference has been set.
	 * @generated
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected static final String REPOSITORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected String repository = REPOSITORY_EDEFAULT;

	/**
	 * The flag representing whether the Repository attribute has been set.
	 * @generated
	 */
	protected static final int REPOSITORY_ESETFLAG = 2;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected ICategoryHandle category;

	/**
	 * The flag representing whether the Category reference has been set.
	 * @generated
	 */
	protected static final int CATEGORY_ESETFLAG = 4;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CategoryHistoryEntryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ModelsPackage.Literals.CATEGORY_HISTORY_ENTRY;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetProjectArea(IProjectAreaHandle newProjectArea, NotificationChain msgs) {
		Object o = msgs;
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldProjectArea, newProjectArea, !oldProjectAreaESet);
			if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
		}
		return (NotificationChain)o;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setProjectArea(IProjectAreaHandle newProjectArea) {
		if (newProjectArea != projectArea) {
			NotificationChain msgs = null;
			if (projectArea != null)
				msgs = ((InternalEObject)projectArea).eInverseRemove(this, -1, null, msgs);
			if (newProjectArea != null)
				msgs = ((InternalEObject)newProjectArea).eInverseAdd(this, -1, null, msgs);
			msgs = basicSetProjectArea(newProjectArea, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
			ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0, newProjectArea, newProjectArea, !oldProjectAreaESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetProjectArea(NotificationChain msgs) {
		Object o = msgs;
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = null;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0, oldProjectArea, null, oldProjectAreaESet);
			if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
		}
		return (NotificationChain)o;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProjectArea() {
		if (projectArea != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)projectArea).eInverseRemove(this, -1, null, msgs);
			msgs = basicUnsetProjectArea(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
			ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0, null, null, oldProjectAreaESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProjectArea() {
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getRepository() {
		return repository;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setRepository(String newRepository) {
		String oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldRepository, repository, !oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRepository() {
		String oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRepository() {
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ICategoryHandle getCategory() {
		return category;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetCategory(ICategoryHandle newCategory, NotificationChain msgs) {
		Object o = msgs;
		ICategoryHandle oldCategory = category;
		category = newCategory;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldCategory, newCategory, !oldCategoryESet);
			if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
		}
		return (NotificationChain)o;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCategory(ICategoryHandle newCategory) {
		if (newCategory != category) {
			NotificationChain msgs = null;
			if (category != null)
				msgs = ((InternalEObject)category).eInverseRemove(this, -3, null, msgs);
			if (newCategory != null)
				msgs = ((InternalEObject)newCategory).eInverseAdd(this, -3, null, msgs);
			msgs = basicSetCategory(newCategory, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
			ALL_FLAGS |= CATEGORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2, newCategory, newCategory, !oldCategoryESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetCategory(NotificationChain msgs) {
		Object o = msgs;
		ICategoryHandle oldCategory = category;
		category = null;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2, oldCategory, null, oldCategoryESet);
			if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
		}
		return (NotificationChain)o;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCategory() {
		if (category != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)category).eInverseRemove(this, -3, null, msgs);
			msgs = basicUnsetCategory(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
			ALL_FLAGS &= ~CATEGORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2, null, null, oldCategoryESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCategory() {
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return basicUnsetProjectArea(msgs);
			case 2:
				return basicUnsetCategory(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getProjectArea();
			case 1:
				return getRepository();
			case 2:
				return getCategory();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setProjectArea((IProjectAreaHandle)newValue);
				return;
			case 1:
				setRepository((String)newValue);
				return;
			case 2:
				setCategory((ICategoryHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetProjectArea();
				return;
			case 1:
				unsetRepository();
				return;
			case 2:
				unsetCategory();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetProjectArea();
			case 1:
				return isSetRepository();
			case 2:
				return isSetCategory();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (repository: ");
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) result.append(repository); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CategoryHistoryEntryImpl
