// Stand-in for the team platform's item uri (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ItemURI {
}
