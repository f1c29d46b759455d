// Stand-in for the team platform's validation utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ValidationUtils {

	/** An identifier starts with a letter or '_' and goes on with letters, digits, '_', '.' and '-'. */
	public static boolean isValidIdentifier(String identifier) {
		if (identifier == null || identifier.isEmpty() || !(Character.isLetter(identifier.charAt(0)) || identifier.charAt(0) == '_'))
			return false;
		for (char c : identifier.toCharArray())
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-'))
				return false;
		return true;
	}

	/** The ids of the built-in work item attributes are reserved. */
	public static boolean isReservedIdentifier(String identifier) {
		return com.ibm.team.workitem.common.model.AttributeIdentifiers.getDescriptor(identifier) != null;
	}

	/** A full text search is valid when its phrases are closed: an even number of double quotes. */
	public static org.eclipse.core.runtime.IStatus validatePhraseSearch(String text) {
		int quotes = 0;
		for (char c : text.toCharArray())
			if (c == '"')
				quotes++;
		if (quotes % 2 != 0)
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.team.workitem.common", "A phrase is not closed: add the missing quotation mark."); //$NON-NLS-1$ //$NON-NLS-2$
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}
}
