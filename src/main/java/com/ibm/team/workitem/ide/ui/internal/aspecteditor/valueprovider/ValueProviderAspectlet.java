package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A reusable set of controls for editing a value provider configuration
 */
public abstract class ValueProviderAspectlet {
	/**
	 * All three fields stay null until configure is called, and the helpers below check for that.
	 */
	private IDirtyStateTracker fDirtyStateTracker;
	private IProcessConfigurationDataProvider fProcessProvider;
	private Map<ProviderType, List<Configuration>> fAllConfigurations;

	public ValueProviderAspectlet() {
	}
	
	/**
	 * The editor serves as both the dirty-state tracker and the configuration data provider. The
	 * map is kept as given, not copied, so other code that holds it sees the same lists.
	 */
	public void configure(ValueProviderAspectEditor valueProviderAspectEditor, Map<ProviderType, List<Configuration>> allConfigurations) {
		fDirtyStateTracker = valueProviderAspectEditor;
		fProcessProvider = valueProviderAspectEditor;
		fAllConfigurations = allConfigurations;
	}
	
	/**
	 * Creates the UI content.
	 * @param parent the parent Composite
	 * @param toolkit the shared FormToolkit to use in constructing controls
	 * 
	 */
	abstract public void createContent(Composite parent, FormToolkit toolkit);
	
	/**
	 * Unset input and clean up any resources.
	 */
	abstract public void dispose();
	
	/**
	 * Establish the input Configuration and process item.
	 * @param configuration the Configuration to edit
	 * @param aspect the process item, retained for context during editing
	 */
	abstract public void setInput(Configuration configuration, IProcessItem aspect);
	
	/**
	 * If supported by the subclass, synchronize any display state to the provider state.
	 */
	public void sync() {
	}
	
	/**
	 * Does nothing before configure, so changes made while the controls are being built do not
	 * mark the editor dirty.
	 */
	protected void setDirty() {
		if (fDirtyStateTracker != null) {
			fDirtyStateTracker.setDirty();
		}
	}
	
	/**
	 * Returns null both before configure and when the provider has no data for this id.
	 */
	protected ModelElement getConfigurationData(String dataId) {
		if (fProcessProvider != null) {
			return fProcessProvider.getConfigurationData(dataId);
		}
		return null;
	}

	protected IProcessConfigurationDataProvider getConfigurationDataProvider() {
		return fProcessProvider;
	}

	/**
	 * Null until configure is called; the lists are grouped by provider type.
	 */
	protected Map<ProviderType, List<Configuration>> getAllConfigurations() {
		return fAllConfigurations;
	}
}
