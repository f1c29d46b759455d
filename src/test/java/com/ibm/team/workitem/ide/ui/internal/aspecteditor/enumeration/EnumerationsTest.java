/*
 * Tests the enumeration aspect editor's model and its reading and writing without opening the
 * editor. UIEnumerationManager reads enumerations from parsed configuration data and writes them
 * into an XMLMemento. When writing, it adds error children for enumerations it reports, yet still
 * writes those enumerations. UIEnumeration keeps an ordered list of UILiteral objects, which join
 * their enumeration when constructed; it notifies listeners of changes, generates literal ids and
 * duplicates itself. Two tests need a display: the factory test, and the literal dialog test,
 * which builds the dialog's upper part on a throwaway shell and checks its validation status.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The enumeration editor: its factory, and how enumerations and literals are kept, read and written. */
public class EnumerationsTest {

	/**
	 * One enumeration with four literal elements: the third has no id, and the last is marked both
	 * null and archived.
	 */
	private static final String ENUMERATIONS = "<configuration-data id='com.ibm.team.workitem.configuration.enumerations'>" //$NON-NLS-1$
			+ "<enumeration attributeTypeId='priority' name='Priority'>" //$NON-NLS-1$
			+ "<literal id='priority.literal.l1' name='High' icon='processattachment:/enumeration/high.gif'/>" //$NON-NLS-1$
			+ "<literal id='priority.literal.l2' name='Medium' default='true'/>" //$NON-NLS-1$
			+ "<literal name='no id'/><literal id='priority.literal.l3' name='Unassigned' null='true' archived='true'/>" //$NON-NLS-1$
			+ "</enumeration></configuration-data>"; //$NON-NLS-1$

	@Test
	public void factoryMakesTheEnumerationEditorForTheAspect() {
		Display.getDefault(); // the editor's resources need a display
		assertTrue(new EnumerationAspectEditorFactory().createProcessAspectEditor("com.ibm.team.workitem.configuration.enumerations") instanceof EnumerationAspectEditor); //$NON-NLS-1$
	}

