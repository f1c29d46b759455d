// Stand-in for the team platform's formatted number verify listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class FormattedNumberVerifyListener implements org.eclipse.swt.events.VerifyListener {

	private final java.text.NumberFormat fFormat;

	/** Lets only text through that keeps the field a number in the format (or empty, or a lone minus). */
	public FormattedNumberVerifyListener(java.text.NumberFormat format) {
		fFormat = format;
	}

	public void verifyText(org.eclipse.swt.events.VerifyEvent e) {
		String text = e.widget instanceof org.eclipse.swt.widgets.Text ? ((org.eclipse.swt.widgets.Text) e.widget).getText() : ""; //$NON-NLS-1$
		String result = text.substring(0, Math.min(e.start, text.length())) + e.text + text.substring(Math.min(e.end, text.length()));
		if (result.isEmpty() || result.equals("-")) //$NON-NLS-1$
			return;
		java.text.ParsePosition position = new java.text.ParsePosition(0);
		fFormat.parse(result, position);
		e.doit = position.getIndex() == result.length();
	}
}
