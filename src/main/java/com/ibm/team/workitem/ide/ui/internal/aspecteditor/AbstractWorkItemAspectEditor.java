/*
 * Keeps a working list of modeled elements read from the aspect's configuration element, shows
 * them in a read-only combo and lets subclasses edit the selected one in an editor area. init
 * reads the list once the site and aspect are set. createControl then builds the label, the combo,
 * the optional add, duplicate and remove buttons and validate link, and the editor area, and
 * finally syncs the combo. The add, duplicate and remove handlers each change the shared list,
 * reset the combo's value set, reselect, refresh button enablement and mark the editor dirty.
 * revert rereads the list and clears the dirty state, and saveState writes the id, the namespace
 * and the list through commit.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * An abstract process configuration aspect editor that lets the user choose, add, duplicate, remove and
 * validate modeled elements through a combo and edit the selected one in an editor area.
 */
public abstract class AbstractWorkItemAspectEditor extends AbstractConfigurationDataAspectEditor implements IDirtyStateTracker {

	/**
	 * Supplies the editor's user-facing strings; of these, only getChooseMessage is called here,
	 * as the label text above the combo.
	 */
	public interface IAspectMessageProvider {
		public String getChooseMessage();

		public String getSameIdMessage();

		public String getEnterIdMessage();
	}

	/**
	 * Placeholder put into the combo when the list is empty; updateButtonEnablement treats a
	 * String in the first slot as meaning there are no real elements.
	 */
	private final static String NO_ELEMENTS = Messages.AbstractWorkItemAspectEditor_NO_ELEMENTS;

	/**
	 * The list of all elements
	 */
	private List<ModeledElement> fElements;

	/**
	 * The container of the UI controls
	 */
	private Composite fContainer;
	private DecoratedCombo fCombo;

	/**
	 * Written into the memento under the "id" key by saveState.
	 */
	private String fConfigurationDataId;

	/**
	 * Created with the JFace global resources as its parent and released in dispose, after which
	 * getResourceManager returns null.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	/**
	 * Only takes effect if setHelpContextId is called before createControl, which hooks help on
	 * the parent composite when this is non-null.
	 */
	private String fHelpContextId = null;
	private Button fDuplicateButton;
	private Button fRemoveButton;
	private Hyperlink fValidate;

	public AbstractWorkItemAspectEditor(String dataId) {
		super();
		fConfigurationDataId = dataId;
	}

	/**
	 * Subclass cleanup runs through doDispose before the resource manager is released; the null
	 * check makes a second call skip the release.
	 */
	public final void dispose() {
		doDispose();
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		// Must run before init(), because init() reads the aspect through getAspect().
		super.init(site, inputAspect);
		init();
	}

