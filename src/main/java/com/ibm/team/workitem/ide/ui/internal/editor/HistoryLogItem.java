package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.Date;

/**
 * One entry of a work item's history: when and by whom (as XML text) the work item was changed,
 * the changes as HTML, and whether the entry is the work item's creation.
 */
public class HistoryLogItem {

	private final Date fDate;
	private final String fModifier;
	private final String fContent;
	private final boolean fIsCreation;

	/**
	 * The Date is kept as given, not copied, so a caller changing it changes this entry.
	 */
	public HistoryLogItem(Date date, String modifier, String content, boolean isCreation) {
		fDate = date;
		fModifier = modifier;
		fContent = content;
		fIsCreation = isCreation;
	}

	public Date getDate() {
		return fDate;
	}

	public String getModifier() {
		return fModifier;
	}

	public String getContent() {
		return fContent;
	}

	public boolean isCreation() {
		return fIsCreation;
	}
}
