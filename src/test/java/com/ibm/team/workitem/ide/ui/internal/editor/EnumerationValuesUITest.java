package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.EnumerationAttributePart;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Runs in the IDE on the sample data: the work item editor shows enumeration values (Severity,
 * Priority) by their literal's name, as valid values of their enumeration, and the Type combo offers
 * the work item types of the process configuration.
 */
public class EnumerationValuesUITest {

	@Test
	public void enumerationsShowLiteralNamesAndTypesAreListed() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(TeamRepositoryData.getRepositories().get(0), 1), null);
		WorkItemEditor editor = (WorkItemEditor) WorkItemUI.openEditor(page, (IWorkItemHandle) workItem.getItemHandle());
		try {
			DecoratedCombo severity = combo(editor, "internalSeverity"); //$NON-NLS-1$
			assertEquals("Blocker", severity.getCombo().getText()); //$NON-NLS-1$
			// A visible status decoration would mark the value as outside its enumeration.
			assertFalse("a value of the enumeration is no error", severity.fStatusDecoration.isVisible()); //$NON-NLS-1$
			assertEquals("High", combo(editor, "internalPriority").getCombo().getText()); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(combo(editor, "internalPriority").fStatusDecoration.isVisible()); //$NON-NLS-1$
			DecoratedCombo type = combo(editor, "workItemType"); //$NON-NLS-1$
			// Exactly these three types, in this order.
			assertArrayEquals(new String[] { "Defect", "Task", "Story" }, type.getCombo().getItems()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("Defect", type.getCombo().getText()); //$NON-NLS-1$
			// Filling the combos must not mark the editor dirty.
			assertFalse("showing the values changes nothing", editor.isDirty()); //$NON-NLS-1$
		} finally {
			page.closeEditor(editor, false);
		}
	}

	/** The combo of the overview tab's part that shows the attribute, once its values are loaded. */
	private static DecoratedCombo combo(WorkItemEditor editor, String attributeId) throws Exception {
		// Values load asynchronously, so this polls for up to 20000 ms while dispatching UI
		// events.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// The parts exist only once the input is resolved and the overview page is created.
			if (editor.getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor.getEditorInput()).isResolved()
					&& editor.findPage("com.ibm.team.workitem.tab.overview") != null) //$NON-NLS-1$
				for (IFormPart section : editor.findPage("com.ibm.team.workitem.tab.overview").getManagedForm().getParts()) //$NON-NLS-1$
					if (section instanceof TeamFormSectionPart)
						for (TeamFormPart part : ((TeamFormSectionPart) section).getParts())
							if (part instanceof EnumerationAttributePart && ((EnumerationAttributePart) part).getAttribute() != null
									&& attributeId.equals(((EnumerationAttributePart) part).getAttribute().getIdentifier())) {
								// fCombo is private and is reached by reflection. Renaming that
								// field breaks this test at run time only.
								Field field = EnumerationAttributePart.class.getDeclaredField("fCombo"); //$NON-NLS-1$
								field.setAccessible(true);
								DecoratedCombo combo = (DecoratedCombo) field.get(part);
								// A combo still retrieving, or with an empty value set, is not yet
								// loaded, so polling continues.
								if (!combo.isStillRetrieving() && combo.getValueSet().length > 0)
									return combo;
							}
			// display.sleep waits for the next event when none is pending.
			if (!display.readAndDispatch())
				display.sleep();
		}
		throw new AssertionError("no loaded combo for " + attributeId); //$NON-NLS-1$
	}
}
