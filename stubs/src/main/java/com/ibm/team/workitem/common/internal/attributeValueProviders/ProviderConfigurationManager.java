// Stand-in for the team platform's provider configuration manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class ProviderConfigurationManager {

    /**
     * The providers configured in the value provider configuration data (its group elements, e.g.
     * "conditions", hold provider elements named after their provider type, with an id); null
     * gives no providers.
     */
    public static ProviderDefinitions computeProviderDefinitions(com.ibm.team.process.common.IProcessConfigurationData data) {
        ProviderDefinitions definitions = new ProviderDefinitions();
        if (data == null)
            return definitions;
        for (com.ibm.team.process.common.IProcessConfigurationElement group : data.getElements()) {
            for (com.ibm.team.process.common.IProcessConfigurationElement provider : group.getChildren()) {
                ProviderType type = ProviderType.fromId(provider.getName());
                if (type != null && provider.getAttribute("id") != null) //$NON-NLS-1$
                    definitions.add(type, new Configuration(provider));
            }
        }
        return definitions;
    }

    public static class ProviderDefinitions {

        private final java.util.Map<ProviderType, java.util.Map<String, IConfiguration>> fConfigurations = new java.util.EnumMap<ProviderType, java.util.Map<String, IConfiguration>>(ProviderType.class);

        void add(ProviderType type, IConfiguration configuration) {
            fConfigurations.computeIfAbsent(type, t -> new java.util.LinkedHashMap<String, IConfiguration>()).put(configuration.getIdentifier(), configuration);
        }

        /** The ids of the configured providers of the type, in the order they are configured. */
        public java.util.List<String> getProviderIds(ProviderType type) {
            java.util.Map<String, IConfiguration> configurations = fConfigurations.get(type);
            return configurations == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(configurations.keySet());
        }

        /** The configured provider of the type with the id, or null. */
        public IConfiguration getConfiguration(ProviderType type, String id) {
            java.util.Map<String, IConfiguration> configurations = fConfigurations.get(type);
            return configurations == null ? null : configurations.get(id);
        }
    }
}
