// Stand-in for the team platform's xml util (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.form;

public class XMLUtil {

	/** The memento as XML text whose lines end with the given delimiter. */
	public static String asXMLString(com.ibm.team.foundation.common.util.XMLMemento memento, String lineDelimiter) {
		return memento.asXMLString().replaceAll("\\r\\n|\\r|\\n", java.util.regex.Matcher.quoteReplacement(lineDelimiter)); //$NON-NLS-1$
	}
}
