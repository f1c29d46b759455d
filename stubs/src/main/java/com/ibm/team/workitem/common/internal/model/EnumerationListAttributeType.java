// Stand-in for the team platform's enumeration list attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class EnumerationListAttributeType extends com.ibm.team.workitem.common.model.AttributeType {
}
