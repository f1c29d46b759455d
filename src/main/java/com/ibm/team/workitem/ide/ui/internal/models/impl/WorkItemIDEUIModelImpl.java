package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Item IDEUI Model</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class WorkItemIDEUIModelImpl extends EObjectImpl implements WorkItemIDEUIModel
{

	/**
	 * Bit field holding the <em>set</em> state of the features.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getCategoryHistory() <em>Category History</em>}' containment reference.
	 * @see #getCategoryHistory()
	 */
	protected CategoryHistory categoryHistory;

	/**
	 * The flag representing whether the category history contained reference is <em>set</em>
	 * @see #categoryHistory
	 */
	protected static final int CATEGORY_HISTORY_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getIntervalHistory() <em>Interval History</em>}' containment reference.
	 * @see #getIntervalHistory()
	 */
	protected IntervalHistory intervalHistory;

	/**
	 * The flag representing whether the interval history contained reference is <em>set</em>
	 * @see #intervalHistory
	 */
	protected static final int INTERVAL_HISTORY_ESETFLAG = 1 << 1;

	protected WorkItemIDEUIModelImpl()
	{
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * @generated
	 * <!-- end-user-doc -->
	 */
	@Override
	protected EClass eStaticClass()
	{
		return ModelsPackage.Literals.WORK_ITEM_IDEUI_MODEL;
	}

	/**
	 * @return the category history
	 */
	public CategoryHistory getCategoryHistory()
	{
		return categoryHistory;
	}

	/**
	 * Sets the category history without inverse handling and marks it as set.
	 * @return the notification chain to dispatch
	 */
	public NotificationChain basicSetCategoryHistory(CategoryHistory newCategoryHistory, NotificationChain msgs)
	{
		NotificationChain result = null;
		CategoryHistory oldCategoryHistory = this.categoryHistory;
		this.categoryHistory = newCategoryHistory;
		boolean oldCategoryHistoryESet = (this.ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
		this.ALL_FLAGS |= CATEGORY_HISTORY_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldCategoryHistory, newCategoryHistory, (!oldCategoryHistoryESet));
			if (msgs == null)
			{
				result = notification;
			}
			else
			{
				msgs.add(notification);
				result = msgs;
			}
		}
		else
		{
			result = msgs;
		}
		return result;
	}

	/**
	 * Sets the category history and marks it as set.
	 */
	public void setCategoryHistory(CategoryHistory newCategoryHistory)
	{
		if (newCategoryHistory != categoryHistory)
		{
			NotificationChain msgs = null;
			if (this.categoryHistory != null)
				msgs = ((InternalEObject)this.categoryHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			if (newCategoryHistory != null)
				msgs = ((InternalEObject)newCategoryHistory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			msgs = basicSetCategoryHistory(newCategoryHistory, msgs);
			if (msgs != null) msgs.dispatch();
		}			
		else
		{
			boolean oldCategoryHistoryESet = (this.ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
			this.ALL_FLAGS |= CATEGORY_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0, newCategoryHistory, newCategoryHistory, !oldCategoryHistoryESet));
		}
	}

	/**
	 * Clears the category history without inverse handling and marks it as unset.
	 * @return the notification chain to dispatch
	 */
	public NotificationChain basicUnsetCategoryHistory(NotificationChain msgs)
	{
		NotificationChain result = null;
		CategoryHistory oldCategoryHistory = this.categoryHistory;
		this.categoryHistory = null;
		boolean oldCategoryHistoryESet = (this.ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~CATEGORY_HISTORY_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0, oldCategoryHistory, null, oldCategoryHistoryESet);
			if (msgs == null)
			{
				result = notification;
			}
			else
			{
				msgs.add(notification);
				result = msgs;
			}
		}
		else
		{
			result = msgs;
		}
		return result;
	}

	/**
	 * Clears the category history and marks it as unset.
	 */
	public void unsetCategoryHistory()
	{
		if (categoryHistory != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)this.categoryHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
			msgs = basicUnsetCategoryHistory(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			boolean oldCategoryHistoryESet = (this.ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
			this.ALL_FLAGS &= ~CATEGORY_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0, null, null, oldCategoryHistoryESet));
		}
	}

	/**
	 * @return whether the category history is set
	 */
	public boolean isSetCategoryHistory()
	{
		boolean result = false;
		if ((this.ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0)
		{
			return true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * @return the interval history
	 */
	public IntervalHistory getIntervalHistory()
	{
		return intervalHistory;
	}

	/**
	 * Sets the interval history without inverse handling and marks it as set.
	 * @return the notification chain to dispatch
	 */
	public NotificationChain basicSetIntervalHistory(IntervalHistory newIntervalHistory, NotificationChain msgs)
	{
		NotificationChain result = null;
		IntervalHistory oldIntervalHistory = this.intervalHistory;
		this.intervalHistory = newIntervalHistory;
		boolean oldIntervalHistoryESet = (this.ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
		this.ALL_FLAGS |= INTERVAL_HISTORY_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldIntervalHistory, newIntervalHistory, (!oldIntervalHistoryESet));
			if (msgs == null)
			{
				result = notification;
			}
			else
			{
				msgs.add(notification);
				result = msgs;
			}
		}
		else
		{
			result = msgs;
		}
		return result;
	}

	/**
	 * Sets the interval history and marks it as set.
	 */
	public void setIntervalHistory(IntervalHistory newIntervalHistory)
	{
		if (newIntervalHistory != intervalHistory)
		{
			NotificationChain msgs = null;
			if (this.intervalHistory != null)
				msgs = ((InternalEObject)this.intervalHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newIntervalHistory != null)
				msgs = ((InternalEObject)newIntervalHistory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetIntervalHistory(newIntervalHistory, msgs);
			if (msgs != null) msgs.dispatch();
		}			
		else
		{
			boolean oldIntervalHistoryESet = (this.ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
			this.ALL_FLAGS |= INTERVAL_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 1, newIntervalHistory, newIntervalHistory, !oldIntervalHistoryESet));
		}
	}

	/**
	 * Clears the interval history without inverse handling and marks it as unset.
	 * @return the notification chain to dispatch
	 */
	public NotificationChain basicUnsetIntervalHistory(NotificationChain msgs)
	{
		NotificationChain result = null;
		IntervalHistory oldIntervalHistory = this.intervalHistory;
		this.intervalHistory = null;
		boolean oldIntervalHistoryESet = (this.ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~INTERVAL_HISTORY_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1, oldIntervalHistory, null, oldIntervalHistoryESet);
			if (msgs == null)
			{
				result = notification;
			}
			else
			{
				msgs.add(notification);
				result = msgs;
			}
		}
		else
		{
			result = msgs;
		}
		return result;
	}

	/**
	 * Clears the interval history and marks it as unset.
	 */
	public void unsetIntervalHistory()
	{
		if (intervalHistory != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)this.intervalHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicUnsetIntervalHistory(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			boolean oldIntervalHistoryESet = (this.ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
			this.ALL_FLAGS &= ~INTERVAL_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldIntervalHistoryESet));
		}
	}

	/**
	 * @return whether the interval history is set
	 */
	public boolean isSetIntervalHistory()
	{
		boolean result = false;
		if ((this.ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0)
		{
			return true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID)
		{
			case 0:
				return basicUnsetCategoryHistory(msgs);
			case 1:
				return basicUnsetIntervalHistory(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getCategoryHistory();
			case 1:
				return getIntervalHistory();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				setCategoryHistory((CategoryHistory)newValue);
				return;
			case 1:
				setIntervalHistory((IntervalHistory)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetCategoryHistory();
				return;
			case 1:
				unsetIntervalHistory();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetCategoryHistory();
			case 1:
				return isSetIntervalHistory();
		}
		return super.eIsSet(featureID);
	}

} //WorkItemIDEUIModelImpl
