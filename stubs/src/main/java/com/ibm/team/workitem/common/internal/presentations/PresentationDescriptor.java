// Stand-in for the team platform's presentation descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

/**
 * Holds one presentation of a section in plain mutable fields; the parent section id goes to the
 * base constructor and is read back through getElementId, and the shorter constructor leaves id
 * and description null.
 */
public class PresentationDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {

	// Stand-in: one presentation of a section (element id = the id of the section that holds it).
	private String fId;
	private String fKind;
	private String fLabel;
	private String fDescription;
	private com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> fAttributeId;

	public PresentationDescriptor(String parentSectionId, String id, String kind, String label, String description,
			com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> attributeId, java.util.Map<String, String> properties) {
		super(parentSectionId, properties);
		fId = id;
		fKind = kind;
		fLabel = label;
		fDescription = description;
		fAttributeId = attributeId;
	}

	public PresentationDescriptor(String parentSectionId, String kind, String label,
			com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> attributeId, java.util.Map<String, String> properties) {
		this(parentSectionId, null, kind, label, null, attributeId, properties);
	}

	public String getParentSectionId() {
		return getElementId();
	}

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	public String getKind() {
		return fKind;
	}

	public void setKind(String kind) {
		fKind = kind;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String label) {
		fLabel = label;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> getAttributeId() {
		return fAttributeId;
	}

	public void setAttributeId(com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> attributeId) {
		fAttributeId = attributeId;
	}
}
