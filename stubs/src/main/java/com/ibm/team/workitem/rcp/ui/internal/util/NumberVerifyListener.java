// Stand-in for the team platform's number verify listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class NumberVerifyListener implements org.eclipse.swt.events.VerifyListener {

	private final Class<? extends Number> fType;

	/** Lets only text through that keeps the field a number of the type (digits and a leading minus; for decimals also the separator). */
	public NumberVerifyListener(Class<? extends Number> type) {
		fType = type;
	}

	public void verifyText(org.eclipse.swt.events.VerifyEvent e) {
		String text = e.widget instanceof org.eclipse.swt.widgets.Text ? ((org.eclipse.swt.widgets.Text) e.widget).getText() : ""; //$NON-NLS-1$
		String result = text.substring(0, Math.min(e.start, text.length())) + e.text + text.substring(Math.min(e.end, text.length()));
		if (result.isEmpty() || result.equals("-")) //$NON-NLS-1$
			return;
		try {
			if (fType == Integer.class)
				Integer.parseInt(result);
			else if (fType == Long.class)
				Long.parseLong(result);
			else
				new java.math.BigDecimal(result);
		} catch (NumberFormatException x) {
			e.doit = false;
		}
	}
}
