// Stand-in for the team platform's scored result (not served by any registry): only what this plug-in calls.
package com.ibm.team.fulltext.common.model;

public interface IScoredResult {
}
