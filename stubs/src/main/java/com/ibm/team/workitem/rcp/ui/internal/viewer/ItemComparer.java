// Stand-in for the team platform's item comparer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.rcp.ui.utils.ItemHandleComparer;

// items match by item id, as the repository's handle comparer matches them
public class ItemComparer extends ItemHandleComparer {
}
