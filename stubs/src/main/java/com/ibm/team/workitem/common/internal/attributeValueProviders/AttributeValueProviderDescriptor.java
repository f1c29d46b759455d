// Stand-in for the team platform's attribute value provider descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class AttributeValueProviderDescriptor {
}
