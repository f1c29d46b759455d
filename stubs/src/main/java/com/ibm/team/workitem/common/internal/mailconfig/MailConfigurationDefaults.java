// Stand-in for the team platform's mail configuration defaults (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.mailconfig;

public class MailConfigurationDefaults {
}
