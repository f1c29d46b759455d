// Stand-in for the team platform's process specification model (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class ProcessSpecificationModel {

	// Stand-in: the parsed process specification text.
	private org.w3c.dom.Document fSpecification;

	public void initialize(org.eclipse.jface.text.IDocument document) {
		fSpecification = team.platform.stubs.internal.ProcessConfiguration.parse(document.get());
	}

	/** The project configuration data with the id, or null. */
	public com.ibm.team.process.common.IProcessConfigurationData getProjectConfigurationData(String configurationDataId) {
		org.w3c.dom.Element data = team.platform.stubs.internal.ProcessConfiguration.configurationData(fSpecification, configurationDataId);
		return data == null ? null : new team.platform.stubs.internal.ConfigurationElement(data);
	}

	/** The project-configuration element of the specification, or null. */
	public ProjectConfigurationElement getProjectConfiguration() {
		if (fSpecification == null)
			return null;
		org.w3c.dom.NodeList list = fSpecification.getElementsByTagName("project-configuration"); //$NON-NLS-1$
		return list.getLength() == 0 ? null : new ProjectConfigurationElement((org.w3c.dom.Element) list.item(0));
	}
}
