// Stand-in for the team platform's attribute parameter variable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

public class AttributeParameterVariable implements IAttributeVariable<Object> {

    // Stand-in: a query parameter: a condition value asked for each time the query runs.
    private final String fName;

    public AttributeParameterVariable(String name) {
        fName = name;
    }

    public String getId() {
        return "parameter"; //$NON-NLS-1$
    }

    public String getName() {
        return fName;
    }

    public String getDisplayName() {
        return fName;
    }

    public boolean isParameter() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttributeParameterVariable && fName.equals(((AttributeParameterVariable) obj).fName);
    }

    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
