package com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc;

import com.ibm.team.process.common.ModelElement;

import java.util.HashMap;
import java.util.Map;

public class TypeBindingManager
{
    public static final String WORKITEM_CONFIGURATION = "com.ibm.team.workitem.configuration";//$NON-NLS-1$
    
    public static final String OSLC_TYPES = WORKITEM_CONFIGURATION + ".oslc.types"; //$NON-NLS-1$
    /**
     * Reads the mapping from OSLC type ids to work item type ids from the OSLC types
     * configuration of the given model. This will always return a map. If the model is
     * null an empty map is returned. Blank work item type ids are mapped to null.
     *
     * @return the mapping from OSLC type id to work item type id
     */
    public static Map<String, String> readOSLCWorkItemMapping(ModelElement model) {
    	Map<String, String> map = new HashMap<String, String>();		
		if(model == null)
			return map;
		for(ModelElement top : model.getChildElements())
		{
			// Only top-level configuration elements are scanned; nested configuration elements are
			// not searched.
			if(CONFIGURATION_ELEMENT.equals(top.getName()))
			{
				
				String config = top.getAttribute(ID);
				if (OSLC_TYPES.equals(config))
				{					
					for(ModelElement child : top.getChildElements())
					{
						// Entries without an OSLC type id are skipped, so they never reach the map
						// as null keys.
						String oslcTypeId = child.getAttribute(OSLC_TYPE_ATTRIBUTE);
						if (oslcTypeId == null)
							continue;
						
						String typeId = child.getAttribute(WORKITEM_TYPE_ATTRIBUTE);
						// A blank or whitespace-only work item type id, such as "  ", is stored as
						// null, so callers see an unbound OSLC type.
						if (typeId != null && "".equals(typeId.trim())) //$NON-NLS-1$
							typeId = null;
						// When an OSLC type id repeats, the first entry is kept, even if it mapped
						// to null.
						if (!map.containsKey(oslcTypeId)) {
							// first wins
							map.put(oslcTypeId, typeId);
						}
					}
				}
			}
		}
		return map;
    }
    
    public static final String CONFIGURATION_ELEMENT = "configuration"; //$NON-NLS-1$
    public static final String ID = "id"; //$NON-NLS-1$
    public static final String OSLC_TYPE_ATTRIBUTE = "oslcTypeId"; //$NON-NLS-1$
    public static final String WORKITEM_TYPE_ATTRIBUTE = "workItemTypeId"; //$NON-NLS-1$
}
