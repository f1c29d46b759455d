// Stand-in for the team platform's control presentation descriptor implementation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.presentations;

import java.util.HashMap;
import java.util.Map;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

/** The condition control of one attribute: a presentation kind (or none for the default control) and its configuration. */
public class ControlPresentationDescriptor implements IControlPresentationDescriptor {

    private final IQueryableAttribute fAttribute;
    private final String fPresentationIdentifier;
    private final Map<String, String> fConfiguration = new HashMap<String, String>();

    public ControlPresentationDescriptor(IQueryableAttribute attribute, String presentationIdentifier, Map<String, String> configuration) {
        fAttribute = attribute;
        fPresentationIdentifier = presentationIdentifier;
        fConfiguration.putAll(configuration);
    }

    public String getPresentationIdentifier() {
        return fPresentationIdentifier;
    }

    public IQueryableAttribute getAttribute() {
        return fAttribute;
    }

    public boolean hasConfigurationValue(String key) {
        return fConfiguration.containsKey(key);
    }

    public String getConfigurationValue(String key) {
        return fConfiguration.get(key);
    }

    public boolean getBooleanConfigurationValue(String key) {
        return Boolean.parseBoolean(fConfiguration.get(key));
    }

    public void setConfigurationValue(String key, String value) {
        fConfiguration.put(key, value);
    }
}
