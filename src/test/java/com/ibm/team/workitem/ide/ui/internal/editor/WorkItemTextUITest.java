package com.ibm.team.workitem.ide.ui.internal.editor;

import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.find;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.waitFor;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.workItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ephox.editlive.ELJBean;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.jface.bindings.keys.KeySequence;
import java.util.Arrays;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import com.ibm.team.workitem.common.model.IComment;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import com.ibm.team.foundation.common.text.XMLString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

/**
 * Runs in the IDE on the sample data, in the editor of work item 5: a work item reference and a
 * Java stack frame written in a comment show as links and a click opens the work item and the
 * frame's line; Insert Work Item Link of the Edit menu puts a link to the
 * chosen work item at the caret; the rich-text description's context binds the usual keys
 * of its commands, and a description in the rich-text editor opens unchanged.
 */
public class WorkItemTextUITest {

	private IWorkbenchPage fPage;
	private WorkItemEditor fEditor;

	@Before
	public void open() throws Exception {
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		fEditor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) workItem(5).getItemHandle());
		// The overview page is activated only once the input is resolved and the page exists.
		waitFor("the work item to load", () -> fEditor.getEditorInput() instanceof WorkItemEditorInput //$NON-NLS-1$
				&& ((WorkItemEditorInput) fEditor.getEditorInput()).isResolved() && fEditor.findPage("com.ibm.team.workitem.tab.overview") != null); //$NON-NLS-1$
		fEditor.setActivePage("com.ibm.team.workitem.tab.overview"); //$NON-NLS-1$
	}

	@After
	public void close() {
		// Closes every editor, including those a test opened, dropping unsaved changes.
		for (IEditorReference reference : fPage.getEditorReferences())
			fPage.closeEditor(reference.getEditor(false), false);
	}

	private IWorkItemUIWorkingCopy uiCopy() {
		return ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
	}

	/** The editor's text viewer that shows the document (or, given a class, a document of the class, e.g. the comments). */
	private ISourceViewer viewer(Object document) {
		// Matches the document itself or, given a class, the first viewer whose document is of
		// that class.
		for (ISourceViewer viewer : ((SourceViewerPane) fEditor.getAdapter(SourceViewerPane.class)).getSourceViewers())
			if (document == viewer.getDocument() || document instanceof Class && ((Class<?>) document).isInstance(viewer.getDocument()))
				return viewer;
		throw new AssertionError("no viewer of " + document); //$NON-NLS-1$
	}

	/** Clicks the text at the offset, as the mouse would. */
	private static void click(StyledText text, int offset) {
		// A widget with too little room may have no location for the offset, so it is given a
		// fixed size first.
		if (text.getSize().x < 300 || text.getSize().y < 100) // the test window may give the section no room
			text.setSize(600, 200);
		Point at = text.getLocationAtOffset(offset);
		Event event = new Event();
		event.button = 1;
		// Two pixels into the character cell, so the point maps back to the offset itself, as the
		// assertion below checks.
		event.x = at.x + 2;
		event.y = at.y + 2;
		event.count = 1;
		assertEquals("the link shows underlined", true, text.getStyleRangeAtOffset(offset) != null && text.getStyleRangeAtOffset(offset).underline); //$NON-NLS-1$
		assertEquals(offset, text.getOffsetAtPoint(new Point(event.x, event.y)));
		text.notifyListeners(SWT.MouseUp, event);
	}

	@Test
	public void referenceAndStackFrameInACommentOpenTheirTargets() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("trace"); //$NON-NLS-1$
		if (!project.exists()) { // a Java project that holds the class of the stack frame
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFolder src = project.getFolder("src"); //$NON-NLS-1$
			src.create(true, true, null);
			src.getFolder("trace").create(true, true, null); //$NON-NLS-1$
			src.getFile("trace/Trace.java").create(new java.io.ByteArrayInputStream("package trace;\n\npublic class Trace {\n\tvoid run() {\n\t\tthrow new IllegalStateException();\n\t}\n}\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) }, null);
		}
		// A reference, an exception name and a stack frame, each of which must show as a link.
		uiCopy().getNewComment().set("Like defect 3:\njava.lang.IllegalStateException\n\tat trace.Trace.run(Trace.java:5)"); //$NON-NLS-1$
		fEditor.doSave(null);
		waitFor("the saved comment", () -> viewer(CommentsDocument.class).getDocument().get().contains("defect 3")); //$NON-NLS-1$
		ISourceViewer comments = viewer(CommentsDocument.class);
		String text = comments.getDocument().get();

		// Two characters into the reference, so the click lands inside the underlined range and
		// not on its edge.
		click(comments.getTextWidget(), text.indexOf("defect 3") + 2); //$NON-NLS-1$
		waitFor("the editor of work item 3", () -> fPage.getActiveEditor() instanceof WorkItemEditor && fPage.getActiveEditor() != fEditor //$NON-NLS-1$
				&& ((WorkItemEditorInput) fPage.getActiveEditor().getEditorInput()).isResolved());
		assertEquals(3, ((WorkItemEditorInput) fPage.getActiveEditor().getEditorInput()).getWorkItem().getId());
		// The work item's editor is brought back so the next click reaches its comment viewer.
		fPage.activate(fEditor);

		click(comments.getTextWidget(), text.indexOf("Trace.java:5") + 2); //$NON-NLS-1$
		waitFor("the frame's class at its line", () -> fPage.getActiveEditor() instanceof ITextEditor //$NON-NLS-1$
				&& "Trace.java".equals(fPage.getActiveEditor().getEditorInput().getName()) //$NON-NLS-1$
				&& ((ITextSelection) ((ITextEditor) fPage.getActiveEditor()).getSelectionProvider().getSelection()).getStartLine() == 4);
		fPage.activate(fEditor);

		// One-element array so the timer's runnable, which may only read final locals, can hand
		// the title back.
		String[] properties = new String[1]; // the exception's name: its breakpoint is found or made, and its properties show
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		// The timer is set before the click because the dialog may block the call that opens it;
		// it polls every 200 ms, stops once it closes a dialog, and gives up after 20 seconds.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof PreferenceDialog && !shell.isDisposed()) {
						properties[0] = shell.getText();
						shell.close();
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
		// The start of "StateException" lies inside the exception's name in the comment.
		click(comments.getTextWidget(), text.indexOf("StateException")); //$NON-NLS-1$
		waitFor("the breakpoint's properties", () -> properties[0] != null); //$NON-NLS-1$
		// Clicking the exception name must leave a breakpoint on that exception type.
		assertTrue(Arrays.stream(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()).anyMatch(breakpoint
				-> "java.lang.IllegalStateException".equals(breakpoint.getMarker().getAttribute("org.eclipse.jdt.debug.core.typeName", null)))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Picks the work item with the id in the next work item selection dialog that shows. */
	private static void chooseWhenShown(final int id) {
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof WorkItemSelectionDialog && !shell.isDisposed()) {
						Text pattern = find(shell, Text.class, null);
						Table table = find(shell, Table.class, null);
						// The first tick types the id; later ticks wait until the first row holds
						// that work item before selecting it and pressing OK.
						if (!pattern.getText().equals(String.valueOf(id))) {
							pattern.setText(String.valueOf(id));
						} else if (table.getItemCount() > 0 && table.getItem(0).getData() instanceof IWorkItem && ((IWorkItem) table.getItem(0).getData()).getId() == id) {
							table.setSelection(0);
							table.notifyListeners(SWT.Selection, new Event());
							find(shell, Button.class, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
							// Returning without rescheduling ends the polling once the choice is
							// made.
							return;
						}
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
	}

	@Test
	public void insertWorkItemLinkPutsALinkAtTheCaret() throws Exception {
		ISourceViewer newComment = viewer(uiCopy().getNewComment());
		newComment.getDocument().set("See "); //$NON-NLS-1$
		// Caret at offset 4, after "See ", where the link must appear.
		newComment.setSelectedRange(4, 0);
		newComment.getTextWidget().setFocus();
		newComment.getTextWidget().notifyListeners(SWT.FocusIn, new Event()); // no window manager under Xvfb hands out the focus
		Command insert = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.ibm.magnolia.edit.referenceworkitem"); //$NON-NLS-1$
		assertTrue("Insert Work Item Link is enabled", insert.isEnabled()); //$NON-NLS-1$

		// Set before the command runs, since the selection dialog may block until it closes.
		chooseWhenShown(3);
		fEditor.getSite().getService(IHandlerService.class).executeCommand(insert.getId(), null);
		assertEquals("See defect 3", newComment.getDocument().get()); //$NON-NLS-1$
		ReferencePosition[] links = ((StyledDocument) newComment.getDocument()).getReferencePositions();
		assertEquals(1, links.length);
		// The link starts at the caret, right after "See ".
		assertEquals(4, links[0].getOffset());
		assertEquals(3, ((IWorkItem) URIService.resolveObject(links[0].getReference(), null)).getId());

		// Counted before saving, so the two saves below must add exactly one comment each.
		int comments = workItem(5).getComments().getContents().length; // saved, the next comment holds nothing of this one
		fEditor.doSave(null);
		waitFor("the saved comment", () -> stored().length == comments + 1); //$NON-NLS-1$
		newComment.getDocument().set("Fixed"); //$NON-NLS-1$
		fEditor.doSave(null);
		waitFor("the next comment", () -> stored().length == comments + 2); //$NON-NLS-1$
		// The second new comment holds only "Fixed", so the link did not carry over after the
		// first save.
		assertEquals("Fixed", stored()[comments + 1].getHTMLContent().getXMLText()); //$NON-NLS-1$
	}

	private static IComment[] stored() {
		try {
			// Rethrows any failure unchecked, so callers need not declare it.
			return workItem(5).getComments().getContents();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void richTextContextBindsTheFormattingKeys() throws Exception {
		String context = "com.ibm.team.workitem.extendedRichText.context"; //$NON-NLS-1$
		// Reset in finally, so later tests do not run with the context active.
		fEditor.switchContext(context, null); // as the rich-text description does when it gets the focus
		try {
			assertTrue(fEditor.getSite().getService(IContextService.class).getActiveContextIds().contains(context));
			IBindingService bindings = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
			// M1 is the platform's primary modifier key, so this is Ctrl+B, or Command+B on macOS.
			assertTrue(Arrays.asList(bindings.getActiveBindingsFor("com.ibm.team.workitem.extendedRichText.command.bold")).contains(KeySequence.getInstance("M1+B"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			fEditor.resetContext();
		}
	}

	private static void setProcessSpecification(String specification) throws Exception {
		ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
		ProcessContainerWorkingCopy copy = new ProcessContainerWorkingCopy(area);
		copy.getProcessSpecification().set(specification);
		copy.save(null);
	}

	/** Puts the description in the embedded rich-text editor, as a server with extended rich text offers it; hands back the process specification as it was. */
	private static String useRichTextDescription() throws Exception {
		String specification = ProcessConfigurationPages.sampleProjectArea().getProcessSpecification();
		String description = "kind=\"com.ibm.team.workitem.kind.html\" label=\"Description\""; //$NON-NLS-1$
		// Without this string the replacement below would change nothing and the test would run on
		// the plain editor.
		assertTrue(specification.contains(description));
		// Only the description's kind changes, from ".html" to ".richText".
		setProcessSpecification(specification.replace(description, description.replace(".html", ".richText"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Restored in reverse order by usePlainDescription.
		System.setProperty("workitem.extendedRichText", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return specification;
	}

	/** Puts the process specification back and the description in its own editor again. */
	private static void usePlainDescription(String specification) throws Exception {
		System.clearProperty("workitem.extendedRichText"); //$NON-NLS-1$
		setProcessSpecification(specification);
	}

	/** Runs the UI for 3 seconds, while the rich-text editor loads and writes on the Swing thread (which may wait for the UI). */
	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 3000;
		// Runs the UI loop instead of sleeping: the Swing side may wait for the UI thread, and
		// blocking it would stall the editor's writes; it sleeps only while nothing is queued.
		while (System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
	}

	/** The components that the rich-text panes under the container show in their text (e.g. unknown tags as boxes). */
	private static int tagBoxes(java.awt.Container container) {
		// Components a text pane holds are views embedded in its text, so they are counted; other
		// containers are only searched.
		int boxes = container instanceof javax.swing.JTextPane ? container.getComponentCount() : 0;
		for (java.awt.Component child : container.getComponents())
			if (child instanceof java.awt.Container)
				boxes += tagBoxes((java.awt.Container) child);
		return boxes;
	}

	/** The showing rich-text pane under the container whose text holds the given text. */
	private static javax.swing.JTextPane richTextPane(java.awt.Container container, String text) throws Exception {
		// Only a showing pane counts, so panes of closed or hidden editors are skipped.
		if (container instanceof javax.swing.JTextPane && container.isShowing() && ((javax.swing.JTextPane) container).getDocument().getText(0, ((javax.swing.JTextPane) container).getDocument().getLength()).contains(text))
			return (javax.swing.JTextPane) container;
		for (java.awt.Component child : container.getComponents())
			if (child instanceof java.awt.Container && richTextPane((java.awt.Container) child, text) != null)
				return richTextPane((java.awt.Container) child, text);
		return null;
	}

	/** Performs the bean's action (undo, redo) the given number of times, as a person presses its key. */
	private static void perform(ELJBean bean, String action, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// Runs the action on the Swing thread, then keeps the UI loop running for 150 ms so
			// the part can write the result into the working copy.
			javax.swing.SwingUtilities.invokeAndWait(() -> bean.getActionController().getAction(action).actionPerformed(null));
			for (long end = System.currentTimeMillis() + 150; System.currentTimeMillis() < end;)
				if (!Display.getCurrent().readAndDispatch())
					Thread.sleep(10);
		}
	}

	/** Types the text key by key at the offset, letting the part write each key (on the Swing thread, which may wait for the UI) before the next. */
	private static void type(javax.swing.JTextPane pane, int offset, String text) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> pane.setCaretPosition(offset));
		for (char key : text.toCharArray()) {
			// AWT rejects a KEY_TYPED event whose key code is not VK_UNDEFINED; the character
			// travels in the last argument, and Swing text inserts on KEY_TYPED.
			javax.swing.SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new java.awt.event.KeyEvent(pane, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, key)));
			// Runs the UI loop for 250 ms per key, so a 65-key text takes about 16 seconds.
			for (long end = System.currentTimeMillis() + 250; System.currentTimeMillis() < end;)
				if (!Display.getCurrent().readAndDispatch())
					Thread.sleep(10);
		}
	}

	@Test
	public void richTextDescriptionOpensUnchanged() throws Exception {
		String specification = useRichTextDescription();
		try {
			// Both descriptions must open with the stored XML unchanged and the editor not dirty.
			for (int id : new int[] { 1, 3 }) { // 3: plain text, without <p>
				IWorkItem stored = workItem(id);
				WorkItemEditor editor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) stored.getItemHandle());
				waitFor("the work item to load", () -> editor.getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor.getEditorInput()).isResolved()); //$NON-NLS-1$
				IWorkItem copy = ((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getWorkItem();
				settle();
				// Settling first gives the rich-text part time to write back anything it would
				// rewrite.
				assertEquals(stored.getHTMLDescription().getXMLText(), copy.getHTMLDescription().getXMLText());
				assertFalse("untouched, the work item is not dirty", editor.isDirty()); //$NON-NLS-1$
				if (id == 3) { // a reference and a URL: shown as links, saved as they were given, and saved again the same
					String links = "<p>Like defect 1, see http://example.com/a</p>"; //$NON-NLS-1$
					copy.setHTMLDescription(XMLString.createFromXMLText(links));
					settle();
					for (java.awt.Frame frame : java.awt.Frame.getFrames())
						assertEquals("the links show as links, not as boxes of their tags", 0, tagBoxes(frame)); //$NON-NLS-1$
					editor.doSave(null);
					waitFor("the save", () -> !editor.isDirty()); //$NON-NLS-1$
					settle();
					assertFalse("saved, the work item is not dirty", editor.isDirty()); //$NON-NLS-1$
					// Saved with the links exactly as they were set.
					assertEquals(links, workItem(3).getHTMLDescription().getXMLText());
					// typed after and between the links, text stands where it was typed and the caret where the typing goes on
					javax.swing.JTextPane pane = null;
					for (java.awt.Frame frame : java.awt.Frame.getFrames())
						pane = pane != null ? pane : richTextPane(frame, "defect 1"); //$NON-NLS-1$
					// Adding 8, the length of "defect 1", puts the typing right after that link.
					int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("defect 1") + 8; //$NON-NLS-1$
					type(pane, at, ", task 2 again, defect 21."); //$NON-NLS-1$
					// 26 is the length of ", task 2 again, defect 21.", so the caret must stand
					// right after the last typed character.
					assertEquals(at + 26, pane.getCaretPosition());
					assertTrue(pane.getText(), pane.getText().contains("task 2</a></dynamicLink> again, <dynamicLink>")); //$NON-NLS-1$
					editor.doSave(null);
					waitFor("the save", () -> !editor.isDirty()); //$NON-NLS-1$
					// The typed references are saved as plain text, while the URL is saved as an
					// anchor.
					assertEquals("<p>Like defect 1, task 2 again, defect 21., see <a href=\"http://example.com/a\">http://example.com/a</a></p>", workItem(3).getHTMLDescription().getXMLText()); //$NON-NLS-1$
					// Restored, since other tests expect work item 3's stored description.
					copy.setHTMLDescription(stored.getHTMLDescription()); // as it was, for the other tests
					editor.doSave(null);
					waitFor("the save", () -> !editor.isDirty()); //$NON-NLS-1$
				}
			}
		} finally {
			usePlainDescription(specification);
		}
	}

	/** Presses the key (e.g. an arrow key) in the pane, as the keyboard does. */
	private static void press(javax.swing.JTextPane pane, int key) throws Exception {
		// A pressed key carries its key code and no character, the opposite of the typed events in
		// type().
		javax.swing.SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new java.awt.event.KeyEvent(pane, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void richTextDescriptionKeepsWhatIsTyped() throws Exception {
		String specification = useRichTextDescription();
		IWorkItem stored = workItem(3);
		try {
			WorkItemEditor editor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) stored.getItemHandle());
			waitFor("the work item to load", () -> editor.getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor.getEditorInput()).isResolved()); //$NON-NLS-1$
			IWorkItem copy = ((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getWorkItem();
			copy.setHTMLDescription(XMLString.createFromXMLText("<p>Like task 2</p><p>See http://example.com/a</p>")); //$NON-NLS-1$
			settle();
			javax.swing.JTextPane pane = null;
			for (java.awt.Frame frame : java.awt.Frame.getFrames())
				pane = pane != null ? pane : richTextPane(frame, "Like task 2"); //$NON-NLS-1$
			String text = pane.getDocument().getText(0, pane.getDocument().getLength());
			// a space typed at a paragraph's end stays when the part loads the text anew (links changed)
			type(pane, text.indexOf("task 2") + 6, " again"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("<p>Like task 2 again</p><p>See <a href=\"http://example.com/a\">http://example.com/a</a></p>", copy.getHTMLDescription().getXMLText()); //$NON-NLS-1$
			// moved through the link with the arrow keys, the caret at its end types text that is not the link's
			int link = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("http"); //$NON-NLS-1$
			// With an empty text the key loop never runs, so this only puts the caret at the
			// link's start.
			type(pane, link, ""); //$NON-NLS-1$
			// One right-arrow press per character of the 20-character URL leaves the caret at the
			// link's end.
			for (int i = 0; i < "http://example.com/a".length(); i++) //$NON-NLS-1$
				press(pane, java.awt.event.KeyEvent.VK_RIGHT);
			type(pane, pane.getCaretPosition(), "."); //$NON-NLS-1$
			assertEquals("<p>Like task 2 again</p><p>See <a href=\"http://example.com/a\">http://example.com/a</a>.</p>", copy.getHTMLDescription().getXMLText()); //$NON-NLS-1$
			// Undo of the tool bar takes back a key that changed a link (the part loads the text anew, keeping the edits)
			type(pane, link + 17, ")"); //$NON-NLS-1$
			// The rewritten link must keep the ")" where it was typed.
			assertTrue(copy.getHTMLDescription().getXMLText(), copy.getHTMLDescription().getXMLText().contains("example.co)m")); //$NON-NLS-1$
			ELJBean bean = (ELJBean) javax.swing.SwingUtilities.getAncestorOfClass(ELJBean.class, pane);
			// One undo must take back the ")" and restore the link.
			javax.swing.SwingUtilities.invokeAndWait(() -> bean.getActionController().getAction("undo").actionPerformed(null)); //$NON-NLS-1$
			settle();
			assertEquals("<p>Like task 2 again</p><p>See <a href=\"http://example.com/a\">http://example.com/a</a>.</p>", copy.getHTMLDescription().getXMLText()); //$NON-NLS-1$
			// URLs typed at a paragraph's end stay as typed (linked whole when the text is loaded), also when the change reaches the UI thread
			// before the write returns (here a listener waits for it): the part does not take its typing for a change from outside (the text
			// loaded anew, a half-typed URL linked, the edits dropped)
			com.ibm.team.workitem.client.IWorkItemClient client = (com.ibm.team.workitem.client.IWorkItemClient) ((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getTeamRepository().getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class);
			// Holds the thread that reports the change until the UI thread has run a task, so the
			// UI sees the change before the write returns; the one-second limit keeps a stalled UI
			// from hanging the test.
			com.ibm.team.workitem.client.IWorkItemListener waiting = new com.ibm.team.workitem.client.IWorkItemListener() {
				public void workItemAttributeChanged(com.ibm.team.workitem.client.WorkItemChangeEvent event) {
					java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
					Display.getDefault().asyncExec(ran::countDown);
					try {
						ran.await(1, java.util.concurrent.TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// Restores the interrupt flag that catching the exception cleared.
						Thread.currentThread().interrupt();
					}
				}

				public void workItemAttributeDependencyChanged(com.ibm.team.workitem.client.WorkItemChangeEvent event) {
				}
			};
			client.addWorkItemListener(waiting);
			String typed = " see http://example.com/b and http://example.org/path/to/the/page"; //$NON-NLS-1$
			try {
				// Typing starts right after "again", at the end of the first paragraph.
				type(pane, pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("again") + 5, typed); //$NON-NLS-1$
			} finally {
				// Removed even if typing fails, so later edits are not slowed by the wait.
				client.removeWorkItemListener(waiting);
			}
			String whole = "<p>Like task 2 again see http://example.com/b and http://example.org/path/to/the/page</p><p>See <a href=\"http://example.com/a\">http://example.com/a</a>.</p>"; //$NON-NLS-1$
			assertEquals(whole, copy.getHTMLDescription().getXMLText());
			// Undo takes back each key typed (more than the 100 edits Swing keeps, a link rewrite one of them), Redo brings each back
			for (String action : new String[] { "undo", "redo" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// One undo or redo per typed key: 65 for this text.
				perform(bean, action, typed.length());
				assertEquals(action, "undo".equals(action) ? "<p>Like task 2 again</p><p>See <a href=\"http://example.com/a\">http://example.com/a</a>.</p>" : whole, copy.getHTMLDescription().getXMLText()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// in a text loaded with a link, Redo brings back also the keys that made links (each rewritten by the part), with their links
			copy.setHTMLDescription(XMLString.createFromXMLText("<p>See <a href=\"http://example.com/a\">http://example.com/a</a></p>")); //$NON-NLS-1$
			settle();
			String loaded = copy.getHTMLDescription().getXMLText(), linked = " and task 2, http://example.org/b today."; //$NON-NLS-1$
			type(pane, pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("com/a") + 5, linked); //$NON-NLS-1$
			// Captured after typing, so redo can be checked against it.
			String typedValue = copy.getHTMLDescription().getXMLText();
			for (String action : new String[] { "undo", "redo" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// 40 keys for this text; redo must end at the value captured right after typing.
				perform(bean, action, linked.length());
				assertEquals(action, "undo".equals(action) ? loaded : typedValue, copy.getHTMLDescription().getXMLText()); //$NON-NLS-1$
			}
			// After redo the typed "task 2" is a link again.
			assertTrue(pane.getText(), pane.getText().contains(">task 2</a></dynamicLink>, ")); //$NON-NLS-1$
		} finally {
			usePlainDescription(specification);
		}
	}

	/** The hover showing over the workbench (a tool window holding one link), or null. */
	private static Shell hover() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && (shell.getStyle() & SWT.TOOL) != 0 && shell.getChildren().length == 1 && shell.getChildren()[0] instanceof org.eclipse.swt.widgets.Link)
				return shell;
		return null;
	}

	/** Moves the pointer over the rich-text pane to the text at the offset, as the mouse would. */
	private static void pointAt(javax.swing.JTextPane pane, int offset) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try {
				java.awt.Rectangle at = pane.modelToView(offset);
				// Two pixels right of the character and halfway down its line, so the pointer is
				// inside it.
				pane.dispatchEvent(new java.awt.event.MouseEvent(pane, java.awt.event.MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, at.x + 2, at.y + at.height / 2, 0, false));
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void richTextInsertedLinkStaysInTheLineAndItsHoverCloses() throws Exception {
		String specification = useRichTextDescription();
		IWorkItem stored = workItem(3);
		WorkItemEditor editor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) stored.getItemHandle());
		try {
			waitFor("the work item to load", () -> editor.getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor.getEditorInput()).isResolved()); //$NON-NLS-1$
			settle();
			javax.swing.JTextPane pane = null;
			for (java.awt.Frame frame : java.awt.Frame.getFrames())
				pane = pane != null ? pane : richTextPane(frame, "query results show"); //$NON-NLS-1$
			final javax.swing.JTextPane text = pane;
			// the tool bar's Insert Work Item Link puts the chosen work item at the caret, in the line
			int at = text.getDocument().getText(0, text.getDocument().getLength()).indexOf("show"); //$NON-NLS-1$
			javax.swing.SwingUtilities.invokeAndWait(() -> text.setCaretPosition(at));
			chooseWhenShown(2);
			ELJBean bean = (ELJBean) javax.swing.SwingUtilities.getAncestorOfClass(ELJBean.class, text);
			javax.swing.SwingUtilities.invokeAndWait(() -> bean.getActionController().getAction("insertWorkItemLink").actionPerformed(null)); //$NON-NLS-1$
			waitFor("the link", () -> text.getText().contains("task 2</a>")); //$NON-NLS-1$ //$NON-NLS-2$
			settle();
			editor.doSave(null);
			waitFor("the save", () -> !editor.isDirty()); //$NON-NLS-1$
			// The chosen work item is saved as text before "show", in the same line.
			assertEquals("<p>The query results task 2 show the task icon for defects.</p>", workItem(3).getHTMLDescription().getXMLText()); //$NON-NLS-1$

			// the link's hover closes when the pointer goes on to plain text, when another control takes the focus and when the pointer leaves
			int link = text.getDocument().getText(0, text.getDocument().getLength()).indexOf("task 2") + 2; //$NON-NLS-1$
			pointAt(text, link);
			waitFor("the hover", () -> hover() != null); //$NON-NLS-1$
			// Eight characters back from inside the link lands in the plain text "results".
			pointAt(text, link - 8);
			waitFor("the hover to close on plain text", () -> hover() == null); //$NON-NLS-1$
			pointAt(text, link);
			waitFor("the hover", () -> hover() != null); //$NON-NLS-1$
			// A focus event on another text field stands for another control taking the focus.
			find(editor.getSite().getShell(), Text.class, null).notifyListeners(SWT.FocusIn, new Event());
			waitFor("the hover to close when another control has the focus", () -> hover() == null); //$NON-NLS-1$
			pointAt(text, link);
			waitFor("the hover", () -> hover() != null); //$NON-NLS-1$
			Event away = new Event();
			away.type = SWT.MouseMove;
			// 300 pixels past the hover's corner, well outside it; post sends the move through the
			// display's event queue rather than to one widget.
			away.x = hover().getBounds().x + 300;
			away.y = hover().getBounds().y + 300;
			Display.getCurrent().post(away);
			waitFor("the hover to close when the pointer leaves", () -> hover() == null); //$NON-NLS-1$
			// a URL typed right in front of the link (written after a &#160;) leaves it a link
			type(text, text.getDocument().getText(0, text.getDocument().getLength()).indexOf("task 2") - 1, " https://example.org/s4"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(text.getText(), text.getText().contains("task 2</a>")); //$NON-NLS-1$
			// the hover of a URL shows it as written, "&" too
			((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getWorkItem().setHTMLDescription(XMLString.createFromXMLText("<p>Map: https://example.org/maps?c=fr&amp;z=4</p>")); //$NON-NLS-1$
			settle();
			pointAt(text, text.getDocument().getText(0, text.getDocument().getLength()).indexOf("example") + 2); //$NON-NLS-1$
			waitFor("the hover", () -> hover() != null); //$NON-NLS-1$
			// a Link shows its text without the <a> tags, an "&" marking the next character ("&&" shows "&")
			assertEquals("https://example.org/maps?c=fr&z=4", ((org.eclipse.swt.widgets.Link) hover().getChildren()[0]).getText().replaceAll("</?a>", "").replaceAll("&(.)", "$1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		} finally {
			((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getWorkItem().setHTMLDescription(stored.getHTMLDescription()); // as it was, for the other tests
			// Saved back in finally, so later tests see the description unchanged whatever failed
			// above.
			editor.doSave(null);
			waitFor("the save", () -> !editor.isDirty()); //$NON-NLS-1$
			usePlainDescription(specification);
		}
	}
}
