/*
 * Shows the releases of one project area in a sortable table whose rows can be filtered, edited
 * and reordered, and keeps that table in step with the repository. setInput stores the project
 * area, registers a listener for deliverable changes and starts a job. The job resolves a
 * DeliverableWorkingCopy and batch-fetches the artifact linked to each deliverable, then hands the
 * copy to the viewer on the UI thread. The actions change deliverables in the working copy,
 * refresh the viewer and re-announce the selection, which lets the buttons recompute their enabled
 * state. save writes the working copy. On a stale-data conflict it offers to reload everything.
 * fWorkingCopy, fArtifacts and fInput are written by background jobs and read by UI code, so
 * several readers first copy them into locals.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.internal.util.ExceptionDescriptionUI;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.util.AuditableBatchResolver;
import com.ibm.team.workitem.common.internal.DeliverableWorkingCopy;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemProjectAreaEditorInput;
import com.ibm.team.workitem.rcp.ui.internal.ConstrainedTableViewer;
import com.ibm.team.workitem.rcp.ui.internal.explorer.Utils;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Edits the releases within a single project area.
 */
public class DeliverablePart extends TeamFormPart {

	/**
	 * These header texts also serve as the viewer's column properties in createContent.
	 */
	private static final String NAME_LABEL = Messages.DeliverablePart_NAME_LABEL;
	private static final String CREATION_DATE_LABEL = Messages.DeliverablePart_CREATION_DATE_LABEL;
	private static final String VISIBILITY_LABEL = Messages.DeliverablePart_VISIBILITY_LABEL;
	private static final String ARTIFACT_LABEL = Messages.DeliverablePart_ARTIFACT_LABEL;

	/**
	 * The indices must match the order in which createContent creates the TableColumns, because
	 * the label provider switches on cell.getColumnIndex().
	 */
	private static final int NAME_INDEX = 0;
	private static final int CREATION_DATE_INDEX = 1;
	private static final int VISIBILITY_INDEX = 2;
	private static final int ARTIFACT_INDEX = 3;

				/**
				 * Set by setInput and replaced in handleStale by a freshly fetched copy. While it
				 * is null, resolveInput and the stale handler cancel, and the shared-item listener
				 * ignores events.
				 */
				private IProjectArea fProjectArea;
				/**
				 * Stays null until resolveInput's background step finishes, and handleStale sets
				 * it to null again. Every action's update() disables the action while it is null,
				 * and isDirty reports false.
				 */
				private DeliverableWorkingCopy fWorkingCopy;

				/**
				 * Attached to the working copy in resolveInput as its dirty listener. It hands the
				 * notification to a UI job so that the page fires PROP_DIRTY on the UI thread,
				 * whichever thread calls it.
				 */
				private Runnable fWorkingCopyListener = new Runnable() {
					@Override
					public void run() {
										FoundationUIJob job = new FoundationUIJob(
														Messages.DeliverablePart_UPDATE_DIRTY_STATE) {
											@Override
											protected IStatus runProtectedInUI(
															IProgressMonitor monitor) throws Exception {
																fPage.firePropertyChange(IEditorPart.PROP_DIRTY);
																return null;
															}
										};
										job.schedule();
									}
				};
				/**
				 * Holds the fully fetched artifacts that the label provider looks up by handle.
				 * resolveInput and the shared-item updater each replace it with a new resolver
				 * after that resolver has finished resolving.
				 */
				private AuditableBatchResolver fArtifacts;
				/**
				 * The object handed to the viewer: either the working copy or a message string for
				 * a project area that is not initialized. The content provider renders both.
				 */
				private Object fInput;
				private DeliverablePage fPage;
				private TableViewer fViewer;
				/**
				 * Toggled by the "show archived" check box. DeliverableFilter reads it to decide
				 * visibility, and moveUp reads it to decide which rows it may step over.
				 */
				private boolean fShowArchived = false;

	/**
	 * @param page
	 */
	public DeliverablePart(final DeliverablePage page) {
										// The page is kept so that the dirty listener can fire
										// property changes on it.
										fPage = page;
									}

	/*
	 * @see com.ibm.team.ui.editor.IFormPart#stretchHorizontally()
	 */
	@Override
	public boolean stretchHorizontally() {
										// The part asks to fill the editor form in both directions
										// so the table can grow.
										return true;
									}

	/*
	 * @see com.ibm.team.ui.editor.IFormPart#stretchVertically()
	 */
	@Override
	public boolean stretchVertically() {
										return true;
									}

	/**
	 * Renders every column for deliverable rows. For the message string and the pending
	 * placeholder it fills only the name column. Artifact text and images come from a
	 * StandardLabelProvider, whose change events are forwarded in terms of deliverables.
	 */
	private class DeliverableLabelProvider extends CellLabelProvider {

		private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(
						new ElementRemovedNotifierImpl());
		/**
		 * The viewer's elements are deliverables, but the standard provider reports changes to
		 * artifacts. This listener maps each changed handle to the deliverables whose artifact has
		 * the same item id. Example: an event for handle W, where deliverables A and B both link
		 * to W, produces one event for {A, B}. A null element array means everything changed and
		 * is passed on as null.
		 */
		private ILabelProviderListener fLabelProviderListener = new ILabelProviderListener() {
			@Override
			public void labelProviderChanged(LabelProviderChangedEvent event) {
															// The field is read once, because a background job
															// may replace or clear it during the loop.
															DeliverableWorkingCopy workingCopy = fWorkingCopy;
															if (workingCopy == null)
																			return;

															Object[] elements = event.getElements();
															if (elements != null) {
																			// A set keeps a deliverable from being listed twice
																			// when several changed handles match it.
																			Set<IDeliverable> mapped = new ItemHandleAwareHashSet();
																			Set<IDeliverable> deliverables = workingCopy
																											.getDeliverables();
																			for (Object element : elements) {

																							if (element instanceof IItemHandle) {
																											IItemHandle handle = (IItemHandle) element;
																											for (IDeliverable deliverable : deliverables) {
																															if (handle.sameItemId(deliverable
																																			.getArtifact()))
																																			mapped.add(deliverable);
																														}
																										}
																						}
																			// No event is fired when no deliverable refers to a
																			// changed item, so the viewer does no needless
																			// update.
																			if (!mapped.isEmpty())
																							DeliverableLabelProvider.this
																											.fireLabelProviderChanged(new LabelProviderChangedEvent(
																															DeliverableLabelProvider.this,
																															mapped.toArray()));
																		} else
																			DeliverableLabelProvider.this
																							.fireLabelProviderChanged(new LabelProviderChangedEvent(
																											DeliverableLabelProvider.this,
																											null));
														}
		};
		/**
		 * The medium-style date format used for the creation-date column through
		 * DeliverablePartUtil.
		 */
		private DateFormat fDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);

		public DeliverableLabelProvider() {
										// Registered here so artifact label changes reach the
										// viewer. dispose removes it again.
										fStandardLabelProvider.addListener(fLabelProviderListener);
									}

