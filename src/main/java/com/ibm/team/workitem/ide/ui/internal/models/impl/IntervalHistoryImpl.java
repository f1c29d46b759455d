/*
 * Holds an ordered list of interval history entries as containment feature 0. The list is created
 * only when first accessed, and it remembers whether it has been set. The reflective methods map
 * feature 0 onto that list.
 */
package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class IntervalHistoryImpl extends EObjectImpl implements IntervalHistory {
    protected int ALL_FLAGS = 0;
    protected EList internalContents;

    protected IntervalHistoryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ModelsPackage.Literals.INTERVAL_HISTORY;
    }

    /**
     * Lazily builds an unsettable containment list typed to IntervalHistoryEntry, with this object
     * as owner and feature ID 0. Adding an entry makes this object its container.
     */
    public List getInternalContents() {
        if (internalContents == null) {
            internalContents = new EObjectContainmentEList.Unsettable(IntervalHistoryEntry.class, this, 0);
        }
        return internalContents;
    }

    public void unsetInternalContents() {
        if (internalContents != null) ((InternalEList.Unsettable)internalContents).unset();
    }

    /**
     * Never touching the list counts as unset, and so does calling unset on it. Clearing it to
     * empty does not count as unset.
     */
    public boolean isSetInternalContents() {
        return internalContents != null && ((InternalEList.Unsettable)internalContents).isSet();
    }

    /**
     * Called when a contained entry is detached elsewhere. basicRemove takes it out of the list
     * and adds any notification to msgs without more inverse calls.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 0:
                return ((InternalEList)getInternalContents()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getInternalContents();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // Replaces the contents by clearing and then adding the given collection in its
                // iteration order. A null newValue fails in addAll after the list has already been
                // cleared.
                getInternalContents().clear();
                getInternalContents().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetInternalContents();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetInternalContents();
        }
        return super.eIsSet(featureID);
    }

}
