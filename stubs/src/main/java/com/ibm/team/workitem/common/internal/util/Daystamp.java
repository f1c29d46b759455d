// Stand-in for the team platform's daystamp (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.icu.text.DateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class Daystamp {

	// Stand-in: a day (a time stamp at the start of the day) and its text in a date format style,
	// written and read with ICU as the plug-in writes the texts of its date fields (lenient, as they
	// read them: Feb 30 is Mar 2).
	private DateFormat fFormat;
	private Timestamp fTimestamp;

	/** @param formatStyle a DateFormat style (SHORT, MEDIUM, LONG, FULL) */
	public Daystamp(int formatStyle) {
		fFormat = DateFormat.getDateInstance(formatStyle);
		fFormatStyle = formatStyle;
	}

	public void setTimestamp(Timestamp timestamp) {
		fTimestamp = timestamp;
	}

	public Timestamp getTimestamp() {
		return fTimestamp;
	}

	/** The day as text, or "" when there is none. */
	public String getText() {
		return fTimestamp == null ? "" : fFormat.format(fTimestamp); //$NON-NLS-1$
	}

	/**
	 * Reads the day from the text: an empty text is no day; returns the error when the text is no
	 * date (there is then no day). As the plug-in's formats read a text, only its start must be a
	 * date: in date mode the day's text may go on with its time of day, as a date and time field
	 * shows it.
	 */
	public ParseException setText(String text) {
		String trimmed = text.trim();
		fTimestamp = null;
		if (trimmed.isEmpty())
			return null;
		ParsePosition position = new ParsePosition(0);
		Date date = fFormat.parse(trimmed, position);
		if (date == null)
			return new ParseException(text, position.getErrorIndex());
		// the text of the stored day reads back as the stored time stamp, its time of day kept
		fTimestamp = fStored != null && fFormat.format(fStored).equals(fFormat.format(date)) ? fStored : new Timestamp(date.getTime());
		return null;
	}

	/** Whether the text is a day, or a day and a time of day. */
	public enum DateTimeModes {
		DATE, DATETIME
	}

	private int fFormatStyle = DateFormat.MEDIUM;

	/** Switches between a day and a day with its time (the text then shows and reads the time too). */
	public void setDateTimeMode(DateTimeModes mode) {
		fFormat = mode == DateTimeModes.DATETIME ? DateFormat.getDateTimeInstance(fFormatStyle, DateFormat.SHORT) : DateFormat.getDateInstance(fFormatStyle);
	}

	private Timestamp fStored;

	/** Takes the time stamp stored in the work item: a text of its day (see setText) reads back as it. */
	public void setStoredTimestamp(Timestamp timestamp) {
		setTimestamp(timestamp);
		fStored = timestamp;
	}
}
