// Stand-in for the team platform's process aspect (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import org.w3c.dom.Element;
import team.platform.stubs.internal.ProcessContainerWorkingCopy;

public class ProcessAspect {

	/*
	 * Stand-in: an aspect is one element of the process specification that an aspect editor edits:
	 * a configuration-data element (by its id) or an operation's advisor element (by its id). Its
	 * parent aspect is the whole configuration, whose child aspects are found by id.
	 */
	private final ProcessContainerWorkingCopy fWorkingCopy;
	private final String fId;
	private final ProcessAspect fParent;

	public ProcessAspect(ProcessContainerWorkingCopy workingCopy, String id, ProcessAspect parent) {
		fWorkingCopy = workingCopy;
		fId = id;
		fParent = parent;
	}

	public String getId() {
		return fId;
	}

	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		return fWorkingCopy;
	}

	public ProcessAspect getParentAspect() {
		return fParent;
	}

	/** The aspect of the element with the given id (a configuration-data id or an advisor id). */
	public ProcessAspect getChildAspect(String id) {
		return new com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect(fWorkingCopy, id, this);
	}

	/** The element of this aspect in the current specification, or null (for the root aspect: the root element). */
	public ModelElement getConfigurationElement() {
		Element element = fParent == null ? fWorkingCopy.parse().getDocumentElement() : fWorkingCopy.findElement(fId);
		return element == null ? null : new com.ibm.team.process.internal.common.model.AbstractElement(element);
	}

	public String getXmlTag() {
		ModelElement element = getConfigurationElement();
		return element == null ? team.platform.stubs.internal.ProcessConfiguration.CONFIGURATION_DATA : element.getName();
	}

	/** The namespace of the aspect's schema as the platform declares it; else the element's own, else none (""). */
	public String getSchemaNamespaceURI() {
		String declared = ProcessContainerWorkingCopy.declared(fId, "schemaNamespace"); //$NON-NLS-1$
		ModelElement element = declared != null ? null : getConfigurationElement();
		String own = element == null ? null : element.getAttribute("xmlns"); //$NON-NLS-1$
		return declared != null ? declared : own != null ? own : ""; //$NON-NLS-1$
	}

	/** Replaces this aspect's element in the specification by the given XML (one element). */
	public void update(String xml, boolean notify) {
		fWorkingCopy.replaceElement(fId, xml);
	}
}
