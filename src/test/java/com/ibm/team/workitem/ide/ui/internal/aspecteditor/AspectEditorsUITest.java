/*
 * Runs in a running workbench on the first project area of the sample data. The first test opens
 * the process configuration editor, activates each aspect page by id to check it built form
 * content, and checks that the types and enumerations pages list names from the sample process.
 * The second test saves a new enumeration in the repository, instantiates the dynamic action
 * provider registered for the "createliteral" path, and checks that it offers exactly that
 * enumeration there and nothing for another path, and that the enumeration manager reads it as
 * stored. The finally blocks close the editor and delete the enumeration.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider.DynamicAction;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.IEnumerationClient;
import com.ibm.team.workitem.common.internal.EnumerationsHelper;
import com.ibm.team.workitem.common.internal.enumeration.Enumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.Test;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;
import team.platform.stubs.internal.TeamRepositoryData;
import team.platform.stubs.internal.ui.ItemEditorInput;
import team.platform.stubs.internal.ui.ProcessConfigurationEditor;

/**
 * Runs in the IDE on the sample data: the process configuration editor shows this part's aspect
 * editors, and the enumerations stored in the
 * repository are offered as "create literal" actions.
 */
public class AspectEditorsUITest {

	private static ProjectArea projectArea() {
		TeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		// The first project area in the store of the first repository.
		return repository.store().<ProjectArea> all(IProjectArea.ITEM_TYPE).get(0);
	}

	@Test
	public void processConfigurationEditorShowsTheAspectEditors() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		// The editor input wraps the project area with the title the editor shows.
		FormEditor editor = (FormEditor) page.openEditor(new ItemEditorInput(projectArea(), "Process Configuration"), ProcessConfigurationEditor.ID); //$NON-NLS-1$
		try {
			for (String aspectId : new String[] { "com.ibm.team.workitem.editor.configuration.quickinformationconfiguration", //$NON-NLS-1$
					"com.ibm.team.workitem.configuration.approvalTracking", "com.ibm.team.workitem.configuration.workItemTemplates", //$NON-NLS-1$ //$NON-NLS-2$
					"com.ibm.team.workitem.configuration", "com.ibm.team.workitem.configuration.providers" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// FormEditor.setActivePage returns null when no page has the id, which the next
				// assertion reports with the id.
				IFormPage formPage = editor.setActivePage(aspectId);
				assertNotNull(aspectId, formPage);
				// A page whose body has children has built its form content.
				assertTrue(aspectId, formPage.getManagedForm().getForm().getBody().getChildren().length > 0);
			}
			// The types of the sample's process are listed, the enumerations offered.
			IFormPage types = editor.setActivePage("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
			// texts gathers only table rows and combo entries, so "Defect" must appear as one of
			// those, not as a label.
			assertTrue(texts(types.getManagedForm().getForm().getBody()).contains("Defect")); //$NON-NLS-1$
			IFormPage enumerations = editor.setActivePage("com.ibm.team.workitem.configuration.enumerations"); //$NON-NLS-1$
			assertTrue(texts(enumerations.getManagedForm().getForm().getBody()).contains("Priority")); //$NON-NLS-1$
		} finally {
			// false closes the editor without saving.
			page.closeEditor(editor, false);
		}
	}

	@Test
	public void storedEnumerationsAreOfferedAsCreateLiteralActions() throws Exception {
		ProjectArea projectArea = projectArea();
		IEnumerationClient client = (IEnumerationClient) ((TeamRepository) projectArea.getOrigin()).getClientLibrary(IEnumerationClient.class);
		// A new enumeration item made from the enumeration item type, given an identifier, a name
		// and the project area it belongs to.
		Enumeration stored = (Enumeration) EnumerationsHelper.getEnumerationItemType().createItem();
		stored.setIdentifier("complexity"); //$NON-NLS-1$
		stored.setName("Complexity"); //$NON-NLS-1$
		stored.setProjectArea((IProjectAreaHandle) projectArea.getItemHandle());
		// Saved before the try, so the finally block deletes only an enumeration whose save
		// succeeded.
		client.save(stored, null);
		try {
			// The provider the plug-in registers for the path, as the process configuration editor makes it.
			AbstractDynamicActionProvider provider = null;
			// Scans the registered providers and instantiates the class of the last one with path
			// "createliteral", as the process configuration editor does.
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("team.platform.stubs.dynamicActionProviders")) //$NON-NLS-1$
				if ("createliteral".equals(e.getAttribute("path"))) //$NON-NLS-1$ //$NON-NLS-2$
					provider = (AbstractDynamicActionProvider) e.createExecutableExtension("class"); //$NON-NLS-1$
			// instanceof is false for null, so a missing registration also fails here.
			assertTrue(provider instanceof EnumerationsDynamicActionProvider);
			// The provider is initialised with a working copy of the project area, as the editor
			// would pass it.
			provider.init(new ProcessContainerWorkingCopy(projectArea));
			DynamicAction[] actions = provider.computeActions(new Path("createliteral"), null); //$NON-NLS-1$
			// Exactly one action, and its id is the identifier of the enumeration just saved.
			assertEquals(1, actions.length);
			assertEquals("complexity", actions[0].getId()); //$NON-NLS-1$
			// Another path gives no actions.
			assertEquals(0, provider.computeActions(new Path("workitemtype"), null).length); //$NON-NLS-1$
			// The enumeration editor reads it as one stored in the repository.
			UIEnumeration read = UIEnumerationManager.readEnumerations(projectArea, null).get(0);
			assertEquals("complexity", read.getIdentifier()); //$NON-NLS-1$
			// The read enumeration is marked as one persisted in the repository.
			assertTrue(read.isPersistedToDb());
		} finally {
			// Deleting it keeps the saved enumeration out of later tests.
			client.delete(stored, null);
		}
	}

	/**
	 * Walks the widget tree and collects the item texts of tables and combos; for a table item
	 * getText gives the first column, and other controls add nothing.
	 */
	private static List<String> texts(Control control) {
		List<String> texts = new ArrayList<String>();
		if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				texts.add(item.getText());
			}
		} else if (control instanceof Combo) {
			for (String item : ((Combo) control).getItems()) {
				texts.add(item);
			}
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts.addAll(texts(child));
			}
		}
		return texts;
	}
}
