// Stand-in for the team platform's rich text helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class RichTextHelper {
}
