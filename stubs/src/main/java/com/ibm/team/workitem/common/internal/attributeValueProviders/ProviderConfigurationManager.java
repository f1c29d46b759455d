// Stand-in for the team platform's provider configuration manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class ProviderConfigurationManager {
    public static class ProviderDefinitions {
    }
}
