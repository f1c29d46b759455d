// Stand-in for the team platform's html attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class HTMLAttributeType extends com.ibm.team.workitem.common.model.AttributeType {
}
