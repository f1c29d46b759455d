/*
 * Feeds single lines of Java stack traces to the scanners and checks each position they report:
 * the offset and length of the linked text, and the URI made by the matching handler's createURI.
 * Frame lines link "File.java:line" to a type and a line, with -1 when there is no number.
 * Exception header lines link the class name to a breakpoint-properties URI. Lock lines link the
 * locked type, and native frames link the "Native Method" text. substitute edits a StringBuilder
 * in place, wrapping the linked text in an anchor, and reports whether it changed anything.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.rcp.core.text.ReferencePosition;

import org.junit.Test;

/** The line scanners turn the lines of a Java stack trace into links. */
public class StackTraceScannersTest {

	@Test
	public void frameLineLinksTheFileAndLine() {
		String line = "\tat com.example.Foo$1.bar(Foo.java:12)"; //$NON-NLS-1$
		ReferencePosition[] positions = new JavaStackTraceScanner().scan(line);

		assertEquals(1, positions.length);
		// Offset and length together must cut exactly "Foo.java:12" out of the line, so the link
		// covers the file and line and not the method.
		assertEquals("Foo.java:12", line.substring(positions[0].getOffset(), positions[0].getOffset() + positions[0].getLength())); //$NON-NLS-1$
		// the inner class suffix is dropped from the type the link opens
		assertEquals(JavaElementHyperlinkHandler.createURI("com.example.Foo", 12), positions[0].getReference()); //$NON-NLS-1$
		assertTrue(positions[0].isDetected());
	}

	@Test
	public void frameWithoutLineNumberLinksTheType() {
		// A "?" in place of the line number gives -1, so the link opens the type without going to
		// a line.
		ReferencePosition[] positions = new JavaStackTraceScanner().scan("  at a.B.c(B.java:?)"); //$NON-NLS-1$
		assertEquals(JavaElementHyperlinkHandler.createURI("a.B", -1), positions[0].getReference()); //$NON-NLS-1$
	}

	@Test
	public void substituteWrapsTheLinkTextInAnAnchor() {
		StringBuilder text = new StringBuilder("x\tat a.B.c(B.java:3)"); //$NON-NLS-1$
		// The line handed over starts at offset 1 of the buffer, so the anchor must be inserted 1
		// further along, past the leading "x".
		assertTrue(new JavaStackTraceScanner().substitute(text.substring(1), text, 1));
		assertEquals("x\tat a.B.c(<a href=\"" + JavaElementHyperlinkHandler.createURI("a.B", 3) + "\">B.java:3</a>)", text.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		StringBuilder plain = new StringBuilder("no stack trace here"); //$NON-NLS-1$
		assertFalse(new JavaStackTraceScanner().substitute(plain.toString(), plain, 0));
		assertEquals("no stack trace here", plain.toString()); //$NON-NLS-1$
	}

	@Test
	public void otherStackTraceLines() throws Exception {
		ReferencePosition[] exception = new JavaExceptionStackTraceScanner().scan("java.lang.IllegalStateException: summary is empty"); //$NON-NLS-1$
		assertEquals(0, exception[0].getOffset());
		assertEquals(BreakpointPropertiesHyperlinkHandler.createURI2("java.lang.IllegalStateException"), exception[0].getReference()); //$NON-NLS-1$
		assertTrue(new BreakpointPropertiesHyperlinkHandler().handles(exception[0].getReference()));

		ReferencePosition[] lock = new JavaLockStackTraceScanner().scan("\t- locked <0x0f3a> (a java.util.Vector)"); //$NON-NLS-1$
		assertEquals(JavaElementHyperlinkHandler.createURI("java.util.Vector", -1), lock[0].getReference()); //$NON-NLS-1$

		String nativeLine = "\tat java.lang.Thread.sleep(Native Method)"; //$NON-NLS-1$
		ReferencePosition[] nativeFrame = new JavaNativeStackTraceScanner().scan(nativeLine);
		assertEquals("Native Method", nativeLine.substring(nativeFrame[0].getOffset(), nativeFrame[0].getOffset() + nativeFrame[0].getLength())); //$NON-NLS-1$

		// Each scanner needs its own line shape: the word Exception inside prose is no header
		// line, and a bare class name is no frame.
		assertEquals(0, new JavaExceptionStackTraceScanner().scan("an Exception in prose").length); //$NON-NLS-1$
		assertEquals(0, new JavaStackTraceScanner().scan("java.lang.IllegalStateException").length); //$NON-NLS-1$
	}
}
