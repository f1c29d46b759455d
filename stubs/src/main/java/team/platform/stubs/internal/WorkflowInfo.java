// Stand-in for the team platform's workflow information: a "workflowDefinition" element of the process configuration (workflow data).
package team.platform.stubs.internal;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Read from: configuration-data id="com.ibm.team.workitem.configuration.workflow" holding
 * workflowDefinition elements (id) with one workflow child (name; the definition's name is a fallback) holding state (id, name, icon,
 * group = open | inprogress | closed, showResolution), action (id, name, state = target state)
 * and resolution (id, name, icon) elements.
 */
public class WorkflowInfo implements IWorkflowInfo {

	private final Identifier<IWorkflowInfo> fId;
	private final String fName;
	private final Map<Identifier<IState>, Element> fStates = new LinkedHashMap<Identifier<IState>, Element>();
	private final Map<Identifier<IResolution>, Element> fResolutions = new LinkedHashMap<Identifier<IResolution>, Element>();

	public WorkflowInfo(Element definition) {
		fId = Identifier.create(IWorkflowInfo.class, definition.getAttribute("id")); //$NON-NLS-1$
		// The name is on the inner workflow element (as the workflow editor writes it), else on the definition.
		List<Element> inner = ProcessConfiguration.children(definition, "workflow"); //$NON-NLS-1$
		fName = !inner.isEmpty() && inner.get(0).hasAttribute("name") ? inner.get(0).getAttribute("name") //$NON-NLS-1$ //$NON-NLS-2$
				: definition.hasAttribute("name") ? definition.getAttribute("name") : definition.getAttribute("id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (Element workflow : ProcessConfiguration.children(definition, "workflow")) { //$NON-NLS-1$
			for (Element state : ProcessConfiguration.children(workflow, "state")) //$NON-NLS-1$
				fStates.put(Identifier.create(IState.class, state.getAttribute("id")), state); //$NON-NLS-1$
			for (Element resolution : ProcessConfiguration.children(workflow, "resolution")) //$NON-NLS-1$
				fResolutions.put(Identifier.create(IResolution.class, resolution.getAttribute("id")), resolution); //$NON-NLS-1$
		}
	}

	public Identifier<IWorkflowInfo> getIdentifier() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	@SuppressWarnings("unchecked")
	public Identifier<IState>[] getAllStateIds() {
		return fStates.keySet().toArray(new Identifier[0]);
	}

	@SuppressWarnings("unchecked")
	public Identifier<IResolution>[] getAllResolutionIds() {
		return fResolutions.keySet().toArray(new Identifier[0]);
	}

	public String getStateName(Identifier<IState> state) {
		Element e = state == null ? null : fStates.get(state);
		return e == null ? null : e.getAttribute("name"); //$NON-NLS-1$
	}

	public URL getStateIconName(Identifier<IState> state) {
		Element e = state == null ? null : fStates.get(state);
		return e == null ? null : url(e.getAttribute("icon")); //$NON-NLS-1$
	}

	public String getResolutionName(Identifier<IResolution> resolution) {
		Element e = resolution == null ? null : fResolutions.get(resolution);
		return e == null ? null : e.getAttribute("name"); //$NON-NLS-1$
	}

	public URL getResolutionIconName(Identifier<IResolution> resolution) {
		Element e = resolution == null ? null : fResolutions.get(resolution);
		return e == null ? null : url(e.getAttribute("icon")); //$NON-NLS-1$
	}

	public boolean getShowResoution(Identifier<IState> state) {
		Element e = state == null ? null : fStates.get(state);
		return e != null && Boolean.parseBoolean(e.getAttribute("showResolution")); //$NON-NLS-1$
	}

	public int getStateGroup(Identifier<IState> state) {
		Element e = state == null ? null : fStates.get(state);
		String group = e == null ? "" : e.getAttribute("group"); //$NON-NLS-1$ //$NON-NLS-2$
		return "closed".equals(group) ? CLOSED_STATES : "inprogress".equals(group) ? IN_PROGRESS_STATES : OPEN_STATES; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static URL url(String spec) {
		try {
			return spec == null || spec.isEmpty() ? null : new URL(spec);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** The action element of the workflow with the id, or null. */
	private Element findAction(String actionId) {
		for (Element state : fStates.values()) {
			for (Element action : ProcessConfiguration.children((Element) state.getParentNode(), "action")) //$NON-NLS-1$
				if (action.getAttribute("id").equals(actionId)) //$NON-NLS-1$
					return action;
			break;
		}
		return null;
	}

	/**
	 * The resolutions listed in the action (resolution children); without any, all resolutions
	 * when the action leads to a state that shows the resolution, else none.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IResolution>[] getResolutionIds(Identifier<IWorkflowAction> action) {
		Element element = action == null ? null : findAction(action.getStringIdentifier());
		if (element == null)
			return new Identifier[0];
		List<Identifier<IResolution>> result = new java.util.ArrayList<Identifier<IResolution>>();
		for (Element resolution : ProcessConfiguration.children(element, "resolution")) //$NON-NLS-1$
			result.add(Identifier.create(IResolution.class, resolution.getAttribute("id"))); //$NON-NLS-1$
		if (result.isEmpty() && getShowResoution(Identifier.create(IState.class, element.getAttribute("state")))) //$NON-NLS-1$
			return getAllResolutionIds();
		return result.toArray(new Identifier[0]);
	}

	/** Whether the state lists the action among the actions that can be run from it. */
	public boolean hasAction(Identifier<IState> state, String actionId) {
		Element e = state == null ? null : fStates.get(state);
		if (e != null)
			for (Element action : ProcessConfiguration.children(e, "action")) //$NON-NLS-1$
				if (action.getAttribute("id").equals(actionId)) //$NON-NLS-1$
					return true;
		return false;
	}
}
