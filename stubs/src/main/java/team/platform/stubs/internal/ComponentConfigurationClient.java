// Stand-in for the team platform's component configuration client: the server settings of components, from system properties.
package team.platform.stubs.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.workitem.client.IComponentConfigurationClient;

/**
 * The setting with the key of a component is the system property "component.key" (for example
 * -Dcom.ibm.team.workitem.enableVoting=true); without one, the default value.
 */
public class ComponentConfigurationClient implements IComponentConfigurationClient {

	public ComponentConfigurationClient(TeamRepository repository) {
	}

	public IConfiguration getConfiguration(String componentId, String key, final String defaultValue) {
		final String value = System.getProperty(componentId + "." + key, defaultValue); //$NON-NLS-1$
		return new IConfiguration() {
			public String getValue() {
				return value;
			}
		};
	}
}
