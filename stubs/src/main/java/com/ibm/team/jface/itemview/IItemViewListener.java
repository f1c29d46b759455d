// Stand-in for the team platform's item view listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

public interface IItemViewListener {

    void sorted(String sorterId);

    void filtered(String filterId, boolean enabled);

    void sideBarToggled(boolean visible);

    void expandedAll();

    void collapsedAll();

    void quickSearched(String search);

    void quickSearchCanceld();
}
