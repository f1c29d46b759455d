/*
 * Checks dialogs of the type and quick information aspect editors, and the text shown for a link
 * type. The dialogs are opened without blocking so each test can drive them directly. openAddType
 * gives AddTypeDialog a category factory over a fixed list, and ok finds the dialog's OK button,
 * whose enabled state shows whether the entered values are accepted. Each dialog test closes the
 * dialog and then disposes its LocalResourceManager in a finally block.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AddTypeDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.ITypeCategoryFactory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Runs in the IDE: the dialogs of the types and quick information editors opened empty, and how a link type reads there. */
public class AspectEditorDialogsUITest {

	/**
	 * Finds the button labelled with the standard OK text in the dialog's shell; fails the test if
	 * there is none.
	 */
	private static Button ok(Dialog dialog) {
		for (Button button : ProcessConfigurationPages.find(dialog.getShell(), Button.class))
			if (IDialogConstants.OK_LABEL.equals(button.getText()))
				return button;
		throw new AssertionError("no OK button"); //$NON-NLS-1$
	}

	/** An Add Type dialog, open without blocking, offering the given existing categories. */
	private static AddTypeDialog openAddType(LocalResourceManager resources, final List<TypeCategory> categories) {
		// The factory makes a new TypeCategory for any name and offers the given list as the
		// existing categories.
		AddTypeDialog dialog = new AddTypeDialog(Display.getCurrent().getActiveShell(), "Add Type", null, new ITypeCategoryFactory() { //$NON-NLS-1$
			public TypeCategory createNewTypeCategory(String name) {
				return new TypeCategory(name);
			}

			public List<TypeCategory> getTypeCategories() {
				return categories;
			}
		}, resources);
		// A non-blocking open returns at once, so the test can enter text.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void addTypeAcceptsOnlyANamedType() {
		LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
		AddTypeDialog dialog = openAddType(resources, new ArrayList<TypeCategory>());
		try {
			// OK stays disabled until a name is given.
			assertFalse(ok(dialog).isEnabled());
			ProcessConfigurationPages.find(dialog.getShell(), Text.class).get(0).setText("Bug Report"); //$NON-NLS-1$
			assertTrue(ok(dialog).isEnabled());
			// The id is derived from the name: for "Bug Report" it is "bug_report".
			assertEquals("bug_report", dialog.getId()); //$NON-NLS-1$
		} finally {
			dialog.close();
			resources.dispose();
		}
	}

	@Test
	public void addTypeRefusesABlankOrTakenNewCategory() {
		LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
		AddTypeDialog dialog = openAddType(resources, Collections.singletonList(new TypeCategory("defect"))); //$NON-NLS-1$
		try {
			// Texts are found in tree order: the first is the name field and the third is the new
			// category field.
			List<Text> texts = ProcessConfigurationPages.find(dialog.getShell(), Text.class);
			texts.get(0).setText("Bug Report"); //$NON-NLS-1$
			assertTrue(ok(dialog).isEnabled());
			// A blank new category disables OK, and so does one that matches the existing category
			// once its leading space is ignored.
			texts.get(2).setText("  "); //$NON-NLS-1$
			assertFalse(ok(dialog).isEnabled());
			texts.get(2).setText(" defect"); //$NON-NLS-1$
			assertFalse(ok(dialog).isEnabled());
		} finally {
			dialog.close();
			resources.dispose();
		}
	}

	@Test
	public void linkTypeReadsAsItsNameAndId() {
		String text = null;
		// Searches all link end points for the related work item link type; if several match, the
		// text of the last one is kept.
		for (com.ibm.team.links.common.registry.IEndPointDescriptor endPoint : com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil.getEndPoints())
			if ("com.ibm.team.workitem.linktype.relatedworkitem".equals(endPoint.getLinkType().getLinkTypeId())) //$NON-NLS-1$
				text = QuickinformationAspectPart.getDialogString(endPoint);
		// The dialog string is the link type's name followed by its id in parentheses.
		assertEquals("Related (com.ibm.team.workitem.linktype.relatedworkitem)", text); //$NON-NLS-1$
	}

	@Test
	public void newQuickInformationEntryHasTheTitleOfItsField() {
		LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
		// Offers only the subscriber kind and passes null for the other values.
		QuickinformationAspectPart.AddEditEntryDialog dialog = new QuickinformationAspectPart.AddEditEntryDialog(Display.getCurrent().getActiveShell(), "Add", //$NON-NLS-1$
				null, null, null, Collections.singletonList("com.ibm.team.workitem.quickinformation.kind.subscriber"), null, null, null, resources); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// A new entry's title starts empty.
			assertEquals("", dialog.getTitle()); //$NON-NLS-1$
		} finally {
			dialog.close();
			resources.dispose();
		}
	}
}
