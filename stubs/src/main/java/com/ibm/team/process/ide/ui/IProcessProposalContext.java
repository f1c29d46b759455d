// Stand-in for the team platform's process proposal context (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

/**
 * Where content assist was asked for in the XML source of a process specification: the attribute
 * (of an element of a namespace) whose value is being written, and the range of that value.
 */
public interface IProcessProposalContext {

	String namespaceURI();

	/** The name of the element (without prefix). */
	String getElement();

	/** The name of the attribute whose value is completed. */
	String getAttribute();

	/** The configuration element (an IProcessConfigurationElement) the attribute belongs to. */
	Object getContainingConfigurationElement();

	/** The document of the whole specification, or null. */
	org.eclipse.jface.text.IDocument getDocument();

	/** The offset of the attribute value in the document. */
	int getValueOffset();

	/** The length of the attribute value as written so far. */
	int getValueLength();
}
