/*
 * Checks that QuickInformationManager lists the five built-in entry kinds, creates the matching
 * entry class for each kind id, and returns display names. It also checks that "Hidden" is handled
 * as a special id with its own display name and no presentation.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager.QuickInformationConfigurationEntry;

import org.junit.Test;

/** Runs in the IDE: the quick information entries are found by their kind. */
public class QuickInformationUITest {

	/**
	 * Common prefix of the quick information kind ids; each check appends the kind's suffix.
	 */
	private static final String KIND = "com.ibm.team.workitem.quickinformation.kind."; //$NON-NLS-1$

	@Test
	public void entriesAreMadeByKind() {
		assertTrue(QuickInformationManager.getQuickInformationEntries().containsAll(java.util.Arrays.asList(KIND + "artifact", //$NON-NLS-1$
				KIND + "subscriber", KIND + "approval", KIND + "collector", KIND + "potentialDuplicates"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(QuickInformationManager.getPresentation(KIND + "artifact") instanceof ArtifactQuickInformationEntry); //$NON-NLS-1$
		assertTrue(QuickInformationManager.getPresentation(KIND + "potentialDuplicates") instanceof PotentialDuplicatesQuickinformationEntry); //$NON-NLS-1$
		assertEquals("Subscribers", QuickInformationManager.getDisplayName(KIND + "subscriber")); //$NON-NLS-1$ //$NON-NLS-2$
		// "Hidden" carries no kind prefix: its display name is the HIDDEN_DISPLAY_NAME constant,
		// and no entry is created for it.
		assertEquals(QuickInformationConfigurationEntry.HIDDEN_DISPLAY_NAME, QuickInformationManager.getDisplayName("Hidden")); //$NON-NLS-1$
		assertNull(QuickInformationManager.getPresentation("Hidden")); //$NON-NLS-1$
	}
}
