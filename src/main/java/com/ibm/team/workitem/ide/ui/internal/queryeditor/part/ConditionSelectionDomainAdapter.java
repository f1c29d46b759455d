/*
 * Renders a condition as HTML for tooltips and hovers, taking its text from a
 * ConditionSelectionProvider. It writes the attribute label in bold, the operator, then a bulleted
 * list of values. Hover tooltips show at most MAX_ENTRIES values followed by a count of the rest,
 * while other tooltips list every value.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Generates html content for tool tip and hover information of a condition selection provider.
 */
public class ConditionSelectionDomainAdapter extends DomainAdapter {
	
	/**
	 * Cap on listed values in a hover; with 9 values, 6 are listed and one more line reports the
	 * remaining 3.
	 */
	private static final int MAX_ENTRIES = 6;
	

	/**
	 * Input is passed on unchanged; generateContentAsHTML casts it to ConditionSelectionProvider,
	 * so any other input type fails with a ClassCastException.
	 */
	protected Object convertToDomainObject(Object object) {
		// already a domain object
		return object;
	}

	/**
	 * Escapes plain text so characters such as < and & in labels and values appear as text rather
	 * than markup.
	 */
	private static String escape(String text) {
		return XMLString.createFromPlainText(text).getXMLText();
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		ConditionSelectionProvider selectionProvider = ((ConditionSelectionProvider)input);
		
		body.append("&nbsp<b>").append(escape(selectionProvider.getAttributeLabel())).append("</b>").append("&nbsp").append(escape(selectionProvider.getOperatorLabel()));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		body.append("<ul>"); //$NON-NLS-1$
		List<String> selection = selectionProvider.getSelection();
		int size = selection.size();
		// An empty value list is shown as a single "any" entry.
		if (size == 0) {
			body.append("<li> ").append(Messages.ConditionSelectionDomainAdapter_CONDITION_VALUE_ANY); //$NON-NLS-1$
		} else if (!info.isHoverTooltip) {
			for (String value : selection) {
				body.append("<li> ").append(escape(value));  //$NON-NLS-1$		
			}
		} else {
			for (int idx = 0; idx < MAX_ENTRIES && idx < size; idx++) {
				String value = selection.get(idx);
				body.append("<li> ").append(escape(value));  //$NON-NLS-1$
			}
			if (size > MAX_ENTRIES) {
				int remaining = size - MAX_ENTRIES;
				body.append("<li> <i>").append(NLS.bind(Messages.ConditionSelectionDomainAdapter_CONDTION_VALUE_MORE, Integer.valueOf(remaining))).append("</i>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}		
		body.append("</ul>"); //$NON-NLS-1$
	}
	
	
}
