/*
 * Holds one shared template's identifier, name, description, definition path, owning project and
 * validation status as plain mutable fields that the editor, the details section and the label
 * provider read and write. The string getters never return null: they substitute
 * NULL_VALUE_STRING, so callers can use length() or setText directly. Status and project are
 * returned as stored.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.core.runtime.IStatus;

/**
 * A shared work item template contains common template information:
 * identifier, name and description, plus the path of the template
 * definition and the project it belongs to.
 */
public class SharedTemplate {

	/**
	 * Property key checked by the label provider's isLabelProperty.
	 */
	public static final String PROPERTY_NAME = "name"; //$NON-NLS-1$
	
	public static final String NULL_VALUE_STRING = ""; //$NON-NLS-1$

	private String fIdentifier;

	private String fName;

	private String fDescription;

	private String fPath;

	private IProjectAreaHandle fProject;
	
	/**
	 * The constructor does not set this, so it stays null until setStatus is called.
	 */
	private IStatus fStatus;

	public SharedTemplate(String identifier, String name, String description, String path, IProjectAreaHandle project) {
		fIdentifier = identifier;
		fName = name;
		fDescription = description;
		fPath = path;
		fProject = project;
	}

	public void setIdentifier(String identifier) {
		fIdentifier = identifier;
	}

	public String getIdentifier() {
		// A null identifier reads as empty, and the editor does not record templates with an empty
		// identifier.
		return (fIdentifier != null ? fIdentifier : NULL_VALUE_STRING);
	}

	public void setName(String name) {
		fName = name;
	}

	public String getName() {
		return (fName != null ? fName : NULL_VALUE_STRING);
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public String getDescription() {
		return (fDescription != null ? fDescription : NULL_VALUE_STRING);
	}
	
	public void setStatus(IStatus status) {
		fStatus = status;
	}
	
	public IStatus getStatus() {
		return fStatus;
	}

	public void setPath(String path) {
		fPath = path;
	}

	public String getPath() {
		return (fPath != null ? fPath : NULL_VALUE_STRING);
	}

	public void setProject(IProjectAreaHandle project) {
		fProject = project;
	}

	public IProjectAreaHandle getProject() {
		return fProject;
	}
}
