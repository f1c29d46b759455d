/*
 * Recognizes URIs that point to work items or their comments, opens a work item editor for them,
 * and builds hyperlink labels and URIs for work items and comments. open2 first calls
 * getRepositoryURI to get a validated, logged-in repository, then resolves the item or falls back
 * to a bare handle. It opens the editor in the UI and hands off to revealComment or
 * revealPresentation. Those two defer through InternalPropertyListener while the editor input is
 * still unresolved. guessItemType, getLocation and findId map action URLs that carry an id
 * parameter onto a work item location.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemTeamFormPartContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemTeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DiscussionPart;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;

/**
 * The hyper-link handler for work items.  Actually opens the WorkItem
 * 
 */
public class WorkItemHyperlinkHandler extends HyperlinkHandler
{
   /**
    * The key includes the equals sign, so the text after it is the presentation value.
    */
   private static final String TARGET_PRESENTATION_QUERY_KEY = "targetPresentation="; //$NON-NLS-1$
   /**
    * CANCEL severity rather than ERROR; open2 returns it after it has already shown the not-found
    * dialog itself.
    */
   private static final Status STATUS_COULDNT_RESOLVE = new Status(IStatus.CANCEL, "com.ibm.team.workitem.ide.ui", Messages.WorkItemHyperlinkHandler_COULD_NOT_RESOLVE_WORKITEM_TO_OPEN); //$NON-NLS-1$
   /**
    * Returned by open2 whenever getRepositoryURI yields null, including cases where a dialog or
    * job has already informed the user.
    */
   private static final Status STATUS_REPOSITORY_UNKNOWN = new Status(IStatus.CANCEL, "com.ibm.team.workitem.ide.ui", Messages.WorkItemHyperlinkHandler_COULD_NOT_OPEN_WORKITEM_REPOSITORY_UNKNOWN); //$NON-NLS-1$

   /**
    * Sentinel compared by identity in open2 to mean the user cancelled repository validation.
    * getRepositoryURI otherwise returns a freshly built URI, so the two can never be the same
    * object.
    */
   private static final URI CANCEL_URI = URI.create("error");   

   /**
    * Matched with contains anywhere in the whole URI string, not parsed as a path or query part.
    */
   private static final String ACTION_VIEW_WORKITEM = "com.ibm.team.workitem.viewWorkItem"; //$NON-NLS-1$
   /**
    * Matched with contains against each query token, then findId splits the token on the equals
    * sign to get the number.
    */
   private static final String ID_PARAM = "id="; //$NON-NLS-1$


   /**
    * Waits for a work item editor's input to resolve before revealing; exactly one of the comment
    * URI and the presentation id is set, and the other is null.
    */
   private static class InternalPropertyListener implements IPropertyListener
   {
      private final IEditorPart fPart;
      private final URI fCommentToReveal;
      private final String fPresentationToReveal;

      private InternalPropertyListener(IEditorPart part, URI commentToReveal)
      {
         fPart = part;
         fCommentToReveal = commentToReveal;
         fPresentationToReveal = null;
      }

      private InternalPropertyListener(IEditorPart part, String presentationToReveal)
      {
         fPart = part;
         fPresentationToReveal = presentationToReveal;
         fCommentToReveal = null;
      }


      /**
       * Removes itself before revealing so it reacts once. If the input is still unresolved at
       * that moment, revealComment or revealPresentation simply registers a new listener.
       */
      public void propertyChanged(Object source, int propId)
      {
         if (propId == IEditorPart.PROP_INPUT || propId == IEditorPart.PROP_TITLE)
         {
            fPart.removePropertyListener(this);
            if (fCommentToReveal != null)
            {
               revealComment(fPart, fCommentToReveal);
            }
            else
            {
               revealPresentation(fPart, fPresentationToReveal);
            }
         }
      }
   }

