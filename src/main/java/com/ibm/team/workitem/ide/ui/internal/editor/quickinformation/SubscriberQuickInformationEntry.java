/*
 * Shows a work item's subscribers in the editor's quick information area and keeps that display in
 * step with subscription and presence changes. init registers one listener for subscription edits
 * and presence events, then schedules a background job that resolves the subscription handles to
 * contributors and their presence status. The job's UI half calls triggerUpdate, which either
 * reflows the part or only refreshes labels. Per-subscriber links, the title link and the image
 * label each get tooltips, context menus and drag or drop support built from the working copy.
 * dispose must run to cancel the job and unregister both listeners.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.icu.text.Collator;
import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.SubscriberUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Quick information item showing work item subscribers. The item displays
 * first initials for each subscriber, a separate link to each subscriber when
 * hovering over the item and a full popup that shows a list of subscribers
 * when placing the mouse over the link text.
 * 
 */
public class SubscriberQuickInformationEntry extends ItemizedQuickInformationEntry<IContributor> {
	/**
	 * The work item listener.
	 */
	private WorkItemListener fWorkItemListener;

	/**
	 * The subscribers.
	 */
	private volatile HashMap<UUID, IContributor> fSubscribers = new HashMap<UUID, IContributor>();
	
	/**
	 * The subscribers presence status.
	 */
	private HashMap<UUID, CollaborationPresenceStatus> fPresenceStatus = new HashMap<UUID, CollaborationPresenceStatus>(); 

	/**
	 * The link listener.
	 */
	private IHyperlinkListener fURILinks;
	
	/** 
	 * Update job to resolve the contributors.
	 */
	private SubscriberJob fSubscriberJob;
	
	/**
	 * Held only while the job builds and publishes a new subscriber map, so overlapping runs do
	 * not interleave; readers go through the volatile field without taking it.
	 */
	private final Object fSLock = new Object();
	
	/**
	 * Keeps track of the current state if this item is visible or not.
	 */
	private boolean fShowState = false;
	
	/**
	 * Set by dispose and checked in the job's UI phase, so a run that finishes after disposal
	 * returns before touching any widget.
	 */
	private boolean fDisposed = false;
	
	public SubscriberQuickInformationEntry() {
		// Created here, not in init, so dispose removes the same instance that init registered.
		fWorkItemListener = new WorkItemListener();
	}
	
