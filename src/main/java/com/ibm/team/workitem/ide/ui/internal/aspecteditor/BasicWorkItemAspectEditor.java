package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;

/**
 * Provides some basic support for stand-alone work item aspect editors
 */
public abstract class BasicWorkItemAspectEditor extends AbstractConfigurationDataAspectEditor implements IDirtyStateTracker {
	/**
	 * This is filled once in init() from a copy of readElements(). addElement() appends to it, and
	 * saveState() commits it.
	 */
	private List<ModeledElement> fElements;
	private final String fConfigurationDataId;
	private String fHelpContextId = null;

	/**
	 * The shared resource manager for this aspect editor. Images obtained from the resource manager
	 * should not be disposed, as they will be disposed when the resource manager is disposed.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * dataId is written as the "id" entry of every memento saved by this editor.
	 */
	public BasicWorkItemAspectEditor(String dataId) {
		fConfigurationDataId = dataId;
	}

	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		return getAspect().getProcessContainerWorkingCopy();
	}

	/**
	 * Set the eclipse help ID for this aspect editor. This should not be the aspect editor id, but target type specific, eg
	 * "com.company.plugin.id"
	 * 
	 * @param helpContextId
	 */
	protected void setHelpContextId(String helpContextId) {
		fHelpContextId = helpContextId;
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// The element list is read only after super.init() has set the aspect, because
		// readElements() is given the aspect's configuration element.
		init();
	}

	private void init() {
		fElements = new ArrayList<ModeledElement>(readElements(getAspect().getConfigurationElement()));
	}

	protected abstract AbstractWorkItemAspectEditor.IAspectMessageProvider getMessageProvider();

	/**
	 * Load the existing set of elements for this aspect editor
	 * 
	 * @param element
	 * @return the list of elements
	 */
	protected abstract List<? extends ModeledElement> readElements(ModelElement element);

	/**
	 * Add a new element to the editor. By default, this will be put into the private set of elements used by the editor. If subclasses are 
	 * using an element collection that is not the one returned by {@link #getAllElements()}, this method should  be overridden.
	 * 
	 * @param el
	 */
	protected void addElement(ModeledElement el) {
		// Every addition marks the editor dirty, so the new element is saved on the next save.
		fElements.add(el);
		setDirty();
	}

	/**
	 * This method is final so the "id" and optional "xmlns" entries are always written before the
	 * subclass commits its elements. The method always returns true.
	 */
	@Override
	public final boolean saveState(IMemento memento) {
		// set up the default memento
		memento.putString("id", fConfigurationDataId); //$NON-NLS-1$

		String namespace = getAspect().getSchemaNamespaceURI();
		// The namespace entry is left out entirely when the aspect has no schema namespace.
		if (namespace != null) {
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		}
		commit(fElements, memento);
		return true;
	}

	/**
	 * Commit the state of the elements to the memento
	 * 
	 * @param elements
	 *            the elements to commit; by default, this is all elements managed by the editor
	 * @param memento
	 *            the memento to commit to
	 */
	protected abstract void commit(List<? extends ModeledElement> elements, IMemento memento);

	protected List<? extends ModeledElement> getAllElements() {
		return fElements;
	}

	@Override
	public final void dispose() {
		doDispose();
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Returns the shared resource manager. Images obtained from the resource manager should not be disposed, as they will be disposed when
	 * the resource manager is disposed.
	 * 
	 * @return the shared resource manager.
	 */
	protected ResourceManager getResourceManager() {
		return fResourceManager;
	}

	/**
	 * Dispose this Aspect Editor. This is called before the shared resource manager is disposed. Any other resources must be managed by
	 * the subclass.
	 */
	protected abstract void doDispose();

	/**
	 * Subclasses should override to return true if the model elements can be validated
	 * 
	 * @return
	 */
	protected boolean canValidate() {
		return false;
	}

	/**
	 * Subclasses should override to perform UI selection input tasks
	 * 
	 * @param input
	 */
	protected abstract void inputChanged(ModeledElement input);

	/**
	 * Subclasses that override {@link #validate(ModeledElement)} should return a validatateLinkLabel with references to other objects as
	 * well.
	 * 
	 * @return
	 */
	protected String getValidateLinkLabel() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * This method should be overriden in the subclass
	 */
	protected void validate(ModeledElement input) {
		// Do nothing
	}

	/**
	 * Subclasses should override to return true in order to cause buttons to be drawn that can apply the model changes
	 * 
	 * @return
	 */
	@Override
	public boolean needsApplyAndRevertButtons() {
		return false;
	}
}
