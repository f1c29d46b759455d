// Stand-in for the team platform's abstract configuration data aspect editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public abstract class AbstractConfigurationDataAspectEditor extends com.ibm.team.process.ide.ui.ProcessAspectEditor {

	/**
	 * Stand-in: saves the editor's state into its aspect (the host calls it on save). Editors that
	 * write the aspect themselves override it; by default saveState() does it.
	 */
	public void apply() {
		saveState();
	}

	/** Replaces the aspect's element by the memento that saveState(IMemento) fills, and clears the dirty state. */
	protected void saveState() {
		com.ibm.team.process.common.ModelElement element = getAspect().getConfigurationElement();
		com.ibm.team.foundation.common.util.XMLMemento memento = com.ibm.team.foundation.common.util.XMLMemento.createWriteRoot(element != null ? element.getName() : getAspect().getXmlTag());
		if (saveState(memento)) {
			if (memento.getString("id") == null) //$NON-NLS-1$
				memento.putString("id", getAspect().getId()); //$NON-NLS-1$
			getAspect().update(memento.asXMLString(), true);
		}
		setDirty(false);
	}

    /** The line delimiter of the process specification's text ("\\n" when it has a single line). */
    protected String getLineDelimiter() {
        org.eclipse.jface.text.IDocument document = getAspect().getProcessContainerWorkingCopy().getProcessSpecification();
        try {
            String delimiter = document.getNumberOfLines() > 1 ? document.getLineDelimiter(0) : null;
            return delimiter != null ? delimiter : "\n"; //$NON-NLS-1$
        } catch (org.eclipse.jface.text.BadLocationException e) {
            return "\n"; //$NON-NLS-1$
        }
    }
}
