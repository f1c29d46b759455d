package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.rcp.core.text.ReferencePosition;

/**
 * An extension class to help with scanning a line of text and substituting values 
 * using line-based rules similar to rules of {@link org.eclipse.jface.text.rules.IRule}, but at a higher level
 * of abstraction, i.e., lines as compared to tokens).  This API can be contributed through the 
 * <code>com.ibm.team.workitem.ide.ui.lineScanner</code> extenstion point.
 */
public abstract class ILineBasedSubstitutionScanner {
	
	/**
	 * Returns whether the line was handled; when it returns true, the result is expected to have
	 * been written into buffer.
	 */
	abstract public boolean substitute(String line, StringBuilder buffer, int line_org);
	/**
	 * Never return null: the registry reads length on the result without a null check.
	 */
	abstract public ReferencePosition[] scan(String line);
	
}
