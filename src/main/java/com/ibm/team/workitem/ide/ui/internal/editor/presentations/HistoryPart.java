/*
 * Shows a work item's change history in the editor as a filterable tree with a timeline above it,
 * and keeps it current. setInput stores a resolved editor input and calls computeHistory, which
 * fetches change log entries in a background job, turns them into HistoryLogItem objects, then
 * hands them to a UI job that fills the viewer and timeline and narrows the tree to a computed
 * date range. WorkItemListener reruns computeHistory after saves or affecting attribute changes
 * when the working copy predecessor differs from the one recorded at the last compute, or after a
 * relevant global configuration change while link history is included. Quick search and timeline
 * filtering run as delayed UI jobs, and each new request cancels the pending one. createContent
 * registers the listeners and dispose removes them, cancels a running compute monitor and releases
 * the warning image.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.util.Calendar;
import com.ibm.team.feed.ui.internal.itemview.DefaultItemViewLabelProvider;
import com.ibm.team.feed.ui.internal.itemview.DefaultTimelineContentProvider;
import com.ibm.team.feed.ui.internal.itemview.ItemViewerContentProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.internal.ItemViewAdvisorManager;
import com.ibm.team.jface.itemview.FullTextSearchFilter;
import com.ibm.team.jface.itemview.IItemViewListener;
import com.ibm.team.jface.itemview.ItemViewControl;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.TimelineFilter;
import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.client.GlobalConfigurationChangeEvent;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IGlobalConfigurationListener;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.HistoryLogItem;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

public class HistoryPart extends PresentationPart {
	
	/**
	 * Milliseconds to wait before applying a quick search; since each new search cancels the
	 * pending job, only the text typed last is applied once typing pauses this long.
	 */
	private static final int QUICKSEARCH_DELAY = 500;
	/**
	 * Delay in milliseconds for timeline selections made by the user; computeHistory applies its
	 * computed range with delay 0 instead.
	 */
	private static final int TIMELINE_FILTER_DELAY= 500;

	/**
	 * Evaluates to 604,800,000 milliseconds.
	 */
	protected static final long ONE_WEEK = 7*24*60*60*1000L; //7days * 24 hours * 60 minutes * 60 seconds * 1000 milliseconds

	/**
	 * Pending quick search and timeline filter jobs, kept so that the next request of the same
	 * kind can cancel them before scheduling its own.
	 */
	private UIJob fFilterJob;
	private UIJob fTimelineFilterJob;
	private TimelineFilter fTimelineFilter;
	private WorkItemEditorInput fEditorInput;
	private ItemViewer fViewer;
	/**
	 * Progress monitor of whichever background job (history or auto-archiving check) set it most
	 * recently; cleared when that job ends, and canceled by dispose if still set.
	 */
	private IProgressMonitor fComputeMonitor;
	private FullTextSearchFilter fItemViewFilter;
	private ItemViewControl fItemViewControl;
	private ItemViewUIConfigurer fUIConfigurer;
	private ItemViewerContentProvider fContentProvider;
	
	/**
	 * Registered for attribute, working copy and global configuration events; all three paths do
	 * nothing while fEditorInput is null, and the first two decide in updateHistory whether a
	 * recompute is worth it.
	 */
	private class WorkItemListener implements IWorkItemListener, IWorkingCopyListener, IGlobalConfigurationListener {
		
		/**
		 * Set when a configuration change touches this work item and cleared only by
		 * callComputeHistory, so it stays pending until the next listener-triggered recompute.
		 */
		private boolean gcChanged = false;	
		
		public void globalConfigurationChanged(
				GlobalConfigurationChangeEvent event) {
			if (fEditorInput != null) {
				if (WorkItemEditor.isImpactedByGCChange(
						event.getProjectAreaHandle().getItemId(), fEditorInput
								.getWorkingCopy())) {
					gcChanged = true;
				}
			}
		}

		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			if (fEditorInput == null) {
				return;
			}
			if ( event.affects(fEditorInput.getWorkItemHandle())) {
					updateHistory();
					return;
			}
		}

		public void workItemAttributeDependencyChanged(
				WorkItemChangeEvent event) {
		}

		public void workingCopyEvent(WorkingCopyEvent event) {
			if (fEditorInput == null) {
				return;
			}
			// Only save events count; other working copy event types leave the history as shown.
			if (event.hasType("saved")) { //$NON-NLS-1$
				updateHistory();
				return;
			}
		}
		
		/**
		 * Recomputes in two cases. With link history included, a pending configuration change and
		 * both predecessors non-null, it recomputes even if they are equal. Otherwise it
		 * recomputes only when the predecessor changed: both null gives no refresh; fPredecessor
		 * null and predecessor set, or the reverse, gives a refresh; two equal UUIDs give none,
		 * which is how saves made from this editor's own state are told apart from real changes.
		 */
		private void updateHistory() {
			UUID predecessor = ((Auditable)fEditorInput.getWorkingCopy().getWorkItem()).getWorkingCopyPredecessor();
			if (fIncludeLinkHistory && gcChanged && predecessor != null && fPredecessor != null) {
				callComputeHistory();
			} else if (predecessor != fPredecessor && (predecessor ==null || ! predecessor.equals(fPredecessor))) {
				callComputeHistory();
			}
		}
		
		private void callComputeHistory(){
			// Cleared before computing, so a later event without a new configuration change falls
			// back to the predecessor comparison.
			gcChanged = false;
			computeHistory();
		}		
	}
	
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	

	/** book-keeping used to avoid refreshing history on internal changes and save */
	private UUID fPredecessor = null;

	private Button fIncludeLinkHistoryButton;
	
	private Label fWarningIconLabel;

	/**
	 * Mirrors the check box and is passed to computeWorkItemHistory on every fetch.
	 */
	private boolean fIncludeLinkHistory = false;
	
	/**
	 * Written by the background check job and read by its UI job to decide whether the warning
	 * icon shows.
	 */
	private boolean fIsAutoLinkArchivingEnabled;
	
	private Image fWarningIconImage;

	@Override
	public void init(ITeamFormPartSite site) {
		// Loads fUIConfigurer before delegating to the superclass; createContent dereferences it
		// (sorters, filters, default sorter) without a null check.
		loadContributions();
		super.init(site);
	}

	
	@Override
	public void createContent(Composite parent) {
		// Lays out, top to bottom, a right-aligned row holding the warning icon and the link
		// history check box, then the item view control with its timeline, with the tree viewer
		// inside its browser container.
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		parent.setLayout(layout);
		
		Composite composite = toolkit.createComposite(parent);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		GridLayout compositeLayout = new GridLayout(2, false);
		compositeLayout.marginHeight = 0;
		compositeLayout.verticalSpacing = 0;
		compositeLayout.marginLeft = 0;
		compositeLayout.marginRight = 0;
		composite.setLayout(compositeLayout);
		
		fWarningIconLabel=toolkit.createLabel(composite, null);
		fWarningIconLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		fWarningIconImage=ImagePool.WARNING_ICON.createImage();
		fWarningIconLabel.setImage(fWarningIconImage);
		// Hidden until checkIfAutoLinkArchivingEnabled reports that auto link archiving is off.
		fWarningIconLabel.setVisible(false);
		
		// Returns the same message for any position over the label, so the tooltip content never
		// varies.
		new TooltipSupport(fWarningIconLabel,true,false){

			@Override
			public Object getElement(Control control, int x, int y) {
				return Messages.HistoryPart_TOOL_TIP_AUTO_ARCHIVING_DISABLED;
			}
			
			protected String getMarkup(Object element, boolean isFocus) {
				return Messages.HistoryPart_TOOL_TIP_AUTO_ARCHIVING_DISABLED;
			};
		};
		
		fIncludeLinkHistoryButton = toolkit.createButton(composite, Messages.HistoryPart_INCLUDE_LINK_HISTORY, SWT.CHECK);
		fIncludeLinkHistoryButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		
		fIncludeLinkHistoryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The flag is read by getHistory, so it has to be stored before computeHistory
				// schedules the fetch.
				fIncludeLinkHistory = fIncludeLinkHistoryButton.getSelection();
				computeHistory();
			}
		});
		
		// Timeline to select the range:
		DefaultTimelineContentProvider timelineContentProvider = new DefaultTimelineContentProvider();
		fItemViewControl= new ItemViewControl(fUIConfigurer, timelineContentProvider);
		fItemViewControl.setSidebarHidden(true);
		fItemViewControl.create(parent, toolkit);
		fItemViewControl.addItemViewListener(new IItemViewListener() {

			// Looks up the sorter whose id matches, stops at the first match, and replaces the
			// viewer's sorter only when it differs from the current one.
			public void sorted(String id) {
				Iterator<ItemViewerSorter> iter = fUIConfigurer.getSorters().iterator();
				while (iter.hasNext()) {
					ItemViewerSorter sorter = iter.next();
					if (!id.equals(sorter.getId())) {
						continue;
					}
					if (!sorter.getViewerSorter().equals(fViewer.getSorter())) {
						fViewer.setSorter(sorter.getViewerSorter());
						fViewer.getControl().setFocus();
					}
					break;
				}
			}

			// Unlike sorted, does not stop at the first match: every filter with this id is added
			// or removed.
			public void filtered(String id, boolean enabled) {
				Iterator<ItemViewerFilter> iter = fUIConfigurer.getFilters().iterator();
				while (iter.hasNext()) {
					ItemViewerFilter filter = iter.next();
					if (id.equals(filter.getId())) {
						if (enabled) {
							fViewer.addFilter(filter.getViewerFilter());
						} else {
							fViewer.removeFilter(filter.getViewerFilter());
						}
						fViewer.getControl().setFocus();
					}
				}
			}

			public void sideBarToggled(boolean visible) {
			}

			public void expandedAll() {
				fViewer.expandAll();
			}

			public void collapsedAll() {
				fViewer.collapseAll();
			}

			public void quickSearched(String search) {
				performQuicksearch(search, QUICKSEARCH_DELAY);
			}
			
			// Canceling clears the search text and applies it without delay.
			public void quickSearchCanceld() {
				performQuicksearch("", 0);
			}
		});
		// filter the tree by the range selected in the timeline
		fItemViewControl.getTimelineViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection) event.getSelection();
				// Only the first element of the selection is used, as the range to filter by.
				Range range = (Range)selection.getFirstElement();
				performTimelineFilter(range, TIMELINE_FILTER_DELAY);
			}
		});
		ContextProvider contextProvider= (ContextProvider) getSite().getAdapter(ContextProvider.class);
		fViewer= new ItemViewer(fItemViewControl.getBrowserContainer(), contextProvider, 0, 1);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint= 64;
		data.heightHint= 64;
		fViewer.getControl().setLayoutData(data);
		fContentProvider = new ItemViewerContentProvider();
		fViewer.setContentProvider(fContentProvider);
		fViewer.setLabelProvider(new DefaultItemViewLabelProvider());
		// Placeholder entry shown until the background job in computeHistory replaces the input.
		fViewer.setInput(new Object[]{new HistoryLogItem(new Date(System.currentTimeMillis()), Messages.HistoryPart_COMPUTING_HISTORY, "",false)});  //$NON-NLS-1$

		fItemViewFilter= new FullTextSearchFilter();
		fViewer.addFilter(fItemViewFilter, false);
		// The timeline filter starts from the timeline provider's default range; computeHistory
		// later narrows it to the range computed from the entries.
		fTimelineFilter = new TimelineFilter(timelineContentProvider.getDefaultRange());
		fViewer.addFilter(fTimelineFilter, false);

		/* apply default sorting */
		if(fUIConfigurer.getDefaultSorter()!=null) {
			fViewer.setSorter(fUIConfigurer.getDefaultSorter().getViewerSorter());
		}
		
		// The same listener object is registered with up to three sources here and removed from
		// each in dispose.
		GlobalConfigurationManager.getInstance().addGlobalConfigurationListener(fWorkItemListener);
		
		// Connect somehow to work item changes
		UIWorkItemListener uiListener = (UIWorkItemListener)getSite().getAdapter(UIWorkItemListener.class);
		// The site may not supply these adapters, in which case those events are not received.
		if (uiListener != null)
			uiListener.addListener(fWorkItemListener);
		
		UIWorkItemWorkingCopyListener uiCopyListener = (UIWorkItemWorkingCopyListener)getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiCopyListener != null)
			uiCopyListener.addListener(fWorkItemListener);
	}

	@Override
	protected boolean isDirty() {
		return false;
	}

	@Override
	protected void doUpdateReadOnly(boolean isReadOnly) {
	}

	/**
	 * Does nothing without an input. Disables the check box until the UI job re-enables it,
	 * records the current predecessor for WorkItemListener's comparison, schedules the fetch, then
	 * starts the auto-archiving check.
	 */
	private void computeHistory() {
		if (fEditorInput == null) {
			return;
		}
		
		fIncludeLinkHistoryButton.setEnabled(false);
		
		fPredecessor = ((Auditable)fEditorInput.getWorkingCopy().getWorkItem()).getWorkingCopyPredecessor();
		
		Job job = new FoundationJob(Messages.HistoryPart_COMPUTING_HISTORY_JOB) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				
				fComputeMonitor = monitor;
				
				HistoryLogItem[] input;
				Range newrange = null;
				// An unsaved item gets a single placeholder entry and no range, so the UI job
				// leaves the timeline range as it is and just refreshes.
				if (fEditorInput != null && fEditorInput.getWorkingCopy() != null && fEditorInput.getWorkingCopy().getWorkItem().isNewItem()) {
					input = new HistoryLogItem[] {new HistoryLogItem(new Date(System.currentTimeMillis()), Messages.HistoryPart_WORKITEM_NOT_YET_SAVED ,"",false)};  //$NON-NLS-1$
				} else {
					input = getHistory(monitor);
					
					newrange = computeNewRange(input);
				}
				// Final copies so the UI job created below can read the results.
				final HistoryLogItem[] logItem = input;
				final Range visibleRange = newrange;
				
				UIJob uijob = new FoundationUIJob(Messages.HistoryPart_DISPLAYING_HISTORY) {
					public IStatus runProtectedInUI(IProgressMonitor uimonitor) {
						// fViewer is set to null by dispose, so a result arriving after the editor
						// closed is dropped.
						if (fViewer != null && !fViewer.getControl().isDisposed()) {
							fViewer.setInput(logItem);
							fViewer.expandAll();
							
							// update the timeline
							fItemViewControl.getTimelineViewer().setInput(logItem);
							if (visibleRange != null) {
								fItemViewControl.getTimelineViewer().setVisibleRange(visibleRange);
								// The filter is skipped when the new range covers the same days as
								// the current one; the tree then still needs this explicit refresh
								// to show the new input.
								boolean refreshed = performTimelineFilter(visibleRange, 0);
								if (!refreshed) {
									fViewer.refresh();
								}
							} else {
								fViewer.refresh();
								fViewer.getControl().setFocus();
							}
						}
						// The check box is re-enabled unless it has been disposed in the meantime.
						if (fIncludeLinkHistoryButton.isDisposed())
							return Status.OK_STATUS;
						
						fIncludeLinkHistoryButton.setEnabled(true);
						return Status.OK_STATUS;
					}
				};
				uijob.setSystem(true);
				uijob.schedule();
				
				// Cleared once the UI job is scheduled; the UI job itself is not covered by this
				// monitor.
				fComputeMonitor= null;
				return Status.OK_STATUS;
			}

			/**
			 * @param logItem
			 * @return a range from the day before the oldest entry (at most one week back) to two days after today
			 */
			private Range computeNewRange(HistoryLogItem [] logItem) {
				// Builds the visible range. Example: now is 10:30 on day D, so the end becomes
				// 00:00 of D and then, two days later, 00:00 of D+2. The start begins at 00:00 of
				// D−7 and moves back to the oldest entry if that is earlier; say 20 days ago at
				// 09:00, trimmed to 00:00 and moved one more day back to 00:00 of D−21. With only
				// recent entries, the start is 00:00 of D−8.
				Calendar endOfWeek= Calendar.getInstance();
				endOfWeek.set(Calendar.HOUR, 0);
				endOfWeek.set(Calendar.MINUTE, 0);
				endOfWeek.set(Calendar.SECOND, 0);
				endOfWeek.set(Calendar.MILLISECOND, 0);

				Calendar beginOfWeek = Calendar.getInstance();
				beginOfWeek.setTimeInMillis(endOfWeek.getTimeInMillis());
				// move the end of the week two days later to be sure that today is visible
				endOfWeek.add(Calendar.DAY_OF_YEAR, 2);
				
				beginOfWeek.add(Calendar.WEEK_OF_YEAR, -1);
				long time = beginOfWeek.getTimeInMillis();
				// Takes the minimum of the week-back time and every entry date; an empty array
				// keeps the week-back time.
				for (int i=0; i<logItem.length ;i++) {
					long ltime = logItem[i].getDate().getTime();
					if (ltime < time) {
						time = ltime;
					}
				}

				beginOfWeek.setTimeInMillis(time);
				beginOfWeek.set(Calendar.HOUR, 0);
				beginOfWeek.set(Calendar.MINUTE, 0);
				beginOfWeek.set(Calendar.SECOND, 0);
				beginOfWeek.set(Calendar.MILLISECOND, 0);
				// One extra day before the earliest day, so that day sits inside the range rather
				// than on its edge.
				beginOfWeek.add(Calendar.DAY_OF_YEAR, -1);

				return new Range(beginOfWeek.getTimeInMillis(), endOfWeek.getTimeInMillis());
			}
		};
		job.schedule();
		
		checkIfAutoLinkArchivingEnabled();
	}
	
	/**
	 * Runs in the background job. Resolves each entry's modifier to a contributor and builds one
	 * item per entry; any failure yields a single message entry instead of a partial list, and the
	 * failure is logged.
	 */
	private HistoryLogItem[] getHistory(IProgressMonitor monitor) {
		
		IWorkItem workitem = fEditorInput.getWorkItem(); 
		ITeamRepository repository = (ITeamRepository) workitem.getOrigin();
		WorkItemClient workItemClient = (WorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
		try {
			List<HistoryLogItem> logItems = new ArrayList<HistoryLogItem>();
			List<ChangeLogDTO> changeLogEntries = workItemClient.computeWorkItemHistory(workitem, fIncludeLinkHistory, monitor);
			
			// Counts entries so that only the first one gets true as the last HistoryLogItem
			// argument.
			int i = 0;
			for (Iterator<ChangeLogDTO> iterator = changeLogEntries.iterator(); iterator.hasNext();) {
				ChangeLogDTO changeLogDTO = iterator.next();
				
				IContributor modifiedBy = (IContributor) workItemClient
						.getAuditableCommon().resolveAuditable(
								changeLogDTO.getModifiedBy(),
								ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
				
				// The contributor name is escaped as XML text; the entry's HTML content is passed
				// through as it is.
				logItems.add(new HistoryLogItem(changeLogDTO.getModifiedDate(), XMLString.createFromPlainText(modifiedBy.getName()).getXMLText(),
						changeLogDTO.getHtmlContent(),i==0));
				++i;
			}
			
			return logItems.toArray(new HistoryLogItem[logItems.size()]);
		} catch (PermissionDeniedException p) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.HistoryPart_PERMISSION_DENIED_MSG, p);
			return new HistoryLogItem[] { new HistoryLogItem(new Timestamp(System.currentTimeMillis()), Messages.HistoryPart_NO_PERMISSION,"",false) }; //$NON-NLS-1$
		} catch (Exception e) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.HistoryPart_ERROR_COMPUTING_HISTORY, e);
			
			return new HistoryLogItem[] { new HistoryLogItem(new Timestamp(System.currentTimeMillis()), Messages.HistoryPart_ERROR_COMPUTING_HISTORY_MSG,"",false) }; //$NON-NLS-1$
		}
	}

	
	/**
	 * Queries the repository in a background job, then sets the warning icon's visibility in a UI
	 * job. If the query throws, the exception is logged and the flag keeps its previous value,
	 * which starts as false and so shows the icon.
	 */
	private void checkIfAutoLinkArchivingEnabled() {
		if ((fEditorInput == null) || (fEditorInput.getWorkItem() == null)) {
			return;
		}
		
		Job job = new FoundationJob(Messages.HistoryPart_CHECK_AUTO_ARCHIVING_ENABLED) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				
				// Shares fComputeMonitor with the history job, so dispose cancels whichever of the
				// two set it last.
				fComputeMonitor = monitor;
				
				IWorkItem workitem = fEditorInput.getWorkItem(); 
				ITeamRepository repository = (ITeamRepository) workitem.getOrigin();
				WorkItemClient workItemClient = (WorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
				
				try {
					fIsAutoLinkArchivingEnabled=workItemClient.isAutoLinkArchivingEnabled();
				} catch (Exception e) {
					WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
				}
				
				UIJob uijob = new FoundationUIJob(Messages.HistoryPart_UPDATE_AUTO_ARCHIVING_STATUS) {
					public IStatus runProtectedInUI(IProgressMonitor uimonitor) {
						fWarningIconLabel.setVisible(!fIsAutoLinkArchivingEnabled);
						return Status.OK_STATUS;
					}
				};
				
				uijob.setSystem(true);
				uijob.schedule();
				
				fComputeMonitor= null;
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Static variant that fetches only the entries starting from the given UUID. Every item gets
	 * false as its last argument, and every exception, permission errors included, becomes the
	 * single generic error entry.
	 */
	public static HistoryLogItem[] getPartialHistory(IWorkItemHandle workitem, UUID from, IProgressMonitor monitor) {
		ITeamRepository repository= (ITeamRepository) workitem.getOrigin();
		WorkItemClient workItemClient= (WorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		
		try {
			List<HistoryLogItem> logItems = new ArrayList<HistoryLogItem>();
			List<ChangeLogDTO> changeLogEntries = workItemClient.computePartialWorkItemHistory(workitem, from, monitor);
			
			for (Iterator<ChangeLogDTO> iterator = changeLogEntries.iterator(); iterator.hasNext();) {
				ChangeLogDTO changeLogDTO = iterator.next();
				IContributor modifiedBy = (IContributor) workItemClient
					.getAuditableCommon().resolveAuditable(
							changeLogDTO.getModifiedBy(),
							ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
				logItems.add(new HistoryLogItem(changeLogDTO.getModifiedDate(), XMLString.createFromPlainText(modifiedBy.getName()).getXMLText(), 
												changeLogDTO.getHtmlContent(),false));
			}
			
			return logItems.toArray(new HistoryLogItem[logItems.size()]);
		} catch (Exception e) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.HistoryPart_ERROR_COMPUTING_HISTORY, e);
			return new HistoryLogItem[] { new HistoryLogItem(new Timestamp(System.currentTimeMillis()), Messages.HistoryPart_ERROR_COMPUTING_HISTORY_MSG ,"",false) }; //$NON-NLS-1$
		}
	}

	public boolean stretchVertically() {
		return true;
	}

	public void setInput(Object input) {
		// Only a resolved WorkItemEditorInput is kept; anything else clears fEditorInput, which
		// turns computeHistory and the listener callbacks into no-ops.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			fEditorInput = (WorkItemEditorInput) input;
			computeHistory();
		} else {
			fEditorInput = null;
		}
	}
	
	/**
	 * Unregisters the listener from each source it was added to in createContent, cancels a
	 * running background monitor, and nulls fViewer so pending UI jobs skip their work.
	 */
	public void dispose() {
		
		UIWorkItemListener uiListener = (UIWorkItemListener)getSite().getAdapter(UIWorkItemListener.class);
		if (uiListener != null)
			uiListener.removeListener(fWorkItemListener);
		
		GlobalConfigurationManager.getInstance().removeGlobalConfigurationListener(fWorkItemListener);

		UIWorkItemWorkingCopyListener uiCopyListener = (UIWorkItemWorkingCopyListener)getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiCopyListener != null)
			uiCopyListener.removeListener(fWorkItemListener);
	
		if (fComputeMonitor != null)
			fComputeMonitor.setCanceled(true);
		
		fViewer= null;
		
		fContentProvider.dispose();
		
		if(fWarningIconImage!=null) {
			// The image came from createImage in createContent, so it is disposed here.
			fWarningIconImage.dispose();
		}
		
		super.dispose();
	}

	/**
	 * Cancels any pending search and schedules a new one after delay milliseconds; the search text
	 * is applied to the filter only when the job runs and has not been canceled.
	 */
	void performQuicksearch(final String search, int delay) {
		if (fFilterJob != null) {
			fFilterJob.cancel();
		}
		fFilterJob= new FoundationUIJob(Messages.HistoryPart_FILTER_ITEMS) { 
			
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (!monitor.isCanceled() && fViewer != null){
					fItemViewFilter.setSearchFilter(search);
					fViewer.refresh();
				}
				return Status.OK_STATUS;
			}
		};
		fFilterJob.setSystem(true);
		fFilterJob.schedule(delay);
	}

	/**
	 * Perform timeline filtering.  New range must be different from current requested
	 * range if not, we just return, as previous filtering did handle this range.
	 * 
	 * @param range
	 * @return returns true if the tree was refreshed.
	 */
	@SuppressWarnings("restriction")
	boolean performTimelineFilter(final Range range, int delay) {
		// The pending job is canceled before the comparison. So if the user selects range B and
		// then returns to the applied range A before B's job runs, B is dropped and nothing is
		// rescheduled, leaving A in effect.
		if (fTimelineFilterJob != null) {
			fTimelineFilterJob.cancel();
		}
		
		// With no range applied yet, the comparison is skipped and a job is always scheduled.
		if (fTimelineFilter.getSelectedRange() != null) {
			Range oldRange = fTimelineFilter.getSelectedRange();
			Range newRange = range;
			
			Date oldDateFrom = new Date(TimelineUtils.trimToDay(oldRange.getStart()));
			Date oldDateTo = new Date(TimelineUtils.trimToDay(oldRange.getEnd()));
			Date newDateFrom = new Date(TimelineUtils.trimToDay(newRange.getStart()));
			Date newDateTo = new Date(TimelineUtils.trimToDay(newRange.getEnd()));
			// Ranges are compared by day, so ranges whose ends differ only in time of day count as
			// equal and return false without scheduling.
			if ((oldDateFrom.equals(newDateFrom)) && (oldDateTo.equals(newDateTo))) {
				return false;
			}
		}
			
		fTimelineFilterJob= new FoundationUIJob(Messages.HistoryPart_FILTER_TIMELINE_ITEMS) { 
			
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (!monitor.isCanceled() && fViewer != null){
					// The selected range changes only when this job runs, so the comparison above
					// always sees the last range actually applied.
					fTimelineFilter.setSelectedRange(range);
					fViewer.refresh();
					fViewer.getControl().setFocus();
				}
				return Status.OK_STATUS;
			}
		};
		fTimelineFilterJob.setSystem(true);
		fTimelineFilterJob.schedule(delay);
		return true;
	}

	@SuppressWarnings("restriction")
	private void loadContributions() {
			// Supplies the sorters, filters and default sorter that createContent and the item
			// view listener use.
			fUIConfigurer = ItemViewAdvisorManager.getConfigurer();
	}

}
