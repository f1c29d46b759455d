// Stand-in for the team platform's process configuration element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.settings;

public class ProcessConfigurationElement extends com.ibm.team.process.internal.common.model.AbstractElement {
}
