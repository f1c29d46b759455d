/*
 * Builds the links presentation panel: a checked table of link types stored under linkTypeFilter,
 * then the label-visibility and visibility controls. The table entries map each link type id to a
 * display name taken from the endpoint descriptors. The viewer is kept in a field so that
 * setupValidation and isValid, both of which need createContent to have run first, can make the
 * dialog re-validate on selection changes and report an error while no link type is checked.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

/**
 * Configurationlet for Links
 *
 */
public class LinksConfigurationlet extends Configurationlet {

	/**
	 * Null until createContent runs; setupValidation and isValid dereference it without a check.
	 */
	private TableViewer fLinkTypesViewer;

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

		// Endpoint descriptors with no link type are skipped.
		Map<String, String> valueSet = new HashMap<String, String>();
		for (IEndPointDescriptor cur : AspectEditorUtil.getEndPoints()) {
			final ILinkType type = cur.getLinkType();
			if (type != null) {
				// Id and name are parsed as XML text and stored as plain text, so markup in them
				// does not show in the table or the stored keys.
				final XMLString typeId = XMLString.createFromXMLText(type.getLinkTypeId());
				final XMLString typeName = XMLString.createFromXMLText(cur.getDisplayName());
				// Several endpoints can share a link type id; each put replaces the earlier entry,
				// so the last endpoint's display name is shown.
				valueSet.put(typeId.getPlainText(), typeName.getPlainText());
			}
		}

		// The returned viewer is kept so validation can read the checked state of its rows.
		fLinkTypesViewer = createCheckedTable(parent, Messages.LinksConfigurationlet_LINK_TYPE_FILTER, Messages.LinksConfigurationlet_LINK_TYPE_FILTER_DESCRIPTION, "linkTypeFilter", valueSet); //$NON-NLS-1$

		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

	@Override
	public void setupValidation(final AddEditPresentationDialog dialog) {
		// Every selection change asks the dialog to validate again, which in turn can call
		// isValid.
		fLinkTypesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				dialog.validate();
			}
		});
	}

	@Override
	public IStatus isValid() {
		// Valid as soon as one row is checked; an empty table or a table with nothing checked
		// gives an ERROR status with the unconfigured-link-types message.
		final TableItem[] tableItems = fLinkTypesViewer.getTable().getItems();
		if (tableItems != null) {
			for (TableItem cur : tableItems) {
				if (cur.getChecked()) {
					return Status.OK_STATUS;
				}
			}
		}
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.LinksConfigurationlet_NO_LINK_TYPES_UNCONFIGURED); //$NON-NLS-1$
	}

}
