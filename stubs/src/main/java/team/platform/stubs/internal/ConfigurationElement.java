// Stand-in for the team platform's process configuration elements and data: read views of elements of a process specification.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;

import java.util.List;

import org.w3c.dom.Element;

/** Also a role, for "role" elements (id, name, description). */
public class ConfigurationElement implements IProcessConfigurationData, IProcessConfigurationElement, IRole, IRole2 {

	private final Element fElement;

	public ConfigurationElement(Element element) {
		fElement = element;
	}

	public String getName() {
		return fElement.getNodeName();
	}

	public String getAttribute(String name) {
		return ProcessConfiguration.attribute(fElement, name);
	}

	public IProcessConfigurationElement[] getChildren() {
		List<Element> children = ProcessConfiguration.children(fElement, null);
		IProcessConfigurationElement[] result = new IProcessConfigurationElement[children.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new ConfigurationElement(children.get(i));
		return result;
	}

	public IProcessConfigurationElement getParent() {
		return fElement.getParentNode() instanceof Element ? new ConfigurationElement((Element) fElement.getParentNode()) : null;
	}

	public IProcessConfigurationElement[] getElements() {
		return getChildren();
	}

	public String getId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	public String getDescription() {
		return getAttribute("description"); //$NON-NLS-1$
	}

	public String getRoleLabel() {
		String name = getAttribute("name"); //$NON-NLS-1$
		return name != null ? name : getId();
	}
}
