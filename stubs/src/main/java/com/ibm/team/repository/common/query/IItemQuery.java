// Stand-in for the team platform's item query (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.query;

public interface IItemQuery {
}
