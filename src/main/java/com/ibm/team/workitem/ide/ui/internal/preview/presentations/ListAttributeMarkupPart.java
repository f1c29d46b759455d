/*
 * Renders an attribute whose stored value is a comma-separated string of enumeration literal ids,
 * writing each selected literal followed by a line break. The enumeration id comes from the
 * descriptor's "enumeration" property. If that property, the enumeration or the value is missing,
 * nothing is written.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ListAttributeMarkupPart extends AttributeMarkupPart {

	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
		throws TeamRepositoryException {
		// Repository failures during resolution are passed to handleException with the builder
		// instead of reaching the layout.
		try{
			internalFillPartContent(builder, monitor);
		} catch(TeamRepositoryException e) {
			handleException(builder, e);
		}

	}

	private void internalFillPartContent(MarkupBuilder builder,
										IProgressMonitor monitor)
		throws TeamRepositoryException {
		
		Map<String, String> properties = getDescriptor().getProperties();
		if(properties != null) {
			String enumTypeId = properties.get("enumeration"); //$NON-NLS-1$
			if(enumTypeId != null && enumTypeId.length() > 0) {
				
				IEnumeration<?> enumeration = ((WorkItemClient)getWorkItemClient()).internalResolveEnumeration(getItem().getProjectArea(), enumTypeId, monitor);
				if(enumeration != null) {
					List<? extends ILiteral> enumerationLiterals = enumeration.getEnumerationLiterals();
					Object value = getNonNullAttributeValue(monitor);
					if(enumerationLiterals != null && value instanceof String) {
						String stringValue = (String)value;
						List<String> selectedValues = splitValues(stringValue);
						// Iterating the enumeration rather than the selection means output follows
						// the enumeration's literal order, ids not in the enumeration are dropped,
						// and a repeated id prints once; for literals a, b, c and value "c,a,c", a
						// then c are written.
						for(ILiteral literal:enumerationLiterals) {
							if(selectedValues.contains(literal.getIdentifier2().getStringIdentifier())) {
								fillLiteral(builder, literal);
								builder.xml("<br />"); //$NON-NLS-1$
							}
						}
					} else if (value != null){
						builder.plain(value.toString());
					}

				}
				
			}
		}

	}

	private List<String> splitValues(String stringValue) {
		// Consecutive commas yield no empty tokens and surrounding spaces are kept, so "a, b"
		// gives "a" and " b", and " b" will not match an identifier "b".
		StringTokenizer tokenizer = new StringTokenizer(stringValue, ","); //$NON-NLS-1$
		// An empty or all-comma string has no tokens and gets the shared immutable empty list.
		if(tokenizer.countTokens() == 0) {
			return Collections.emptyList();
		}
		List<String> tokens = new ArrayList<String>(tokenizer.countTokens());
		int i = 0;
		while(tokenizer.hasMoreTokens()) {
			tokens.add(i++, tokenizer.nextToken());
		}
		return tokens;
	}

}
