package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

import java.util.Map;

/**
 * A WorkItemEditorInputProvider holds the editor input for the work item
 * editor and gives null-safe access to its contents.
 * 
 */
public class WorkItemEditorInputProvider {

    /**
     * May be null; every accessor below returns null or false in that case instead of throwing.
     */
    private WorkItemEditorInput fEditorInput;
    
    public WorkItemEditorInput getInput() {
        return fEditorInput;
    }
    
    public void setInput(WorkItemEditorInput input) {
        fEditorInput = input;
    }
    
    public WorkItemWorkingCopy getWorkingCopy() {
        return fEditorInput != null ? fEditorInput.getWorkingCopy() : null;
    }
    
    public CALMLinkingCache getCalmLinkingCache() {
        return fEditorInput != null ? fEditorInput.getCALMLinkingCache() : null;
    }
    
    /*
     * Operates like {@link WorkItemEditorInput#getLinkTypeToGlobalConfigurationMap()}.
     */
    public Map<String, String> getLinkTypeToGlobalConfigurationMap() {
    	return getLinkTypeToGlobalConfigurationMap(false);
    }
    
    /**
     * With refreshMapIfEmpty false this returns exactly what the input holds, which may be null or
     * empty.
     */
    public Map<String, String> getLinkTypeToGlobalConfigurationMap(boolean refreshMapIfEmpty) {
    	Map<String, String> result = fEditorInput != null ? fEditorInput.getLinkTypeToGlobalConfigurationMap() : null;
    	
    	// re-fetch the Map if it's null or empty
    	if ( refreshMapIfEmpty && fEditorInput != null && ( (result == null) || result.isEmpty() ) ) {
    		// The refresh is attempted only when an input exists and the cached map is null or
    		// empty; its result is returned as is, even if it is still empty.
    		result = fEditorInput.getRefreshedLinkTypeToGlobalConfigurationMap();
    	}
    	
    	return result;
    }
    
	/*
	 * Operates like {@link WorkItemEditorInput#hasOSLCLinkTypeMappings()}.
	 */
    public boolean hasOSLCLinkTypeMappings() {
    	// False when no input is set.
    	return fEditorInput != null ? fEditorInput.hasOSLCLinkTypeMappings() : false;
	}
    
}
