package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes one presentation that is paired with an attribute type, read from two configuration
 * elements.
 */
public class KindAttributeDescriptor {
    private String fPresentationId;
    private String fPresentationName;
    private String fAttributeType;
    private boolean fDeprecated;
    
    public KindAttributeDescriptor(IConfigurationElement pair, IConfigurationElement attrType) {
        fDeprecated = false;
        fPresentationId = null;
        fPresentationName = null;
        fAttributeType = null;
        
        // The value "true" in any case or "1" marks the type as deprecated; any other value or no
        // value means not deprecated.
        String depr = attrType.getAttribute("deprecated"); //$NON-NLS-1$
        if (depr != null) {
            fDeprecated = depr.equalsIgnoreCase("TRUE"); //$NON-NLS-1$
            if (!fDeprecated) {
                fDeprecated = depr.equalsIgnoreCase("1"); //$NON-NLS-1$
            }
        }
            
        fPresentationId = pair.getAttribute("id"); //$NON-NLS-1$
        fPresentationName = pair.getAttribute("displayName"); //$NON-NLS-1$
        fAttributeType = attrType.getAttribute("id"); //$NON-NLS-1$
    }

    public String getPresentationId() {
        return fPresentationId;
    }

    public String getPresentationName() {
        return fPresentationName;
    }

    public boolean isDeprecated() {
        return fDeprecated;
    }

    public String getAttributeType() {
        return fAttributeType;
    }

    /**
     * Compares the presentation id with the id of another descriptor, or else with the argument
     * itself, so it is also true for a String equal to the id. A descriptor with a null id throws
     * here and in hashCode.
     */
    public boolean equals(Object obj) {
        if (obj instanceof KindAttributeDescriptor) {
            return fPresentationId.equals(((KindAttributeDescriptor) obj).fPresentationId);
        }
        return fPresentationId.equals(obj);
    }

    public int hashCode() {
        return fPresentationId.hashCode();
    }
}
