package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

/**
 * A viewer filter that is told about the text typed into the quick-search field of a
 * {@link StructuredViewerControl}.
 */
public interface ISearchableViewerFilter {

	/**
	 * The user typed a quick-search text.
	 * @param text the text, not empty
	 */
	void notifyQuicksearched(String text);

	/**
	 * The quick-search text was cleared.
	 */
	void notifyQuicksearchCanceled();
}
