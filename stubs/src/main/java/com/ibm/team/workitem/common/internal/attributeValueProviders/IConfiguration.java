// Stand-in for the team platform's configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public interface IConfiguration {
}
