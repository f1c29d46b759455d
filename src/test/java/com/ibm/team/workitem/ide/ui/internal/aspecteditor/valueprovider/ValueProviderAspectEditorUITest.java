/*
 * Drives the attribute customization page of the process configuration editor through its widgets,
 * as a user would, and checks the process specification that a save produces. Each editor test
 * opens ProcessConfigurationPages, switches by reflection to the page whose id is PROVIDERS, sends
 * SWT events to the tree, combos and buttons that it finds by widget type, and closes the pages in
 * a finally block. Two tests instead build a single form from an aspectlet on a bare shell and
 * give it a parsed XML fragment. Every wait pumps the display's event loop up to a deadline, so
 * work that ends in the UI thread can finish.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.IProcessConfigurationPage;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.ScriptProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.ValueSetScriptProviderAspectlet;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

/**
 * Runs in the IDE on the sample data: the attribute customization page of the process
 * configuration editor lists the sample's providers and adds new ones, shows the form
 * registered for the selected one and saves what the user changes.
 */
public class ValueProviderAspectEditorUITest {

	/**
	 * Id of the form page that showPage looks for; a page with this id is taken only when its body
	 * holds a tree.
	 */
	private static final String PROVIDERS = "com.ibm.team.workitem.configuration.providers"; //$NON-NLS-1$

	@Test
	public void providerChangedInItsFormIsSaved() throws Exception {
		ProcessConfigurationPages pages = new ProcessConfigurationPages();
		try {
			// The page is shown first: find searches only the controls that already exist under
			// its body.
			Composite body = showPage(pages.getEditor());
			Tree tree = ProcessConfigurationPages.find(body, Tree.class).get(0);
			// Each top-level item gets an SWT.Expand event, as a click on its arrow would send,
			// before find searches the items at every depth.
			for (TreeItem category : tree.getItems()) {
				Event expand = new Event();
				expand.item = category;
				tree.notifyListeners(SWT.Expand, expand);
			}
			TreeItem customer = find(tree.getItems(), "Default Customer"); //$NON-NLS-1$
			assertNotNull(customer);
			assertNotNull(find(tree.getItems(), "Story Points Range")); //$NON-NLS-1$
			// setSelection notifies no listener in SWT, so the Selection event is sent by hand;
			// processEvents then lets the form of the selected provider appear.
			tree.setSelection(customer);
			Event event = new Event();
			event.item = customer;
			tree.notifyListeners(SWT.Selection, event);
			ProcessConfigurationPages.processEvents();

			// The text field is picked by the value it shows, the stored content of the provider's
			// configuration.
			Text value = null;
			for (Text text : ProcessConfigurationPages.find(body, Text.class))
				if ("Example Corp".equals(text.getText())) //$NON-NLS-1$
					value = text;
			value.setText("Acme Inc"); //$NON-NLS-1$
			// The edit of the field alone must make the editor dirty, before any save.
			assertTrue(pages.getEditor().isDirty());

			// save returns the saved specification as text; it must hold the new content, and the
			// provider's url must still be there after the edit.
			String specification = pages.save();
			assertTrue(specification, specification.contains("content=\"Acme Inc\"")); //$NON-NLS-1$
			assertTrue(specification, specification.contains("url=\"customers.xml\"")); //$NON-NLS-1$
		} finally {
			pages.close();
		}
	}

