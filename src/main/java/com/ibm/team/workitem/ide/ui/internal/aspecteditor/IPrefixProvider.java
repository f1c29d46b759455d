/*
 * Bundles an icon prefix string with a team repository and process container working copy.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.client.ITeamRepository;

public interface IPrefixProvider {
    String getIconPrefix();
    ITeamRepository getRepository();
    IProcessContainerWorkingCopy getProcessContainer();
}
