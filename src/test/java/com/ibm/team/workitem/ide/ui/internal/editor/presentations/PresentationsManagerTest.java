package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which attribute types a presentation kind can show. A kind names the types it supports;
 * "enumeration" and "enumerationList" stand for every enumeration and enumeration list type.
 */
public class PresentationsManagerTest {

	@Test
	public void typesMatchExactly() {
		// Types must match exactly, and null on either side matches nothing.
		assertTrue(PresentationsManager.isValidForAttribute("smallString", "smallString")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.isValidForAttribute("smallString", "mediumString")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.isValidForAttribute(null, "smallString")); //$NON-NLS-1$
		assertFalse(PresentationsManager.isValidForAttribute("smallString", null)); //$NON-NLS-1$
	}

	@Test
	public void enumerationStandsForEveryEnumeration() {
		// "enumeration" takes any plain enumeration type but no non-enumeration and no list;
		// "enumerationList" takes only the "enumerationList$" types.
		assertTrue(PresentationsManager.isValidForAttribute("enumeration", "priority")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.isValidForAttribute("enumeration", "contributor")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.isValidForAttribute("enumeration", "enumerationList$priority")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(PresentationsManager.isValidForAttribute("enumerationList", "enumerationList$priority")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.isValidForAttribute("enumerationList", "priority")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
