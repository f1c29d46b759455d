/*
 * Shows and edits a work item's category attribute in an editor form, either as read-only text or
 * as an editable combo with a guess button beside it. createContent builds one of the two widget
 * sets; setInput then binds a working copy, registers listeners and calls readAttribute to copy
 * the resolved value into the widget. A combo selection goes back through updateAttribute into the
 * working copy. The presentation updater applies visibility, required, read-only and status
 * changes, and a dirty-state listener re-enables the guess button. The guess button runs a
 * cancellable lookup through the work item client and puts the resolved category into the combo.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DecoratedHistoryCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;

public class CategoryAttributePart extends AttributePart {

	/**
	 * Upper limit for the combo's visible row count; the preference history size plus 3 is clamped
	 * to it.
	 */
	public static final int MAX_CATEGORY_COMBO_SIZE = 30;

	/**
	 * Re-enables the guess button when the dirty state of the working copy changes.
	 */
	private class WorkItemListener implements IWorkingCopyListener {
		/**
		 * Acts only on "dirtyState" events, and enables the button only when it is off and the
		 * combo itself is enabled, so a read-only combo keeps its button off; this undoes the
		 * disabling setInput applies to a new, unmodified work item.
		 */
		public void workingCopyEvent(WorkingCopyEvent event) {
			if (event.hasType("dirtyState")) { //$NON-NLS-1$
				if (fGuessButton != null && !fGuessButton.isEnabled()
						&& fCategoryCombo != null
						&& fCategoryCombo.getCombo().isEnabled())
					fGuessButton.setEnabled(true);
			}
		}
	}

	
	/**
	 * One instance is kept so removeListeners can unregister the same object addListeners
	 * registered.
	 */
	private IWorkingCopyListener fWorkItemListener = new WorkItemListener();

	/**
	 * Null when the label is hidden; every use checks for null.
	 */
	private RequiredPropertyLabel fCategory;
	/**
	 * Set only in editable mode, together with fGuessButton; fReadOnlyText is set only in
	 * read-only mode, so at most one of the value widgets exists.
	 */
	private DecoratedHistoryCombo fCategoryCombo;

	private DecoratedFormsText fReadOnlyText;

	private ToolItem fGuessButton;

	/**
	 * Registered with the PresentationHandlerManager in addListeners and removed in
	 * removeListeners; it turns presentation changes into widget updates, skipping widgets that
	 * are absent or disposed.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

		@Override
		public void setVisible(boolean visible) {
			// Collects each control whose visibility changed so that one layout update covers all
			// of them.
			List<Control> changedControls = new ArrayList<Control>();
			if (fCategory != null && !fCategory.isDisposed()) { 
				TeamFormUtil.setVisible(fCategory.getLayoutControl(), visible);
				changedControls.add(fCategory.getLayoutControl());
			}
			if (fCategoryCombo != null && !fCategoryCombo.getLayoutControl().isDisposed()) {
				// The combo sits in a two-column composite with the guess toolbar, so toggling
				// that parent shows or hides the button too.
				TeamFormUtil.setVisible(fCategoryCombo.getLayoutControl().getParent(), visible);
				changedControls.add(fCategoryCombo.getLayoutControl().getParent());
			}
			if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fReadOnlyText.getLayoutControl(), visible);
				changedControls.add(fReadOnlyText.getLayoutControl());
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		@Override
		public void setRequired(boolean required) {
			if (fCategory != null && !fCategory.isDisposed()) {
				fCategory.setRequired(required);
			}
		}

		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		@Override
		public void setStatus(IStatus status) {
			if (fCategoryCombo != null)
				fCategoryCombo.setStatus(status);
		}
		
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			// The event contents are not used; the value is read again from the resolved work
			// item.
			readAttribute();
		}

		@Override
		public void dependencyChanged(List<String> attributeIds) {
			if (fCategoryCombo != null && !fCategoryCombo.getCombo().isDisposed()) {
				// A dependency change can change which categories are allowed, so the combo's
				// value-set job is scheduled again.
				fCategoryCombo.scheduleJob();
			}
		}
	};

	/**
	 * The mode is fixed here by isReadOnly at creation time; later read-only changes only enable
	 * or disable the combo and button.
	 */
	public void createContent(ITeamFormLayout formLayout)
	{
		WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit)getSite().getToolkit();
		Composite parent= formLayout.getContainer();

		if (isLabelVisible()) {
			fCategory= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fCategory.getLayoutControl(), "label"); //$NON-NLS-1$
		}

		// Shared by both modes: null maps to NULL_CATEGORY_NAME, Strings such as combo sentinel
		// entries pass through, and categories show their hierarchical name.
		ILabelProvider labelProvider= new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null) {
					return DefaultModel.NULL_CATEGORY_NAME; 
				}
				if (element instanceof String) {
					return (String)element;
				}
				if (element instanceof CategoryId) {
					return CategoriesHelper.getHierarchicalName((CategoryId)element);
				}
				// Any element that is not null, a String or a CategoryId is cast to ICategory, so
				// another type throws ClassCastException.
				ICategory category= (ICategory)element;
				String result= CategoriesHelper.getHierarchicalName(category.getCategoryId());
				// Falls back to the plain category name when the hierarchical name is empty.
				if (result.equals("")) //$NON-NLS-1$
					return category.getName();
				return result;
			}
		};

		if (isReadOnly()) {
			fReadOnlyText= new DecoratedFormsText(parent, getSite(), SWT.READ_ONLY, 4, getBackgroundStyle());
			initAccessible(fReadOnlyText.getText());
			Util.addWidthHint(fReadOnlyText.getLayoutControl());
			formLayout.add(fReadOnlyText.getLayoutControl(), "content"); //$NON-NLS-1$
			fReadOnlyText.setLabelProvider(labelProvider);
			// The tooltip shows the current value wherever the pointer is.
			new TooltipSupport(fReadOnlyText.getText(), true, false) {
				@Override
				protected Object mapElement(int x, int y) {
					return fReadOnlyText.getValue();
				}
			};
		} else {
			Composite composite = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			composite.setLayout(layout);

			
			// The default value is the entry of the full value set with the same item id as the
			// work item's current category, so the combo shows the instance it holds; null without
			// a working copy or without a match.
			fCategoryCombo = new DecoratedHistoryCombo(composite, SWT.READ_ONLY,
					SWT.NONE, getAttribute(), getValueSetProviderId()) {
				@Override
				protected ICategory getDefaultValue(IProgressMonitor monitor) {
					if (fWorkingCopy != null) {
						final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
								.getAdapter(IWorkItemUIWorkingCopy.class);
						final ResolvedWorkItem workItem = uiCopy
								.getResolvedWorkItem();
						for (Object value : getFullValueSet()) {
							if (value instanceof ICategory) {
								ICategory category = (ICategory) value;
								ICategory existingCategory = (ICategory) workItem
										.getValue(getAttribute());
								if (category.sameItemId(existingCategory)) {
									return category;
								}
							}
						}
					}
					return null;
				}
			};
			initAccessible(fCategoryCombo.getCombo());
			toolkit.adapt(fCategoryCombo, true, false, getBackgroundStyle());
			Util.addWidthHint(fCategoryCombo.getLayoutControl());
			// Layout data computed for the combo is applied to the wrapping composite, because the
			// composite is what the form layout places.
			final ITeamFormData layoutData = TeamFormLayouts.getLayoutData(
					fCategoryCombo.getLayoutControl()).maxVertOffset(
					ITeamFormData.BUTTON);
			TeamFormLayouts.setLayoutData(composite, layoutData);
			formLayout.add(composite, "content"); //$NON-NLS-1$
			fCategoryCombo.getLayoutControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));

			// A history size of 10 gives 13 visible rows; a size of 40 gives 43, which the next
			// line clamps to 30.
			int visibleItemSize = WorkItemRCPUIPlugin
					.getDefault()
					.getPreferenceStore()
					.getInt("com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size") + 3; //$NON-NLS-1$
			visibleItemSize = Math.min(visibleItemSize, MAX_CATEGORY_COMBO_SIZE);
			fCategoryCombo.getCombo().setVisibleItemCount(visibleItemSize);
			new TooltipSupport(fCategoryCombo.getCombo(), true, false) {
				@Override
				protected Object mapElement(int x, int y) {
					return fCategoryCombo.getValue();
				}
			};
			fCategoryCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Every selection change, including one made by setValue, goes through
					// updateAttribute.
					updateAttribute();
				}
			});
			fCategoryCombo.setElementComparer(new ItemComparer());
			fCategoryCombo.setLabelProvider(labelProvider);
			// Ordering: two Strings compare by collator; otherwise a non-category first argument
			// sorts after (returns 1) and a non-category second argument sorts before (returns
			// -1); an unassigned category sorts first; the rest compare by CategoryId.
			fCategoryCombo.setSorter(new Comparator<Object>() {
				Collator collator= CollatorCache.getInstance();

				@Override
				public int compare(Object o1, Object o2) {
					if (o1 instanceof String && o2 instanceof String) {
						return collator.compare((String)o1, (String)o2);
					}
					if (!(o1 instanceof ICategory))
						return 1;
					if (!(o2 instanceof ICategory))
						return -1;

					ICategory category1= (ICategory)o1;
					ICategory category2= (ICategory)o2;

					if (category1.isUnassigned())
						return -1;
					if (category2.isUnassigned())
						return 1;

					// base category compare on categoryId so that hierarchical categories appear together
					// and sorted by name
					return category1.getCategoryId().compareTo(category2.getCategoryId());
				}
			});
			// Tied to the composite, so the guess image is released when the composite is
			// disposed.
			final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources(), composite);
			final ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
			initAccessible(toolBar, Messages.CategoryAttributePart_GUESS_CATEGORY);
			toolkit.adapt(toolBar, getBackgroundStyle());
			toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

			fGuessButton = new ToolItem(toolBar, SWT.PUSH);
			fGuessButton.setToolTipText(Messages.CategoryAttributePart_GUESS_CATEGORY);
			Image image = JazzResources.getImageWithDefault(resources, ImagePool.GUESS_CATEGORY);
			fGuessButton.setImage(image);
			fGuessButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Disabled while the guess runs so it cannot be started twice, and enabled
					// again at the end whatever the outcome.
					fGuessButton.setEnabled(false);
					// A one-element array lets the runnable hand its result back to this method.
					final ICategory[] result = new ICategory[1];
					try {
						((IWorkbenchWindow)getSite().getAdapter(IWorkbenchWindow.class)).run(true, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									if (fWorkingCopy == null)
										return;
									IAuditableClient auditableClient= (IAuditableClient)fWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
									IWorkItemClient workItemClient= (IWorkItemClient)fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
									// The guess returns a handle, which is resolved to a full
									// category with the default profile; a null handle leaves the
									// result null.
									ICategoryHandle categoryHandle = workItemClient.guessCategory(fWorkingCopy.getWorkItem(), monitor);
									if (categoryHandle != null)
										result[0] = (ICategory)auditableClient.resolveAuditable(categoryHandle, ICategory.DEFAULT_PROFILE, monitor);
									else
										result[0] = null;
								} catch (TeamRepositoryException e) {
									// Repository errors are wrapped because the runnable may only
									// throw InvocationTargetException or InterruptedException.
									throw new InvocationTargetException(e);
								}
							}
						});
					} catch (InvocationTargetException e1) {
					} catch (InterruptedException e1) {
					}
					// The result stays null on no guess, an error or a cancellation, so each of
					// those cases shows the "no category found" dialog.
					if (result[0] instanceof ICategory) {
						fCategoryCombo.setValue(result[0]);
					} else {
						MessageDialog.openInformation(fGuessButton.getDisplay().getActiveShell(), Messages.CategoryAttributePart_NO_CATEGORY_FOUND, Messages.CategoryAttributePart_NO_CATEGORY_FOUND_MESSAGE);
					}
					fGuessButton.setEnabled(true);
				}
			});

		}
	}


	/**
	 * Does nothing without a working copy or attribute, or when the work item lacks the attribute;
	 * otherwise pushes the resolved value into whichever widget exists.
	 */
	protected void readAttribute() {
		
		if (fWorkingCopy != null 
				&& getAttribute() != null  
				&& fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			
			final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			final ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			Object value= workItem.getValue(getAttribute());
			if (fCategoryCombo != null && !fCategoryCombo.getLayoutControl().isDisposed()) {
				fCategoryCombo.setValue(value);
			}
			if (fReadOnlyText != null && ! fReadOnlyText.getLayoutControl().isDisposed()) {
				fReadOnlyText.setValue(value);
			}
		}
	}

	/**
	 * Writes the combo selection into the working copy, which must have been bound by setInput.
	 */
	protected void updateAttribute() {
		if (fWorkingCopy == null)
			return;

		Object value= fCategoryCombo.getValue();
		// Sentinel entries and non-category values are never stored; the combo is reset to the
		// work item's value instead. A null value passes this check and is written as a null
		// category.
		if (value != null && ("DecoratedHistoryCombo.dialog_canceled".equals(value) || DecoratedHistoryCombo.RETRIEVEENTRY.equals(value) || !(value instanceof ICategory))) { //$NON-NLS-1$
			readAttribute();
			return;
		}
		ICategory category= (ICategory) value;
		final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		final ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		// Writes only when the item id differs, so picking the category already set leaves the
		// work item unchanged.
		if (!equalItems(category, (ICategory)workItem.getValue(getAttribute()))) {
			fWorkingCopy.getWorkItem().setValue(getAttribute(), category);
		}
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// The combo and the guess button follow the read-only flag together.
		if (fCategoryCombo != null && !fCategoryCombo.getCombo().isDisposed())
			fCategoryCombo.getCombo().setEnabled(!readOnly);
		if (fGuessButton != null && !fGuessButton.isDisposed())
			fGuessButton.setEnabled(!readOnly);
	}
	
	/**
	 * True for the same reference (including both null) or, when item1 is not null, for the same
	 * item id; item1 null with item2 set gives false.
	 */
	private boolean equalItems(IItemHandle item1, IItemHandle item2) {
		if (item1 == item2)
			return true;
		if ((item1 != null) && item1.sameItemId(item2))
			return true;
		return false;
	}
	
	@Override
	public void setFocus() {
		// Only one value widget exists, so focus goes to that one.
		if (fCategoryCombo != null && !fCategoryCombo.getCombo().isDisposed())
			fCategoryCombo.getCombo().setFocus();
		if (fReadOnlyText != null && ! fReadOnlyText.getLayoutControl().isDisposed())
			fReadOnlyText.getText().setFocus();
	}

	@Override
	public void setInput(Object input)
	{
		// Old registrations are removed first so that binding a new input does not register the
		// listeners twice.
		removeListeners();
		// Only a resolved work item input with a known attribute binds; any other input clears the
		// working copy.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()
				&& getAttribute() != null) {
			WorkItemEditorInput workItemInput= (WorkItemEditorInput)input;
			fWorkingCopy= workItemInput.getWorkingCopy();

			addListeners();
				
			if (fCategoryCombo != null && !fCategoryCombo.getLayoutControl().isDisposed()) {
				fCategoryCombo.setWorkItem(fWorkingCopy.getWorkItem());
				fCategoryCombo.scheduleJob();
				// fGuessButton exists whenever the combo does, since both come from the editable
				// branch; guessing stays off for a new work item until it becomes dirty.
				if (!fWorkingCopy.isDirty() && fWorkingCopy.getWorkItem().isNewItem())
					fGuessButton.setEnabled(false);
			}
			readAttribute();
			if (fCategory != null && !fCategory.isDisposed()) {
				// The label text is the attribute label filled into the ATTRNAME_COLON pattern.
				fCategory.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
				fCategory.setTooltip(getDescription());
				fCategory.layout();
			}

		} else
			fWorkingCopy= null;
	}

	/**
	 * Either adapter may be missing from the site; each listener is registered only when its
	 * adapter exists.
	 */
	private void addListeners() {
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}

		UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiWorkingCopyListener != null)
			uiWorkingCopyListener.addListener(fWorkItemListener);
	}

	private void removeListeners() {
		// Without a site no adapter can be looked up, so nothing is removed.
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
			
			UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
			if (uiWorkingCopyListener != null)
				uiWorkingCopyListener.removeListener(fWorkItemListener);
		}
	}		

	@Override
	public void dispose() {
		removeListeners();
		// With the working copy cleared, updateAttribute returns at once and readAttribute does
		// nothing.
		fWorkingCopy= null;
		super.dispose();
	}

	/**
	 * The attribute is looked up against the current working copy, which is null until setInput
	 * binds one.
	 */
	@Override
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}


}
