/*
 * Shows a single-valued work item attribute as an editable drop-down or, when read-only, as a
 * hyperlink for item-typed attributes and as plain read-only text otherwise. createControlContent
 * picks one of these controls once. updateUIFromModel then pushes the working copy's value into
 * whichever control exists, and a combo selection writes back through setWorkItemValue. The
 * combo's choices come from an updater job created with it and scheduled by resolveValueSet. The
 * label provider and element comparer are created lazily unless set earlier, and subclasses can
 * replace the combo, its loader and per-element labels through protected hooks.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractComboUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedComboUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ComboAttributePart extends AbstractAttributePart {
	/**
	 * Set only in editable mode; fHyperlink and fText are set only in their read-only cases, so at
	 * most one of the three controls exists.
	 */
	private DecoratedCombo fCombo;
	private AbstractComboUpdaterJob fValueSetLoader;
	private StandardControlLabelProvider fHyperlink;
	private Text fText;
	/**
	 * Either supplied through setLabelProvider or created on first use by getLabelProvider.
	 */
	private ILabelProvider fLabelProvider;
	private IElementComparer fElementComparer;
	
	/*
	 * Label provider that handles null values
	 */
	private class NullAwareLabelProvider extends StandardLabelProvider {
				
		public NullAwareLabelProvider() {
			super(new ElementRemovedNotifierImpl());
		}
		
		/**
		 * Null elements get the configurable unassigned text in place of the base label; non-null
		 * ones get the base label and then the handleSpecificLabel hook.
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			if (element != null) {
				super.updateLabel(label, element);
				handleSpecificLabel(label, element);
			} else {
				label.setText(getUnassignedLabel());
			}
 		}
	}
	
	/**
	 * getUnassignedLabel is read on every label update, so setUnassignedLabel takes effect at the
	 * next refresh of the hyperlink.
	 */
	private String fUnassignedLabel = Messages.ComboAttributePart_UNASSIGNED_DEFAULT;
	
	/**
	 * The read-only state is checked only here; later changes go through doUpdateReadOnly, which
	 * only enables or disables the combo.
	 */
	protected Control createControlContent(Composite container) {
		if (isReadOnly()) {
			if (AttributeTypes.isItemAttributeType(getAttribute().getAttributeType())) {
				return createHyperLink(container);
			} else {
				return createText(container);
			}
		} else {
			return createCombo(container);
		}
	}
	
	private Control createText(Composite container) {
		fText = getWorkItemEditorToolKit().createReadOnlyText(container, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
		TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
		Util.addWidthHint(fText);
		return fText;
	}

	/**
	 * The hyperlink sits in its own composite with an empty-configuration layout, and that
	 * composite is what the form lays out; the null-aware provider shows the unassigned text for a
	 * null value.
	 */
	private Control createHyperLink(Composite container) {
		WorkItemEditorToolkit toolkit = getWorkItemEditorToolKit();
		Composite linkContainer = toolkit.createComposite(container, SWT.NONE, getBackgroundStyle());
		TeamFormLayouts.setLayoutData(linkContainer, ITeamFormData.HYPERLINK.maxOffset(ITeamFormData.LABEL));
		Util.addWidthHint(linkContainer);
		fHyperlink = toolkit.createDecoratedHyperlink(this, linkContainer, null, getBackgroundStyle());
		fHyperlink.setLabelProvider(new NullAwareLabelProvider());
		ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(linkContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION);
		innerLayout.add(fHyperlink.getControl(),"", ITeamFormData.HYPERLINK); //$NON-NLS-1$
		return linkContainer;
	}

	/**
	 * The comparer and label provider are fetched once here, so setElementComparer and
	 * setLabelProvider must be called before this runs to reach the combo.
	 */
	private Control createCombo(Composite container) {
		DecoratedCombo combo = fCombo = createDecoratedCombo(container);
		getWorkItemEditorToolKit().adapt(combo, true, false,getBackgroundStyle());
		Util.addWidthHint(combo.getLayoutControl());
		combo.setElementComparer(getElementComparer());
		combo.setLabelProvider(getLabelProvider());
		
		combo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				handleSelectionChanged(selection.getFirstElement());
			}
		});
		
		// The loader is created but not started; resolveValueSet schedules it.
		fValueSetLoader = createDecoratedComboUpdater(combo);
	
		return fCombo.getLayoutControl();
	}

	
	/**
	 * Reads the shell from the combo, so it works only in editable mode.
	 */
	protected Shell getShell() {
		return fCombo.getCombo().getShell();
	}
	
	/**
	 * The READ_ONLY style limits input to the listed values; subclasses may override to build a
	 * different combo.
	 */
	protected DecoratedCombo createDecoratedCombo(Composite container) {
		return new DecoratedCombo(container, SWT.DROP_DOWN | SWT.READ_ONLY, 0);
	}
	
	protected AbstractComboUpdaterJob createDecoratedComboUpdater(DecoratedCombo combo) {
		return new DecoratedComboUpdaterJob(Messages.AbstractComboAttributePart_LOADER, combo, getAttribute().getIdentifier(), null) {

			// Delegates to the part on each call, so the job uses whatever working copy the part
			// holds when it runs.
			protected WorkItemWorkingCopy getWorkingCopy() {
				return ComboAttributePart.this.getWorkingCopy();
			}
			
		};
	}
	
	public void setElementComparer(IElementComparer elementComparer) {
		fElementComparer = elementComparer;
	}
	
	public void setLabelProvider(ILabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}
	
	public void setUnassignedLabel(String unassignedLabel) {
		fUnassignedLabel = unassignedLabel;
	}
	
	/**
	 * The default ItemComparer is created on first call and reused afterwards.
	 */
	public IElementComparer getElementComparer() {
		if (fElementComparer == null) {
			fElementComparer = new ItemComparer();
		}
		return fElementComparer;
	}
	
	/**
	 * The default provider comes from the factory for this part's attribute and is kept once
	 * created.
	 */
	public ILabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = AttributeLabelProviderFactory.createLabelProvider(getAttribute());
		}
		return fLabelProvider;
	}
	
	public String getUnassignedLabel() {
		return fUnassignedLabel;
	}
	
	/**
	 * Does nothing in the read-only modes, where no loader exists.
	 */
	protected void resolveValueSet() {
		if (fValueSetLoader != null)
			fValueSetLoader.schedule();
	}

	protected void doUpdateReadOnly(boolean readOnly) {
		// The disposed check lets this be called safely after the editor's widgets are gone.
		if (fCombo != null && !fCombo.getCombo().isDisposed()) {
			fCombo.getCombo().setEnabled(!readOnly);
		}
	}

	/**
	 * Status is shown only on the combo; in the read-only modes it is dropped.
	 */
	protected void showStatus(IStatus status) {
		if (fCombo != null)
			fCombo.setStatus(status);
	}
	
	/**
	 * The default writes the first selected element, possibly null, back to the work item.
	 */
	protected void handleSelectionChanged(Object firstElement) {
		setWorkItemValue(firstElement);
	}
	
	protected void updateUIFromModel() {
		updateUIFromModel(getWorkingCopyValue());
	}
	
	/**
	 * Every control that exists receives the value; the text field formats it with
	 * getLabelProvider.
	 */
	protected void updateUIFromModel(Object selected) {
		if (fCombo != null)
			fCombo.setValue(selected);
		if (fHyperlink != null)
			fHyperlink.setElement(selected);
		if (fText != null)
			fText.setText(getLabelProvider().getText(selected));
	}
	
	/**
	 * Empty by default; for non-null elements the hyperlink's label provider calls it after the
	 * base label is applied.
	 */
	protected void handleSpecificLabel(ViewerLabel label, Object element) {
	}
}
