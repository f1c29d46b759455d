// Stand-in for the team platform's full text search filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

public class FullTextSearchFilter {
}
