// Stand-in for the team platform's sort criteria (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class SortCriteria {

    // Stand-in: sorting by one attribute.
    private final String fAttributeIdentifier;
    private final boolean fAscending;

    public SortCriteria(String attributeIdentifier, boolean ascending) {
        fAttributeIdentifier = attributeIdentifier;
        fAscending = ascending;
    }

    public String getAttributeIdentifier() {
        return fAttributeIdentifier;
    }

    public boolean isAscending() {
        return fAscending;
    }
}
