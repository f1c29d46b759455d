// Stand-in for the team platform's deliverable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import java.sql.Timestamp;

public class Deliverable extends com.ibm.team.repository.common.model.Auditable implements com.ibm.team.workitem.common.model.IDeliverable {

	// Stand-in model: properties keyed by name (see Auditable); "sequenceValue" orders the releases of a project area.
	private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	private static final String ARTIFACT = "artifact"; //$NON-NLS-1$
	private static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$
	private static final String ARCHIVED = "archived"; //$NON-NLS-1$
	private static final String FILTERED = "filtered"; //$NON-NLS-1$
	private static final String SEQUENCE_VALUE = "sequenceValue"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME_PROPERTY);
	}

	public void setName(String name) {
		setProperty(NAME_PROPERTY, name);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA);
	}

	public void setProjectArea(IProjectAreaHandle projectArea) {
		setProperty(PROJECT_AREA, projectArea);
	}

	public IItemHandle getArtifact() {
		return (IItemHandle) getProperty(ARTIFACT);
	}

	public void setArtifact(IItemHandle artifact) {
		setProperty(ARTIFACT, artifact);
	}

	public IIterationHandle getIteration() {
		return getArtifact() instanceof IIterationHandle ? (IIterationHandle) getArtifact() : null;
	}

	public XMLString getHTMLDescription() {
		XMLString description = (XMLString) getProperty(DESCRIPTION_PROPERTY);
		return description == null ? XMLString.EMPTY : description;
	}

	public void setHTMLDescription(XMLString description) {
		setProperty(DESCRIPTION_PROPERTY, description);
	}

	public Timestamp getCreationDate() {
		return (Timestamp) getProperty(CREATION_DATE);
	}

	public void setCreationDate(Timestamp date) {
		setProperty(CREATION_DATE, date);
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public void setArchived(boolean archived) {
		setProperty(ARCHIVED, archived);
	}

	public boolean isFiltered() {
		return Boolean.TRUE.equals(getProperty(FILTERED));
	}

	public void setFiltered(boolean filtered) {
		setProperty(FILTERED, filtered);
	}

	public int getSequenceValue() {
		Integer value = (Integer) getProperty(SEQUENCE_VALUE);
		return value == null ? 0 : value.intValue();
	}

	public void setSequenceValue(int value) {
		setProperty(SEQUENCE_VALUE, value);
	}
}
