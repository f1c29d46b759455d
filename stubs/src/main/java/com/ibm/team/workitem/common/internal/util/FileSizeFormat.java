// Stand-in for the team platform's file size format (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Locale;

public class FileSizeFormat {

	// Stand-in: file sizes as text: a number and a unit (B, KB, MB, GB; 1 KB = 1024 B).
	private static final String[] UNITS = { "B", "KB", "MB", "GB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static FileSizeFormat getInstance() {
		return new FileSizeFormat();
	}

	/** The size in the largest unit that keeps it at 1 or more, e.g. "1.5 MB". */
	public String format(FileSize size) {
		double value = size.longValue();
		int unit = 0;
		while (unit < UNITS.length - 1 && Math.abs(value) >= 1024) {
			value /= 1024;
			unit++;
		}
		BigDecimal rounded = BigDecimal.valueOf(value).setScale(unit == 0 ? 0 : 1, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
		return rounded.toPlainString() + " " + UNITS[unit]; //$NON-NLS-1$
	}

	/** Reads "<number> [unit]" (no unit: bytes). */
	public FileSize parse(String text) throws ParseException {
		String trimmed = text.trim().toUpperCase(Locale.ROOT);
		int unit = 0;
		for (int i = UNITS.length - 1; i > 0; i--)
			if (trimmed.endsWith(UNITS[i])) {
				unit = i;
				break;
			}
		String number = trimmed.endsWith(UNITS[unit]) ? trimmed.substring(0, trimmed.length() - UNITS[unit].length()).trim() : trimmed;
		try {
			BigDecimal bytes = new BigDecimal(number).multiply(BigDecimal.valueOf(1024).pow(unit));
			if (bytes.signum() < 0)
				throw new ParseException(text, 0);
			return new FileSize(bytes.longValue());
		} catch (NumberFormatException e) {
			throw new ParseException(text, 0);
		}
	}
}
