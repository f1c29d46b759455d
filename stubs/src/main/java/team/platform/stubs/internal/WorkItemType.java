// Stand-in for the team platform's work item type: a "type" element of the process configuration (workItemTypes data).
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Read from: configuration-data id="com.ibm.team.workitem.configuration.workItemTypes" holding
 * type elements (id, name, category, icon, dimmedIcon, archived) with customAttribute children (id),
 * and customAttributes elements (category) whose customAttribute children (id, name, type) belong
 * to every type of the category.
 */
public class WorkItemType extends com.ibm.team.workitem.common.internal.model.ConfigurationItem implements IWorkItemType {

	private final IProjectAreaHandle fProjectArea;
	private final String fId;
	private final String fName;
	private final String fCategory;
	private final String fIcon;
	private final String fDimmedIcon;
	private final boolean fArchived;
	private final List<String> fCustomAttributes = new ArrayList<String>();

	public WorkItemType(IProjectAreaHandle projectArea, Element type) {
		super(IWorkItemType.class, type.getAttribute("id"), type.hasAttribute("name") ? type.getAttribute("name") : type.getAttribute("id"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				url(ProcessConfiguration.attribute(type, "icon")), Boolean.parseBoolean(type.getAttribute("archived"))); //$NON-NLS-1$ //$NON-NLS-2$
		fProjectArea = projectArea;
		fId = type.getAttribute("id"); //$NON-NLS-1$
		fName = type.hasAttribute("name") ? type.getAttribute("name") : fId; //$NON-NLS-1$ //$NON-NLS-2$
		fCategory = type.hasAttribute("category") ? type.getAttribute("category") : fId; //$NON-NLS-1$ //$NON-NLS-2$
		fIcon = ProcessConfiguration.attribute(type, "icon"); //$NON-NLS-1$
		fDimmedIcon = ProcessConfiguration.attribute(type, "dimmedIcon"); //$NON-NLS-1$
		fArchived = Boolean.parseBoolean(type.getAttribute("archived")); //$NON-NLS-1$
		for (Element e : ProcessConfiguration.children(type, "customAttribute")) //$NON-NLS-1$
			fCustomAttributes.add(e.getAttribute("id")); //$NON-NLS-1$
		// The type editor's form: customAttributes elements (category) beside the types, for every type of the category.
		if (type.getParentNode() instanceof Element)
			for (Element group : ProcessConfiguration.children((Element) type.getParentNode(), "customAttributes")) //$NON-NLS-1$
				if (fCategory.equals(group.getAttribute("category"))) //$NON-NLS-1$
					for (Element e : ProcessConfiguration.children(group, "customAttribute")) //$NON-NLS-1$
						if (!fCustomAttributes.contains(e.getAttribute("id"))) //$NON-NLS-1$
							fCustomAttributes.add(e.getAttribute("id")); //$NON-NLS-1$
	}

	public String getIdentifier() {
		return fId;
	}

	public String getDisplayName() {
		return fName;
	}

	public String getCategory() {
		return fCategory;
	}

	public URL getIconURL() {
		return url(fIcon);
	}

	public URL getDimmedIconURL() {
		return url(fDimmedIcon);
	}

	public boolean isArchived() {
		return fArchived;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	/** The ids of the custom attributes that work items of this type have. */
	public List<String> getCustomAttributes() {
		return fCustomAttributes;
	}

	private static URL url(String spec) {
		try {
			return spec == null || spec.isEmpty() ? null : new URL(spec);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return fName;
	}
}
