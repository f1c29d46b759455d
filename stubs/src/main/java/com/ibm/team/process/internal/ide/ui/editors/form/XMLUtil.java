// Stand-in for the team platform's xml util (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.form;

public class XMLUtil {
}
