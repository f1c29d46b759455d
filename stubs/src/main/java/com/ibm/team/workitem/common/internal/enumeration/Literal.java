// Stand-in for the team platform's literal (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.enumeration;

public class Literal {

	// Stand-in: one literal of a stored enumeration (a value object of the enumeration item).
	private String fInternalId;
	private String fIdentifier;
	private String fName;
	private String fExternalValue;
	private String fIconUrl;
	private boolean fArchived;
	private int fSequenceValue;

	/** The id that tells this literal from all others, set once for a new literal. */
	public String getInternalId() {
		return fInternalId;
	}

	public void setInternalId(String internalId) {
		fInternalId = internalId;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public void setIdentifier(String identifier) {
		fIdentifier = identifier;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getExternalValue() {
		return fExternalValue;
	}

	public void setExternalValue(String externalValue) {
		fExternalValue = externalValue;
	}

	public String getIconUrl() {
		return fIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		fIconUrl = iconUrl;
	}

	public boolean isArchived() {
		return fArchived;
	}

	public void setArchived(boolean archived) {
		fArchived = archived;
	}

	public int getSequenceValue() {
		return fSequenceValue;
	}

	public void setSequenceValue(int sequenceValue) {
		fSequenceValue = sequenceValue;
	}
}