   /**
    * This hyperlink handler can resolve URIs that represent work items
    */
   public boolean resolves(URI uri)
   {
      // Stricter than handles: the repository must be known and also logged in.
      if (IWorkItem.ITEM_TYPE.equals(URIService.findItemType(uri)))
      {
         ITeamRepository repo = URIService.findTeamRepository(uri);
         if (repo != null && repo.loggedIn())
         {
            return true;
         }
      }
      
      return false;
   }

   
   /**
    * This hyperlink handler can handle URIs that represent work items
    */
   public boolean handles(URI uri)
   {
       // Accepts a work item URI whenever its repository is known, even if it is not logged in;
       // open2 then validates the repository.
       if (IWorkItem.ITEM_TYPE.equals(URIService.findItemType(uri)) && URIService.findTeamRepository(uri) != null)
       {
           return true;
       }

       return false;
   }
   
   /**
    * Resolves without a progress monitor; repository exceptions reach the caller unchanged.
    */
   public Object resolve(URI uri, ContextProvider context)
   throws TeamRepositoryException
   {
      return URIService.resolveObject(uri, null);
   }


   /**
    * Wraps repository failures in a CoreException with ERROR severity, this plugin's id and an
    * empty message, keeping the cause.
    */
   public Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor)
   throws CoreException
   {
      try
      {
         return URIService.resolveObject(uri, monitor);
      }
      catch (TeamRepositoryException e)
      {
         throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   
   /**
    * Opens a work item URI.  Permission and item-not-found errors are reported
    * to the end user.
    */
   @Override
   public IStatus open2(final URI uri, final ContextProvider context, IProgressMonitor monitor)
   {
      try
      {
         // A null result means unknown repository, denied permission or a malformed repository
         // URI, and gives STATUS_REPOSITORY_UNKNOWN. CANCEL_URI means the user cancelled, so OK is
         // returned and no error is reported.
         URI repositoryURI = getRepositoryURI(uri, context, monitor);
         if (repositoryURI == null)
            return STATUS_REPOSITORY_UNKNOWN;
         else if (repositoryURI == CANCEL_URI)
            return Status.OK_STATUS;
         
         Object tmp = null;
         // A missing item is swallowed here so that resolveItemHandle can still supply a handle,
         // and the editor can open on the handle alone.
         try
         {
            tmp = URIService.resolveObject(uri, monitor);
         }
         catch (ItemNotFoundException e)
         {}
         if (tmp == null)
            tmp = URIService.resolveItemHandle(uri);
         
         final Object object = tmp;
         if (object != null)
         {
            // Used only for the progress label; a summary is available only when a full work item
            // was resolved.
            String name;
            if (object instanceof IWorkItem)
               name = ((IWorkItem) object).getHTMLSummary().getPlainText();
            else
               name = Messages.WorkItemHyperlinkHandler_WORKITEM;

            // The runnable gets its own monitor parameter, which shadows the outer one; the
            // fallback handler below receives that inner monitor.
            WorkItemRCPUIPlugin.runInUI(
                  MessageFormat.format(Messages.WorkItemHyperlinkHandler_OPENING, name),
                  new IRunnableWithProgress()
                  {
                     public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                     {
                        IWorkbenchPage page = findWorkbenchPage(context);
                        // A comment has no editor of its own, so its containing work item is
                        // opened and the comment is then revealed by the original URI.
                        if (object instanceof IComment)
                        {
                           // open the comment
                           IEditorPart part = WorkItemUI.openEditor(page, ((EObject) object).eContainer());
                           if (part != null)
                           {
                              revealComment(part, uri);
                              return;
                           }
                        }
                        else
                        {
                           IEditorPart editorPart = WorkItemUI.openEditor(page, object);
                           if (editorPart != null)
                           {

                              // The presentation is activated only when the URI query names one;
                              // otherwise the editor just opens.
                              String targetPresentationValue = getTargetPresentationValue(uri);
                              if (targetPresentationValue != null)
                              {
                                 revealPresentation(editorPart, targetPresentationValue);
                              }
                              return;
                           }

                        }
                        // no editor could be opened, fall back to the default handler
                        HyperlinkHandlerRegistry.getDefault().getDefaultHandler().open(uri, context, monitor);
                     }

                  }, new NullProgressMonitor());
            // Reports OK once the UI work has been handed to runInUI, whatever the runnable did.
            return Status.OK_STATUS;
         }
         else
         {
            // Neither an object nor a handle could be built. The dialog appends the named id when
            // the location has one, and the method still returns the CANCEL-severity status.
            Location location = Location.location(uri);
            if (location.isNamed())
            {
               WorkItemUI.openItemNotFoundDialog(Messages.WorkItemHyperlinkHandler_WOKRITEM + location.getNamedId());
            }
            else
            {
               WorkItemUI.openItemNotFoundDialog(Messages.WorkItemHyperlinkHandler_WOKRITEM);
            }
         }
         return STATUS_COULDNT_RESOLVE;
      }
      catch (PermissionDeniedException x)
      {
         // The user has already been told, so OK is returned to keep the caller from reporting the
         // failure again.
         WorkItemUI.openPermissionDeniedDialog(Messages.WorkItemHyperlinkHandler_WORKITEM);
         return Status.OK_STATUS;
      }
      catch (ItemNotFoundException x)
      {
         WorkItemUI.openItemNotFoundDialog(Messages.WorkItemHyperlinkHandler_WORKITEM);
         return Status.OK_STATUS;
      }
      catch (TeamRepositoryException x)
      {
         // Any other repository failure goes back to the caller as an ERROR status carrying the
         // exception.
         return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.WorkItemHyperlinkHandler_EXCEPTION_OPENING_WORKITEM, x); //$NON-NLS-1$
      }
   }


   /**
    * Returns the remainder of the query after the first occurrence of the key, or null when there
    * is no URI, no query or no key. For example, the query "x=1&targetPresentation=history" yields
    * "history".
    */
   private String getTargetPresentationValue(URI uri)
   {
      if (uri != null)
      {
         String query = uri.getQuery();
         if (query != null && query.contains(TARGET_PRESENTATION_QUERY_KEY))
         {
            query = query.substring(query.indexOf(TARGET_PRESENTATION_QUERY_KEY));
            query = query.substring(TARGET_PRESENTATION_QUERY_KEY.length());
            return query;
         }
      }
      return null;
   }


   /**
    * Returns the repository URI string as a new URI, CANCEL_URI when validation was cancelled, or
    * null on any failure.
    */
   private URI getRepositoryURI(final URI uri, final ContextProvider context, IProgressMonitor monitor)
   {
      try
      {
         // Looks up only an already logged-in repository; a failure here lands in the
         // TeamRepositoryException branch below.
         ITeamRepository repo = URIService.getLoggedInTeamRepository(uri, null);
         IStatus status = FoundationUIUtils.validateRepository(repo, false, monitor);
         // Only CANCEL severity is singled out; other severities still continue to build the
         // repository URI.
         if (status.getSeverity() == IStatus.CANCEL)
         {
            return CANCEL_URI;
         }
         // A malformed repository URI string is logged in the URISyntaxException branch and yields
         // null.
         return new URI(repo.getRepositoryURI());
      }
      catch (PermissionDeniedException e)
      {
         WorkItemUI.openPermissionDeniedDialog(Messages.WorkItemHyperlinkHandler_WORKITEM);
         return null;
      }
      catch (TeamRepositoryException e)
      {
         // The user is informed in a UI job, so the method returns null at once and open2 reports
         // STATUS_REPOSITORY_UNKNOWN while the dialog appears later. A system job does not show up
         // in the progress UI.
         FoundationUIJob job = new FoundationUIJob(Messages.WorkItemHyperlinkHandler_INFORMING_USER_NONAVAILABLE_REPO)
         {
            public IStatus runProtectedInUI(IProgressMonitor monitor)
            {
               IWorkbenchPage page = findWorkbenchPage(context);
               if (page != null)
               {
                  // Falls back to the whole link when no repository part can be read from it.
                  String repoURI = findRepositoryURI(uri);
                  if (repoURI == null)
                  {
                     repoURI = uri.toString();
                  }
                  MessageDialog.openInformation(page.getWorkbenchWindow().getShell(), Messages.WorkItemHyperlinkHandler_REPOSITORY_NOT_FOUND_TITLE, NLS.bind(
                        Messages.WorkItemHyperlinkHandler_REPOSITORY_NOT_FOUND_INFO, repoURI));

               }
               return Status.OK_STATUS;
            }
         };
         job.setSystem(true);
         job.schedule();
         return null;
      }
      catch (URISyntaxException e)
      {
         WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemHyperlinkHandler_ILLEGAL_URI_REPO, e);
      }
      return null;
   }
   
   /**
    * Treats an empty repository string, a parse failure and an illegal argument alike, returning
    * null so the caller can use the full URI instead.
    */
   private static String findRepositoryURI(URI uri)
   {
      try
      {
         Location location = Location.location(uri);
         if ("".equals(location.getRepoUri())) //$NON-NLS-1$
         {
            return null;
         }
         return location.getRepoUri();
      }
      catch (TeamRepositoryException e)
      {
         return null;
      }
      catch (IllegalArgumentException e)
      {
         return null;
      }
   }

   /**
    * While the input is an unresolved WorkItemEditorInput, activation is deferred to a listener.
    * Otherwise only a WorkItemEditor is activated, and other editor parts are left as they are.
    */
   private static void revealPresentation(IEditorPart part, String presentationId)
   {
      if ((part.getEditorInput() instanceof WorkItemEditorInput) &&
          !((WorkItemEditorInput)part.getEditorInput()).isResolved())
      {
         // if unresolved, wait until the editor is resolved and then activate
         part.addPropertyListener(new InternalPropertyListener(part, presentationId));
         
      }
      else
      {
         if (part instanceof WorkItemEditor) 
         {
            ((WorkItemEditor)part).activatePart(presentationId);
         }
      }
   }
   
   /**
    * Reveals the given <code>commentURI</code> in the given <code>part</code>.
    * 
    * @param part the work item editor part to reveal the comment in
    * @param commentURI
    */
   public static void revealComment(IEditorPart part, URI commentURI)
   {
      // Uses the same deferral rule as revealPresentation. A resolved editor without a discussion
      // part is left unchanged.
      if ((part.getEditorInput() instanceof WorkItemEditorInput) && !((WorkItemEditorInput) part.getEditorInput()).isResolved())
      {
         // if unresolved, wait until the editor is resolved and then open the comment
         part.addPropertyListener(new InternalPropertyListener(part, commentURI));
      }
      else
      {
         DiscussionPart discussionPart = getDiscussionPart(part);
         if (discussionPart != null)
         {
            discussionPart.revealComment(commentURI);
         }
      }
   }


   /**
    * Walks the editor's pages in order, then each page's managed form parts, then the children of
    * section parts and part containers, one level deep only. It returns the first DiscussionPart
    * found, or null for a non-WorkItemEditor or when none exists.
    */
   private static DiscussionPart getDiscussionPart(IEditorPart editorPart)
   {
      if (!(editorPart instanceof WorkItemEditor))
      {
         return null;
      } 
      
      final List<?> pages =((WorkItemEditor)editorPart).getPages();
      for (Object page : pages)
      {
         if (page instanceof TeamFormPage)
         {
            IFormPart[] formParts =  ((TeamFormPage)page).getManagedForm().getParts();
            for (IFormPart formPart : formParts)
            {
               TeamFormPart[] parts = null;
               if (formPart instanceof WorkItemTeamFormSectionPart)
               {
                  parts = ((WorkItemTeamFormSectionPart)formPart).getParts();
               }
               else if (formPart instanceof WorkItemTeamFormPartContainer)
               {
                  parts = ((WorkItemTeamFormPartContainer)formPart).getParts();
               }
               
               if (parts != null)
               {
                  for (TeamFormPart part : parts)
                  {
                     if (part instanceof DiscussionPart)
                     {
                        return (DiscussionPart) part;
                     }
                  }
               }
            }            
         } 
            
      }
      return null;
      
   }

   @Override
   public URIReference createHyperlink(Object object)
   {
      // A comment is turned into its container work item, and the comment is kept for the label
      // and the comment URI below.
      IComment comment = null;
      if (object instanceof IComment)
      {
         comment = (IComment) object;
         object = ((EObject) object).eContainer();
      }
      if (object instanceof IWorkItemHandle)
      {
         IWorkItemHandle handle = (IWorkItemHandle) object;
         ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
         // Without a logged-in origin repository nothing can be resolved, so the generic link is
         // used.
         if (teamRepository == null || !teamRepository.loggedIn())
         {
            return super.createHyperlink(object);
         }

         IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
         IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);

         try
         {
            IWorkItem item;
            // A new item has not been saved and cannot be fetched, so it is used as is. Otherwise
            // it is fetched only where long operations are allowed, and on other threads only the
            // cache is read, which may give null.
            if (handle instanceof IWorkItem && ((IWorkItem) handle).isNewItem())
            {
               item = (IWorkItem) handle;
            }
            else if (!ThreadCheck.longOpsProhibited())
            {
               item = (IWorkItem) auditableClient.resolveAuditable(handle, IWorkItem.SMALL_PROFILE, null);
            }
            else
            {
               item = (IWorkItem) auditableClient.findCachedAuditable(handle, IWorkItem.SMALL_PROFILE);
            }
            String name;
            String details;
            if (item != null)
            {
               IWorkItemType type;
               // Follows the same thread rule as the item lookup: fetch where allowed, otherwise
               // cache only, which may give no type.
               if (!ThreadCheck.longOpsProhibited())
               {
                  type = workItemClient.findWorkItemType(item.getProjectArea(), item.getWorkItemType(), null);
               }
               else
               {
                  type = workItemClient.findCachedWorkItemType(item.getProjectArea(), item.getWorkItemType());
               }
               // The lower-cased type name plus a space prefixes both labels. For example, a type
               // shown as Defect gives "defect " followed by the id for the name and by the item
               // text for the details.
               String typeName = type != null ? (type.getDisplayName().toLowerCase() + " ") : Messages.WorkItemHyperlinkHandler_WORKITEM_NOUN_BLANK + " "; //$NON-NLS-2$
               name = typeName + WorkItemTextUtilities.getWorkItemId(item);
               details = typeName + WorkItemTextUtilities.getWorkItemText(item);
            }
            else
            {
               name = Messages.WorkItemHyperlinkHandler_WORKITEM_NOUN;
               details = name;
            }

            if (comment != null)
            {
               // The comment's position in the container's comment list is zero-based. The labels
               // show it plus one, while the comment URI keeps the zero-based index, so the third
               // comment is labelled 3 and addressed as 2.
               int index = ((WorkItem) ((EObject) comment).eContainer()).getInternalComments().indexOf(comment);
               name += NLS.bind(Messages.WorkItemHyperlinkHandler_COMMENT_NAME, index + 1);
               details += NLS.bind(Messages.WorkItemHyperlinkHandler_COMMENT_DETAILS, index + 1);
               return new URIReference(name, details, IComment.class.getName(), URIService.createWorkItemCommentURI(handle, index));
            }
            // The type string is the item type's namespace URI and name joined by a dot.
            return new URIReference(name, details, IWorkItem.ITEM_TYPE.getNamespaceURI() + "." + IWorkItem.ITEM_TYPE.getName(), //$NON-NLS-1$
                  URIService.createAuditableURI(teamRepository, handle));
         }
         catch (ItemNotFoundException e)
         {
            // fall through and use default behavior
         }
         catch (TeamRepositoryException e)
         {
            // The failure is logged and the method falls through to the generic hyperlink.
            WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemHyperlinkHandler_EXCEPTION_RESOLVING_WORKITEM, e);
         }
      }
      return super.createHyperlink(object);
   }


   @Override
   public boolean links(Object object)
   {
      // Both work item handles and comments are linkable here, matching the two kinds
      // createHyperlink builds.
      if (object instanceof IWorkItemHandle)
         return true;
      if (object instanceof IComment)
         return true;
      return super.links(object);
   }

   /**
    * Takes a shell from the context when it is a Shell or a workbench window; any other context,
    * or none, passes a null shell to Util.getWorkbenchPage.
    */
   public static IWorkbenchPage findWorkbenchPage(ContextProvider context)
   {
      Shell shell = null;
      if (context != null)
      {
         Object uiContext = context.findUIContext();
         if (uiContext instanceof Shell)
            shell = (Shell) uiContext;
         else if (uiContext instanceof IWorkbenchWindow)
            shell = ((IWorkbenchWindow) uiContext).getShell();
      }
      return Util.getWorkbenchPage(shell);
   }

   
   /**
    * Tries the context first (page, shell, then window), then the active workbench window, then
    * the first open window, and returns null only when none of these give a shell.
    */
   public static Shell findShell(ContextProvider context)
   {
      if (context != null)
      {
         Object uiContext = context.findUIContext();
         if (uiContext instanceof IWorkbenchPage)
         {
            return ((IWorkbenchPage)uiContext).getWorkbenchWindow().getShell();
         }
         else if (uiContext instanceof Shell)
         {
            return (Shell)uiContext;
         }
         else if (uiContext instanceof IWorkbenchWindow)
         {
            return ((IWorkbenchWindow)uiContext).getShell();
         }
      }
      
      IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (activeWindow != null)
      {
         return activeWindow.getShell();
      }
      
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      if (windows.length > 0)
      {
         return windows[0].getShell();
      }
      
      return null;
   }


   @Override
   public IItemType guessItemType(URI uri)
   {
      // Action URLs naming the view-work-item action are typed as work items before falling back
      // to the inherited guess.
      String uriString = uri.toString();
      if (uriString.contains(ACTION_VIEW_WORKITEM))
      {
         return IWorkItem.ITEM_TYPE;
      }
      return super.guessItemType(uri);
   }
   

   @Override
   public Location getLocation(URI uri)
   {
      // Only action URLs that also carry an id parameter are rewritten; every other case,
      // including a missing id or repository, defers to the inherited location.
      String uriString = uri.toString();
      if (uriString.contains(ACTION_VIEW_WORKITEM) && uriString.contains(ID_PARAM))
      {
         int workItemId = findId(uri);
         if (workItemId != -1)
         {
            ITeamRepository repository = ClientURIUtils.guessTeamRepository(uri, true);
            if (repository != null)
            {
               String repoUriVal = repository.getRepositoryURI();
               // URI.resolve replaces the last path segment of a base without a trailing slash.
               // Appending the slash keeps a repository path ending in ccm intact, so the item
               // path lands beneath it.
               if (!repoUriVal.endsWith("/")) //$NON-NLS-1$
               {
                  repoUriVal = repoUriVal + "/"; //$NON-NLS-1$
               }
               URI repoUri = URI.create(repoUriVal);
               // With id 42 the relative path resource/itemName/com.ibm.team.workitem.WorkItem/42
               // is appended under the repository root.
               URI workItemUri = repoUri.resolve("resource/itemName/com.ibm.team.workitem.WorkItem/" + workItemId); //$NON-NLS-1$
               try
               {
                  return Location.location(workItemUri);
               }
               catch (TeamRepositoryException e)
               {
                  // continue with super
               }
            }
         }
      }
      return super.getLocation(uri);
   }


   /**
    * Splits the whole URI on question marks and ampersands and returns the first id-bearing token
    * that parses as an int, or -1. For "...?action=com.ibm.team.workitem.viewWorkItem&id=42", the
    * tokens after the first are the action pair and "id=42", so the result is 42.
    */
   private int findId(URI uri)
   {
      StringTokenizer tokenizer = new StringTokenizer(uri.toString(), "?&"); //$NON-NLS-1$
      if (tokenizer.hasMoreTokens())
      {
         // The first token is everything before the first separator, normally the scheme and path,
         // and is never read as a parameter.
         tokenizer.nextToken(); // ignore first
      }
      while (tokenizer.hasMoreTokens())
      {
         String token = tokenizer.nextToken();
         if (token.contains(ID_PARAM))
         {
            String[] result = token.split("="); //$NON-NLS-1$
            // Only tokens with exactly one equals sign are used. "id=" splits into one part and
            // "id=4=2" into three, so both are skipped.
            if (result.length == 2)
            {
               try
               {
                  return Integer.parseInt(result[1]);
               }
               catch (NumberFormatException e)
               {
                  // continue
               }
            }
         }
      }
      return -1;
   }

}
