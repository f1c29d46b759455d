package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The names of a team area and its parents, starting with the project area's name, e.g.
 * Project/Dev/UI. Paths are stored in the value provider configuration in that form.
 */
class TeamAreaPath {

	/**
	 * Paths are written and read with this separator, so a name that contains it reads back as
	 * more than one segment.
	 */
	private static final String SEPARATOR = "/"; //$NON-NLS-1$

	private final List<String> fSegments;

	/**
	 * The path of the project area itself.
	 */
	public TeamAreaPath(String projectAreaName) {
		// A singleton list cannot grow, which is why child copies the segments before adding.
		this(Collections.singletonList(projectAreaName));
	}

	/**
	 * The list is kept as given; every caller passes a list that nothing else changes.
	 */
	private TeamAreaPath(List<String> segments) {
		fSegments = segments;
	}

	/**
	 * Reads a path written by {@link #toPathString()}.
	 */
	public static TeamAreaPath fromPathString(String path) {
		// split drops trailing empty strings, so "Project/Dev/" reads back as the two segments
		// Project and Dev.
		return new TeamAreaPath(Arrays.asList(path.split(SEPARATOR)));
	}

	/**
	 * The path of the team area with the given name below this one.
	 */
	public TeamAreaPath child(String teamAreaName) {
		// A copy, because the lists from the constructor and fromPathString cannot grow, and this
		// path must stay as it is.
		List<String> segments = new ArrayList<String>(fSegments);
		segments.add(teamAreaName);
		return new TeamAreaPath(segments);
	}

	public String getLastPathComponent() {
		return fSegments.get(fSegments.size() - 1);
	}

	public String toPathString() {
		return String.join(SEPARATOR, fSegments);
	}

	/**
	 * The path without the project area's name, e.g. Dev/UI.
	 */
	public String toPathStringNoProjectArea() {
		// Leaves out the first segment: Project/Dev/UI gives Dev/UI, and the project area alone
		// gives an empty string.
		return String.join(SEPARATOR, fSegments.subList(1, fSegments.size()));
	}

	@Override
	public String toString() {
		return toPathString();
	}

	@Override
	public int hashCode() {
		return fSegments.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// List equality compares element by element, so a path read by fromPathString equals the
		// same path built with child.
		return obj instanceof TeamAreaPath && fSegments.equals(((TeamAreaPath) obj).fSegments);
	}
}
