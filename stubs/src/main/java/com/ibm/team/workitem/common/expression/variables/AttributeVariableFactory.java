// Stand-in for the team platform's attribute variable factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

import java.util.HashSet;
import java.util.Set;

public class AttributeVariableFactory {

    // Stand-in: hands out the parameter variables of the queries being edited, each under a name not yet in use.
    private static final AttributeVariableFactory INSTANCE = new AttributeVariableFactory();

    private final Set<String> fNames = new HashSet<String>();

    public static AttributeVariableFactory getInstance() {
        return INSTANCE;
    }

    /** A new parameter named after the attribute, with a number appended when the name is taken. */
    public synchronized IAttributeVariable<?> createParameterVariable(String attributeIdentifier) {
        String name = attributeIdentifier;
        for (int i = 2; fNames.contains(name); i++) {
            name = attributeIdentifier + i;
        }
        return createParameterVariableWithName(name);
    }

    /** The parameter of that name, which is then in use. */
    public synchronized IAttributeVariable<?> createParameterVariableWithName(String name) {
        fNames.add(name);
        return new AttributeParameterVariable(name);
    }

    /** Frees the name of the parameter. */
    public synchronized void removeParameterVariable(IAttributeVariable<?> variable) {
        fNames.remove(variable.getName());
    }
}
