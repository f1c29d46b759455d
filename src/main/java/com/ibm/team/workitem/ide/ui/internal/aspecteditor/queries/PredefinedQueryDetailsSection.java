/*
 * Shows the predefined query selected in another viewer in editable fields and writes edits back
 * into that query. selectionChanged picks the first selected PredefinedQuery, or none, and update
 * copies its name, identifier, description and status into the widgets, disabling the fields when
 * there is no query. The modify listeners write text into the current query, and name or
 * identifier edits re-read its status. Status appears as an icon and a message; a MultiStatus with
 * a warning or error adds a link that opens a dialog listing its child statuses. createContent
 * must run before any selection change, because update uses the widgets and the resource manager
 * it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Details section showing the details of a single predefined query, editable.
 */
public class PredefinedQueryDetailsSection implements ISelectionChangedListener {

	/**
	 * Its INFO severity is not a case in getImageDescriptor, so the fallback INFO_ICON is shown
	 * while nothing is selected.
	 */
	private static final IStatus EMPTY_INFO_STATUS = new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", Messages.PredefinedQueryDetailsSection_SECTION_INFO); //$NON-NLS-1$
	/**
	 * The explanation is escaped once so it can sit inside the Link's <a> markup without its
	 * characters being read as markup.
	 */
	private static final String ESCAPED_EXPLANATION = XMLString.createFromPlainText(Messages.PredefinedQueryDetailsSection_INFO_LINK_EXPLAIN_TEXT).getXMLText();

	/**
	 * Null when the selection is empty or its first element is not a PredefinedQuery; every model
	 * update method checks this before writing.
	 */
	private PredefinedQuery fCurrentQuery;
	/**
	 * Bound to the parent composite in createContent, so every image it creates is freed when that
	 * composite is disposed.
	 */
	private LocalResourceManager fResourceManager;
	
	private Label fImageLabel;
	private Link fInfoLink;
	private Text fNameText;
	private Text fDescriptionText;
	private Text fIdentifierText;
	