	private void init() {
		// Wraps the subclass result in a new ArrayList so the add, duplicate and remove handlers
		// change a list this editor owns; calling this again discards unsaved changes.
		fElements = new ArrayList<ModeledElement>(readElements(getAspect().getConfigurationElement()));
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		fContainer = new Composite(parent, SWT.NONE);
		// The parent also gets a one-column grid so the container's fill layout data takes effect.
		parent.setLayout(new GridLayout(1, false));
		fContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		fContainer.setLayout(layout);

		Label label = toolkit.createLabel(fContainer, getMessageProvider().getChooseMessage());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		Composite elements = toolkit.createComposite(fContainer);
		elements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// One column for the combo plus one per enabled action; for example, add and remove
		// enabled with the rest disabled gives 3 columns.
		int nOfCol = 1;
		if (canAdd()) {
			nOfCol++;
		}
		if (canDuplicate()) {
			nOfCol++;
		}
		if (canRemove()) {
			nOfCol++;
		}
		if (canValidate()) {
			nOfCol++;
		}
		layout = new GridLayout(nOfCol, false);
		layout.marginWidth = 0;
		layout.marginBottom = 5;
		elements.setLayout(layout);

		fCombo = new DecoratedCombo(elements, SWT.READ_ONLY, 4);
		toolkit.adapt(fCombo.getCombo(), true, false);
		fCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		fCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof String) {
					return (String) element;
				} else if (element instanceof ModeledElement) {

					String name = ((ModeledElement) element).getName();
					// Blank or whitespace-only names fall back to the identifier, so a name of "
					// " shows the identifier instead.
					if (name == null || "".equals(name.trim())) { //$NON-NLS-1$
						name = ((ModeledElement) element).getIdentifier();
					}
					return name;
				}
				return super.getText(element);
			}
		});

		fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Any value that is not a ModeledElement, such as the placeholder string, passes
				// null to inputChanged and clears the tooltip.
				Object value = fCombo.getValue();
				if (value instanceof ModeledElement) {
					inputChanged((ModeledElement) value);
					fCombo.getCombo().setToolTipText(((ModeledElement) value).getIdentifier());
				} else {
					inputChanged(null);
					fCombo.getCombo().setToolTipText(null);
				}
			}
		});

		if (canAdd()) {
			Button createNew = toolkit.createButton(elements, Messages.AbstractWorkItemAspectEditor_ADD, SWT.FLAT);
			createNew.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ModeledElement element = createNewElement();
					// A null result means no element was created, so the list and dirty state stay
					// unchanged.
					if (element != null) {
						fElements.add(element);
						fCombo.setValueSet(fElements.toArray());
						fCombo.setValue(element);
						// The combo was disabled while the list was empty, so the first added
						// element re-enables it.
						if (fElements.size() == 1) {
							fCombo.getCombo().setEnabled(true);
						}
						updateButtonEnablement();
						fCombo.getLayoutControl().getParent().layout();

						setDirty();
					}
				}
			});
			createNew.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		}

		if (canDuplicate()) {
			fDuplicateButton = toolkit.createButton(elements, Messages.AbstractWorkItemAspectEditor_DUPLICATE, SWT.FLAT);
			fDuplicateButton.setEnabled(false);
			fDuplicateButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// The duplicate button is disabled while the placeholder is shown, so the
					// current value is expected to be a ModeledElement here.
					ModeledElement element = duplicateElement((ModeledElement) fCombo.getValue());
					if (element != null) {
						fElements.add(element);
						fCombo.setValueSet(fElements.toArray());
						fCombo.setValue(element);

						updateButtonEnablement();
						fCombo.getLayoutControl().getParent().layout();

						setDirty();
					}
				}
			});
			fDuplicateButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		}

		if (canRemove()) {
			fRemoveButton = toolkit.createButton(elements, Messages.AbstractWorkItemAspectEditor_REMOVE, SWT.FLAT);
			fRemoveButton.setEnabled(false);
			fRemoveButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					ModeledElement element = (ModeledElement) fCombo.getValue();
					if (removeElement(element)) {
						// The index is computed before removal so the previous element gets
						// selected; removing index 2 of 4 selects index 1, and removing index 0
						// gives -1, which is clamped to 0 and selects the former second element.
						int index = fElements.indexOf(element) - 1;
						if (index < 0)
							index = 0;
						fElements.remove(element);
						fCombo.setValueSet(fElements.toArray());
						if (fElements.size() > index) {
							fCombo.setValue(fElements.get(index));
						} else if (fElements.size() > 0) {
							fCombo.setValue(fElements.get(0));
						} else {
							// Removing the last element falls back to the placeholder and disables
							// the combo, as updateCombo does for an empty list.
							fCombo.setValue(NO_ELEMENTS);
							fCombo.getCombo().setEnabled(false);
						}
						updateButtonEnablement();
						fCombo.getLayoutControl().getParent().layout();

						setDirty();
					}
				}
			});
			fRemoveButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		}

		if (canValidate()) {
			fValidate = toolkit.createHyperlink(elements, getValidateLinkLabel(), SWT.NONE);
			fValidate.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					Object value = fCombo.getValue();
					// Activating the link while the placeholder is shown does nothing.
					if (value instanceof ModeledElement) {
						validate((ModeledElement) value);
					}
				}
			});
			fValidate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		}

		Composite editorContent = toolkit.createComposite(fContainer);
		editorContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createEditorArea(editorContent, toolkit);

		// Runs after createEditorArea so the initial selection is made only once the subclass's
		// editor controls exist.
		updateCombo();
		updateButtonEnablement();

		// Help is hooked on the parent, not the container, and only when a context id was set
		// beforehand.
		if (fHelpContextId != null)
			HelpContextIds.hookHelpListener(parent, fHelpContextId);
	}

	private void updateCombo() {
		fCombo.setValueSet(fElements.toArray());
		if (fElements != null && !fElements.isEmpty()) {
			// The previous selection is matched by identifier rather than identity because revert
			// rebuilds the list with newly read instances.
			Object selected = fCombo.getValue();
			boolean set = false;
			// keep the previously selected element selected if it is still present
			if (selected instanceof ModeledElement) {
				for (ModeledElement element : fElements) {
					if (element.getIdentifier().equals(((ModeledElement) selected).getIdentifier())) {
						fCombo.setValue(element);
						set = true;
						break;
					}
				}
			}
			if (!set) {
				fCombo.setValue(fElements.get(0));
			}
			// Re-enables the combo in case an earlier state had disabled it for an empty list.
			fCombo.getCombo().setEnabled(true);
		} else {
			fCombo.setValue(NO_ELEMENTS);
			fCombo.getCombo().setEnabled(false);
		}
		fCombo.getLayoutControl().getParent().layout();

	}

	/**
	 * Rereads the stored elements, resyncs the combo and buttons, then clears the dirty flag so
	 * the discarded edits no longer count as changes.
	 */
	public void revert() {
		init();
		updateCombo();
		updateButtonEnablement();
		setDirty(false);
	}

	private void updateButtonEnablement() {
		if (canDuplicate() && fDuplicateButton != null && !fDuplicateButton.isDisposed()) {
			Object[] valueSet = fCombo.getValueSet();
			// Both buttons key off the first value only; when the value set holds just the
			// placeholder string, both are disabled.
			fDuplicateButton.setEnabled(valueSet.length > 0 && !(valueSet[0] instanceof String));
		}
		if (canRemove() && fRemoveButton != null && !fRemoveButton.isDisposed()) {
			Object[] valueSet = fCombo.getValueSet();
			fRemoveButton.setEnabled(valueSet.length > 0 && !(valueSet[0] instanceof String));
		}
	}

	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		return this.getAspect().getProcessContainerWorkingCopy();
	}

	protected ResourceManager getResourceManager() {
		return fResourceManager;
	}

	/**
	 * Returns the live working list, so subclasses see the add and remove changes not yet saved.
	 */
	protected List<? extends ModeledElement> getAllElements() {
		return fElements;
	}

	@Override
	public void setDirty() {
		super.setDirty();
	}

	protected void setHelpContextId(String helpContextId) {
		fHelpContextId = helpContextId;
	}

	/**
	 * Refreshes the combo entries from the current list, and does nothing once the combo widget is
	 * disposed.
	 */
	protected void updateComboLabels() {
		if (fElements != null && !fCombo.getCombo().isDisposed()) {
			fCombo.setValueSet(fElements.toArray());
		}
	}

	public void setComboInput(ModeledElement ele) {
		// Calls made before createControl are ignored because the combo does not exist yet.
		if (fCombo != null) {
			fCombo.setValue(ele);
		}
	}

	/**
	 * Duplicate and remove are off by default; a subclass that enables one must also override its
	 * hook, since a null duplicate or a false removeElement leaves the list unchanged.
	 */
	protected boolean canDuplicate() {
		return false;
	}

	protected ModeledElement duplicateElement(ModeledElement original) {
		return null;
	}

	protected boolean canRemove() {
		return false;
	}

	/**
	 * Adding is on by default, so the add button appears unless a subclass returns false.
	 */
	protected boolean canAdd() {
		return true;
	}

	protected boolean canValidate() {
		return false;
	}

	protected boolean removeElement(ModeledElement element) {
		return false;
	}

	/**
	 * Receives the aspect's configuration element; the result is copied, so the returned list is
	 * not changed by this class.
	 */
	protected abstract List<? extends ModeledElement> readElements(ModelElement root);

	protected abstract void inputChanged(ModeledElement modelElement);

	protected abstract void createEditorArea(Composite parent, FormToolkit toolkit);

	protected abstract void doDispose();

	protected abstract ModeledElement createNewElement();

	protected abstract IAspectMessageProvider getMessageProvider();

	/**
	 * Used as the link text only when canValidate returns true.
	 */
	protected String getValidateLinkLabel() {
		return ""; //$NON-NLS-1$
	}

	protected void validate(ModeledElement element) {

	}

	/**
	 * Writes the data id and, when present, the schema namespace as "xmlns", then hands the
	 * working list to commit; it always reports success.
	 */
	public final boolean saveState(IMemento memento) {
		memento.putString("id", fConfigurationDataId); //$NON-NLS-1$
		String namespace = getAspect().getSchemaNamespaceURI();
		if (namespace != null)
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		commit(fElements, memento);
		return true;
	}

	/**
	 * Receives the live working list, including edits not yet reverted.
	 */
	protected abstract void commit(List<? extends ModeledElement> elements, IMemento memento);

	/**
	 * No apply button for aspects built with this editor framework
	 */
	public boolean needsApplyAndRevertButtons() {
		return false;
	}

}
