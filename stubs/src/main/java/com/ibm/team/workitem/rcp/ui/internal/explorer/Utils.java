// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.explorer;

public class Utils {
    public static class ColumnPosition {

        /** The index of the column when it was made (its index in Table.getColumn). */
        public final int creationIndex;

        /** Its place among the shown columns (Table.getColumnOrder). */
        public final int displayIndex;

        public ColumnPosition(int creationIndex, int displayIndex) {
            this.creationIndex = creationIndex;
            this.displayIndex = displayIndex;
        }
    }

    /** The column under the x position (in the table's coordinates), or null for none. */
    public static ColumnPosition mapColumn(org.eclipse.swt.widgets.Table table, int x) {
        int[] order = table.getColumnOrder();
        int left = -table.getHorizontalBar().getSelection();
        for (int i = 0; i < order.length; i++) {
            int width = table.getColumn(order[i]).getWidth();
            if (x >= left && x < left + width)
                return new ColumnPosition(order[i], i);
            left += width;
        }
        return null;
    }
}