	/**
	 * Rows of the explanation dialog: each child status shows its message and its severity icon.
	 */
	private class StatusLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			IStatus status = (IStatus) element;
			return status.getMessage();
		}

		public Image getImage(Object element) {
			IStatus status = (IStatus) element;
			return createImage(status);
		}

	}

	/**
	 * Creates the controls for this section within the specified parent.
	 * 
	 * @param parent the composite to parent the created controls
	 * @param toolkit the form toolkit used to create the controls
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		
		// The default layout has one column, so each label sits above its field.
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 3, 0).applyTo(parent);
	
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		Composite statusComposite = toolkit.createComposite(parent);
		createStatusComposite(statusComposite, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(statusComposite);
		
		toolkit.createLabel(parent, Messages.PredefinedQueryDetailsSection_NAME_LABEL);
		fNameText = toolkit.createText(parent, "", SWT.BORDER); //$NON-NLS-1$
		fNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modelUpdateName();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNameText);

		toolkit.createLabel(parent, Messages.PredefinedQueryDetailsSection_IDENTIFIER_LABEL);
		fIdentifierText = toolkit.createText(parent, "", SWT.BORDER); //$NON-NLS-1$
		fIdentifierText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modelUpdateIdentifier();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fIdentifierText);
		
		toolkit.createLabel(parent, Messages.PredefinedQueryDetailsSection_DESCRIPTION_LABEL);
		fDescriptionText = toolkit.createText(parent, "", SWT.MULTI | SWT.BORDER | SWT.WRAP); //$NON-NLS-1$
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modelUpdateDescription();
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDescriptionText);
		
		// There is no selection yet, so this shows the empty info status and disables the three
		// fields.
		update();
	}

	private void createStatusComposite(Composite parent, FormToolkit toolkit) {

		// Two columns: the status icon on the left and the wrapping message link on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 5).applyTo(parent);
		
		fImageLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fImageLabel);
		
		fInfoLink = new Link(parent, toolkit.getOrientation());
		fInfoLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleExplainWhy();
			}
		});
		
		// A minimum of 25 characters wide and two lines tall leaves room for a wrapped status
		// message.
		int minWidth = Utils.convertWidthInCharsToPixels(fInfoLink, 25);
		int minHeight = Utils.convertHeightInCharsToPixels(fInfoLink, 2);
		GridDataFactory.fillDefaults().hint(minWidth, minHeight).grab(true, false).applyTo(fInfoLink);
	}
	
	/*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
    	
        // Resetting first means an empty or non-query selection clears the section instead of
        // keeping the previous query.
        fCurrentQuery = null;
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        if (!selection.isEmpty()) {

        	Object selected = selection.getFirstElement();
            if (selected instanceof PredefinedQuery) {
            	fCurrentQuery = (PredefinedQuery) selected; 
            }
        }
    
        update();
    }

    /**
     * Updates all controls based on the current defined query.
     */
    private void update() {
		
    	if (fCurrentQuery != null) {

    		updateStatus(fCurrentQuery.getStatus());
    		// setText fires the modify listeners, which write the same value back into the query
    		// and recompute the status; in the empty case fCurrentQuery is null, so they do
    		// nothing.
    		updateText(fNameText, fCurrentQuery.getName(), true);
    		updateText(fDescriptionText, fCurrentQuery.getDescription(), true);
    		updateText(fIdentifierText, fCurrentQuery.getIdentifier(), true);

		} else {
			
			updateStatus(EMPTY_INFO_STATUS);
    		updateText(fNameText, "", false); //$NON-NLS-1$
    		updateText(fDescriptionText, "", false); //$NON-NLS-1$
    		updateText(fIdentifierText, "", false); //$NON-NLS-1$
    		
		}
	}

	private void updateText(Text text, String value, boolean enabled) {
	
		// Null model values are shown as empty text, because SWT Text.setText rejects null.
		text.setText(value != null ? value : "");//$NON-NLS-1$
		text.setEnabled(enabled);
		
	}

	private void updateStatus(IStatus status) {
		
		fImageLabel.setImage(createImage(status));
		
		// matches is true when the severity is WARNING or ERROR, so an error MultiStatus gets the
		// message plus a link, while a plain error Status gets only its message.
		if (status instanceof MultiStatus && status.matches(IStatus.WARNING | IStatus.ERROR)) {
			
			// The link anchor wraps the escaped explanation; the localized format then places it
			// after the status message.
			String link = NLS.bind("<a>{0}</a>", ESCAPED_EXPLANATION); //$NON-NLS-1$
			String label = NLS.bind(Messages.PredefinedQueryDetailsSection_EXPLANATION_LINK_FORMAT, status.getMessage(), new Object[] { link });
			fInfoLink.setText(label);
			
		} else {
			
			fInfoLink.setText(status.getMessage());			
		}
		
	}

	/**
	 * Name and identifier edits refresh the status because it may depend on them; description
	 * edits leave the status as it is.
	 */
	private void modelUpdateName() {
		
		if (fCurrentQuery != null) {
			fCurrentQuery.setName(fNameText.getText());
			updateStatus(fCurrentQuery.getStatus());
		}
	}

	private void modelUpdateDescription() {
		
		if (fCurrentQuery != null) {
			fCurrentQuery.setDescription(fDescriptionText.getText());
		}
	}

	private void modelUpdateIdentifier() {
		
		if (fCurrentQuery != null) {
			fCurrentQuery.setIdentifier(fIdentifierText.getText());
			updateStatus(fCurrentQuery.getStatus());
		}
	}

	private void handleExplainWhy() {

		// The check uses the current status, so the dialog opens only when the query still holds a
		// MultiStatus.
		if (fCurrentQuery.getStatus() instanceof MultiStatus) {

			MultiStatus status = (MultiStatus) fCurrentQuery.getStatus();
			
			ListDialog listDialog = new ListDialog(fInfoLink.getShell());
			// Only an OK button is added, because the dialog just lists findings.
			listDialog.setAddCancelButton(false);
			listDialog.setTitle(Messages.PredefinedQueryDetailsSection_VALIDATION_ERROR_DIALOG_TITLE);
			listDialog.setMessage(status.getMessage());
			listDialog.setContentProvider(new ArrayContentProvider());
			listDialog.setLabelProvider(new StatusLabelProvider());
			// Each child status becomes one list row through the ArrayContentProvider.
			listDialog.setInput(status.getChildren());
			
			listDialog.open();			
		}		
	}
	
	private Image createImage(IStatus status) {

		// Each call goes through the local manager, so the image is freed when the parent
		// composite is disposed.
		return fResourceManager.createImage(getImageDescriptor(status));
	}
	
	private ImageDescriptor getImageDescriptor(IStatus status) {
		
		// OK, WARNING and ERROR get their own icons; INFO, CANCEL and any other severity fall back
		// to the info icon.
		switch (status.getSeverity()) {
		
			case IStatus.OK:
				return ImagePool.SUCCESS_ICON;

			case IStatus.WARNING:
				return ImagePool.WARNING_ICON;

			case IStatus.ERROR:
				return ImagePool.ERROR_ICON;

		}
	
		return ImagePool.INFO_ICON;
	}

}
