/*
 * Wizard page that hosts an AddEditAttributePanel, where the user defines a new custom attribute
 * for the work item type category given at construction. createControl makes a plain composite,
 * and createBody fills it using the existing attributes, attribute types, value providers and
 * possible dependencies that the owning AddCustomAttributeWizard has loaded. So the page must be
 * attached to that wizard before its control is created. The panel's validation status sets the
 * page message and completion, and the getters pass the user's entries from the panel to the
 * wizard's finish step.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AddCustomAttributePage extends WizardPage implements AddEditAttributePanel.IPanelValidator, AddEditAttributePanel.IChangedAttribute {
	public static final String NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AddCustomAttributePage"; //$NON-NLS-1$
	private AddEditAttributePanel panel = new AddEditAttributePanel();
	private TypeCategory fSelection;
	
	/**
	 * The title and description are both formatted with the category name, so selection must not
	 * be null.
	 */
	protected AddCustomAttributePage(TypeCategory selection) {
		super(NAME, NLS.bind(Messages.AddCustomAttributePage_TITLE, selection.getName()), null); 
			
		this.fSelection=selection;
		setDescription(NLS.bind(Messages.AddCustomAttributePage_DESCRIPTION, fSelection.getName())); 
	}
	
	public TypeCategory getTypeCategory() {
		return fSelection;
	}
	protected void createBody(Composite parent) {

		// This cast assumes the page belongs to an AddCustomAttributeWizard, whose data fields are
		// filled in getAddAttributePage before the page is created.
		AddCustomAttributeWizard wizard=(AddCustomAttributeWizard)getWizard();
		// Passes null id, name, external URI and type, editable true, no current providers or
		// dependencies, read-only false and custom true, which gives a blank form for a new
		// attribute.
		panel.init(null, null, null, null, AttributesUtil.getExistingAttributes(fSelection, wizard.getRepositoryAttributes()), AttributesUtil.getOtherExistingCustomAttributes(fSelection, wizard.getCategories(), wizard.getRepositoryAttributes()), wizard.getAttributeTypes(), true, wizard.getfAttributeValueProviders(), null, null, AttributesUtil.getPossibleDependencies(fSelection, wizard.getRepositoryAttributes()),false, true, ((AddCustomAttributeWizard)getWizard()).getResourceManager());

		
		parent.setLayout(new GridLayout(2, false));		
		panel.createPanel(parent);
		// The page starts incomplete, so Finish stays disabled through canFinish until
		// validatePanel sees an OK status.
		setPageComplete(false);
		// Registers this page with the panel as its validator.
		panel.addValidator(this);
	}
		

	/**
	 * Maps the panel's IStatus onto the page message: ERROR shows as an error and WARNING or INFO
	 * as a warning, and any other non-OK severity keeps type 0 (no icon). Example: an ERROR status
	 * shows its message with the error icon and marks the page incomplete.
	 */
	public void validatePanel() {
		IStatus status=panel.isValid();
	    if (status.isOK()) {
	    	setMessage(null);
	    	setPageComplete(true);
	    } else {
	    	int wizardStatus=0;
	    	if(status.getSeverity()==IStatus.WARNING)
	    		wizardStatus=DialogPage.WARNING;
	    	else if(status.getSeverity()==IStatus.ERROR)
	    		wizardStatus=DialogPage.ERROR;
	    	else if(status.getSeverity()==IStatus.INFO)
	    		wizardStatus=DialogPage.WARNING;
	    	
	    	setMessage(status.getMessage(), wizardStatus);
	    	setPageComplete(false);
	    }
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
	 * The new composite is set as the page control before createBody lays the panel out inside it.
	 */
	public final void createControl(Composite parent) {
		Composite control= new Composite(parent, SWT.NONE);
		super.setControl(control);
		createBody(control);
	}

	public String getAttrExternalURI() {
		return panel.getExternalURI();
	}

}
