package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Can be sub-classed to implement an editor for a named item.
 */
public abstract class AbstractItemEditorInput extends PlatformObject implements IEditorInput {

    private IItemHandle fItemHandle;
    /**
     * The id of the page which should be activated. May be <code>null</code>.
     */
    private String fActivePageId;

    /**
     * Create an editor input for an existing item.
     * 
     * @param itemHandle the handle for the item to edit. May not be <code>null</code>.
     */
    protected AbstractItemEditorInput(IItemHandle itemHandle) {
        // Only this constructor checks for null; the two-argument constructor does not.
        Assert.isNotNull(itemHandle);
        fItemHandle = itemHandle;
    }
    
    /**
     * Create an editor input for an existing item.
     * 
     * @param activePageId the id of the page to activate.  Otherwise the first page will be activated.  May be <code>null</code>.
     * @param itemHandle the handle for the item to edit. May not be <code>null</code>.
     */
    protected AbstractItemEditorInput(IItemHandle itemHandle, String activePageId) {
    	fItemHandle = itemHandle;
    	fActivePageId = activePageId;
    }
    
    /**
     * Get the handle for the item that should be edited.
     * 
     * @return the item handle
     */
    public IItemHandle getItemHandle() {
        return fItemHandle;
    }

    public boolean equals(Object object) {
        if (object == this)
            return true;
        if (object instanceof AbstractItemEditorInput
                && isEquivalentInputClass(object.getClass())) {
            final AbstractItemEditorInput input = (AbstractItemEditorInput) object;
            // Inputs are equal when their classes are judged equivalent and they refer to the same
            // item id, whatever their active page.
            return fItemHandle.sameItemId(input.fItemHandle);
        }
        return false;
    }

    public int hashCode() {
        // The hash uses only the item id, which matches the id-based equality.
        return fItemHandle.getItemId().hashCode();
    }

    public boolean exists() {
        return true;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getTitle() {
        return getName();
    }
    
    /**
     * Returns the id of the page which should be activated.
     * 
     * @return String The id of the page which should be activated.
     */
    public String getActivePageId() {
    	return fActivePageId;
    }
    
    /**
     * Does nothing by default.
     * Subclasses may override if needed.
     */
    protected void clear() {
    	// nothing to do
    }
    
    public boolean isFuture() {
        return false;
    }

    /**
     * Override this method by returning <b>true </b> if the runtype type of the
     * input parameter is one acceptable as input for this editor input.
     * 
     * @param inputClass a concrete (non-abstract) input class
     * @return whether the input is compatible
     */
    protected abstract boolean isEquivalentInputClass(Class<? extends Object> inputClass);

}
