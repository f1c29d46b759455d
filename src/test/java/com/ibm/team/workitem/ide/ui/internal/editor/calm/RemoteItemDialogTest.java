package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** The items another tool's picker answers with (by the window name protocol). */
public class RemoteItemDialogTest {

	@Test
	public void resultsOfThePickersAnswer() {
		// Of four results only two become items: one with an unusable URI and one without a
		// resource are dropped.
		List<RemoteItemDialog.RemoteItem> items = RemoteItemDialog.parseResults("{\"oslc:results\": [" //$NON-NLS-1$
				+ "{\"oslc:label\": \"Requirement 7\", \"rdf:resource\": \"https://rm.example.org/res/7\"}," //$NON-NLS-1$
				+ "{\"rdf:resource\": \"https://rm.example.org/res/8\"}," // no label: the URI is the comment //$NON-NLS-1$
				+ "{\"oslc:label\": \"broken\", \"rdf:resource\": \"not a uri\"}," // left out //$NON-NLS-1$
				+ "{\"oslc:label\": \"no resource\"}]}"); // left out //$NON-NLS-1$

		assertEquals(2, items.size());
		assertEquals("https://rm.example.org/res/7", items.get(0).getURI().toString()); //$NON-NLS-1$
		assertEquals("Requirement 7", items.get(0).getComment()); //$NON-NLS-1$
		// Without a label, the URI itself becomes the comment.
		assertEquals("https://rm.example.org/res/8", items.get(1).getComment()); //$NON-NLS-1$
		// An empty answer gives an empty list.
		assertEquals(0, RemoteItemDialog.parseResults("").size()); //$NON-NLS-1$
	}
}
