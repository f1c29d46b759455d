/*
 * Builds the shared-templates page of a process aspect editor: a template table with a Remove
 * button, and a details section that shows the selected row. initialize creates a
 * SharedTemplateManager and one change listener that both the manager and the details section
 * report to. That listener refreshes the table, records the identifiers of edited templates and
 * drives the dirty flag. createContent needs initialize to have run first, because it hands
 * fChangeListener to the details section.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries.AbstractQueryAspectEditor;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The aspect editor UI for the shared templates.
 */
public class SharedTemplateAspectEditor extends AbstractQueryAspectEditor {

	private final String fProcessAspectId;

	/**
	 * Identifiers of the templates edited since the last apply. Because it is a set, repeated
	 * edits of one template record it only once.
	 */
	private final Set<String> fChangedTemplates;

	private TableViewer fTableViewer;

	private SharedTemplateManager fTemplateManager;

	private SharedTemplateManager.IChangeListener fChangeListener;

	private Button fRemoveButton;

	public SharedTemplateAspectEditor(String processAspectId) {
		fProcessAspectId = processAspectId;
		fChangedTemplates = new HashSet<>();
	}

	protected void initialize(ProcessAspect processAspect) {
		fTemplateManager = new SharedTemplateManager(processAspect, fProcessAspectId);
		fChangeListener = new SharedTemplateManager.IChangeListener() {
			// Sets the table input again so the viewer re-reads the manager's templates, then
			// copies the manager's dirty state.
			public void dirtyStateChanged(boolean dirty) {
				updateInput();
				setDirty(dirty);
			}

			public void templateChanged(SharedTemplate template, String[] properties) {
				// fTableViewer exists only after createContent, so earlier events skip the table.
				// The details section passes null properties, which makes JFace update the whole
				// row.
				if (fTableViewer != null) {
					fTableViewer.update(template, properties);
				}
				// A template with an empty identifier is neither recorded nor marks the editor
				// dirty, because applyChanges works from identifiers.
				if (template.getIdentifier().length() > 0) {
					fChangedTemplates.add(template.getIdentifier());
					setDirty(true);
				}
			}

			public void templateStructureChanged() {
				if (fTableViewer != null) {
					fTableViewer.refresh();
				}
				// Remove is enabled only while the manager lists at least one template.
				fRemoveButton.setEnabled(!fTemplateManager.getTemplates().isEmpty());
			}
		};
		fTemplateManager.addListener(fChangeListener);
		updateInput();
	}

	public void createContent(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		Composite sectionBody = toolkit.createComposite(section);
		section.setClient(sectionBody);
		section.setDescription(Messages.SharedTemplateAspectEditor_SECTION_DESCRIPTION);
		section.setText(Messages.SharedTemplateAspectEditor_SECTION_NAME);
		createSharedTemplateSection(sectionBody, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

		Section detailSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite detailSectionBody = toolkit.createComposite(detailSection);
		detailSection.setClient(detailSectionBody);
		detailSection.setText(Messages.SharedTemplateAspectEditor_DETAILS_SECTION_NAME);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailSection);

		// Must come after createSharedTemplateSection, which creates the fTableViewer that this
		// section is registered on.
		SharedTemplateDetailsSection detailSectionPart = new SharedTemplateDetailsSection(fChangeListener);
		detailSectionPart.createContent(detailSectionBody, toolkit);
		fTableViewer.addSelectionChangedListener(detailSectionPart);

		// The call in initialize does nothing while the table does not exist; this call gives the
		// new table its input.
		updateInput();
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.ide.ui.shared_templates_aspect_editor"); //$NON-NLS-1$
	}

	protected void applyChanges() {
		if (fTemplateManager != null) {
			// Only templates whose identifiers were recorded are applied; the set is cleared
			// once they are saved, so a failed apply writes them again on the next one.
			fTemplateManager.applyChanges(fChangedTemplates);
			if (!isDirty()) {
				fChangedTemplates.clear();
			}
		}
	}

	protected void revertChanges() {
		if (fTemplateManager != null) {
			fTemplateManager.revertChanges();
		}
	}

	private void updateInput() {
		if (fTableViewer != null) {
			fTableViewer.setInput(fTemplateManager);
		}
	}

	private void createSharedTemplateSection(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		// SWT.MULTI allows several rows to be selected, and Remove passes the whole selection to
		// removeTemplates.
		Table table = toolkit.createTable(parent, SWT.BORDER | SWT.MULTI);
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new SharedTemplateContentProvider());
		fTableViewer.setLabelProvider(new SharedTemplateLabelProvider());

		Composite composite = toolkit.createComposite(parent);
		fRemoveButton = toolkit.createButton(composite, Messages.SharedTemplateAspectEditor_REMOVE, SWT.PUSH);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
				fTemplateManager.removeTemplates(selection.toList());
			}
		});

		RowLayout buttonsLayout = new RowLayout(SWT.VERTICAL);
		buttonsLayout.fill = true;
		composite.setLayout(buttonsLayout);

		int tableWidthHint = Utils.convertWidthInCharsToPixels(table, 25);
		// The table is given a width hint of about 25 average characters. It is indented by the
		// button column's top margin so that its top lines up with the Remove button.
		GridDataFactory.fillDefaults().grab(true, true).indent(0, buttonsLayout.marginTop).hint(tableWidthHint, SWT.DEFAULT).applyTo(table);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(composite);
	}
}
