/*
 * Edits the list of quick information configurations in the process configuration editor.
 * readElements loads them through QuickinformationAspectManager and also collects the sorted
 * presentation part ids from the presentations configuration. createEditorArea builds a managed
 * form holding one section with a QuickinformationAspectPart, and inputChanged pushes the selected
 * element and the part ids into that form and part. New and duplicated elements get their
 * identifier from a dialog that receives the existing elements and this editor's messages; removal
 * asks the user to confirm, and commit writes the elements back to a memento.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The aspect editor for editing quickinformation configuration data.
 */
public class QuickinformationAspectEditor extends AbstractWorkItemAspectEditor {

	/**
	 * Holds the sorted presentation part ids, refreshed on every readElements call and passed to
	 * the part on each input change; it is null until readElements has run.
	 */
	private List<String> fPartIds;
	private QuickinformationAspectPart fQuick;
	/**
	 * Supplies the choose, same-id and enter-id texts that the id dialogs show.
	 */
	private static final IAspectMessageProvider MESSAGE_PROVIDER = new IAspectMessageProvider() {
		@Override
		public String getChooseMessage() {
			return Messages.QuickinformationAspectEditor_CHOOSE_QUICK_INFORMATION;
		}

		@Override
		public String getSameIdMessage() {
			return Messages.QuickinformationAspectEditor_ID_EXISTS;
		}

		@Override
		public String getEnterIdMessage() {
			return Messages.QuickinformationAspectEditor_ENTER_QI_ID;
		}
	};
	/**
	 * Created in createEditorArea and released in doDispose; inputChanged assumes it exists.
	 */
	private ManagedForm fManagedForm;

	/**
	 * Constructor.
	 */
	QuickinformationAspectEditor(String configurationDataId) {
		super(configurationDataId);
		setHelpContextId("com.ibm.team.workitem.ide.ui.quick_information_aspect_editor"); //$NON-NLS-1$
	}

	@Override
	protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
		// The unchecked cast relies on the elements being Quickinformation instances, which is
		// what readElements, createNewElement and duplicateElement produce.
		QuickinformationAspectManager.writeInformations(memento, (List<Quickinformation>) elements);
	}

	@Override
	protected void createEditorArea(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
		ScrolledForm form = fManagedForm.getForm();
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		body.setLayout(layout);
		fQuick = new QuickinformationAspectPart(this);
		// The section takes the part as its only nested part, under a title bar labelled with the
		// quick information text.
		TeamFormSectionPart quickinformationSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR, Messages.QuickinformationAspectEditor_QUICK_INFORMATION,
				new TeamFormPart[] {fQuick});

		// Attachments at 0 and 100 percent on every side stretch the section over the whole form
		// body.
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		quickinformationSection.getSection().setLayoutData(formData);
		// Registering the section with the managed form is what lets the form's setInput call in
		// inputChanged reach it.
		fManagedForm.addPart(quickinformationSection);
	}

	@Override
	protected ModeledElement createNewElement() {
		ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog d = new ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog(Display.getDefault().getActiveShell(),
				Messages.QuickinformationAspectEditor_ENTER_ID, getMessageProvider(), getAllElements(), getResourceManager());
		// If the dialog is cancelled, null is returned and no element is created.
		if (d.open() != Window.OK) {
			return null;
		} else {
			return new Quickinformation(d.getId());
		}
	}

	@Override
	protected void doDispose() {
		if (fManagedForm != null) {
			fManagedForm.dispose();
			fManagedForm = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IAspectMessageProvider getMessageProvider() {
		return MESSAGE_PROVIDER;
	}

	@Override
	protected void inputChanged(ModeledElement newElement) {
		// The part ids are set after the input on every selection change, using the list from the
		// most recent readElements call.
		fManagedForm.setInput(newElement);
		fQuick.setPartIds(fPartIds);
	}

	@Override
	protected boolean canDuplicate() {
		return true;
	}

	@Override
	protected ModeledElement duplicateElement(ModeledElement original) {
		ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog d = new ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog(Display.getDefault().getActiveShell(),
				Messages.QuickinformationAspectEditor_DUPLICATE_QUICK_INFORMATION_DIALOG_TITLE, getMessageProvider(), getAllElements(), getResourceManager());
		if (d.open() != Window.OK) {
			return null;
		} else {
			// The duplicate copies all entries and properties under the new id chosen in the
			// dialog.
			return ((Quickinformation) original).duplicate(d.getId());
		}
	}

	@Override
	protected boolean canRemove() {
		return true;
	}

	@Override
	protected boolean removeElement(ModeledElement element) {
		String message = NLS.bind(Messages.QuickinformationAspectEditor_REMOVING_WARNING, element.getIdentifier());
		// Returns false when the user cancels the confirmation and true when they confirm.
		if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.QuickinformationAspectEditor_REMOVE, message)) {
			return false;
		}
		return true;
	}

	@Override
	protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
		// Reads the part ids from the presentations configuration data each time elements are
		// read, copying them into a new list so they can be sorted.
		fPartIds = new ArrayList<String>(AspectEditorUtil.getPresentationPartIds(getSite().getConfigurationData("com.ibm.team.workitem.editor.configuration.presentations"))); //$NON-NLS-1$
		Collections.sort(fPartIds);
		return QuickinformationAspectManager.readQuickinformations(configurationElement);
	}

}