	@Test
	public void addedScriptProviderStartsWithTheSampleScript() throws Exception {
		ProcessConfigurationPages pages = new ProcessConfigurationPages();
		try {
			Composite body = showPage(pages.getEditor());
			// The dialog's timer runs inside the modal loop that pressing Add enters, so the
			// dialog is filled from within that loop.
			final Display display = body.getDisplay();
			// The dialog that Add opens is modal: it is filled in once it shows.
			display.timerExec(300, new Runnable() {
				// Retries every 200 ms, after a first wait of 300 ms, until a shell with the
				// dialog's title exists.
				public void run() {
					for (Shell shell : display.getShells()) {
						if (Messages.ValueProviderAspectEditor_ADD_PROVIDER.equals(shell.getText())) {
							// The first text field takes the name, the first combo the provider
							// type and the second combo the provider, each chosen by its shown
							// label.
							ProcessConfigurationPages.find(shell, Text.class).get(0).setText("Colours"); //$NON-NLS-1$
							List<Combo> combos = ProcessConfigurationPages.find(shell, Combo.class);
							choose(combos.get(0), Messages.ValueProviderAspectEditor_VALUESET_PROVIDER);
							choose(combos.get(1), "Script Based Value Set"); //$NON-NLS-1$
							// OK closes the dialog, and the press of Add returns.
							press(shell, IDialogConstants.OK_LABEL);
							return;
						}
					}
					display.timerExec(200, this);
				}
			});
			press(body, Messages.ValueProviderAspectEditor_ADD);
			// The script form loads the sample script in the background.
			long end = System.currentTimeMillis() + 20000;
			while (!shows(body, "com.example.workitem.scripts.ValueSet") && System.currentTimeMillis() < end) //$NON-NLS-1$
				if (!display.readAndDispatch())
					Thread.sleep(20);

			// The saved specification is parsed as XML so that the added provider can be read by
			// element and attribute.
			Document specification = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pages.save())));
			Element added = null;
			// The added provider is the valueSetProvider named Colours; if none has that name,
			// added stays null and the next assert fails.
			NodeList providers = specification.getElementsByTagName("valueSetProvider"); //$NON-NLS-1$
			for (int i = 0; i < providers.getLength(); i++)
				if ("Colours".equals(((Element) providers.item(i)).getAttribute("name"))) //$NON-NLS-1$ //$NON-NLS-2$
					added = (Element) providers.item(i);
			assertEquals("com.ibm.team.workitem.common.scriptProvider", added.getAttribute("providerId")); //$NON-NLS-1$ //$NON-NLS-2$
			// Only the prefix of the id is checked; the part after it is not fixed by the test.
			assertTrue(added.getAttribute("id").startsWith("com.ibm.team.workitem.valueproviders.VALUE_SET_PROVIDER.")); //$NON-NLS-1$ //$NON-NLS-2$
			Element script = (Element) added.getElementsByTagName("script").item(0); //$NON-NLS-1$
			assertEquals("com.example.workitem.scripts.ValueSet", script.getAttribute("class")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("/workitem/scripts/common/colours.js", script.getAttribute("path")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			pages.close();
		}
	}

	@Test
	public void storedDurationIsShownInHours() throws Exception {
		// The form is chosen by provider id and by provider type, the element name of the
		// configuration.
		ValueProviderAspectlet aspectlet = ValueProviderManager.findAspectlet("com.ibm.team.workitem.common.defaultDurationProvider", "defaultValueProvider"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell shell = new Shell(Display.getCurrent());
		FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		try {
			// The form's controls must exist before setInput fills them.
			aspectlet.createContent(shell, toolkit);
			// Twenty minutes, a third of an hour.
			String xml = "<defaultValueProvider providerId=\"com.ibm.team.workitem.common.defaultDurationProvider\"><value content=\"1200000\"/></defaultValueProvider>"; //$NON-NLS-1$
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// No process item is given: a duration needs none.
			aspectlet.setInput(new Configuration(new AbstractElement(document.getDocumentElement())), null);
			String shown = ProcessConfigurationPages.find(shell, Text.class).get(0).getText();
			assertTrue(shown, shown.startsWith("0.3333")); //$NON-NLS-1$
		} finally {
			toolkit.dispose();
			shell.dispose();
		}
	}

	@Test
	public void enumerationCanBePickedAgainAfterItFailedToLoad() throws Exception {
		ProcessConfigurationPages pages = new ProcessConfigurationPages();
		try {
			// The page is shown so that the editor's current aspect editor is the providers' one,
			// which the helper configures the form with.
			showPage(pages.getEditor());
			// A project area that the repository does not hold: resolving its enumeration fails.
			assertTrue(enumerationComboEnabledAfterLoading(pages, (IProcessItem) IProjectArea.ITEM_TYPE.createItem(ProcessConfigurationPages.sampleProjectArea().getOrigin())));
			// An enumeration that the repository does not hold yet (added in the editor, not saved) resolves to null.
			ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
			// The pattern's (?s) lets .*? span lines, and the lazy .*? stops at the first closing
			// tag, so only the priority enumeration is removed before the copy is saved.
			ProcessContainerWorkingCopy copy = new ProcessContainerWorkingCopy(area);
			copy.getProcessSpecification().set(area.getProcessSpecification().replaceAll("(?s)<enumeration attributeTypeId=\"priority\".*?</enumeration>", "")); //$NON-NLS-1$ //$NON-NLS-2$
			copy.save(new NullProgressMonitor());
			assertTrue(enumerationComboEnabledAfterLoading(pages, ProcessConfigurationPages.sampleProjectArea()));
		} finally {
			pages.close();
		}
	}

	/** Shows the enumeration list form for the process item with Priority chosen, and whether its combo is enabled once loading ended. */
	private static boolean enumerationComboEnabledAfterLoading(ProcessConfigurationPages pages, IProcessItem processItem) throws Exception {
		// A shell of its own holds the form; it is disposed in the finally block.
		Shell shell = new Shell(Display.getCurrent());
		// the process configuration editor's own toolkit, which the form casts to TeamFormToolkit
		FormToolkit toolkit = pages.getEditor().getToolkit();
		// An array, so the anonymous listener can set it; it becomes true once any UIUpdaterJob
		// has finished, whether the load worked or failed.
		final boolean[] loaded = { false };
		JobChangeAdapter listener = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				loaded[0] |= event.getJob() instanceof UIUpdaterJob;
			}
		};
		// The listener is added before setInput so a load that ends at once is not missed.
		Job.getJobManager().addJobChangeListener(listener);
		ErrorDialog.AUTOMATED_MODE = true; // a failed load is reported in an error dialog, which would stay open
		try {
			ValueProviderAspectlet aspectlet = ValueProviderManager.findAspectlet("com.ibm.team.workitem.common.defaultEnumerationListProvider", "defaultValueProvider"); //$NON-NLS-1$ //$NON-NLS-2$
			// The form is configured with the page's aspect editor and an empty map of options.
			aspectlet.configure((ValueProviderAspectEditor) ((IProcessConfigurationPage) pages.getEditor().getActivePageInstance()).getCurrentAspectEditor(), new HashMap<>());
			aspectlet.createContent(shell, toolkit);
			String xml = "<defaultValueProvider providerId=\"com.ibm.team.workitem.common.defaultEnumerationListProvider\"><enumeration id=\"priority\"/></defaultValueProvider>"; //$NON-NLS-1$
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			aspectlet.setInput(new Configuration(new AbstractElement(document.getDocumentElement())), processItem);
			Combo combo = ProcessConfigurationPages.find(shell, Combo.class).get(0);
			// Waits up to 5 s for both the enabled combo and the finished load, sleeping 20 ms
			// when no event is waiting.
			long end = System.currentTimeMillis() + 5000;
			while (!(combo.isEnabled() && loaded[0]) && System.currentTimeMillis() < end)
				if (!shell.getDisplay().readAndDispatch())
					Thread.sleep(20);
			// Runs the events still queued, so a change that the finished job posted is applied
			// before the combo is read.
			ProcessConfigurationPages.processEvents();
			return combo.isEnabled();
		} finally {
			// The flag is static, so it is reset here for every later test, like the job listener.
			ErrorDialog.AUTOMATED_MODE = false;
			Job.getJobManager().removeJobChangeListener(listener);
			shell.dispose();
		}
	}

	private static boolean shows(Composite parent, String text) {
		// True when any text field under the parent shows exactly the text.
		for (Text field : ProcessConfigurationPages.find(parent, Text.class))
			if (text.equals(field.getText()))
				return true;
		return false;
	}

	private static void choose(Combo combo, String item) {
		// select fires no event, so a Selection event is sent for the combo's listeners; for an
		// unknown item indexOf returns -1, which select ignores.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void press(Composite parent, String label) {
		// Presses the first button whose label matches; when none matches, the AssertionError
		// names the label.
		for (Button button : ProcessConfigurationPages.find(parent, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void formIsChosenByProviderAndProviderType() {
		// The script provider has a form for each provider type; a type with no form of its own
		// gets the fallback form.
		String script = "com.ibm.team.workitem.common.scriptProvider"; //$NON-NLS-1$
		assertEquals(ValueSetScriptProviderAspectlet.class, ValueProviderManager.findAspectlet(script, "valueSetProvider").getClass()); //$NON-NLS-1$
		assertEquals(ScriptProviderAspectlet.class, ValueProviderManager.findAspectlet(script, "validator").getClass()); //$NON-NLS-1$
		assertEquals(FallbackValueProviderAspectlet.class, ValueProviderManager.findAspectlet(script, "unknown").getClass()); //$NON-NLS-1$
	}

	/** Shows the page of the providers' configuration that holds this part's editor (a tree). */
	private static Composite showPage(FormEditor editor) throws Exception {
		// pages is a protected field of FormEditor and setActivePage a protected method of
		// MultiPageEditorPart, so both are reached by reflection.
		Field field = FormEditor.class.getDeclaredField("pages"); //$NON-NLS-1$
		field.setAccessible(true);
		Method setActivePage = MultiPageEditorPart.class.getDeclaredMethod("setActivePage", int.class); //$NON-NLS-1$
		setActivePage.setAccessible(true);
		List<?> pages = (List<?>) field.get(editor);
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i) instanceof IFormPage && PROVIDERS.equals(((IFormPage) pages.get(i)).getId())) {
				// The page is activated before its body is read, since a form page creates its
				// controls when first shown.
				setActivePage.invoke(editor, Integer.valueOf(i));
				Composite body = ((IFormPage) pages.get(i)).getManagedForm().getForm().getBody();
				if (!ProcessConfigurationPages.find(body, Tree.class).isEmpty())
					return body;
			}
		}
		// No page with the id had a tree in its body.
		throw new AssertionError("no attribute customization page"); //$NON-NLS-1$
	}

	/** The item with the text at any depth, or null. */
	private static TreeItem find(TreeItem[] items, String text) {
		// Depth first: an item's children are searched before its next sibling, so the first match
		// in that order is returned.
		for (TreeItem item : items) {
			TreeItem found = text.equals(item.getText()) ? item : find(item.getItems(), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
