// Stand-in for the team platform's item handle comparer (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.util;

// items match by item id, as the repository's handle comparer matches them
public class ItemHandleComparer extends com.ibm.team.repository.rcp.ui.utils.ItemHandleComparer {
}
