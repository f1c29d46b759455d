// Stand-in for the team platform's duration format (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a duration as "1 day 2 hours 30 minutes" (largest unit first, up to the upper bound unit)
 * and reads such text back; units may be abbreviated ("2h 30m", "1d").
 */
public class DurationFormat {

	public enum Units {
		Minutes(60L * 1000, "minute", "m"), Hours(60L * 60 * 1000, "hour", "h"), Days(24L * 60 * 60 * 1000, "day", "d"), Weeks(7L * 24 * 60 * 60 * 1000, "week", "w"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

		final long fMillis;
		final String fName;
		final String fShort;

		Units(long millis, String name, String shortName) {
			fMillis = millis;
			fName = name;
			fShort = shortName;
		}
	}

	private static final Pattern PART = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]+)"); //$NON-NLS-1$

	private Units fUpperBound = Units.Weeks;

	public DurationFormat() {
	}

	/** The style argument of the platform's format; all styles write the same text here. */
	public DurationFormat(int style) {
	}

	public void setUpperBoundOutputUnit(Units unit) {
		fUpperBound = unit;
	}

	public String format(Duration duration) {
		long rest = duration.longValue();
		List<String> parts = new ArrayList<String>();
		for (int i = fUpperBound.ordinal(); i >= 0; i--) {
			Units unit = Units.values()[i];
			long count = rest / unit.fMillis;
			rest -= count * unit.fMillis;
			if (count > 0)
				parts.add(count + " " + unit.fName + (count == 1 ? "" : "s")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return parts.isEmpty() ? "0 " + Units.Minutes.fName + "s" : String.join(" ", parts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public Duration parse(String text) throws ParseException {
		String s = text.trim();
		Matcher m = PART.matcher(s);
		long total = 0;
		int at = 0;
		while (m.find()) {
			if (!s.substring(at, m.start()).trim().isEmpty())
				throw new ParseException("Not a duration: " + text, at); //$NON-NLS-1$
			Units unit = null;
			String name = m.group(2).toLowerCase();
			for (Units u : Units.values())
				if (name.equals(u.fShort) || name.equals(u.fName) || name.equals(u.fName + "s")) //$NON-NLS-1$
					unit = u;
			if (unit == null)
				throw new ParseException("Unknown unit: " + m.group(2), m.start(2)); //$NON-NLS-1$
			total += (long) (Double.parseDouble(m.group(1)) * unit.fMillis);
			at = m.end();
		}
		if (at == 0 || !s.substring(at).trim().isEmpty())
			throw new ParseException("Not a duration: " + text, at); //$NON-NLS-1$
		return new Duration(total);
	}
}
