/*
 * Creates a new ValueProviderAspectEditor for each requested process aspect id, passing the id
 * straight through without caching.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class ValueProviderAspectEditorFactory implements IProcessAspectEditorFactory {

	@Override
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new ValueProviderAspectEditor(processAspectId);
	}
}
