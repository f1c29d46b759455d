// Stand-in for the team platform's create work item template action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.internal.model.WorkItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

public class CreateWorkItemTemplateAction extends org.eclipse.jface.action.Action {

	/*
	 * Makes a shared work item template from the selected work item, as the server keeps them: the
	 * template's content (name, description and the work item's type, summary, description,
	 * priority and severity) is a process attachment /workitemtemplates/<id>.xml of the work item's
	 * project area, listed in its configuration data com.ibm.team.workitem.configuration.workItemTemplates.
	 */
	private static final String TEMPLATES = "com.ibm.team.workitem.configuration.workItemTemplates"; //$NON-NLS-1$

	private org.eclipse.jface.viewers.ISelection fSelection;

	public CreateWorkItemTemplateAction() {
		setText("Create Work Item Template..."); //$NON-NLS-1$
	}

	/** The selection whose first element (a work item or a reference to one) the template is made from. */
	public void setSelection(org.eclipse.jface.viewers.ISelection selection) {
		fSelection = selection;
		setEnabled(selection != null && !selection.isEmpty());
	}

	@Override
	public void run() {
		Object element = ((IStructuredSelection) fSelection).getFirstElement();
		IItemHandle handle = element instanceof com.ibm.team.links.common.IItemReference ? ((com.ibm.team.links.common.IItemReference) element).getReferencedItem() : (IItemHandle) element;
		TeamRepository repository = (TeamRepository) handle.getOrigin();
		WorkItem workItem = (WorkItem) repository.store().current(handle.getItemId());
		if (workItem == null) {
			org.eclipse.jface.dialogs.MessageDialog.openInformation(Display.getCurrent().getActiveShell(), getText(), "A template is made from a saved work item: save it first."); //$NON-NLS-1$
			return;
		}
		InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), getText(), "Name of the template:", //$NON-NLS-1$
				workItem.getHTMLSummary().getPlainText(), input -> input.trim().isEmpty() ? "Enter a name." : null); //$NON-NLS-1$
		if (dialog.open() != Window.OK)
			return;
		try {
			createTemplate(workItem, dialog.getValue().trim());
		} catch (Exception e) {
			org.eclipse.jface.dialogs.MessageDialog.openError(Display.getCurrent().getActiveShell(), getText(), String.valueOf(e));
		}
	}

	/** Stores the template made from the work item in its project area; answers the template's identifier. */
	public static String createTemplate(WorkItem workItem, String name) throws Exception {
		TeamRepository repository = (TeamRepository) workItem.getOrigin();
		ProcessContainerWorkingCopy workingCopy = new ProcessContainerWorkingCopy((ProjectArea) repository.store().current(workItem.getProjectArea().getItemId()));
		String id = "template" + com.ibm.team.repository.common.UUID.generate().getUuidValue(); //$NON-NLS-1$
		String path = "/workitemtemplates/" + id + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
		String description = "Made from work item " + workItem.getId(); //$NON-NLS-1$

		XMLMemento content = XMLMemento.createWriteRoot("workItemTemplate"); //$NON-NLS-1$
		content.createChild("name").putTextData(name); //$NON-NLS-1$
		content.createChild("description").putTextData(description); //$NON-NLS-1$
		String[][] attributes = { { "workItemType", workItem.getWorkItemType() }, { "summary", workItem.getHTMLSummary().getXMLText() }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "description", workItem.getHTMLDescription().getXMLText() }, //$NON-NLS-1$
				{ "internalPriority", workItem.getPriority() == null ? null : workItem.getPriority().getStringIdentifier() }, //$NON-NLS-1$
				{ "internalSeverity", workItem.getSeverity() == null ? null : workItem.getSeverity().getStringIdentifier() } }; //$NON-NLS-1$
		for (String[] attribute : attributes) {
			if (attribute[1] != null) {
				XMLMemento child = (XMLMemento) content.createChild("attribute"); //$NON-NLS-1$
				child.putString("id", attribute[0]); //$NON-NLS-1$
				child.putTextData(attribute[1]);
			}
		}
		File file = File.createTempFile("workItemTemplate", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(file.toPath(), content.asXMLString().getBytes(StandardCharsets.UTF_8));
		workingCopy.getProcessAttachments().createAttachment(path, file);

		// The template joins the ones listed in the configuration data (made when missing).
		org.w3c.dom.Element listed = workingCopy.findElement(TEMPLATES);
		XMLMemento templates = listed != null ? new XMLMemento(listed) : XMLMemento.createWriteRoot(team.platform.stubs.internal.ProcessConfiguration.CONFIGURATION_DATA);
		templates.putString("id", TEMPLATES); //$NON-NLS-1$
		if (listed == null)
			templates.putString("xmlns", ProcessContainerWorkingCopy.declared(TEMPLATES, "schemaNamespace")); //$NON-NLS-1$ //$NON-NLS-2$
		XMLMemento template = (XMLMemento) templates.createChild("template"); //$NON-NLS-1$
		template.putString("identifier", id); //$NON-NLS-1$
		template.putString("name", name); //$NON-NLS-1$
		template.putString("description", description); //$NON-NLS-1$
		template.putString("content", path); //$NON-NLS-1$
		workingCopy.replaceElement(TEMPLATES, team.platform.stubs.internal.ProcessConfiguration.serialize(templates.getElement()));
		workingCopy.save(null);
		return id;
	}
}
