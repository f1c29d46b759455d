/*
 * Before each test, a shell holding an SWT Browser is opened, a fixed HTML paragraph is loaded,
 * and the event loop is pumped until the page reports completion. The find/replace target is then
 * built over that browser and queried. The shell is disposed after each test, which disposes the
 * browser with it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Find/Replace over a rich-text attribute shown in the browser (SWT Browser, so it needs
 * WebKitGTK): occurrences are found and selected forward and backward, case-sensitively when
 * asked, and nothing can be replaced.
 */
public class RichTextBrowserFindReplaceTargetTest {

	private Shell fShell;
	private Browser fBrowser;

	@Before
	public void open() {
		Display display = Display.getDefault();
		fShell = new Shell(display);
		fShell.setLayout(new FillLayout());
		fBrowser = new Browser(fShell, SWT.NONE);
		fShell.setSize(400, 300);
		fShell.open();
		// A one-element array, so the anonymous listener can set the flag while the local variable
		// itself stays final.
		final boolean[] loaded = { false };
		fBrowser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				loaded[0] = true;
			}
		});
		fBrowser.setText("<html><body><p>alpha Beta gamma beta</p></body></html>"); //$NON-NLS-1$
		// Waits at most 20000 ms. readAndDispatch delivers the progress event, and sleep idles
		// while the queue is empty. A page that never loads fails the assertion below instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 20000;
		while (!loaded[0] && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		assertTrue("page loaded", loaded[0]); //$NON-NLS-1$
	}

	@After
	public void close() {
		fShell.dispose();
	}

	@Test
	public void findsAndSelectsOccurrences() {
		RichTextBrowserFindReplaceTarget target = new RichTextBrowserFindReplaceTarget(fBrowser);
		assertTrue(target.canPerformFind());
		// The text reads "alpha Beta gamma beta". A forward, case-insensitive search from 0
		// matches "Beta" at offset 6; the second "beta" starts at 17, and each match is 4
		// characters long.
		assertEquals(6, target.findAndSelect(0, "beta", true, false, false)); //$NON-NLS-1$
		assertEquals("Beta", target.getSelectionText()); //$NON-NLS-1$
		// The selection's y holds the length of the match, 4, not an end offset.
		assertEquals(4, target.getSelection().y);
		// Offset -1 continues from the current selection at 6, so the next match is the one at 17.
		assertEquals("the next one from the selection", 17, target.findAndSelect(-1, "beta", true, false, false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("case-sensitive, from the end backward", 17, target.findAndSelect(0, "beta", false, true, false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(-1, target.findAndSelect(0, "delta", true, false, false)); //$NON-NLS-1$
	}

	@Test
	public void nothingIsReplaced() {
		RichTextBrowserFindReplaceTarget target = new RichTextBrowserFindReplaceTarget(fBrowser);
		// Replacing is disabled, so the "delta" written below must not appear in the page.
		assertFalse(target.isEditable());
		target.findAndSelect(0, "gamma", true, false, false); //$NON-NLS-1$
		target.replaceSelection("delta"); //$NON-NLS-1$
		assertEquals(-1, target.findAndSelect(0, "delta", true, false, false)); //$NON-NLS-1$
		fShell.dispose();
		assertFalse("no find on a disposed browser", target.canPerformFind()); //$NON-NLS-1$
	}
}
