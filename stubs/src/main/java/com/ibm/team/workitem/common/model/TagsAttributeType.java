// Stand-in for the team platform's tags attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class TagsAttributeType extends com.ibm.team.workitem.common.model.AttributeType {
}
