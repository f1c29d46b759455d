/*
 * Static helpers for releases: one runs DeliverableDialog on a working copy and writes the results
 * back, and others compute a release date. A release's own creation date takes priority; when it
 * has none, the end date of its iteration is used. Iterations held only as handles are resolved
 * through the team repository.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;

/*
 * Helper methods for Deliverables.
 */
public class DeliverablePartUtil {

  /**
   * Requires a working copy, which is asserted. Every other release, matched by item id,
   * contributes its name as unavailable. Returns false on cancel, leaving the release untouched;
   * on OK it copies back the name, description and filter flag.
   */
  public static boolean openEditDeliverableDialog(Shell shell, String title, IDeliverable deliverable, List<IDeliverable> allReleases) {
    Assert.isTrue(deliverable.isWorkingCopy());
    List<String> unavailable= new ArrayList<String>();
    for (IDeliverable current : allReleases)
      if (!current.sameItemId(deliverable))
        unavailable.add(current.getName());
    DeliverableDialog dialog= new DeliverableDialog(shell, title);
    Timestamp creationDate= getReleaseDate(deliverable);
    // A release linked to an iteration gets a read-only date field, which may show the iteration's
    // end date.
    if (deliverable.getIteration() != null)
      dialog.setAllowReleaseDateEdit(false);
    dialog.setName(deliverable.getName());
    dialog.setCreationDate(creationDate);
    dialog.setDescription(deliverable.getHTMLDescription());
    dialog.setFiltered(deliverable.isFiltered());
    dialog.setUnavailable(unavailable);
    if (dialog.open() != DeliverableDialog.OK)
      return false;
    deliverable.setName(dialog.getName());
    // If the date field was read-only, the release keeps its own date, so an iteration end date
    // that was only shown is not stored on the release itself.
    if (deliverable.getIteration() == null)
      deliverable.setCreationDate(dialog.getCreationDate());
    deliverable.setHTMLDescription(dialog.getDescription());
    deliverable.setFiltered(dialog.isFiltered());
    return true;
  }

  /**
   * With date D and iteration label L, returns RELEASE_DATE_FROM_ITERATION bound with D and L.
   * With L but no date, it returns ITERATION_NAME bound with L. Without an iteration it returns D,
   * or "" when there is no date.
   */
  public static String getFormattedReleaseDate(IDeliverable deliverable, DateFormat iso8601Formatter) {
    IIteration iteration= null;
    if (deliverable.getIteration() != null)
      iteration= resolveIteration(deliverable);

    Timestamp creationDate= getReleaseDate(deliverable, iteration);
    String formattedCreationDate= creationDate != null ? iso8601Formatter.format(creationDate) : ""; //$NON-NLS-1$

    if (iteration != null) {
      if (formattedCreationDate.length() == 0) {
        formattedCreationDate= NLS.bind(Messages.DeliverablePart_ITERATION_NAME, new Object[] {iteration.getLabel()}, new Object[0]);
      } else { 
        formattedCreationDate= NLS.bind(Messages.DeliverablePart_RELEASE_DATE_FROM_ITERATION, new Object[] {formattedCreationDate, iteration.getLabel()}, new Object[0]);
      }
    }

    return formattedCreationDate;
  }
  
  public static Timestamp getReleaseDate(IDeliverable deliverable) {
    IIteration iteration= null;
    if (deliverable.getIteration() != null)
      iteration= resolveIteration(deliverable);
    
    return getReleaseDate(deliverable, iteration);
  }

  /**
   * For example, a release with creation date D returns D whatever its iteration. Otherwise it
   * returns the iteration's end date, or null when there is no iteration or end date.
   */
  private static Timestamp getReleaseDate(IDeliverable deliverable, IIteration iteration) {
    Timestamp creationDate= deliverable.getCreationDate();
    if (creationDate != null)
      return creationDate;

    if (iteration == null) return null;
    Date iterationEndDate= iteration.getEndDate();
    if (iterationEndDate != null)
      return new Timestamp(iterationEndDate.getTime());

    return null;
  }

  /**
   * A handle that is already a full iteration is returned as is. Otherwise it is fetched through
   * its origin repository's auditable client with the default iteration profile. A missing
   * repository or client, or a repository error, yields null, so callers fall back to the
   * release's own date only.
   */
  private static IIteration resolveIteration(IDeliverable deliverable) {
    IIterationHandle iterationHandle= deliverable.getIteration();
    if (iterationHandle == null) return null;
    if (iterationHandle instanceof IIteration) return (IIteration) iterationHandle;

    ITeamRepository teamRepository= (ITeamRepository)iterationHandle.getOrigin();
    if (teamRepository == null) return null;
    IAuditableClient auditableClient= (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
    if (auditableClient == null) return null;

    try {
      return (IIteration) auditableClient.resolveAuditable(iterationHandle, ItemProfile.ITERATION_DEFAULT, null);
    } catch (TeamRepositoryException x) {
      // TODO report exception
      return null;
    }
  }
  
}
