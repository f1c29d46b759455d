/*
 * Adapts a LightweightWorkItemCreationContext into a new NewLightWeightWorkItemCreator; any other
 * adaptable object yields null. ILightWeightWorkItemCreator is the only adapter type it
 * advertises.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.lightweight;

import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * creates light weight work item creator 
 */
public class LightWeightWorkItemCreatorAdapterFactory implements IAdapterFactory {
    
    private static final Class[] ADAPTERLIST= new Class[] {
            ILightWeightWorkItemCreator.class
        };   
    
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if(adaptableObject instanceof  LightweightWorkItemCreationContext){
			// A fresh creator is built on every call, so separate requests never share a creator
			// instance.
			return new NewLightWeightWorkItemCreator();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTERLIST;
	}

}
