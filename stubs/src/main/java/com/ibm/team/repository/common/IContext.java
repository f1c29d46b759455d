// Stand-in for the team platform's context (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContext {
}
