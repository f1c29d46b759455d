/*
 * Holds one entry of an interval history: a project area handle, a repository string and an
 * iteration handle, as EMF features 0, 1 and 2. Each feature keeps its own "has been set" bit in
 * ALL_FLAGS, so unset and set-to-null are different states. The two handle features are set in
 * stages: setX makes the inverse calls on the old and new handles, basicSetX updates the field and
 * queues a notification, and the collected chain is dispatched once at the end. The reflective
 * eGet, eSet, eUnset and eIsSet methods route feature IDs to these accessors.
 */
package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class IntervalHistoryEntryImpl extends EObjectImpl implements IntervalHistoryEntry {
    /**
     * Bit field of set-states: bit 0 for projectArea, bit 1 for repository, bit 2 for interval;
     * for example, after setRepository and setInterval on a new entry it holds 0b110 = 6.
     */
    protected int ALL_FLAGS = 0;
    protected IProjectAreaHandle projectArea;
    protected static final int PROJECT_AREA_ESETFLAG = 1 << 0;
    /**
     * Value that unsetRepository restores, so an unset repository reads as null but
     * isSetRepository returns false.
     */
    protected static final String REPOSITORY_EDEFAULT = null;
    protected String repository = REPOSITORY_EDEFAULT;
    protected static final int REPOSITORY_ESETFLAG = 1 << 1;
    protected IIterationHandle interval;
    protected static final int INTERVAL_ESETFLAG = 1 << 2;

    protected IntervalHistoryEntryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ModelsPackage.Literals.INTERVAL_HISTORY_ENTRY;
    }

    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    /**
     * Stores the handle and marks it set, but dispatches nothing: the SET notification is appended
     * to msgs, or becomes the chain when msgs is null, and the caller must dispatch it. Its
     * isSetChange argument is true only when the set bit was clear before this call.
     */
    public NotificationChain basicSetProjectArea(IProjectAreaHandle newProjectArea, NotificationChain msgs) {
        NotificationChain result = msgs;
        IProjectAreaHandle oldProjectArea = projectArea;
        projectArea = newProjectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldProjectArea, newProjectArea, !oldProjectAreaESet);
            if (result == null) result = notification; else result.add(notification);
        }
        return result;
    }

    /**
     * The inverse removal from the old handle comes before the inverse add to the new one, and
     * both come before basicSetProjectArea, so their notifications sit in one chain that goes out
     * in a single dispatch. The -1 feature ID is EMF's EOPPOSITE_FEATURE_BASE minus feature 0.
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
            // Same handle (including null on both sides): no inverse calls, but the feature is
            // still marked set and a SET notification with equal old and new values goes out. So
            // setProjectArea(null) on a new entry leaves isSetProjectArea true while
            // getProjectArea returns null.
            boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
            ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 0, newProjectArea, newProjectArea, !oldProjectAreaESet));
        }
    }

    /**
     * Counterpart of basicSetProjectArea: clears the field and the set bit and queues an UNSET
     * notification whose isSetChange is true only if the bit was set. The caller dispatches.
     */
    public NotificationChain basicUnsetProjectArea(NotificationChain msgs) {
        NotificationChain result = msgs;
        IProjectAreaHandle oldProjectArea = projectArea;
        projectArea = null;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0, oldProjectArea, null, oldProjectAreaESet);
            if (result == null) result = notification; else result.add(notification);
        }
        return result;
    }

    /**
     * With a handle present, the inverse removal is queued first and then the field is cleared,
     * and the whole chain is dispatched once.
     */
    public void unsetProjectArea() {
        if (projectArea != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)projectArea).eInverseRemove(this, -1, null, msgs);
            msgs = basicUnsetProjectArea(msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            // The field is already null, but the set bit may still be on from an earlier set to
            // null, so it is cleared here and an UNSET is still sent.
            boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
            ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 0, null, null, oldProjectAreaESet));
        }
    }

    public boolean isSetProjectArea() {
        return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
    }

    public String getRepository() {
        return repository;
    }

    /**
     * No equality check: every call marks the feature set and, when listeners need it, sends a
     * SET, even if the string is unchanged.
     */
    public void setRepository(String newRepository) {
        String oldRepository = repository;
        repository = newRepository;
        boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
        ALL_FLAGS |= REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldRepository, repository, !oldRepositoryESet));
    }

    public void unsetRepository() {
        String oldRepository = repository;
        // The old set-state is captured before the bit is cleared so that the UNSET notification
        // can report whether this call changed it.
        boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
        repository = REPOSITORY_EDEFAULT;
        ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
    }

    public boolean isSetRepository() {
        return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
    }

    public IIterationHandle getInterval() {
        return interval;
    }

    public NotificationChain basicSetInterval(IIterationHandle newInterval, NotificationChain msgs) {
        NotificationChain result = msgs;
        IIterationHandle oldInterval = interval;
        interval = newInterval;
        boolean oldIntervalESet = (ALL_FLAGS & INTERVAL_ESETFLAG) != 0;
        ALL_FLAGS |= INTERVAL_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldInterval, newInterval, !oldIntervalESet);
            if (result == null) result = notification; else result.add(notification);
        }
        return result;
    }

    /**
     * Same staged flow as setProjectArea; -3 is EOPPOSITE_FEATURE_BASE minus feature 2.
     */
    public void setInterval(IIterationHandle newInterval) {
        if (newInterval != interval) {
            NotificationChain msgs = null;
            if (interval != null)
                msgs = ((InternalEObject)interval).eInverseRemove(this, -3, null, msgs);
            if (newInterval != null)
                msgs = ((InternalEObject)newInterval).eInverseAdd(this, -3, null, msgs);
            msgs = basicSetInterval(newInterval, msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            boolean oldIntervalESet = (ALL_FLAGS & INTERVAL_ESETFLAG) != 0;
            ALL_FLAGS |= INTERVAL_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 2, newInterval, newInterval, !oldIntervalESet));
        }
    }

    /**
     * Clears the interval and its set bit and queues an UNSET notification on msgs. The caller
     * must dispatch the chain.
     */
    public NotificationChain basicUnsetInterval(NotificationChain msgs) {
        NotificationChain result = msgs;
        IIterationHandle oldInterval = interval;
        interval = null;
        boolean oldIntervalESet = (ALL_FLAGS & INTERVAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~INTERVAL_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2, oldInterval, null, oldIntervalESet);
            if (result == null) result = notification; else result.add(notification);
        }
        return result;
    }

    public void unsetInterval() {
        if (interval != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)interval).eInverseRemove(this, -3, null, msgs);
            msgs = basicUnsetInterval(msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            boolean oldIntervalESet = (ALL_FLAGS & INTERVAL_ESETFLAG) != 0;
            ALL_FLAGS &= ~INTERVAL_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 2, null, null, oldIntervalESet));
        }
    }

    public boolean isSetInterval() {
        return (ALL_FLAGS & INTERVAL_ESETFLAG) != 0;
    }

    /**
     * Runs when the other end drops its link. Features 0 and 2 are fully unset, which clears the
     * set bit as well as the field, and the notifications join the caller's chain instead of being
     * dispatched here.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 0:
                return basicUnsetProjectArea(msgs);
            case 2:
                return basicUnsetInterval(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * For the three local features, resolve and coreType do not change the result. Any other ID is
     * passed to EObjectImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getProjectArea();
            case 1:
                return getRepository();
            case 2:
                return getInterval();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The casts throw ClassCastException when newValue has the wrong type for the feature ID.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setProjectArea((IProjectAreaHandle)newValue);
                return;
            case 1:
                setRepository((String)newValue);
                return;
            case 2:
                setInterval((IIterationHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetProjectArea();
                return;
            case 1:
                unsetRepository();
                return;
            case 2:
                unsetInterval();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetProjectArea();
            case 1:
                return isSetRepository();
            case 2:
                return isSetInterval();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Proxies use the inherited form. Otherwise only the repository is appended, shown as
     * "<unset>" while its bit is clear, for example " (repository: <unset>)"; the handle features
     * are not printed.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (repository: ");
        if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) result.append(repository); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
