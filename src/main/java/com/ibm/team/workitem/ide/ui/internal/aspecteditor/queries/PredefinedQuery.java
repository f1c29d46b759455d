/*
 * Models one entry of the predefined query list. It wraps a working copy of a query descriptor, or
 * only a name when there is no descriptor, and reports each edit to its manager by property name.
 * Its status is computed on each read: first an empty name is checked, then an id shared with
 * another query of the same manager, and only then the stored status.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Query representation for the aspect editor with an additional status. The status adds
 * constraints (non-empty name, unique id) on top of the underlying query descriptor.
 */
class PredefinedQuery {
	
	/**
	 * Property names sent with change notifications, so that listeners can tell which value
	 * changed.
	 */
	public static final String PROPERTY_NAME = "name"; //$NON-NLS-1$
	public static final String PROPERTY_DESCRIPTION = "desc"; //$NON-NLS-1$
	public static final String PROPERTY_STATUS = "status"; //$NON-NLS-1$
	public static final String PROPERTY_ID = "id"; //$NON-NLS-1$
	
	/**
	 * Returned in place of any OK stored status, so every valid query shows the same message.
	 */
	private static final IStatus OK_STATUS = new Status(IStatus.OK, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
	        Messages.PredefinedQuery_VALID_FOR_PROCESS_TEMPLATE);
	
	private static final IStatus STATUS_EMPTY_NAME = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
	        Messages.PredefinedQuery_NAME_EMPTY_ERROR);
	
	private static final IStatus STATUS_INVALID_ID = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
	        Messages.PredefinedQuery_INVALID_ID_ERROR);
	
	private final IQueryDescriptor fQueryDescriptor;
	private final PredefinedQueryManager fManager;
	
	// name used when there is no query descriptor
	private String fName;
	
	/**
     * Create a PredefinedQuery. The IStatus will be OK.
     * 
     */
    PredefinedQuery(PredefinedQueryManager manager, IQueryDescriptor query) {
        this(manager, query, OK_STATUS);
    }
    
    /**
     * Create a PredefinedQuery without a query descriptor
     */
    PredefinedQuery(PredefinedQueryManager manager, String name, IStatus status) {
        // In this form the getters fall back to the stored name and to an empty id and
        // description, and the setters do nothing.
        Assert.isNotNull(manager);
        Assert.isNotNull(name);
        Assert.isNotNull(status);
        fManager = manager;
        fQueryDescriptor = null;
        fName = name;
        fStatus = status;
    }
    
    /**
	 * Create a PredefinedQuery that contains a working model copy of an IQueryDescriptor.
	 */
    PredefinedQuery(PredefinedQueryManager manager, IQueryDescriptor query, IStatus status) {
        Assert.isNotNull(manager);
        Assert.isNotNull(query);
        Assert.isNotNull(status);
        // Edits are written straight into the descriptor, so it is asserted to be a working copy.
        Assert.isTrue(query.isWorkingCopy());
        fManager = manager;
        fQueryDescriptor = query;
        fStatus = status;
        // set at least empty strings
        if (fQueryDescriptor.getDescription() == null) {
            fQueryDescriptor.setDescription(""); //$NON-NLS-1$
        }
        if (fQueryDescriptor.getId() == null) {
            fQueryDescriptor.setId(""); //$NON-NLS-1$
        }
    }
    
    public IQueryDescriptor getQueryDescriptor() {
        return fQueryDescriptor;
    }
    
	public void setName(String text) {
		// Notifies only on a real change, so setting the same text again sends no event to
		// listeners.
		if (fQueryDescriptor != null && !fQueryDescriptor.getName().equals(text)) {
			fQueryDescriptor.setName(text);
			fManager.notifyChanged(this, new String[]{ PROPERTY_NAME });
		}
	}
	
	public void setIdentifier(String id) {
		if (fQueryDescriptor != null && !fQueryDescriptor.getId().equals(id)) {
			fQueryDescriptor.setId(id);
			fManager.notifyChanged(this, new String[]{PROPERTY_ID});
		}    	
    }
	
	public void setDescription(String text) {
		if (fQueryDescriptor != null && !fQueryDescriptor.getDescription().equals(text)) {
			fQueryDescriptor.setDescription(text);
			fManager.notifyChanged(this, new String[]{ PROPERTY_DESCRIPTION });
		}
	}
	
	public String getName() {
		if (fQueryDescriptor != null) {
			return fQueryDescriptor.getName();
		}
		return fName;
	}
	
	public String getIdentifier() {
		if (fQueryDescriptor != null) {
			return fQueryDescriptor.getId();
		}
		return ""; //$NON-NLS-1$
	}
	
	public String getDescription() {
		if (fQueryDescriptor != null) {
			return fQueryDescriptor.getDescription();
		}
		return ""; //$NON-NLS-1$
	}
	
	private IStatus fStatus;
	
	/**
	 * Notifies on every call, even when the status is unchanged.
	 */
	public void setStatus(IStatus status) {
		fStatus = status;
		fManager.notifyChanged(this, new String[]{ PROPERTY_STATUS });
	}
	
	/**
	 * The checks run in a fixed order and the first failure wins: a query with an empty name and a
	 * duplicate id returns the empty-name error. The stored status is seen only after both checks
	 * pass.
	 */
	public IStatus getStatus() {
		if (!isNameSet()) {
			return STATUS_EMPTY_NAME;
		} else if (!hasValidId()) {
			return STATUS_INVALID_ID;
		} else if (fStatus.isOK()) {
			return OK_STATUS;
		}
		return fStatus;
	}
	
	private boolean isNameSet() {
		// Without a descriptor the name is never checked, so such a query always passes this test.
		if (fQueryDescriptor != null) {
			if (fQueryDescriptor.getName() == null || "".equals(fQueryDescriptor.getName())) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
	
	private boolean hasValidId() {
		String identifier = getIdentifier();
		// An empty id is allowed and never counts as a duplicate, so several queries may all have
		// an empty id.
		if (identifier == null || identifier.length() <= 0) {
			return true;
		} 
		// duplicate ID
		for (Iterator iterator = fManager.getQueries().iterator(); iterator.hasNext();) {
			PredefinedQuery predefined = (PredefinedQuery) iterator.next();
			if (predefined == this) {
				continue;
			}
			if (predefined.getIdentifier().equals(identifier)) {
				return false;
			}
		}
		return true;
	}
	
}
