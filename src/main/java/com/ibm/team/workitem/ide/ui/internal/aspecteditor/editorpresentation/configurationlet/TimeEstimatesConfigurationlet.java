/*
 * Rejects the time-estimate presentation for any attribute other than the built-in duration
 * attribute, and otherwise defers to the default validation.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TimeEstimatesConfigurationlet extends DefaultAttributeConfigurationlet {

    /**
     * Returns an ERROR status with the incompatible-kind message whenever the attribute's
     * identifier differs from WorkItemAttributes.DURATION; super.isValid runs only when they
     * match.
     */
    public IStatus isValid() {
        if (isNotBuiltInEstimationAttribute()) {
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TimeEstimatesConfigurationlet_INCOMPATIBLE_KIND); //$NON-NLS-1$
        }
        return super.isValid();
    }

    private boolean isNotBuiltInEstimationAttribute() {
        return ! WorkItemAttributes.DURATION.equals(getAttribute().getIdentifier());
    }

}