		@Override
		public void update(ViewerCell cell) {
										Object element = cell.getElement();
										if (element instanceof IDeliverable) {
														IDeliverable deliverable = (IDeliverable) element;
														switch (cell.getColumnIndex()) {
														case NAME_INDEX:
																		cell.setText(deliverable.getName());
																		// Archived deliverables are drawn in the widget
																		// shadow color in every column, and all other rows
																		// use the list foreground. Each case repeats the
																		// same rule.
																		cell.setForeground(Display.getDefault().getSystemColor(
																						deliverable.isArchived() ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
																		break;
														case CREATION_DATE_INDEX:
																		cell.setText(DeliverablePartUtil.getFormattedReleaseDate(deliverable,
																						fDateFormatter));
																		cell.setForeground(Display.getDefault().getSystemColor(
																						deliverable.isArchived() ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
																		break;
														case VISIBILITY_INDEX:
																		// A filtered deliverable is shown as
																		// project-internal and any other as public.
																		String text = deliverable.isFiltered() ? Messages.DeliverablePart_PROJECT_INTERNAL_LABEL
																						: Messages.DeliverablePart_PUBLIC_LABEL;
																		cell.setText(text);
																		cell.setForeground(Display.getDefault().getSystemColor(
																						deliverable.isArchived() ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
																		break;
														case ARTIFACT_INDEX:
																		// A null label means the deliverable has no
																		// auditable artifact, or the artifact is not in
																		// fArtifacts. In that case only the color is set for
																		// this cell.
																		ViewerLabel artifactLabel = getArtifactLabel(deliverable);
																		if (artifactLabel != null) {
																						cell.setText(artifactLabel.getText() != null ? artifactLabel.getText() : ""); //$NON-NLS-1$
																						if (artifactLabel.getImage() != null) {
																										cell.setImage(artifactLabel.getImage());
																									}
																					}
																		cell.setForeground(Display.getDefault().getSystemColor(
																						deliverable.isArchived() ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
																		break;
														default:
																		break;
														}
													} else if (element instanceof String) {
																	// The message string shown for an uninitialized
																	// project area fills the name column only.
																	if (cell.getColumnIndex() == NAME_INDEX)
																					cell.setText((String) element);
																} else if (element instanceof PendingUpdateAdapter) {
																	if (cell.getColumnIndex() == NAME_INDEX)
																					cell.setText(((PendingUpdateAdapter) element).getLabel(element));
																}
									}

		/**
		 * Used by the sorter for the artifact column. It never returns null: it returns the empty
		 * string when the artifact is not an auditable handle, was not resolved, or has no label
		 * text.
		 */
		String getArtifactName(IDeliverable deliverable) {
										IAuditable artifact = null;
										if (deliverable.getArtifact() instanceof IAuditableHandle)
														artifact = fArtifacts
																		.get((IAuditableHandle) deliverable.getArtifact());
										String result = null;
										if (artifact != null) {
														ViewerLabel label = new ViewerLabel(null, null);
														fStandardLabelProvider.updateLabel(label, artifact);
														result = label.getText();
													}
										if (result == null)
														result = ""; //$NON-NLS-1$
										return result;
									}

		/**
		 * Does the same lookup but returns the whole label, so the cell can show both text and
		 * image. It returns null when no resolved artifact exists.
		 */
		ViewerLabel getArtifactLabel(IDeliverable deliverable) {
										IAuditable artifact = null;
										if (deliverable.getArtifact() instanceof IAuditableHandle)
														artifact = fArtifacts
																		.get((IAuditableHandle) deliverable.getArtifact());
										if (artifact != null) {
														ViewerLabel label = new ViewerLabel(null, null);
														fStandardLabelProvider.updateLabel(label, artifact);
														return label;
													}
										return null;
									}

		@Override
		public void dispose() {
															// Removes the listener before disposing the
															// delegate. The field is then nulled so a second
															// dispose does nothing.
															if (fStandardLabelProvider != null) {
																			if (fLabelProviderListener != null)
																							fStandardLabelProvider.removeListener(fLabelProviderListener);
																			fStandardLabelProvider.dispose();
																			fStandardLabelProvider = null;
																		}
															super.dispose();
														}
	}

	/**
	 * DEFAULT orders rows with DeliverableWorkingCopy.compare. The other values pick the column
	 * whose values decide the order first.
	 */
	private static enum SortBy {
		DEFAULT,
		NAME,
		CREATION_DATE,
		VISIBILITY,
		ARTIFACT
	}

	private static enum SortMode {
		ASCENDING,
		DESCENDING
	}

	/**
	 * A working copy yields its deliverables and a string yields a single row. Any other input,
	 * including null before resolution, yields one PendingUpdateAdapter row.
	 */
	private static class DeliverableContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object input) {
										if (input instanceof DeliverableWorkingCopy) {
														return ((DeliverableWorkingCopy) input).getDeliverables().toArray();
													}
										if (input instanceof String) {
														return new Object[] { input };
													}
										return new Object[] { new PendingUpdateAdapter() };
									}

		/*
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
		 * java.lang.Object, java.lang.Object)
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/*
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		@Override
		public void dispose() {}
	}

	/**
	 * Compares by the chosen column and falls back to DeliverableWorkingCopy.compare when the
	 * column values tie or cannot be compared. Each column result is multiplied by -1 in ASCENDING
	 * mode and by 1 otherwise.
	 */
	private static class DeliverableSorter extends ViewerSorter {

		private SortBy fSortBy = SortBy.DEFAULT;
		/**
		 * Null until onSort first runs. Null is treated like DESCENDING because the multiplier
		 * checks only for ASCENDING, and onSort always sets it together with fSortBy.
		 */
		private SortMode fSortMode;

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
										IDeliverable d1 = (IDeliverable) e1;
										IDeliverable d2 = (IDeliverable) e2;
										switch (fSortBy) {
										case DEFAULT:
														return DeliverableWorkingCopy.compare(d1, d2);
													case NAME: {
														String name1 = d1.getName();
														String name2 = d2.getName();
														// Null or equal names fall through to the default
														// order. Example: the collator ranks "Alpha" before
														// "Beta" with a negative result. ASCENDING negates
														// it, so Beta comes first, while DESCENDING keeps
														// Alpha first.
														if (name1 != null && name2 != null && !name1.equals(name2)) {
																		return CollatorCache.getInstance().compare(name1, name2)
																						* (fSortMode == SortMode.ASCENDING ? -1 : 1);
																	}
														break;
													}
													case CREATION_DATE: {
														Timestamp d1Date = DeliverablePartUtil.getReleaseDate(d1);
														Timestamp d2Date = DeliverablePartUtil.getReleaseDate(d2);

														// Without a multiplier: two dates give 1 if d1 is
														// later and -1 if it is earlier. A dated d1 against
														// an undated d2 gives -1, and the reverse gives 1.
														// Equal dates or both undated fall back to the
														// default order.
														int dataRes = 0;
														if (d1Date != null && d2Date != null)
																		dataRes = d1Date.after(d2Date) ? 1 : (d2Date.after(d1Date) ? -1 : 0);
														else if (d1Date != null && d2Date == null)
																		dataRes = -1;
														else if (d1Date == null && d2Date != null)
																		dataRes = 1;

														// Tracing with the multiplier: ASCENDING puts
														// undated releases first, then dates from latest to
														// earliest. DESCENDING puts the earliest date first
														// and undated releases last.
														if (dataRes != 0)
																		return dataRes * (fSortMode == SortMode.ASCENDING ? -1 : 1);
														break;
													}
													case VISIBILITY: {
														if (d1.isFiltered() != d2.isFiltered()) {
																		// Unmultiplied, a filtered (project-internal)
																		// deliverable sorts after a public one. ASCENDING
																		// puts internal ones first.
																		int res = d1.isFiltered() ? 1 : -1;
																		return res * (fSortMode == SortMode.ASCENDING ? -1 : 1);
																	}
														break;
													}
													case ARTIFACT:
														// Artifact names come from the viewer's own label
														// provider, so this case needs a
														// DeliverableLabelProvider. With any other provider
														// it falls back to the default order.
														IBaseLabelProvider labelProvider = ((StructuredViewer) viewer).getLabelProvider();
														if (labelProvider instanceof DeliverableLabelProvider) {
																		String artifactName1 = ((DeliverableLabelProvider) labelProvider)
																						.getArtifactName(d1);
																		String artifactName2 = ((DeliverableLabelProvider) labelProvider)
																						.getArtifactName(d2);

																		if (artifactName1 != null && artifactName2 != null
																						&& !artifactName1.equals(artifactName2)) {
																						return CollatorCache.getInstance().compare(artifactName1,
																										artifactName2)
																										* (fSortMode == SortMode.ASCENDING ? -1 : 1);
																					}
																	}
														break;
													default:
														break;

													}
										// The tie-breaker for every column keeps rows with equal
										// column values in the working copy's own order.
										return DeliverableWorkingCopy.compare(d1, d2);
									}

		/**
		 * onSort calls this and setSortMode before refreshing the viewer. Without a refresh the
		 * new order is not applied.
		 */
		void setSortBy(SortBy sortBy) {
										fSortBy = sortBy;
									}

		void setSortMode(SortMode sortMode) {
										fSortMode = sortMode;
									}
	}

	/**
	 * Hides archived deliverables unless the check box is on. Rows that are not deliverables, such
	 * as the message or the placeholder, always pass.
	 */
	private class DeliverableFilter extends ViewerFilter {

		/*
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
		 * java.lang.Object)
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
										if (element instanceof IDeliverable) {
														return fShowArchived || !((IDeliverable) element).isArchived();
													}
										return true;
									}
	}

	/**
	 * Opens the release dialog, creates the deliverable in the working copy and inserts it into
	 * the viewer. It gives the new deliverable a sequence value one above the current maximum.
	 */
	private class AddAction extends Action implements IUpdate {

		public AddAction() {
										super(Messages.DeliverablePart_ADD);
										// Each constructor computes its enabled state at once. The
										// context menu builds fresh instances and shows only those
										// that are enabled.
										update();
									}

		@Override
		public void run() {
										DeliverableDialog dialog = new DeliverableDialog(fViewer.getControl().getShell(),
														DeliverableDialog.ADD_DELIVERABLE_TITLE);
										// The names of all deliverables, archived ones included,
										// are passed as unavailable, so a hidden archived name
										// cannot be reused.
										dialog.setUnavailable(getExistingNames());
										if (dialog.open() != Window.OK)
														return;

										IDeliverable deliverable = fWorkingCopy.createDeliverable(dialog.getName());
										// Starting at -1 means a working copy with no deliverables
										// gives 0. Example: existing values 0, 1 and 4 give the
										// new deliverable 5.
										int max = -1;
										Set<IDeliverable> deliverables = fWorkingCopy.getDeliverables();
										for (IDeliverable current : deliverables) {
														int seq = ((Deliverable) current).getSequenceValue();
														if (seq > max)
																		max = seq;
													}
										((Deliverable) deliverable).setSequenceValue(max + 1);

										deliverable.setCreationDate(dialog.getCreationDate());
										deliverable.setHTMLDescription(dialog.getDescription());
										deliverable.setFiltered(dialog.isFiltered());
										// add places the new element according to the current
										// sorter and filter without a full refresh. The element is
										// then selected and scrolled into view.
										fViewer.add(deliverable);
										fViewer.setSelection(new StructuredSelection(deliverable));
										fViewer.reveal(deliverable);
									}

		private List<String> getExistingNames() {
										List<String> names = new ArrayList<String>();
										for (IDeliverable deliverable : fWorkingCopy.getDeliverables()) {
														names.add(deliverable.getName());
													}
										return names;
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(fWorkingCopy != null);
									}
	}

	private class EditAction extends Action implements IUpdate {

		public EditAction() {
										super(Messages.DeliverablePart_EDIT);
										update();
									}

		@Override
		public void run() {
										IStructuredSelection structuredSelection = (IStructuredSelection) fViewer
														.getSelection();
										// Double-clicks also run this through a fresh EditAction,
										// so this guard rejects empty and multiple selections.
										if (structuredSelection.size() != 1)
														return;

										IDeliverable deliverable = (IDeliverable) structuredSelection.getFirstElement();

										// The dialog helper receives a copy of all deliverables in
										// the working copy alongside the one being edited.
										List<IDeliverable> deliverables = new ArrayList<IDeliverable>(
														fWorkingCopy.getDeliverables());
										boolean result = DeliverablePartUtil.openEditDeliverableDialog(getShell(),
														DeliverableDialog.EDIT_DELIVERABLE_TITLE, deliverable, deliverables);
										// Only the edited row's labels are updated, and only when
										// the dialog reports a change.
										if (result)
														fViewer.refresh(deliverable, true);
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(fWorkingCopy != null
														&& ((IStructuredSelection) fViewer.getSelection()).size() == 1);
									}
	}

	/**
	 * Archives every selected deliverable that is not yet archived, after a confirmation. The
	 * prompt names the release when there is one and gives the count when there are several.
	 */
	private class ArchiveAction extends Action implements IUpdate {

		public ArchiveAction() {
										super(Messages.DeliverablePart_ARCHIVE);
										update();
									}

		@Override
		public void run() {
										List<IDeliverable> deliverables = new ArrayList<IDeliverable>();
										for (Object o : ((IStructuredSelection) fViewer.getSelection()).toList()) {
														if (o instanceof IDeliverable) {
																		IDeliverable deliverable = (IDeliverable) o;
																		if (!deliverable.isArchived())
																						deliverables.add(deliverable);
																	}
													}
										// A selection holding only archived rows or
										// non-deliverables does nothing and shows no prompt.
										if (deliverables.isEmpty())
														return;

										String message;
										if (deliverables.size() == 1)
														message = NLS.bind(Messages.DeliverablePart_ARCHIVE_RELEASE,
																		deliverables.get(0).getName());
										else
														message = NLS.bind(Messages.DeliverablePart_ARCHIVE_RELEASES, deliverables.size());
										boolean confirmed = MessageDialog.openQuestion(getShell(),
														Messages.DeliverablePart_CONFIRM_ARCHIVE,
														message);
										if (!confirmed)
														return;

										for (IDeliverable deliverable : deliverables)
														deliverable.setArchived(true);
										// The refresh re-applies the filter, so the newly archived
										// rows disappear unless archived rows are shown. Setting
										// the selection to itself fires the selection events
										// again, and ActionButton relies on those events to update
										// the buttons.
										fViewer.refresh();
										fViewer.setSelection(fViewer.getSelection());
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(fWorkingCopy != null
														&& hasUnarchived((IStructuredSelection) fViewer.getSelection()));
									}

		/**
		 * Returns true when any selected element is a deliverable that is not archived.
		 */
		private boolean hasUnarchived(IStructuredSelection selection) {
										for (Object element : selection.toList()) {
														if (element instanceof IDeliverable && !((IDeliverable) element).isArchived())
																		return true;
													}
										return false;
									}
	}

	/**
	 * Unarchives selected archived deliverables without confirmation. It refreshes only if at
	 * least one changed. This action has no button in createEditButtons; it is offered in the
	 * context menu.
	 */
	private class UnarchiveAction extends Action implements IUpdate {

		public UnarchiveAction() {
										super(Messages.DeliverablePart_UNARCHIVE);
										update();
									}

		@Override
		public void run() {
										boolean changed = false;
										for (Object o : ((IStructuredSelection) fViewer.getSelection()).toList()) {
														if (o instanceof IDeliverable) {
																		IDeliverable deliverable = (IDeliverable) o;
																		if (deliverable.isArchived()) {
																						deliverable.setArchived(false);
																						changed = true;
																					}
																	}
													}
										if (changed) {
														fViewer.refresh();
														fViewer.setSelection(fViewer.getSelection());
													}
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(fWorkingCopy != null
														&& hasArchived((IStructuredSelection) fViewer.getSelection()));
									}

		private boolean hasArchived(IStructuredSelection selection) {
										for (Object element : selection.toList()) {
														if (element instanceof IDeliverable && ((IDeliverable) element).isArchived())
																		return true;
													}
										return false;
									}
	}

	/**
	 * Moves each selected deliverable one visible position earlier in the working copy's default
	 * order, then renumbers the sequence values of all deliverables from that order.
	 */
	private class MoveUpAction extends Action implements IUpdate {

		public MoveUpAction() {
										super(Messages.DeliverablePart_UP);
										update();
									}

		@Override
		public void run() {
										if (fWorkingCopy == null)
														return;

										// The move works on the working copy's default order, not
										// on the column sort the table currently shows.
										List<IDeliverable> deliverables = getSortedDeliverables();
										List<IDeliverable> selection = getSortedSelection(deliverables);

										moveUp(deliverables, selection);
										updateSequenceValue(deliverables);

										fViewer.refresh();
										fViewer.setSelection(fViewer.getSelection());
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(shouldEnable());
									}

		private boolean shouldEnable() {
										if (fWorkingCopy == null)
														return false;

										return canMoveUp((IStructuredSelection) fViewer.getSelection());
									}

		/**
		 * indices are the selected rows' table positions, sorted ascending. The action is enabled
		 * when some selected row has an unselected row directly above it. Example: rows [0, 1, 3]
		 * give true because 3 > 2. Rows [0, 1] give false because the block already starts at the
		 * top.
		 */
		private boolean canMoveUp(IStructuredSelection selection) {
										List<Integer> indices = getIndices(selection);
										boolean foundGap = false;
										int last = -1;
										for(Integer index : indices) {
														if(index > last+1) {
																		foundGap = true;
																		break;
																	}
														last = index;
													}
										return foundGap;
									}
	}

	private class MoveDownAction extends Action implements IUpdate {

		public MoveDownAction() {
										super(Messages.DeliverablePart_DOWN);
										update();
									}

		@Override
		public void run() {
										if (fWorkingCopy == null)
														return;

										List<IDeliverable> deliverables = getSortedDeliverables();
										// Reversing the list turns "down" into "up", so moveUp can
										// be reused. The list is reversed back before renumbering.
										Collections.reverse(deliverables);
										List<IDeliverable> selection = getSortedSelection(deliverables);

										moveUp(deliverables, selection);

										Collections.reverse(deliverables);
										updateSequenceValue(deliverables);

										fViewer.refresh();
										fViewer.setSelection(fViewer.getSelection());
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(shouldEnable());
									}

		private boolean shouldEnable() {
										if (fWorkingCopy == null)
														return false;
										return canMoveDown((IStructuredSelection) fViewer.getSelection());
									}

		/**
		 * Mirrors canMoveUp from the bottom, with last starting at the row count. Example: with 5
		 * rows and selection [2, 4], 4 is not below 4, so last becomes 4. Then 2 is below 3, which
		 * finds a gap and enables the action.
		 */
		private boolean canMoveDown(IStructuredSelection selection) {
										List<Integer> indices = getIndices(selection);
										Collections.reverse(indices);
										boolean foundGap = false;
										int last = fViewer.getTable().getItemCount();
										for(Integer index : indices) {
														if(index < last-1) {
																		foundGap = true;
																		break;
																	}
														last = index;
													}
										return foundGap;
									}
	}

	/**
	 * Returns a copy of the working copy's deliverables sorted by DeliverableWorkingCopy.compare,
	 * the same order the DEFAULT sort shows.
	 */
	private List<IDeliverable> getSortedDeliverables() {
										List<IDeliverable> deliverables = new ArrayList<IDeliverable>(fWorkingCopy
														.getDeliverables());
										Collections.sort(deliverables, new Comparator<IDeliverable>() {
											@Override
											public int compare(IDeliverable o1, IDeliverable o2) {
																			return DeliverableWorkingCopy.compare(o1, o2);
																		}
										});
										return deliverables;
									}

	/**
	 * Keeps only deliverables from the current selection and sorts them by their position in
	 * order. moveUp therefore handles the one nearest the front first: the top row for MoveUp, and
	 * the bottom row for MoveDown because its list is reversed.
	 */
	private List<IDeliverable> getSortedSelection(final List<IDeliverable> order) {
										List<IDeliverable> selection = new ArrayList<IDeliverable>();
										for (Object element : ((IStructuredSelection) fViewer.getSelection())
														.toList()) {
														if (element instanceof IDeliverable)
																		selection.add((IDeliverable) element);
													}
										Collections.sort(selection, new Comparator<IDeliverable>() {
											@Override
											public int compare(IDeliverable o1, IDeliverable o2) {
																			return order.indexOf(o1) - order.indexOf(o2);
																		}
										});
										return selection;
									}

	/**
	 * Each selected deliverable moves in front of the nearest earlier deliverable. It steps over
	 * archived ones while they are hidden, and never passes another selected one, so a selected
	 * block at the front stays put. Example: [A, B(archived), C] with C selected and archived
	 * hidden moves the index from B to A and gives [C, A, B]. The target index is always below the
	 * current position, so removing the element first does not shift it.
	 */
	private void moveUp(List<IDeliverable> deliverables, List<IDeliverable> selection) {
										for (IDeliverable deliverable : selection) {
														int index = deliverables.indexOf(deliverable) - 1;
														if (!fShowArchived) {
																		while (index >= 0 && deliverables.get(index).isArchived())
																						index--;
																	}
														if (index >= 0 && !selection.contains(deliverables.get(index))) {
																		deliverables.remove(deliverable);
																		deliverables.add(index, deliverable);
																	}
													}
									}

	/**
	 * Numbers from the end: the last element gets 0 and the first gets n-1. Example: [C, A, B]
	 * gives B=0, A=1, C=2. A value is written only where it differs, so deliverables already in
	 * place are left untouched.
	 */
	private void updateSequenceValue(List<IDeliverable> deliverables) {
										int n = deliverables.size();
										for(int i=0; i<n; i++) {
														Deliverable deliverable = (Deliverable)deliverables.get(n-i-1);
														if(deliverable.getSequenceValue() != i)
																		deliverable.setSequenceValue(i);
													}
									}

	/**
	 * Returns the selected elements' row positions in the table, sorted ascending. An element not
	 * found gives -1.
	 */
	private List<Integer> getIndices(IStructuredSelection selection) {
										List<Integer> indices = new ArrayList<Integer>();
										for (Object element : selection.toList())
														indices.add(indexOf(element));
										Collections.sort(indices);
										return indices;
									}

	/**
	 * Searches the rows currently in the table by identity. Rows hidden by the filter are not
	 * found and give -1.
	 */
	private int indexOf(Object element) {
										int index = -1;
										int n = fViewer.getTable().getItemCount();
										for (int i = 0; i < n; i++) {
														Object current = fViewer.getElementAt(i);
														if (current == element) {
																		index = i;
																		break;
																	}
													}
										return index;
									}

	/**
	 * Opens the artifact of each selected deliverable in a user-visible background job.
	 * Deliverables without an artifact, and artifacts for which no hyperlink reference can be
	 * created, are skipped.
	 */
	private class OpenArtifactAction extends Action implements IUpdate {

		public OpenArtifactAction() {
										super(Messages.DeliverablePart_OPEN_ARTIFACT);
										update();
									}

		@Override
		public void run() {
										// The selection is read on the UI thread before the job
										// starts, and the job loops over that captured selection.
										final IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
										Job job = new FoundationJob(Messages.DeliverablePart_OPEN_ARTIFACT) {

											@Override
											protected IStatus runProtected(IProgressMonitor monitor) {
															for (Object element : selection.toList()) {
																			if (!(element instanceof IDeliverable))
																							continue;
																			IItemHandle artifact = ((IDeliverable) element)
																							.getArtifact();
																			if (artifact == null)
																							continue;
																			URIReference reference = Hyperlinks.create(artifact,
																							monitor);
																			if (reference == null)
																							continue;
																			Hyperlinks.open(reference.getURI(), null, monitor);
																		}
															return Status.OK_STATUS;
														}
										};
										job.setUser(true);
										job.schedule();
									}

		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		@Override
		public void update() {
										setEnabled(fWorkingCopy != null
														&& hasArtifact((IStructuredSelection) fViewer.getSelection()));
									}

		private boolean hasArtifact(IStructuredSelection selection) {
										for (Object element : selection.toList()) {
														if (element instanceof IDeliverable
																		&& ((IDeliverable) element).getArtifact() != null)
																		return true;
													}
										return false;
									}
	}

	/**
	 * Binds an action to a push button. The button takes the action's text and enabled state, and
	 * a click runs the action only if it is still enabled. For IUpdate actions, enablement is
	 * recomputed after each post-selection change, so button states move only when the viewer's
	 * selection events fire.
	 */
	static class ActionButton {
		private StructuredViewer fViewer;
		IAction fAction;
		Button fButton;

		public ActionButton(StructuredViewer viewer, final IAction action, Button button) {
										fViewer = viewer;
										fAction = action;
										fButton = button;
										fButton.setText(fAction.getText());
										fButton.setEnabled(fAction.isEnabled());
										fButton.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			if (fAction.isEnabled()) {
																							fAction.run();
																						}
																		}
										});
										if (fAction instanceof IUpdate) {
														fViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
															@Override
															public void selectionChanged(SelectionChangedEvent event) {
																			((IUpdate) fAction).update();
																			fButton.setEnabled(fAction.isEnabled());
																		}
														});
													}
									}
	}

	/**
	 * Builds a two-column grid in creation order: a wrapping label across both columns, then the
	 * table beside the move buttons, then the edit buttons below. Creating these in another order
	 * would move them to other grid cells.
	 */
	@Override
	public void createContent(Composite parent) {
										parent.setLayout(new GridLayout(2, false));

										final Composite composite = new Composite(parent, SWT.NONE) {
											@Override
											public Point computeSize(int hint, int hint2, boolean changed) {
																			Point size = super.computeSize(hint, hint2, changed);
																			// make the label very small so the table
																			// gets the space
																			size.x = 100;
																			return size;
																		}
										};
										composite.setLayout(new FillLayout());
										// The label spans both columns. Its composite reports a
										// fixed width of 100, so the wrapping text never forces
										// the grid wider than the table.
										composite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

										Label label = new Label(composite, SWT.WRAP);
										label.setText(Messages.DeliverablePart_DEFINE_RELEASES);

										// One sorter instance is shared by all four header
										// listeners and the viewer, so whichever header was
										// clicked last defines the sort.
										DeliverableSorter sorter = new DeliverableSorter();

										// SWT.MULTI allows the multi-row selections that archive,
										// unarchive and the move actions work on.
										Table table = ConstrainedTableViewer.createTable(parent, this.getSite().getToolkit(),
														SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, false);

										final TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
										nameColumn.setText(NAME_LABEL);
										nameColumn.setResizable(true);
										nameColumn.setWidth(100);
										nameColumn.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			onSort(sorter, table, nameColumn, SortBy.NAME);
																		}
										});

										final TableColumn dateColumn = new TableColumn(table, SWT.LEFT);
										dateColumn.setText(CREATION_DATE_LABEL);
										dateColumn.setResizable(true);
										dateColumn.setWidth(100);
										dateColumn.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			onSort(sorter, table, dateColumn, SortBy.CREATION_DATE);
																		}
										});

										final TableColumn visibilityColumn = new TableColumn(table, SWT.LEFT);
										visibilityColumn.setText(VISIBILITY_LABEL);
										visibilityColumn.setResizable(true);
										visibilityColumn.setWidth(100);
										visibilityColumn.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			onSort(sorter, table, visibilityColumn, SortBy.VISIBILITY);
																		}
										});

										final TableColumn artifactColumn = new TableColumn(table, SWT.LEFT);
										artifactColumn.setText(ARTIFACT_LABEL);
										artifactColumn.setResizable(true);
										artifactColumn.setWidth(100);
										artifactColumn.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			onSort(sorter, table, artifactColumn, SortBy.ARTIFACT);
																		}
										});

										fViewer = new TableViewer(table);
										fViewer.getControl().setLayoutData(
														new GridData(SWT.FILL, SWT.FILL, true, true));
										// This key and value are what the Eclipse form toolkit
										// reads when it paints borders, so the table gets a
										// text-style border.
										fViewer.getControl().setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
										fViewer.getTable().setHeaderVisible(true);
										fViewer.getTable().setLinesVisible(true);

										fViewer.setColumnProperties(new String[] { NAME_LABEL, CREATION_DATE_LABEL,
														VISIBILITY_LABEL, ARTIFACT_LABEL });
										// The providers, sorter and filter are installed here, but
										// the input is set later by resolveInput's UI step.
										fViewer.setContentProvider(new DeliverableContentProvider());
										fViewer.setLabelProvider(new DeliverableLabelProvider());
										fViewer.setSorter(sorter);
										fViewer.setFilters(new ViewerFilter[] { new DeliverableFilter() });

										// Opening a row, for example by double-click, runs a fresh
										// EditAction, which edits only when exactly one row is
										// selected.
										fViewer.addOpenListener(new IOpenListener() {
											@Override
											public void open(OpenEvent event) {
															IAction editAction = new EditAction();
															if (editAction.isEnabled()) {
																			editAction.run();
																		}
														}
										});

										// Artifact tooltips appear only over the artifact column.
										// mapElement matches the pointer's column by creation
										// index, doResolve swaps the deliverable for its artifact
										// handle, and openRequested opens that artifact in a
										// background job.
										new TooltipSupport(table, true, true) {

											@Override
											protected Object mapElement(int x, int y) {
																			Utils.ColumnPosition column = Utils.mapColumn(table, x);
																			if (column != null && column.creationIndex == table.indexOf(artifactColumn))
																							return super.mapElement(x, y);
																			return null;
																		}

											@Override
											protected Object doResolve(Object element) {
																			if (element instanceof IDeliverable) {
																							return ((IDeliverable) element).getArtifact();
																						}
																			return null;
																		}

											@Override
											protected void openRequested(Object selected) {
																			final Object element = selected;
																			new FoundationJob(Messages.DeliverablePart_OPEN_ARTIFACT) {
																								@Override
																								protected IStatus runProtected(IProgressMonitor monitor) {
																												if (!(element instanceof IDeliverable))
																																return Status.OK_STATUS;
																												IItemHandle artifact = ((IDeliverable) element)
																																.getArtifact();
																												if (artifact == null)
																																return Status.OK_STATUS;
																												URIReference reference = Hyperlinks.create(artifact,
																																monitor);
																												if (reference == null)
																																return Status.OK_STATUS;
																												Hyperlinks.open(reference.getURI(), null, monitor);
																												return Status.OK_STATUS;
																											}
																							}.schedule();
																		}
										};
										// The context menu is attached after the viewer exists,
										// because the menu is created on its control.
										addContextMenu();

										Composite composite2 = new Composite(parent, SWT.NONE);
										composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

										createMoveButtons(fViewer, composite2);

										Composite composite3 = new Composite(parent, SWT.NONE);
										GridData gridData = new GridData(GridData.FILL, SWT.CENTER, false, false);
										gridData.minimumWidth = 50;

										composite3.setLayoutData(gridData);

										createEditButtons(fViewer, composite3);

										com.ibm.team.workitem.rcp.ui.internal.util.Utils.updateColumnWidths(
														fViewer.getTable(), new int[] {});

										// Registers the table's selection with the editor site so
										// other site components can follow it.
										this.getSite().registerSelectionProvider(fViewer, fViewer.getControl());
									}

	/**
	 * A click on the current sort column flips the order, and a click on a new column starts in
	 * DESCENDING. Example: the first click on Name gives DESCENDING with an UP arrow. The second
	 * reads UP and switches to ASCENDING with a DOWN arrow. The third reads DOWN and returns to
	 * DESCENDING. The arrow is always the opposite of what the mode's name suggests.
	 */
	private void onSort(DeliverableSorter sorter, Table table, TableColumn newSortColumn, SortBy sortField) {
										TableColumn sortColumn = table.getSortColumn();
										int sortDirection = table.getSortDirection();
										sorter.setSortBy(sortField);
										if (sortColumn == newSortColumn)
														sorter.setSortMode(sortDirection == SWT.UP ? SortMode.ASCENDING
																		: SortMode.DESCENDING);
										else
														sorter.setSortMode(SortMode.DESCENDING);
										table.setSortColumn(newSortColumn);
										table
														.setSortDirection(sorter.fSortMode == SortMode.ASCENDING ? SWT.DOWN : SWT.UP);
										fViewer.refresh();
									}

	/**
	 * The menu is emptied and rebuilt each time it opens. New action instances compute their
	 * enablement from the current selection, and only enabled ones are added. Add, edit, archive,
	 * unarchive and open-artifact can appear, but the move actions do not.
	 */
	private void addContextMenu() {
										MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
										menuMgr.setRemoveAllWhenShown(true);
										menuMgr.addMenuListener(new IMenuListener() {
											@Override
											public void menuAboutToShow(IMenuManager manager) {
																			IAction add = new AddAction();
																			if (add.isEnabled())
																							manager.add(add);
																			IAction edit = new EditAction();
																			if (edit.isEnabled())
																							manager.add(edit);
																			IAction archive = new ArchiveAction();
																			if (archive.isEnabled())
																							manager.add(archive);
																			IAction unarchive = new UnarchiveAction();
																			if (unarchive.isEnabled())
																							manager.add(unarchive);
																			IAction openArtifact = new OpenArtifactAction();
																			if (openArtifact.isEnabled())
																							manager.add(openArtifact);
																			// The "additions" separator, together with
																			// registerContextMenu below, gives other
																			// contributions a place in this menu.
																			manager.add(new Separator("additions")); //$NON-NLS-1$
																		}
										});
										Menu menu = menuMgr.createContextMenu(fViewer.getControl());
										fViewer.getControl().setMenu(menu);
										getSite().registerContextMenu(
														getSite().getId(this) + ".deliverableViewer", menuMgr, fViewer); //$NON-NLS-1$
									}

	/**
	 * Stacks the up and down buttons in a single-column grid with no margins. The buttons start
	 * with empty text, which ActionButton replaces with the action's label.
	 */
	private void createMoveButtons(final TableViewer viewer, Composite parent) {
										GridLayout gd = new GridLayout();
										gd.marginWidth = 0;
										gd.marginHeight = 0;
										parent.setLayout(gd);
										Button up = getSite().getToolkit().createButton(parent, "", SWT.NONE); //$NON-NLS-1$
										up.setLayoutData(new GridData(GridData.FILL, SWT.FILL, false, false));
										new ActionButton(viewer, new MoveUpAction(), up);

										Button down = getSite().getToolkit().createButton(parent, "", //$NON-NLS-1$
														SWT.NONE);
										down.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
										new ActionButton(viewer, new MoveDownAction(), down);
									}

	/**
	 * A five-column row holds add, edit, archive, open artifact and the "show archived" check box.
	 * The check box grabs the spare width and sits at the end.
	 */
	private void createEditButtons(final TableViewer viewer, Composite parent) {

										GridLayout gd = new GridLayout(5, false);
										gd.marginWidth = 0;
										gd.marginHeight = 0;
										parent.setLayout(gd);

										Button add = getSite().getToolkit().createButton(parent, "", SWT.NONE); //$NON-NLS-1$
										add.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
										new ActionButton(viewer, new AddAction(), add);

										Button edit = getSite().getToolkit().createButton(parent, "", SWT.NONE); //$NON-NLS-1$
										edit.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
										new ActionButton(viewer, new EditAction(), edit);

										Button archive = getSite().getToolkit().createButton(parent, "", SWT.NONE); //$NON-NLS-1$
										archive.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
										new ActionButton(viewer, new ArchiveAction(), archive);

										Button openArtifact = getSite().getToolkit().createButton(parent, "", //$NON-NLS-1$
														SWT.NONE);
										openArtifact.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false,
														false));
										new ActionButton(viewer, new OpenArtifactAction(), openArtifact);

										final Button showArchived = new Button(parent, SWT.CHECK | SWT.FLAT);
										showArchived.setText(Messages.DeliverablePart_SHOW_ARCHIVED);
										showArchived.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));
										showArchived.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
																			// Changing the flag re-runs the filter. Setting the
																			// selection to itself fires the selection events
																			// again, so the buttons recompute their state.
																			fShowArchived = showArchived.getSelection();
																			fViewer.refresh();
																			fViewer.setSelection(fViewer.getSelection());
																		}
										});
									}

	/**
	 * Reports false until a working copy has been resolved.
	 */
	public boolean isDirty() {
										if (fWorkingCopy != null && fWorkingCopy.isDirty())
														return true;
										return false;
									}

	/**
	 * The background step resolves the working copy and its artifacts and stores the result in
	 * fields. The UI step then pushes fInput into the viewer.
	 */
	private void resolveInput() {
										UIUpdaterJob job = new UIUpdaterJob(Messages.DeliverablePart_RESOLVING_RELEASES) {
											@Override
											public IStatus runInBackground(IProgressMonitor monitor) {
															// Without a project area the job cancels and the
															// viewer keeps its previous input.
															if (fProjectArea == null)
																			return Status.CANCEL_STATUS;
															if (!fProjectArea.isInitialized()) {
																			// For an uninitialized project area a message string
																			// becomes the input, shown as one row. fWorkingCopy
																			// is not touched, so on first use the actions stay
																			// disabled.
																			fInput = Messages.DeliverablePart_PROJECT_AREA_NOT_INITIALIZED;
																			return Status.OK_STATUS;
																		}

															try {
																			ITeamRepository teamRepository = (ITeamRepository) fProjectArea.getOrigin();
																			IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
																							.getClientLibrary(IWorkItemClient.class);

																			// The cast to the internal WorkItemClient reaches
																			// resolveDeliverableWorkingCopy.
																			fWorkingCopy = ((WorkItemClient) workItemClient)
																							.resolveDeliverableWorkingCopy(fProjectArea, monitor);
																			// Edits in the working copy now mark the editor
																			// dirty through fWorkingCopyListener.
																			fWorkingCopy.setDirtyListener(fWorkingCopyListener);

																			// Only artifacts that are auditable handles are
																			// queued, each with a full profile for its own item
																			// type. One resolve call then fetches them all.
																			AuditableBatchResolver resolver = new AuditableBatchResolver(
																							workItemClient);
																			for (IDeliverable deliverable : fWorkingCopy
																							.getDeliverables())
																							if (deliverable.getArtifact() instanceof IAuditableHandle)
																											resolver
																															.add(
																																			ItemProfile
																																							.createFullProfile(deliverable
																																											.getArtifact().getItemType()),
																																			(IAuditableHandle) deliverable.getArtifact());
																			resolver.resolve(monitor);
																			// fArtifacts is assigned only after resolve returns.
																			// The input is set last, after both the working copy
																			// and the artifacts are in place.
																			fArtifacts = resolver;

																			fInput = fWorkingCopy;
																			return Status.OK_STATUS;
																		} catch (TeamRepositoryException x) {
																			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
																							x.getMessage(), x);
																		}
														}

											/*
											 * @see
											 * com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse.core.runtime.IProgressMonitor
											 * )
											 */
											@Override
											public IStatus runInUI(IProgressMonitor monitor) {
															// The viewer may not exist yet, if setInput ran
															// before createContent, or may already be disposed.
															// In either case the result stays only in fInput.
															if (fViewer != null && !fViewer.getControl().isDisposed()) {
																			fViewer.setInput(fInput);
																			// Clearing the selection fires selection events,
																			// which make the ActionButtons recompute their
																			// enabled state for the new input.
																			fViewer.setSelection(StructuredSelection.EMPTY);
																		}
															return Status.OK_STATUS;
														}
										};
										// Neither a user job nor a system job, so it shows in the
										// progress view without opening a progress dialog.
										job.setUser(false);
										job.setSystem(false);
										job.schedule();
									}

	/*
	 * @see com.ibm.team.ui.editor.TeamFormPart#setInput(java.lang.Object)
	 */
	@Override
	public void setInput(Object input) {
										// Other input types are ignored. handleStale calls this
										// again with a freshly fetched project area to reload
										// everything.
										if (input instanceof WorkItemProjectAreaEditorInput) {
														fProjectArea = ((WorkItemProjectAreaEditorInput) input).getProjectArea();
														IItemManager itemManager = ((ITeamRepository) fProjectArea.getOrigin())
																		.itemManager();
														itemManager.addItemChangeListener(IDeliverable.ITEM_TYPE, fSharedItemListener);
														resolveInput();
													}
									}

	/**
	 * Does nothing unless a resolved working copy is dirty. Any failure marks the caller's monitor
	 * as canceled, so the caller can tell the save did not complete.
	 */
	public void save(IProgressMonitor monitor) {
										if (fWorkingCopy != null && fWorkingCopy.isDirty()) {
														try {
																		// Runs forked off the UI thread and cancelable.
																		// Repository failures come back wrapped in an
																		// InvocationTargetException.
																		getSite().getWorkbenchPage().getWorkbenchWindow().run(true, true,
																						new IRunnableWithProgress() {
																							@Override
																							public void run(IProgressMonitor monitor)
																											throws InvocationTargetException, InterruptedException {
																											try {
																															fWorkingCopy.save(monitor);
																														} catch (TeamRepositoryException x) {
																															throw new InvocationTargetException(x);
																														}
																										}
																						});
																		// After a successful save the viewer is refreshed to
																		// show the saved state.
																		fViewer.refresh();
																	} catch (InvocationTargetException x) {
																	Throwable cause = x.getCause();
																	// A stale-data conflict goes to the reload prompt.
																	// Every other cause is reported in a dialog and
																	// logged.
																	if (cause instanceof MultiStaleDataException) {
																					handleStale((MultiStaleDataException) cause);
																					monitor.setCanceled(true);
																				} else {
																					ExceptionDescriptionUI
																									.handleDescription(
																													getSite().getWorkbenchPage().getWorkbenchWindow(),
																													ExceptionDescription.findDescription(
																																	Messages.DeliverablePart_SAVING_RELEASES,
																																	cause));
																					WorkItemIDEUIPlugin.getDefault().log("Error while saving releases", x); //$NON-NLS-1$
																					monitor.setCanceled(true);
																				}
																} catch (InterruptedException x) {
																	monitor.setCanceled(true);
																}
													}
									}

	private Shell getShell() {
										return getSite().getWorkbenchPage().getWorkbenchWindow().getShell();
									}

	/**
	 * Asks on the UI thread whether to discard local changes after a save conflict. On yes it
	 * refetches the project area, refreshes every known shared deliverable, drops the working copy
	 * and re-runs setInput. On no the local edits are kept. Cancellation between steps makes the
	 * job return CANCEL_STATUS.
	 */
	private void handleStale(MultiStaleDataException x) {
										UIJob staleJob = new FoundationUIJob(Messages.DeliverablePart_HANDLING_STALE_DATA) {
											@Override
											public IStatus runProtectedInUI(IProgressMonitor monitor) {
															if (fProjectArea == null)
																			return Status.CANCEL_STATUS;
															if (MessageDialog
																			.openQuestion(
																							getShell(),
																							Messages.DeliverablePart_SAVE_CONFLICT,
																							Messages.DeliverablePart_SAVE_CONFLICT_DISCARD)) {
																			try {
																							PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
																											new IRunnableWithProgress() {
																												@Override
																												public void run(IProgressMonitor monitor)
																																throws InvocationTargetException,
																																InterruptedException {
																																// Four work units are declared, of which 1 and then
																																// 2 are reported.
																																monitor.beginTask(
																																				Messages.DeliverablePart_REFRESHING_ITEMS, 4);
																																ITeamRepository repo = (ITeamRepository) fProjectArea
																																				.getOrigin();
																																// refresh the latest copy of the project area
																																try {
																																				// IItemManager.REFRESH makes the fetch go to the
																																				// repository instead of the local cache.
																																				fProjectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(
																																								fProjectArea.getItemHandle(), IItemManager.REFRESH,
																																								monitor);
																																			} catch (TeamRepositoryException x) {
																																				throw new InvocationTargetException(
																																								x,
																																								Messages.DeliverablePart_ERROR_REFRESHING_PROJECT_AREA);
																																			}
																																monitor.worked(1);

																																if (monitor.isCanceled())
																																				throw new InterruptedException();

																																// refresh all the cached releases
																																try {
																																				// All deliverables the item manager has cached are
																																				// refreshed, not just those of this project area.
																																				List cachedDeliverables = repo.itemManager()
																																								.getKnownSharedItems(
																																												IDeliverable.ITEM_TYPE);
																																				repo.itemManager()
																																								.refreshSharedItems(cachedDeliverables,
																																												monitor);
																																			} catch (TeamRepositoryException x) {
																																				throw new InvocationTargetException(
																																								x,
																																								Messages.DeliverablePart_ERROR_REFRESHING_RELEASES);
																																			}
																																monitor.worked(2);

																																if (monitor.isCanceled())
																																				throw new InterruptedException();

																																// Dropping the working copy disables the actions and
																																// makes isDirty false until setInput resolves a new
																																// one.
																																fWorkingCopy = null;
																															}
																											});
																							// Runs on the UI thread after the busy-cursor work.
																							// It registers the item listener again and schedules
																							// a fresh resolveInput.
																							setInput(new WorkItemProjectAreaEditorInput(fProjectArea));
																						} catch (InvocationTargetException x) {
																							MessageDialog
																											.openError(
																															getShell(),
																															Messages.DeliverablePart_ERROR_HANDLING_SAVE_CONFLICT, x.getMessage());
																							WorkItemIDEUIPlugin.getDefault().log(x.getMessage(), x);
																						} catch (InterruptedException x) {
																							return Status.CANCEL_STATUS;
																						}
																		}
															return Status.OK_STATUS;
														}
										};
										// A system job, so it is not shown in the progress view.
										staleJob.setSystem(true);
										staleJob.schedule();
									}

	/*
	 * @see com.ibm.team.ui.editor.TeamFormPart#dispose()
	 */
	@Override
	public void dispose() {
										// clean up project area listener
										if (fSharedItemListener != null && fProjectArea != null) {
														// The listener is removed from the same item manager
														// it was added to in setInput. The field is then
														// nulled so a second dispose skips this block.
														ITeamRepository repository = (ITeamRepository) fProjectArea.getOrigin();
														IItemManager itemManager = repository.itemManager();
														itemManager.removeItemChangeListener(IDeliverable.ITEM_TYPE, fSharedItemListener);
														fSharedItemListener = null;
													}
										super.dispose();
									}

	// Used to update artifact labels from refreshed working items to redraw list
	private ISharedItemChangeListener fSharedItemListener = new ISharedItemChangeListener() {
		// One job instance serves every notification, so repeated events reschedule this job
		// instead of starting parallel ones. The background part updates the working copy and
		// re-resolves all artifacts. The UI part then refreshes the table.
		private UIUpdaterJob fUpdaterJob = new UIUpdaterJob(Messages.DeliverablePart_UPDATING_DELIVERABLES) {
							@Override
							public IStatus runInBackground(IProgressMonitor monitor) {
															try {
																			// The fields are copied into locals because
																			// handleStale or setInput may replace them while
																			// this runs.
																			IProjectArea projectArea = fProjectArea;
																			DeliverableWorkingCopy workingCopy = fWorkingCopy;
																			if (projectArea != null && workingCopy != null) {
																							// The working copy is updated first, so the artifact
																							// batch below covers the current set of
																							// deliverables.
																							workingCopy.update(monitor);

																							ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
																							IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
																											.getClientLibrary(IWorkItemClient.class);

																							AuditableBatchResolver resolver = new AuditableBatchResolver(workItemClient);
																							for (IDeliverable deliverable : workingCopy.getDeliverables())
																											if (deliverable.getArtifact() instanceof IAuditableHandle)
																															resolver
																																			.add(
																																							ItemProfile
																																											.createFullProfile(deliverable
																																															.getArtifact().getItemType()),
																																							(IAuditableHandle) deliverable.getArtifact());

																							resolver.resolve(monitor);
																							// The new resolver replaces fArtifacts only after it
																							// has resolved everything.
																							fArtifacts = resolver;

																							return Status.OK_STATUS;
																						}

																			return Status.CANCEL_STATUS;
																		} catch (TeamRepositoryException x) {
																			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
																							x.getMessage(), x);
																		}
														}

							/*
							 * @see
							 * com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse.core.runtime.IProgressMonitor)
							 */
							@Override
							public IStatus runInUI(IProgressMonitor monitor) {
															// A full refresh redraws every row with the updated
															// deliverables and artifacts, as long as the table
															// still exists.
															if (fViewer != null && !fViewer.getControl().isDisposed()) {
																			fViewer.refresh();
																		}
															return super.runInUI(monitor);
														}
						};

		// Does nothing until a working copy exists. It schedules the update job only when a
		// changed deliverable belongs to this project area and is not already in the working
		// copy's set. Example: a release created elsewhere in the same area triggers an update,
		// while a change to a release already listed does not.
		@Override
		public void itemsChanged(List events) {
										IProjectArea projectArea = fProjectArea;
										DeliverableWorkingCopy workingCopy = fWorkingCopy;
										if (projectArea == null || workingCopy == null)
														return;

										boolean update = false;
										// The listener receives a raw list, which is treated as
										// change events.
										for (ISharedItemChangeEvent event : (List<ISharedItemChangeEvent>) events) {
														if (event.getSharedItem() instanceof IDeliverable
																		&& ((IDeliverable) event.getSharedItem()).getProjectArea()
																						.sameItemId(projectArea)) {
																		IDeliverable deliverable = (IDeliverable) event.getSharedItem();
																		if (!workingCopy.getDeliverables().contains(deliverable)) {
																						update = true;
																						break;
																					}
																	}
													}

										if (update) {
														fUpdaterJob.setUser(false);
														fUpdaterJob.setSystem(false);
														fUpdaterJob.schedule();
													}
									}
	};
}