	@Override
	public void init() {
		// With no UI listener, subscription edits raise no notifications and the display changes
		// only through presence events.
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener, IWorkItem.SUBSCRIPTIONS_PROPERTY);
		}
		fURILinks = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (e.getHref() instanceof URI) {
					Hyperlinks.openHyperlink((URI)e.getHref());
				}
			}
		};
		// The same object also receives presence events; dispose removes it from the collaboration
		// service again.
		CollaborationCore.getCollaborationService().addPresenceListener(fWorkItemListener);
		// No resolution job runs while there are no subscribers; if a subscription is added later,
		// the work item listener starts it.
		if (canShow()) {
			updateSubscriptions();
		}
	}
	
	@Override
	public boolean canShow() {
		// Counts raw handles on the working copy, not resolved contributors, so the entry can show
		// while getElements is still empty.
		if (getWorkingCopy().getWorkItem().getSubscriptions().getContents().length > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void shown(boolean reflow) {
		// Records visibility only after a reflow; triggerUpdate compares this flag with canShow to
		// decide whether another reflow is needed.
		if (reflow) {
			fShowState = true;
		}
	}
	
	@Override
	public void dispose() {
		fDisposed = true;
		// The job exists only if updateSubscriptions ran, which is why it is null-checked.
		if (fSubscriberJob != null) {
			fSubscriberJob.cancel();
		}
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, IWorkItem.SUBSCRIPTIONS_PROPERTY);
		}
		CollaborationCore.getCollaborationService().removePresenceListener(fWorkItemListener);
	}
	
	@Override
	public void adaptElementLink(Hyperlink link, final IContributor element) {
		CollaborationPresenceStatus status;
		// The presence map is written by the background job, so reads lock on the map itself.
		synchronized (fPresenceStatus) {
			status = fPresenceStatus.get(element.getItemId());
		}
		// A subscriber whose status is missing, either not yet resolved or not returned by the
		// service, lands in the ordinary link group rather than the present group.
		if (status != null && status.isActive()) {
			getQuickInformationPart().getPresentGroup().add(link);
		} else {
			getQuickInformationPart().getLinkGroup().add(link);
		}
		// The same URI is used both when the link is activated (through fURILinks) and when the
		// tooltip requests an open.
		final URI uri = URIService.createAuditableURI(getWorkingCopy().getTeamRepository(), element);
		link.setHref(uri);
		link.addHyperlinkListener(fURILinks);
		new TooltipSupport(link, true, true) {
			@Override
			protected Object mapElement(int x, int y) {
				return element;
			}
			protected void openRequested(Object element) {
				Hyperlinks.openHyperlink(uri);
			}
		};
		ISelectionProvider selectionProvider = new SelectionProvider() {
			@Override
			public ISelection getSelection() {
				return element == null ? StructuredSelection.EMPTY : new StructuredSelection(element);
			}
		};
		// Remove-all-when-shown makes the listener below rebuild the menu on every opening.
		final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		final IAction removeSubscriberAction = new Action(Messages.SubscriberQuickInformationEntry_REMOVE) {
			@Override
			public void run() {
				// Only edits the working copy; the subscription listener then reacts and refreshes
				// the entry.
				getWorkingCopy().getWorkItem().getSubscriptions().remove(element);
			};
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(removeSubscriberAction);
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		// Registering with the part's id and a selection of this contributor lets other
		// contributions fill the "additions" group.
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);

		Menu menu = menuMgr.createContextMenu(link);
		link.setMenu(menu);
		
		new ItemizedQuickInformationEntry.ItemDragSupport(link, element);
	}
	
	@Override
	public void adaptTitleLink(Hyperlink titleLink, Label imageLabel) {
		getQuickInformationPart().getLinkGroup().add(titleLink);
		// The "linkTarget" configuration property chooses which part the title activates; a null
		// listener leaves the link without that action.
		IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		if (hyperlinkListener != null) {
			titleLink.addHyperlinkListener(hyperlinkListener);
		}
		addSubscriberDropTarget(titleLink);
		addSubscriberDropTarget(imageLabel);
		// Each tooltip keeps the list getElements returns now, while the presence map is shared,
		// so later presence changes still colour the entries.
		new SubscriberSummaryTooltipSupport(titleLink, getTitle(), getElements(), getWorkingCopy(), fPresenceStatus);
		new SubscriberSummaryTooltipSupport(imageLabel, getTitle(), getElements(), getWorkingCopy(), fPresenceStatus);
		createSubscriberContextMenu(titleLink);
		createSubscriberContextMenu(imageLabel);
	}
	
	@Override
	public void adaptLDotsLink(Hyperlink link) {
		getQuickInformationPart().getLinkGroup().add(link);
		IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		if (hyperlinkListener != null) {
			link.addHyperlinkListener(hyperlinkListener);
		}
		new SubscriberSummaryTooltipSupport(link, Messages.SubscriberQuickInformationEntry_SUBSCRIBERS, getElements(), getWorkingCopy(), fPresenceStatus);
	}
	
	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.ItemizedQuickInformationEntry#getElements()
	 */
	@Override
	public List<IContributor> getElements() {
		// Handles not yet in fSubscribers are skipped, so before the first job run completes the
		// list is empty.
		IContributorHandle[] contribs = getWorkingCopy().getWorkItem().getSubscriptions().getContents();
		List<IContributor> contributors = new ArrayList<IContributor>();
		for (IContributorHandle contrib : contribs) {
			IContributor c = fSubscribers.get(contrib.getItemId());
			if (c != null) {
				contributors.add(c);
			}
		}
		
		// Sorts by display name with a locale-aware collator, so the order does not follow the
		// subscription order.
		Collections.sort(contributors, new Comparator<IContributor>() {
			Collator collator = CollatorCache.getInstance();

			@Override
			public int compare(IContributor o1, IContributor o2) {
				return collator.compare(o1.getName(), o2.getName());
			}
		});
		return contributors;
	}

	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.ItemizedQuickInformationEntry#getImage()
	 */
	@Override
	public Image getImage() {
		return WorkItemIDEUIPlugin.getImage(ImagePool.SUBSCRIPTION);
	}
	
	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.ItemizedQuickInformationEntry#getShortIdentifier(java.lang.Object)
	 */
	@Override
	public String getShortIdentifier(IContributor element) {
		String name = element.getName();
		// Splits on space, hyphen, underscore and period and keeps each piece's first character;
		// empty pieces from adjacent separators are skipped, so "alpha  beta-gamma" yields "abg"
		// and an empty name yields "".
		String[] initials = name.split("[ \\-_\\.]"); //$NON-NLS-1$
		StringBuffer linkText = new StringBuffer();
		for (int i = 0; i < initials.length; i++) {
			if (initials[i].length() > 0) {
				linkText.append(initials[i].charAt(0));
			}
		}
		return linkText.toString();
	}

	@Override
	public String getTitle() {
		if (getConfigurationEntry().getTitle() != null) {
			return getConfigurationEntry().getTitle();
		}
		return Messages.SubscriberQuickInformationEntry_SUBSCRIBERS;
	}
	
	/**
	 * Fork job to resolve the contributors.
	 */
	private void updateSubscriptions() {
		// One job instance is created lazily and reused for every later request.
		if (fSubscriberJob == null) {
			fSubscriberJob = new SubscriberJob(Messages.SubscriberQuickInformationEntry_RESOLVING_SUBSCRIBERS);
		}
		fSubscriberJob.schedule();
	}
	
	/**
	 * Adds drop listener support.
	 */
	private void addSubscriberDropTarget(final Control control) {
		// Accepts copy and link drops of the local selection; adding the dropped contributors is
		// handled by SubscriberUtil's listener.
		DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_LINK);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new SubscriberUtil.SubscriberDropListener() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				super.dragEnter(event);
				// Underlining marks the link as a valid target only when the drop would be
				// accepted; dragLeave always removes it.
				if (control instanceof Hyperlink) {
					if (event.detail != DND.DROP_NONE) {						
						((Hyperlink)control).setUnderlined(true);
					}
				}
			}
			@Override
			public void dragLeave(DropTargetEvent event) {
				super.dragLeave(event);
				if (control instanceof Hyperlink) {
					((Hyperlink)control).setUnderlined(false);
				}
			}
			@Override
			protected WorkItemWorkingCopy getWorkingCopy() {
				// Reads the working copy through the outer entry at drop time.
				return SubscriberQuickInformationEntry.this.getWorkingCopy();
			}
		});
	}
	
	/**
	 * Creates a context menu for the provided subscriber control.
	 * 
	 * @param control the control to add the context menu.
	 */
	private void createSubscriberContextMenu(Control control) {
		final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		ISelectionProvider selectionProvider = new SelectionProvider() {
			@Override
			public ISelection getSelection() {
				return StructuredSelection.EMPTY;
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Because the menu is rebuilt on each opening, the choice between unsubscribe and
				// subscribe reflects the current state of the logged-in contributor.
				if (getWorkingCopy().getWorkItem().getSubscriptions().contains(getWorkingCopy().getTeamRepository().loggedInContributor())) {
					manager.add(new Action(Messages.SubscriberQuickInformationEntry_UNSUBSCRIBE_ME, ImagePool.REMOVE_SELF) {
						@Override
						public void run() {
							getWorkingCopy().getWorkItem().getSubscriptions().remove(getWorkingCopy().getTeamRepository().loggedInContributor());
						};
					});
				} else {
					manager.add(new Action(Messages.SubscriberQuickInformationEntry_SUBSCRIBE_ME, ImagePool.ADD_SELF) {
						@Override
						public void run() {
							getWorkingCopy().getWorkItem().getSubscriptions().add(getWorkingCopy().getTeamRepository().loggedInContributor());
						};
					});
				}
				manager.add(new SubscriberUtil.AddSubscriberAction(getWorkingCopy(), Messages.SubscriberQuickInformationEntry_ADD));
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);

		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}
	
	/**
	 * Shows the summary of the subscribers. 
	 *
	 */
	static class SubscriberSummaryTooltipSupport extends TooltipSupport {

		private List<IContributor> fReferences;
		private String fTitle;
		private WorkItemWorkingCopy fWorkingCopy;
		/**
		 * Owned by this tooltip and disposed with its control by the listener registered in the
		 * constructor.
		 */
		StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		/**
		 * Replaced in the constructor by the entry's shared map, so both read the same presence
		 * data.
		 */
		private HashMap<UUID, CollaborationPresenceStatus> fPresenceStatus = new HashMap<UUID, CollaborationPresenceStatus>(); 
		
		public SubscriberSummaryTooltipSupport(Control control, String title, List<IContributor> references, WorkItemWorkingCopy workingCopy, HashMap<UUID, CollaborationPresenceStatus> presenceStatus) {
			super(control, true, false);
			control.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					if (fStandardLabelProvider != null) {
						fStandardLabelProvider.dispose();
						fStandardLabelProvider = null;
					}
				}
			});
			fTitle = title;
			fWorkingCopy = workingCopy;
			fReferences = references;
			fPresenceStatus = presenceStatus;
		}
		
		/**
		 * @see com.ibm.team.jface.tooltip.TooltipSupport#mapElement(int, int)
		 */
		@Override
		protected Object mapElement(int x, int y) {
			// Every position over the control maps to the whole subscriber list, so the tooltip
			// never varies by location.
			return fReferences;
		}
		
		/**
		 * Builds the title with the count, such as "Subscribers: 3", followed by one list item per
		 * contributor; names and title are escaped as XML. In focus mode each item becomes a link,
		 * coloured green when the contributor's presence is active.
		 */
		protected String getMarkup(Object element, boolean isFocus) {
			StringBuffer result = new StringBuffer();
			result.append("<ul>"); //$NON-NLS-1$
			for (Object r : fReferences) {
				if (r instanceof IContributor) {
					String text = fStandardLabelProvider.getText(r);
					text = XMLString.createFromPlainText(text).getXMLText();
					if (isFocus && fWorkingCopy != null) {
						String uri = URIService.createAuditableURI((ITeamRepository)fWorkingCopy.getWorkItem().getOrigin(), r).toString();
						CollaborationPresenceStatus status;
						synchronized (fPresenceStatus) {
							status = fPresenceStatus.get(((IContributor)r).getItemId());
						}
						String color = "";
						if (status != null && status.isActive()) {
							color = "style='color:#008000'";
						}
						result.append("<li><a "+color + " href='" + uri + "'>" + text + "</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					} else {
						result.append("<li>" + text + "</li>"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			result.append("</ul>"); //$NON-NLS-1$
			
			StringBuffer title = new StringBuffer();
			title.append("<b>" + XMLString.createFromPlainText(fTitle).getXMLText() + ": " + fReferences.size() + "</b><br />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			return title.toString() + result.toString();
		}
	}

	/**
	 * Checks whether the work item has subscribers that are not resolved yet
	 * to prevent un-necessary updates.
	 * 
	 * @return true if a subscriber has not been resolved yet.
	 */
	private boolean updateNeeded() {
		// Returns true as soon as any current handle lacks a resolved contributor; removals alone
		// never need resolution, only a relabel.
		for (IContributorHandle handle : getWorkingCopy().getWorkItem().getSubscriptions().getContents()) {
			if (!fSubscribers.containsKey(handle.getItemId())) {
				return true;
			}
		}
		return false;
	}
	
	private class WorkItemListener implements IWorkItemListener, ICollaborationPresenceListener {

		public void presenceNotification(CollaborationPresenceEvent event) {
			// Presence events for users outside the resolved subscribers are ignored; a matching
			// event reruns the whole resolution to refresh statuses.
			if (fSubscribers.keySet().contains(event.getUser().getUUID())) {
				updateSubscriptions();
			}
		}
		
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// The listener can receive events for other work items, which are dropped here.
			if (!event.affects(getWorkingCopy().getWorkItem())) {
				return;
			}
			if (event.affects(IWorkItem.SUBSCRIPTIONS_PROPERTY)) {
				if (updateNeeded()) {
					updateSubscriptions();
				} else {
					triggerUpdate();
				}
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	}
	
	private class SubscriberJob extends UIUpdaterJob {
		public SubscriberJob(String name) {
			super(name);
		}
		
		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			if (getWorkingCopy() != null) {
				IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin()).getClientLibrary(IAuditableClient.class);
				try {
					// Takes a copy of the current handles, so edits made while resolving are
					// picked up by the next run.
					List<IContributorHandle> toResolve = new ArrayList<IContributorHandle>(Arrays.asList(getWorkingCopy().getWorkItem().getSubscriptions().getContents()));
					List<IContributor> resolved = auditableClient.resolveAuditables(toResolve, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
					synchronized (fSLock) {
						// Builds a fresh map and assigns it in one step, so readers see either the
						// old or the new complete map; presence entries are updated one by one and
						// are not removed for former subscribers.
						HashMap<UUID, IContributor> subscribers = new HashMap<UUID, IContributor>();
						for (IContributor contrib : resolved) {
							// Entries that could not be resolved come back as null and are left
							// out of the map.
							if (contrib == null) {
								continue;
							}
							subscribers.put(contrib.getItemId(), contrib);
							CollaborationPresenceStatus status = CollaborationCore.getCollaborationService().getPresenceStatus(contrib, monitor);
							if (status != null) {
								synchronized (fPresenceStatus) {
									fPresenceStatus.put(contrib.getItemId(), status);
								}
							}
						}
						fSubscribers = subscribers;
					}
				} catch (TeamRepositoryException e) {
					// On failure the previous map stays in place and the UI phase still runs.
					WorkItemIDEUIPlugin.getDefault().log(Messages.SubscriberQuickInformationEntry_ERROR_RESOLVING_SUBSCRIBERS, e);
				}
			}
			return super.runInBackground(monitor);
		}
		
		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			// Cancels the UI phase when the entry was disposed while the background half was
			// running.
			if (fDisposed) {
				return Status.CANCEL_STATUS;
			}
			triggerUpdate();
			return Status.OK_STATUS;
		}
	}
	
	private void triggerUpdate() {
		boolean show = canShow();
		// Reflows only when visibility changes: removing the last subscriber makes canShow false
		// while fShowState is true, so the part reflows and the flag becomes false; otherwise only
		// the labels are refreshed.
		if (show != fShowState) {
			// Reflow
			getQuickInformationPart().updateItems(true);
			fShowState = show;
		} else {
			// Update the labels
			getQuickInformationPart().updateItems(false);
		}
	}
}
