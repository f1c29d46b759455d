/*
 * Creates the model objects of the models package and supplies the factory instance. init prefers
 * the factory registered in EMF's global package registry under the package namespace URI and
 * otherwise builds a new one. create maps each classifier ID from 0 to 4 to one concrete Impl
 * class, and each createX method simply constructs that class.
 */
package com.ibm.team.workitem.ide.ui.internal.models.impl;

import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.ide.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ModelsFactoryImpl extends EFactoryImpl implements ModelsFactory {
    /**
     * A registry lookup that throws is logged through EcorePlugin, not rethrown. In that case, or
     * when nothing is registered for the URI, a new unregistered ModelsFactoryImpl is returned.
     */
    public static ModelsFactory init() {
        try {
            ModelsFactory theModelsFactory = (ModelsFactory)EPackage.Registry.INSTANCE.getEFactory("http:///WorkItem_IDE_UI/models.ecore");
            if (theModelsFactory != null) {
                return theModelsFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new ModelsFactoryImpl();
    }

    public ModelsFactoryImpl() {
        super();
    }

    /**
     * Dispatches on the classifier ID of the given EClass, for example 4 gives an
     * IntervalHistoryEntryImpl. Any other ID throws IllegalArgumentException with the class name
     * in the message.
     */
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createWorkItemIDEUIModel();
            case 1: return (EObject)createIntervalHistory();
            case 2: return (EObject)createCategoryHistory();
            case 3: return (EObject)createCategoryHistoryEntry();
            case 4: return (EObject)createIntervalHistoryEntry();
            default:
                throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString());
        }
    }

    public WorkItemIDEUIModel createWorkItemIDEUIModel() {
        WorkItemIDEUIModelImpl workItemIDEUIModel = new WorkItemIDEUIModelImpl();
        return workItemIDEUIModel;
    }

    public IntervalHistory createIntervalHistory() {
        IntervalHistoryImpl intervalHistory = new IntervalHistoryImpl();
        return intervalHistory;
    }

    public CategoryHistory createCategoryHistory() {
        CategoryHistoryImpl categoryHistory = new CategoryHistoryImpl();
        return categoryHistory;
    }

    public CategoryHistoryEntry createCategoryHistoryEntry() {
        CategoryHistoryEntryImpl categoryHistoryEntry = new CategoryHistoryEntryImpl();
        return categoryHistoryEntry;
    }

    public IntervalHistoryEntry createIntervalHistoryEntry() {
        IntervalHistoryEntryImpl intervalHistoryEntry = new IntervalHistoryEntryImpl();
        return intervalHistoryEntry;
    }

    /**
     * Returns the package this factory was attached to, cast to ModelsPackage; the static
     * getPackage instead always returns the package singleton.
     */
    public ModelsPackage getModelsPackage() {
        return (ModelsPackage)getEPackage();
    }

    public static ModelsPackage getPackage() {
        return ModelsPackage.eINSTANCE;
    }

}
