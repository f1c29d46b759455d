package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The team area of a role based user value set is stored as its path: the path read back is the
 * path written.
 */
public class TeamAreaPathTest {

	@Test
	public void storedPathReadsBackAsTheSameTeamArea() {
		// The project name keeps its space, and the first component is the project area.
		TeamAreaPath path = new TeamAreaPath("Sample Project").child("Dev").child("UI"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("Sample Project/Dev/UI", path.toPathString()); //$NON-NLS-1$
		assertEquals("Dev/UI", path.toPathStringNoProjectArea()); //$NON-NLS-1$
		// fromPathString is the inverse of toPathString, down to equality.
		assertEquals(path, TeamAreaPath.fromPathString(path.toPathString()));
		assertEquals("UI", TeamAreaPath.fromPathString(path.toPathString()).getLastPathComponent()); //$NON-NLS-1$
	}
}
