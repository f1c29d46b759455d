// Stand-in for the team platform's template test instance (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class TemplateTestInstance {
    public enum ChangeEventType {
    }
}
