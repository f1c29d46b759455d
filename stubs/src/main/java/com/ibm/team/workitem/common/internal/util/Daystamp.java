// Stand-in for the team platform's daystamp (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class Daystamp {

	// Stand-in: a day (a time stamp at the start of the day) and its text in a date format style.
	private DateFormat fFormat;
	private Timestamp fTimestamp;

	/** @param formatStyle a DateFormat style (SHORT, MEDIUM, LONG, FULL) */
	public Daystamp(int formatStyle) {
		fFormat = DateFormat.getDateInstance(formatStyle);
		fFormat.setLenient(false);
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

	/** Reads the day from the text; returns the error when the text is no date (the day is then left as it was). */
	public ParseException setText(String text) {
		ParsePosition position = new ParsePosition(0);
		Date date = fFormat.parse(text.trim(), position);
		if (date == null || position.getIndex() != text.trim().length())
			return new ParseException(text, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
		fTimestamp = new Timestamp(date.getTime());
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
		fFormat.setLenient(false);
	}

	/** Takes the time stamp stored in the work item. */
	public void setStoredTimestamp(Timestamp timestamp) {
		setTimestamp(timestamp);
	}
}
