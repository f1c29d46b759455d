// Stand-in for the team platform's exception description (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.internal.util;

public class ExceptionDescription {
}
