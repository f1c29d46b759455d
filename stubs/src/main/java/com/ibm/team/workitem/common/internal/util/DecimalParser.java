// Stand-in for the team platform's decimal parser (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class DecimalParser {

	/** Reads a decimal number in the format of the default locale; the whole text must be the number. */
	public BigDecimal parse(String text) throws ParseException {
		DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance();
		format.setParseBigDecimal(true);
		String trimmed = text.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(trimmed, position);
		if (number == null || position.getIndex() != trimmed.length())
			throw new ParseException(text, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
		return (BigDecimal) number;
	}
}
