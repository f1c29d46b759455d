/*
 * A fresh matrix in a new shell is saved into an XML memento, and the written change entries are
 * counted against the relationships in MailConfigurationDefaults.FILTERS. A memento that enables
 * one pair is then loaded, and a second save is checked to write only that pair.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.workitem.common.internal.mailconfig.MailConfigurationDefaults;
import com.ibm.team.workitem.common.internal.mailconfig.WorkItemChange;
import com.ibm.team.workitem.common.internal.mailconfig.WorkItemRelationship;

import java.io.StringReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The matrix of work item changes of the e-mail configuration page starts with the
 * defaults, and writes and reads back the user's choice (only the enabled pairs are written).
 */
public class MailConfigWorkItemChangesMatrixTest {

	/**
	 * A new shell for each test; disposing it afterwards disposes the matrix with it.
	 */
	private Shell fShell;

	@Before
	public void createShell() {
		fShell = new Shell(Display.getDefault());
	}

	@After
	public void disposeShell() {
		fShell.dispose();
	}

	/**
	 * The memento layout is filter, then one child per relationship, then one child per enabled
	 * change, and this sums the grandchildren. OWNER holding COMMENT_ADDED counts as 1.
	 */
	private static int count(IMemento filter) {
		int n = 0;
		for (IMemento relation : filter.getChildren())
			n += relation.getChildren().length;
		return n;
	}

	@Test
	public void defaultsAreWrittenAndAChoiceIsReadBack() throws Exception {
		MailConfigWorkItemChangesMatrix matrix = new MailConfigWorkItemChangesMatrix(fShell, SWT.NONE);
		XMLMemento defaults = XMLMemento.createWriteRoot("global"); //$NON-NLS-1$
		matrix.saveTo(defaults);
		// The expected count is the total size of all relationship lists in FILTERS, each counted
		// as one enabled pair.
		int expected = 0;
		for (java.util.List<WorkItemRelationship> relations : MailConfigurationDefaults.FILTERS.values())
			expected += relations.size();
		assertEquals(expected, count(defaults.getChild("filter"))); //$NON-NLS-1$

		// The loaded memento holds only OWNER with COMMENT_ADDED. Loading replaces the defaults
		// rather than adding to them, since the next save holds exactly one entry.
		XMLMemento choice = XMLMemento.createReadRoot(new StringReader("<global><filter><" + WorkItemRelationship.OWNER.name() + "><" //$NON-NLS-1$ //$NON-NLS-2$
				+ WorkItemChange.COMMENT_ADDED.name() + "/></" + WorkItemRelationship.OWNER.name() + "></filter></global>")); //$NON-NLS-1$ //$NON-NLS-2$
		matrix.loadFrom(choice);
		XMLMemento saved = XMLMemento.createWriteRoot("global"); //$NON-NLS-1$
		matrix.saveTo(saved);

		IMemento filter = saved.getChild("filter"); //$NON-NLS-1$
		assertEquals(1, count(filter));
		assertNotNull(filter.getChild(WorkItemRelationship.OWNER.name()).getChild(WorkItemChange.COMMENT_ADDED.name()));
		// CREATOR has no element at all, so a relationship with no enabled change is left out
		// rather than written empty.
		assertNull(filter.getChild(WorkItemRelationship.CREATOR.name()));
	}
}
