/*
 * Identifies the mail configuration editor by contributor and gives the page its link to the
 * repository. The constructor takes the repository from the contributor's origin and keeps that
 * repository's contributor and item managers. loadContributorDetails fetches the contributor and
 * its details item, and saveContributorDetails writes an edited details copy back. Equality and
 * hash code both rest on the contributor's item id.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MailConfigEditorInput extends PlatformObject implements IEditorInput {

    private IContributor fContributor;
    private IContributorManager fContributorManager;
    private IItemManager fItemManager;
    
    public MailConfigEditorInput(IContributor contributor) {
        Assert.isNotNull(contributor);
        // The origin must be a team repository, because both managers are obtained from it by
        // casting.
        Assert.isLegal(contributor.getOrigin() instanceof ITeamRepository, Messages.MailConfigEditorInput_ORIGIN_NOT_TEAMREPOSITORY);
        this.fContributor = contributor;
        this.fContributorManager = ((ITeamRepository) fContributor.getOrigin()).contributorManager();
        this.fItemManager = ((ITeamRepository) fContributor.getOrigin()).itemManager();
    }

    /**
     * An existing contributor is first refetched in full and replaces the stored one; then its
     * details handle is fetched with only the state-extension property. Each fetch reports into
     * 100 ticks of the caller's monitor.
     */
    IContributorDetails loadContributorDetails(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!fContributor.isNewItem()) {
            fContributor = (IContributor) fItemManager.fetchCompleteItem(fContributor, 1, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)); 
        }
        IContributorDetailsHandle detailsHandle = fContributor.getDetails();
        if (detailsHandle != null) {
            SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            return (IContributorDetails) fItemManager.fetchPartialItem(detailsHandle, 1, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), subProgressMonitor); //$NON-NLS-1$
        } else {
            // With no details handle, a new unsaved details item is returned instead of null, so
            // the page simply finds no stored configuration.
            return (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem(fItemManager.teamRepository());
        }
    }

    /**
     * Repository failures are logged and answered with false, so callers can keep their changes
     * for another try.
     */
    boolean saveContributorDetails(IProgressMonitor monitor, IContributorDetails details) {
        try {
            // doSave clears the page's dirty flag only when this returns true.
            fContributorManager.setContributorDetails(fContributor, details, monitor);
            return true;
        } catch (TeamRepositoryException e) {
            WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return fContributor.getName();
    }

    @Override
    public String getToolTipText() {
        return fContributor.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MailConfigEditorInput) {
            MailConfigEditorInput input = (MailConfigEditorInput) obj;
            // Compares item ids, not object identity, so inputs for separately fetched copies of
            // one contributor are equal; hashCode uses the same id to stay consistent.
            return input.fContributor.sameItemId(fContributor);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return fContributor.getItemId().hashCode();
    }
    
}
