/*
 * Dialog that embeds the same AddEditAttributePanel to add or edit an attribute, prefilled from
 * the constructor values. The base dialog's validator and the panel's change callback both lead to
 * panel.isValid, so validate re-checks the form whenever the panel reports a change. The icon part
 * of the base dialog is left empty, and the getters expose the panel's values.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for adding or editing a custom attribute of a work item type.
 */
public class AddEditAttributeDialog extends ProcessAttachmentIconSelectionDialog implements AddEditAttributePanel.IPanelValidator, AddEditAttributePanel.IChangedAttribute{
	
	private AddEditAttributePanel panel=new AddEditAttributePanel();
	public AddEditAttributeDialog(Shell parentShell, String title, String id, String name, String externalURI, String type, final Set<TypeCategory.CustomAttribute> existingAttributes, final Set<TypeCategory.CustomAttribute> otherCustomAttributes, final List<String> types,
		final boolean editable, final Map<ProviderType, List<Configuration>> availableProviders, 
		final Map<ProviderType, String> providers, final Set<TypeCategory.CustomAttribute> dependencies, final Collection<TypeCategory.CustomAttribute> possibleDependencies, boolean readOnly, boolean isCustom,ResourceManager resourceManager) {
		super(parentShell,  title,null,null,resourceManager);
		panel.init(id, name, externalURI, type, existingAttributes, otherCustomAttributes, types, editable, availableProviders, providers, dependencies, possibleDependencies, readOnly, isCustom,resourceManager);
		// Base dialog validation is delegated wholly to the panel's status.
		setValidator(new ProcessAttachmentIconSelectionDialog.IDialogValidator() {
			public IStatus isValid() {
				return panel.isValid();
			}
		});
		// The panel's callback reaches validatePanel, which calls the base validate.
		panel.addValidator(this);
	}


	/**
	 * Non-custom attributes are validated as soon as the area exists, while custom ones are first
	 * validated on a panel change. The shell is repacked on each activation so it fits whatever
	 * the panel shows.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Control ctrl =super.createDialogArea(parent);
		if( ! panel.getIsCustom()) {
			validate();
		}
		getShell().addShellListener(new ShellAdapter(){
			public void shellActivated(ShellEvent e) {
				getShell().pack(true);
			}
		});
		return ctrl;
	}


	

	@Override
	protected void createUpperDialogPart(Composite parent) {
		panel.createPanel(parent);
	}



	/**
	 * Left empty, so no icon selection controls are created.
	 */
	@Override
	protected void createIconDialogPart(Composite parent) {
		// do not do anything just define an empty body
	}
	
	public void validatePanel() {
		validate();
	}

	public Set<TypeCategory.CustomAttribute> getDependencies() {
		return panel.getDependencies();
	}

	public String getId() {
		return panel.getId();
	}

	public String getAttrName() {
		return panel.getName();
	}

	public Map<ProviderType, String> getProviders() {
		return panel.getProviders();
	}

	public boolean getReadOnly() {
		return panel.getReadOnly();
	}

	public String getType() {
		return panel.getType();
	}

	
	public boolean isCustom() {
		return panel.getIsCustom();
	}

	/**
	 * Forwards the panel's external URI; the add wizard's page exposes the same value as
	 * getAttrExternalURI.
	 */
	public String getExternalURI() {
		return panel.getExternalURI();
	}


	/**
	 * Forwards the panel's reuse flag unchanged.
	 */
	public boolean isReused() {
		return panel.isReused();
	}

	
}
