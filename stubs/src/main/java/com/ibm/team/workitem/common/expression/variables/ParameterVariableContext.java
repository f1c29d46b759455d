// Stand-in for the team platform's parameter variable context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

import java.util.HashMap;
import java.util.Map;
import com.ibm.team.workitem.common.expression.Expression;

public class ParameterVariableContext {

    // Stand-in: the values given to the parameters of a query for one run: a condition per parameter name.
    private final Map<String, Expression> fValues = new HashMap<String, Expression>();

    /** @param value the condition that takes the parameter's place, or null for no condition */
    public void addVariableValue(String name, Expression value) {
        fValues.put(name, value);
    }

    public boolean hasVariableValue(String name) {
        return fValues.containsKey(name);
    }

    public Expression getVariableValue(String name) {
        return fValues.get(name);
    }
}
