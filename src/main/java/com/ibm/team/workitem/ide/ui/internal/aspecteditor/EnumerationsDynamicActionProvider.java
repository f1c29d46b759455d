/*
 * Offers the "create literal" dynamic actions, one per enumeration already persisted for the
 * project area being edited. An enumeration lookup runs only for that path and only when the
 * edited container is a process area working copy whose underlying area is a project area. Every
 * other case yields an empty array.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IEnumerationClient;
import com.ibm.team.workitem.common.internal.enumeration.Enumeration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The dynamic provider supplies the persisted enumerations for new enum values
 */
public class EnumerationsDynamicActionProvider extends AbstractDynamicActionProvider {

    @Override
    public DynamicAction[] computeActions(IPath path, IProgressMonitor monitor) throws TeamRepositoryException {
        List<DynamicAction> actions = new ArrayList<DynamicAction>();
        // Only this exact path string produces actions. Any other path returns an empty array
        // without contacting the repository.
        final String CREATE_VALUE = "createliteral"; //$NON-NLS-1$
        if (CREATE_VALUE.equals(path.toString())){
            Enumeration[] enumerations = findPersistedEnumerations(monitor);
            for (Enumeration enumeration : enumerations) {
                // The action id is the enumeration identifier. The label binds the enumeration
                // name into the message's first placeholder, so two persisted enumerations give
                // two actions.
                DynamicAction action = new DynamicAction(this, enumeration.getIdentifier(), NLS.bind(Messages.EnumerationsDynamicActionProvider_CREATE_ENUM_VALUE, enumeration.getName()), null);
                actions.add(action);
            }
        }
        return actions.toArray(new DynamicAction[actions.size()]);
    }

    private Enumeration[] findPersistedEnumerations(IProgressMonitor monitor) throws TeamRepositoryException {
        // A repository failure while resolving is not caught here and propagates to the caller as
        // TeamRepositoryException.
        IProcessContainerWorkingCopy container = getProcessContainer();
        if (container instanceof IProcessAreaWorkingCopy){
            IProcessArea processArea = ((IProcessAreaWorkingCopy)container).getUnderlyingProcessArea();
            if (processArea != null && processArea instanceof IProjectArea){
                IProjectArea projectArea = (IProjectArea) processArea;
                ITeamRepository teamRepository = getTeamRepository();
                IEnumerationClient enumClient = (IEnumerationClient) teamRepository.getClientLibrary(IEnumerationClient.class);
                return enumClient.resolveEnumerations(projectArea, monitor);
            }
        }
        // An unsaved area, a team area or a non-area container falls through to here, so callers
        // never receive null.
        return new Enumeration[0];
    }
}
