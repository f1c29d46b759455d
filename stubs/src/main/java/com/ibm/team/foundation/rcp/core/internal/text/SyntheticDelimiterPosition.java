// Stand-in for the team platform's synthetic delimiter position (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.internal.text;

public class SyntheticDelimiterPosition extends org.eclipse.jface.text.Position {

	// Stand-in: the range of a line delimiter put into a text for display, with the text it replaced.
	public static final String SYNTHETIC_DELIMITER_CATEGORY = "com.ibm.team.foundation.rcp.core.syntheticDelimiter"; //$NON-NLS-1$
	private final String fOriginal;

	public SyntheticDelimiterPosition(int offset, int length, String original) {
		super(offset, length);
		fOriginal = original;
	}

	/** The text the delimiter at the position replaced ("" for a position of another kind). */
	public static String getOriginal(org.eclipse.jface.text.Position position) {
		return position instanceof SyntheticDelimiterPosition ? ((SyntheticDelimiterPosition) position).fOriginal : ""; //$NON-NLS-1$
	}
}
