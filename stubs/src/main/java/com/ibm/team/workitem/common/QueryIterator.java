// Stand-in for the team platform's query iterator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

public class QueryIterator<T> {

	// Stand-in: the results of a query of the in-memory repository, handed out one by one.
	private final java.util.List<T> fResults;
	private int fNext;

	public QueryIterator(java.util.List<T> results) {
		fResults = results;
	}

	public boolean hasNext(org.eclipse.core.runtime.IProgressMonitor monitor) {
		return fNext < fResults.size();
	}

	public T next(org.eclipse.core.runtime.IProgressMonitor monitor) {
		if (fNext >= fResults.size())
			throw new java.util.NoSuchElementException();
		return fResults.get(fNext++);
	}

	/** The results not handed out yet. */
	public java.util.List<T> toList(org.eclipse.core.runtime.IProgressMonitor monitor) {
		java.util.List<T> rest = new java.util.ArrayList<T>(fResults.subList(fNext, fResults.size()));
		fNext = fResults.size();
		return rest;
	}

	/** Releases the results. */
	public void close() {
		fNext = fResults.size();
	}
}