	@Test
	public void readAndWriteKeepLiteralsAndTheirFlags() {
		// The first argument is null in every manager call of this class; both the identifier and
		// the attribute id come from attributeTypeId.
		List<UIEnumeration> enumerations = UIEnumerationManager.readEnumerations(null, parse(ENUMERATIONS));
		UIEnumeration priority = enumerations.get(0);
		assertEquals("priority", priority.getIdentifier()); //$NON-NLS-1$
		assertEquals("priority", priority.getAttributeId()); //$NON-NLS-1$
		// Three of the four literals are read: the one without an id is skipped.
		assertEquals(3, priority.getLiterals().size());
		assertTrue(priority.getLiteral("priority.literal.l2").isDefault()); //$NON-NLS-1$
		assertTrue(priority.getLiteral("priority.literal.l3").isArchived()); //$NON-NLS-1$
		// Unarchives the null literal so the write below can be checked for dropping that flag.
		priority.getLiteral("priority.literal.l3").setArchived(false); //$NON-NLS-1$

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		UIEnumerationManager.writeEnumerations(null, memento, enumerations);

		// These enumerations produce no error children in the memento.
		assertEquals(0, memento.getChildren("error").length); //$NON-NLS-1$
		IMemento[] literals = memento.getChild("enumeration").getChildren("literal"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("processattachment:/enumeration/high.gif", literals[0].getString("icon")); //$NON-NLS-1$ //$NON-NLS-2$
		// Flags are written only when set: the non-default first literal has no default attribute,
		// and the now unarchived third has no archived attribute.
		assertNull(literals[0].getString("default")); //$NON-NLS-1$
		assertNull(literals[2].getString("archived")); //$NON-NLS-1$
		// Reading the written memento back shows that the null flag survived and the archived flag
		// stayed off.
		UIEnumeration read = UIEnumerationManager.readEnumerations(null, new ModelElement(memento.getElement())).get(0);
		assertTrue(read.getLiterals().get(2).isNull());
		assertFalse(read.getLiterals().get(2).isArchived());
	}

	@Test
	public void enumerationsWithoutAUsableDefaultAreReportedButStillWritten() {
		UIEnumeration noDefault = new UIEnumeration("e1", "E1", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Constructing a literal adds it to the enumeration; the first boolean is the default
		// flag, which is off here.
		new UIEnumeration.UILiteral(noDefault, "e1.literal.l1", "A", null, null, false, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		UIEnumeration archivedDefault = new UIEnumeration("e2", "E2", null); //$NON-NLS-1$ //$NON-NLS-2$
		new UIEnumeration.UILiteral(archivedDefault, "e2.literal.l1", "A", null, null, true, false, true); //$NON-NLS-1$ //$NON-NLS-2$
		UIEnumeration badURI = new UIEnumeration("e3", "E3", "not a uri"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An enumeration with no literals at all.
		UIEnumeration empty = new UIEnumeration("e4", "E4", null); //$NON-NLS-1$ //$NON-NLS-2$

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		UIEnumerationManager.writeEnumerations(null, memento, Arrays.asList(noDefault, archivedDefault, badURI, empty));

		// All four enumerations are written even though errors are reported.
		assertEquals(4, memento.getChildren("enumeration").length); //$NON-NLS-1$
		IMemento[] errors = memento.getChildren("error"); //$NON-NLS-1$
		// Three of the four are reported. Each message names its enumeration: the first names e1
		// and the third names e3.
		assertEquals(3, errors.length);
		assertTrue(errors[0].getString("message").contains("e1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(errors[2].getString("message").contains("e3")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void literalsGoAfterTheSelectedOneAndMoveInOrder() {
		UIEnumeration enumeration = new UIEnumeration("severity", "Severity", null); //$NON-NLS-1$ //$NON-NLS-2$
		final List<Object> changed = new ArrayList<Object>();
		// Records the object that each change event reports, in order.
		enumeration.addListener(new UIEnumeration.EnumerationChangeListener() {
			public void enumerationChanged(UIEnumeration.EnumerationChangeEvent e) {
				changed.add(e.getChanged());
			}
		});
		UIEnumeration.UILiteral a = new UIEnumeration.UILiteral(enumeration, "a", "A", null, null, true, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		UIEnumeration.UILiteral b = new UIEnumeration.UILiteral(enumeration, "b", "B", null, null, false, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		// The extra last argument places c right after a instead of at the end, giving a, c, b.
		UIEnumeration.UILiteral c = new UIEnumeration.UILiteral(enumeration, "c", "C", null, null, false, false, false, a); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList(a, c, b), enumeration.getLiterals());
		// Moving b to index 0 shifts the others down, giving b, a, c.
		enumeration.moveTo(0, b);
		assertEquals(Arrays.asList(b, a, c), enumeration.getLiterals());
		assertEquals(1, enumeration.indexOf(a));
		b.setName("Bee"); //$NON-NLS-1$
		// One event per added literal, one for the move of b and one for its rename: a, b, c, b,
		// b.
		assertEquals(Arrays.<Object> asList(a, b, c, b, b), changed);

		// The copy holds new literal objects in the current order. The rename and the default flag
		// are carried over, and each literal points at the copy.
		UIEnumeration copy = enumeration.duplicate("severity2", "Severity 2", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, copy.getLiterals().size());
		assertNotSame(b, copy.getLiterals().get(0));
		assertEquals("Bee", copy.getLiterals().get(0).getName()); //$NON-NLS-1$
		assertSame(copy, copy.getLiterals().get(0).getEnumeration());
		assertTrue(copy.getLiteral("a").isDefault()); //$NON-NLS-1$
	}

	@Test
	public void generatedLiteralIdsAreNewAndUnused() {
		UIEnumeration enumeration = new UIEnumeration("severity", "Severity", null); //$NON-NLS-1$ //$NON-NLS-2$
		new UIEnumeration.UILiteral(enumeration, "severity.literal.l1", "A", null, null, true, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		new UIEnumeration.UILiteral(enumeration, "severity.literal.l2", "B", null, null, false, false, false); //$NON-NLS-1$ //$NON-NLS-2$

		// After l1 and l2 the next id is l3. A second call gives l4 even though no literal took
		// l3, so a generated id is not handed out twice.
		assertEquals("severity.literal.l3", enumeration.generateLiteralId()); //$NON-NLS-1$
		assertEquals("severity.literal.l4", enumeration.generateLiteralId()); //$NON-NLS-1$
	}

	@Test
	public void anEditedLiteralCannotBeLeftWithoutAName() {
		// The shell hosts the dialog area built below, and disposing it in finally releases those
		// widgets.
		Shell shell = new Shell(Display.getDefault());
		try {
			EnumerationPart.AddEditLiteralDialog d = new EnumerationPart.AddEditLiteralDialog(shell, "Edit Literal", "High", null, null, null, null, null, "priority", EnumerationPart.MODE.EDIT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Builds only the upper part, so the name field exists without opening the dialog.
			d.createUpperDialogPart(new Composite(shell, SWT.NONE));
			d.fNameField.setText(""); //$NON-NLS-1$
			// Clearing the name in edit mode makes validation return an error with the empty name
			// message.
			IStatus status = d.isValid();
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals(Messages.EnumerationPart_EMPTY_NAME, status.getMessage());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Parses with ProcessConfiguration and wraps the document element for readEnumerations.
	 */
	static ModelElement parse(String xml) {
		return new ModelElement(team.platform.stubs.internal.ProcessConfiguration.parse(xml).getDocumentElement());
	}
}
