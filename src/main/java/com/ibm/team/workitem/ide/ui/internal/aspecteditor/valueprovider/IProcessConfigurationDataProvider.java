/*
 * ValueProviderAspectlet.configure stores the editor as this type and then uses it to look up
 * configuration data by id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;

/**
 * Provides access to the process configuration data.
 */
public interface IProcessConfigurationDataProvider {
	ModelElement getConfigurationData(String dataId);
	ProcessAspect getProcessAspect();
	IProcessItemHandle getProcessItem();
}
