// Stand-in for the team platform's template attribute identifiers (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.template;

public interface ITemplateAttributeIdentifiers {
}
