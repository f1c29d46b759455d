/*
 * Drives screen capture end to end in a running workbench. It opens work item 5 in its editor,
 * runs the capture command by its id, and presses the capture button, found by tooltip. On the
 * canvas that then appears it draws a stroke with synthetic mouse events, then selects the toolbar
 * item labelled with the work item's id. It then takes the last attachment reference of the work
 * item from the repository, reads its content as an image and checks that the pixel in the middle
 * of the stroke is red. The helpers run on the UI thread and pump its event loop while they poll.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * In the started IDE: the capture command, run as the toolbar runs it, opens the capture;
 * the screen is captured, a line drawn on it and the capture attached to the open work item.
 */
public class ScreenCaptureUITest {

	/**
	 * Polls the condition while dispatching pending UI events, so work posted to the display can
	 * finish, and fails with the given description after 20000 ms. It sleeps 10 ms only when no
	 * event was waiting. It must run on the UI thread, because Display.getCurrent() is null on any
	 * other thread.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end); //$NON-NLS-1$
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(10);
		}
	}

	/** The first widget under the control (shells included) that the test accepts, or null. */
	private static Widget find(Control control, Predicate<Widget> test) {
		// Depth-first search: the control itself, then its toolbar items, then its child shells,
		// then its child controls. A hit below is found once to test and again to return it.
		if (test.test(control))
			return control;
		// Tool items are widgets but not controls, so they are not among a toolbar's children and
		// must be tested on their own.
		if (control instanceof ToolBar)
			for (ToolItem item : ((ToolBar) control).getItems())
				if (test.test(item))
					return item;
		// A Shell is also a Composite, so for a shell its child shells are searched before its own
		// controls.
		if (control instanceof Shell)
			for (Shell child : ((Shell) control).getShells())
				if (find(child, test) != null)
					return find(child, test);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				if (find(child, test) != null)
					return find(child, test);
		return null;
	}

	/**
	 * Searches only visible, undisposed top-level shells of the current display, in the order
	 * getShells returns them.
	 */
	private static Widget find(Predicate<Widget> test) {
		for (Shell shell : Display.getCurrent().getShells())
			if (!shell.isDisposed() && shell.isVisible() && find(shell, test) != null)
				return find(shell, test);
		return null;
	}

	/**
	 * Matches only a Button whose tooltip equals the text exactly; tool items never match.
	 */
	private static Predicate<Widget> tip(String text) {
		return w -> w instanceof Button && text.equals(((Button) w).getToolTipText());
	}

	/**
	 * Delivers a synthetic event straight to the control's listeners, with no native event. A down
	 * event has no button held, while move and up events carry BUTTON1 as a drag would. The test's
	 * calls draw down at (10,20), move to (110,20) and up there: a horizontal stroke on y=20.
	 */
	private static void mouse(Control control, int type, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.stateMask = type == SWT.MouseDown ? 0 : SWT.BUTTON1;
		e.x = x;
		e.y = y;
		control.notifyListeners(type, e);
	}

	@Test
	public void captureIsDrawnOnAndAttachedToTheOpenWorkItem() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(TeamRepositoryData.getRepositories().get(0), 5), null);
		IEditorPart editor = WorkItemUI.openEditor(page, workItem);
		try {
			// The capture command is run only once the editor's input has resolved.
			waitFor("the work item editor", () -> ((WorkItemEditorInput) editor.getEditorInput()).isResolved()); //$NON-NLS-1$
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ibm.team.workitem.ide.ui.capture", null); //$NON-NLS-1$
			// notifyListeners does not change the button's state, so the selection is set first to
			// mimic a real click.
			Button capture = (Button) find(tip(Messages.ScreenCapture_CAPTURE));
			capture.setSelection(true);
			capture.notifyListeners(SWT.Selection, new Event());

			// the capture opens again with the image: a red line is drawn with the pen across it
			waitFor("the captured image", () -> find(tip(Messages.ScreenCapture_RESET)) != null); //$NON-NLS-1$
			// The shell that holds the Reset button is the capture showing the image; the canvas
			// is searched only inside it.
			final Shell shell = ((Button) find(tip(Messages.ScreenCapture_RESET))).getShell();
			// An exact class match is needed because Shell is itself a Canvas subclass; an
			// instanceof test would return the shell first.
			Canvas canvas = (Canvas) find(shell, w -> w.getClass() == Canvas.class);
			mouse(canvas, SWT.MouseDown, 10, 20);
			mouse(canvas, SWT.MouseMove, 110, 20);
			mouse(canvas, SWT.MouseUp, 110, 20);

			// Builds the same text that the toolbar item shows for this work item, from its id.
			String label = NLS.bind(Messages.ScreenCaptureUtils_WORKITEM_ID, Integer.toString(workItem.getId()));
			find(shell, w -> w instanceof ToolItem && label.equals(((ToolItem) w).getText())).notifyListeners(SWT.Selection, new Event());
			// The capture shell is disposed once attaching completes; the wait fails after 20 s.
			waitFor("the attached capture", shell::isDisposed); //$NON-NLS-1$

			IWorkItemClient client = (IWorkItemClient) TeamRepositoryData.getRepositories().get(0).getClientLibrary(IWorkItemClient.class);
			List<IReference> attachments = client.resolveWorkItemReferences(workItem, null).getReferences(WorkItemEndPoints.ATTACHMENT);
			TeamRepository repository = TeamRepositoryData.getRepositories().get(0);
			// Takes the last attachment reference in the list and loads the current state of that
			// attachment item from the store.
			IAttachment attachment = (IAttachment) repository.store().current(((IItemReference) attachments.get(attachments.size() - 1)).getReferencedItem().getItemId()); // uploaded on save
			ImageData image = new ImageData(repository.contentManager().retrieveContentStream(attachment.getContent(), null));
			// Pixel (60,20) lies on the stroke from x=10 to x=110 at y=20; the palette maps the
			// raw pixel value to an RGB.
			assertEquals(new RGB(255, 0, 0), image.palette.getRGB(image.getPixel(60, 20)));
		} finally {
			// If an assertion failed, capture shells may still be open; they are found by either
			// tooltip and closed.
			for (Shell shell : Display.getCurrent().getShells())
				if (find(shell, tip(Messages.ScreenCapture_CAPTURE)) != null || find(shell, tip(Messages.ScreenCapture_RESET)) != null)
					shell.close();
			// false closes the editor without a save prompt and drops its changes.
			page.closeEditor(editor, false);
		}
	}
}
