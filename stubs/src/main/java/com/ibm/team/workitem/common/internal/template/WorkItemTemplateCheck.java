// Stand-in for the team platform's work item template check (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.template;

public class WorkItemTemplateCheck {

	private static final String PLUGIN_ID = "com.ibm.team.workitem.common"; //$NON-NLS-1$

	/** A template needs an identifier, a name and the path of its content. */
	public static org.eclipse.core.runtime.IStatus isValid(String identifier, String name, String path) {
		if (identifier == null || identifier.trim().isEmpty())
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, PLUGIN_ID, "The template has no identifier"); //$NON-NLS-1$
		if (name == null || name.trim().isEmpty())
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, PLUGIN_ID, "The template " + identifier + " has no name"); //$NON-NLS-1$ //$NON-NLS-2$
		if (path == null || path.trim().isEmpty())
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, PLUGIN_ID, "The template " + identifier + " has no content"); //$NON-NLS-1$ //$NON-NLS-2$
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	/** The content of a template must be an XML document. */
	public static org.eclipse.core.runtime.IStatus isValid(String content) {
		if (content == null)
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, PLUGIN_ID, "The content of the template is missing"); //$NON-NLS-1$
		try {
			javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(content)));
			return org.eclipse.core.runtime.Status.OK_STATUS;
		} catch (Exception e) {
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, PLUGIN_ID, "The content of the template is not valid: " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
