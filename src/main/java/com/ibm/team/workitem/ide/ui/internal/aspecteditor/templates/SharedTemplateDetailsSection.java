/*
 * Shows the template selected in the table as a status line (icon and message) above name,
 * identifier and description fields, and writes edits back into that template. selectionChanged
 * takes the first selected element if it is a SharedTemplate, and update fills and enables the
 * fields from it. With no such element, the fields are emptied and disabled and an informational
 * message is shown. Each name or description edit is trimmed, stored in the template and reported,
 * with null properties, to the listener given at construction.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Presents editable details of a chosen shared template.
 */
public class SharedTemplateDetailsSection implements ISelectionChangedListener {

	/**
	 * Shown when no template is selected; its INFO severity maps to the info icon.
	 */
	private static final IStatus EMPTY_INFO_STATUS = new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", Messages.SharedTemplateDetailsSection_SECTION_INFO); //$NON-NLS-1$

	/**
	 * The template being edited. It is null when nothing is selected, or when the first selected
	 * element is not a SharedTemplate.
	 */
	private SharedTemplate fCurrentTemplate;

	private Text fNameText;

	private Text fDescriptionText;

	private Text fIdentifierText;

	private Label fImageLabel;

	private Link fInfoLink;

	private LocalResourceManager fResourceManager;

	private final SharedTemplateManager.IChangeListener fChangeListener;

	public SharedTemplateDetailsSection(SharedTemplateManager.IChangeListener changeListener) {
		fChangeListener = changeListener;
	}

	public void createContent(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 3, 0).applyTo(parent);
		// Tied to parent, so the images made through it are released when parent is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);

		Composite status = toolkit.createComposite(parent);
		createStatusComposite(status, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(status);

		toolkit.createLabel(parent, Messages.SharedTemplateDetailsSection_NAME_LABEL);

		fNameText = toolkit.createText(parent, SharedTemplate.NULL_VALUE_STRING, SWT.BORDER);
		fNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				modelUpdateName();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNameText);

		toolkit.createLabel(parent, Messages.SharedTemplateDetailsSection_IDENTIFIER_LABEL);

		fIdentifierText = toolkit.createText(parent, SharedTemplate.NULL_VALUE_STRING, SWT.BORDER);
		// Read-only and without a modify listener, so the identifier can't be changed here.
		fIdentifierText.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fIdentifierText);

		toolkit.createLabel(parent, Messages.SharedTemplateDetailsSection_DESCRIPTION_LABEL);

		fDescriptionText = toolkit.createText(parent, SharedTemplate.NULL_VALUE_STRING, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				modelUpdateDescription();
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDescriptionText);
		// No template is current yet, so the fields start empty and disabled, and the info message
		// is shown.
		update();
	}

	private void createStatusComposite(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 5).applyTo(parent);

		fImageLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fImageLabel);

		fInfoLink = new Link(parent, toolkit.getOrientation());
		int width = Utils.convertWidthInCharsToPixels(fInfoLink, 25);
		// Reserves about 25 characters of width and 5 lines of height for the status message.
		int height = Utils.convertHeightInCharsToPixels(fInfoLink, 5);
		GridDataFactory.fillDefaults().hint(width, height).grab(true, false).applyTo(fInfoLink);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// Cleared first, so a selection without a template leaves nothing being edited.
		fCurrentTemplate = null;

		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (!selection.isEmpty()) {
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof SharedTemplate) {
				fCurrentTemplate = (SharedTemplate) firstElement;
			}
		}
		update();
	}

	/**
	 * setText here fires the modify listeners. Afterwards the fields equal the current template's
	 * values, or there is no template, so modelUpdateName and modelUpdateDescription report no
	 * change. Switching the selection therefore does not mark the editor dirty.
	 */
	private void update() {
		if (fCurrentTemplate != null) {
			updateStatus(fCurrentTemplate.getStatus());
			updateText(fNameText, fCurrentTemplate.getName(), true);
			updateText(fDescriptionText, fCurrentTemplate.getDescription(), true);
			updateText(fIdentifierText, fCurrentTemplate.getIdentifier(), true);
		} else {
			updateStatus(EMPTY_INFO_STATUS);
			updateText(fNameText, SharedTemplate.NULL_VALUE_STRING, false);
			updateText(fDescriptionText, SharedTemplate.NULL_VALUE_STRING, false);
			updateText(fIdentifierText, SharedTemplate.NULL_VALUE_STRING, false);
		}
	}

	private void updateText(Text text, String value, boolean enabled) {
		text.setText((value != null) ? value : SharedTemplate.NULL_VALUE_STRING);
		text.setEnabled(enabled);
	}

	private void updateStatus(IStatus status) {
		fImageLabel.setImage(createImage(status));
		fInfoLink.setText(status.getMessage());
	}

	private void modelUpdateName() {
		if (fCurrentTemplate != null && fNameText.getText() != null) {
			// A blank or whitespace-only name is not stored. For example, clearing the field
			// leaves the template's previous name, such as "Bug", in place.
			if (isNotEqual(fCurrentTemplate.getName(), fNameText.getText()) && fNameText.getText().trim().length() > 0) {
				fCurrentTemplate.setName(fNameText.getText().trim());
				fChangeListener.templateChanged(fCurrentTemplate, null);
			}
		}
	}

	private void modelUpdateDescription() {
		if (fCurrentTemplate != null && fDescriptionText.getText() != null) {
			// The check compares the untrimmed field text, but the trimmed text is stored. Any
			// text that differs from the stored value, even only by surrounding spaces, is
			// therefore stored and reported. Unlike a name, an empty description is stored.
			if (isNotEqual(fCurrentTemplate.getDescription(), fDescriptionText.getText())) {
				fCurrentTemplate.setDescription(fDescriptionText.getText().trim());
				fChangeListener.templateChanged(fCurrentTemplate, null);
			}
		}
	}

	/**
	 * Two nulls count as equal and a single null as unequal. For example, (null, "") returns true
	 * and (null, null) returns false.
	 */
	private boolean isNotEqual(String s1, String s2) {
		if (s1 != null && s2 != null) {
			return !s1.equals(s2);
		}
		if (s1 != s2) {
			return true;
		}
		return false;
	}

	private Image createImage(IStatus severity) {
		// Goes through fResourceManager, so the image is released together with that manager.
		return fResourceManager.createImage(getImageDescriptor(severity));
	}

	private ImageDescriptor getImageDescriptor(IStatus severity) {
		ImageDescriptor descriptor = null;
		// ERROR, WARNING and OK each have their own icon; every other severity, such as INFO or
		// CANCEL, gets the info icon.
		switch (severity.getSeverity()) {
		case IStatus.ERROR:
			descriptor = ImagePool.ERROR_ICON;
			break;
		case IStatus.WARNING:
			descriptor = ImagePool.WARNING_ICON;
			break;
		case IStatus.OK:
			descriptor = ImagePool.SUCCESS_ICON;
			break;
		default:
			descriptor = ImagePool.INFO_ICON;
		}
		return descriptor;
	}
}
