package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Queries aspect editor without XML memento serialization but with apply and revert button usage.
 */
public abstract class AbstractQueryAspectEditor extends AbstractConfigurationDataAspectEditor {

    /**
     * Creates the content of the aspect editor.
     * 
     * @param parent the parent composite to build the content on
     * @param toolkit the toolkit that must be used for creating content
     */
    protected abstract void createContent(Composite parent, FormToolkit toolkit);

    /**
	 * Called during {@link #apply()}
	 * 
	 */
    protected abstract void applyChanges();

    /**
	 * Called during {@link #revert()}
	 * 
	 */
    protected abstract void revertChanges();

    /**
	 * Called during {@link #init(IProcessAspectEditorSite, ProcessAspect)}
	 * 
	 * @param aspect
	 *            the aspect
	 */
    protected abstract void initialize(ProcessAspect aspect);

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.process.ide.ui.AbstractProcessAspectEditor#init(com.ibm
	 * .team.process.ide.ui.IProcessAspectEditorSite,
	 * com.ibm.team.process.ide.ui.ProcessAspect)
	 */
    @Override
    public final void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        // The base init runs before initialize, so subclasses can rely on the site and aspect
        // already being set.
        super.init(site, inputAspect);
        initialize(inputAspect);
    }

    public void createControl(Composite parent, FormToolkit toolkit) {
        // Building the UI is handed to the subclass; createContent may run after initialize, so
        // subclasses must handle both orders.
        createContent(parent, toolkit);
    }

    public boolean needsApplyAndRevertButtons() {
        return true;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.ide.ui.AbstractProcessAspectEditor#apply()
	 */
    public final void apply() {
        // Final so that subclasses hook into applyChanges rather than overriding apply.
        applyChanges();
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.ide.ui.AbstractProcessAspectEditor#revert()
	 */
    public final void revert() {
        // Final so that subclasses hook into revertChanges rather than overriding revert.
        revertChanges();
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.process.ide.ui.AbstractProcessAspectEditor#dispose()
	 */
    public void dispose() {
    }

    //  Persisting to an XML memento is not supported by this editor.
    
    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor#saveState(com.ibm.team.foundation.common.util.IMemento)
	 */
    @Override
    final protected boolean saveState(IMemento memento) {
        // Final and throwing, so a subclass cannot add memento persistence.
        throw new UnsupportedOperationException();
    }
    
}
