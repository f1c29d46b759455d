/*
 * Edits one contributor-valued work item attribute inside a team form, in one of two layouts
 * chosen by isReadOnly() when the content is created. The read-only layout shows a name label and
 * a container in which a hyperlink and a "none" label share one slot, and setContributor shows
 * whichever fits the current value. The editable layout shows a hyperlink with a required marker
 * and a drop-down combo. A background updater job fills the combo, and setComboValues trims it to
 * at most 25 sorted, active contributors plus a "more" entry that opens a selection dialog.
 * setInput binds the working copy and registers fPresentationUpdater, which routes visibility,
 * required, read-only, dependency, attribute-change and status events back into these methods.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedComboUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Attribute editor for a contributor attribute.
 */
public class ContributorAttributePart extends AttributePart {
	
	/**
	 * Created only in read-only mode; setInput tests it for non-null and undisposed to pick the
	 * read-only initialization path.
	 */
	private Label fAttributeName;
	private StandardControlLabelProvider fROLabeledHyperlink;
	private Label fNoContributorLabel;
	/**
	 * Null in read-only mode, which is why most callers check it before use.
	 */
	private DecoratedCombo fCombo;
	/**
	 * Created together with fCombo in editable mode only, so it is also null when the part is
	 * read-only.
	 */
	private DecoratedComboUpdaterJob fUpdater;
	private StandardControlLabelProvider fLabeledHyperlink;
	private RequiredPropertyLabel fHyperlinkRequired;
	private StandardControlLabelProvider fLabeledCombo;
	
	// the null contributor first, then by name, non-contributors last
	private static class ContributorComparator implements Comparator<Object> {
		/**
		 * Locale-aware collator used to compare contributor names, so ordering follows the user's
		 * language rather than raw character codes.
		 */
		Collator collator = CollatorCache.getInstance();
		public int compare(Object o1, Object o2) {
			// Any object that is not a contributor, such as a String entry, is ordered after the
			// other element; e.g. comparing a String with a contributor returns 1.
			if (!(o1 instanceof IContributor)) {
				return 1;
			}
			if (!(o2 instanceof IContributor)) {
				return -1;
			}
			// The null contributor is tested by item id before any names are compared, so it sorts
			// before every named contributor; e.g. null contributor versus "Alice" gives -1.
			if (((IContributor)o1).getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
				return -1;
			}
			if (((IContributor)o2).getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
				return 1;
			}
			String name1= ((IContributor)o1).getName();
			String name2= ((IContributor)o2).getName();
			return collator.compare(name1, name2);
		}
	}
	
	// List of visible controls being updated. Used by setVisible(boolean)
	private List<Control> fVisibleControls = new ArrayList<Control>();
	/**
	 * Full value set from the updater's last run, before filtering and trimming; stays null until
	 * runInUI has run at least once.
	 */
	private Object[] fAllValues;	
	
	/**
	 * Receives presentation events once addListeners registers it; removeListeners unregisters it
	 * on each setInput and on dispose.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {	
		@Override
		public void setVisible(boolean visible) {
			// Only undisposed controls are changed and passed on, so the form relayout never
			// touches a disposed widget.
			final List<Control> changedControls = new ArrayList<Control>();
			for (Control c : fVisibleControls) {
				if (!c.isDisposed()) {
					TeamFormUtil.setVisible(c, visible);
					changedControls.add(c);
				}
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		@Override
		public void setRequired(boolean required) {
			if (fHyperlinkRequired != null && !fHyperlinkRequired.isDisposed()) {
				fHyperlinkRequired.setRequired(required);
			}
		}
		
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
	
		@Override
		public void dependencyChanged(List<String> dependencies) {
			// In read-only mode the value is re-read directly; otherwise the combo's value set is
			// recomputed, because a changed dependency can change which contributors are valid.
			if (isReadOnly()) {
				setContributor();				
			} else if (fCombo != null && !fCombo.getCombo().isDisposed()) {
				fUpdater.scheduleDefered();
			}
		}
	
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			if (isReadOnly()) {
				setContributor();
			} else {
				readAttribute();
			}
		}
		
		@Override
		public void setStatus(IStatus status) {
			if (fCombo != null) {
				// An OK status does not just clear the decoration; it recomputes the warning,
				// because the current value may still lie outside the value set.
				if (status.isOK()) {
					updateWarningDecoration();
				} else {
					fCombo.setStatus(status);
				}
			}
		}
	};
	
	@Override
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		// The link and the "none" label share the inner "contributor" slot; setContributor shows
		// one and hides the other with layout ignore flags.
		if (isReadOnly()) {
			fAttributeName= toolkit.createLabel(parent, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
			fVisibleControls.add(fAttributeName);
			formLayout.add(fAttributeName, "label"); //$NON-NLS-1$
			
			Composite rOContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle()); 
			fVisibleControls.add(rOContainer);
			TeamFormLayouts.setLayoutData(rOContainer, ITeamFormData.HYPERLINK
					.maxOffset(ITeamFormData.LABEL));
			Util.addWidthHint(rOContainer);
			formLayout.add(rOContainer, "content"); //$NON-NLS-1$
			ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(rOContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION );
			
			fROLabeledHyperlink= toolkit.createDecoratedHyperlink(this, rOContainer, null, getBackgroundStyle());
			fROLabeledHyperlink.setLabelProvider(new StandardLabelProvider(new LabelProvider(), new ElementRemovedNotifierImpl()));
			// The tooltip always describes whatever element is currently bound to the read-only
			// hyperlink, whatever the mouse position.
			new TooltipSupport(fROLabeledHyperlink.getControl(), true, false) {			
				@Override
				protected Object mapElement(int x, int y) {
					return fROLabeledHyperlink.getElement();
				}			
			};
			
			// The link starts out ignored by the layout and is only given space once
			// setContributor decides to show it.
			innerLayout.add(fROLabeledHyperlink.getControl(), "contributor", ITeamFormData.HYPERLINK.setIgnore(true)); //$NON-NLS-1$
			
			fNoContributorLabel= toolkit.createLabel(rOContainer, Messages.ContributorAttributePart_NONE, SWT.NONE, getBackgroundStyle());
			fNoContributorLabel.setForeground(toolkit.getColors().getForeground());
			innerLayout.add(fNoContributorLabel, "contributor"); //$NON-NLS-1$
		
		} else {		
			
			// Two-column grid with no spacing or margins: the hyperlink in the first column and
			// the required marker with its colon text filling the second.
			Composite user = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
			fVisibleControls.add(user);
			formLayout.add(user, "label", ITeamFormData.HYPERLINK); //$NON-NLS-1$
			
			GridLayout gl= new GridLayout();
			gl.numColumns= 2;
			gl.horizontalSpacing= 0;
			gl.marginWidth= 0;
			gl.marginHeight= 0;
			user.setLayout(gl);
			
			fLabeledHyperlink= toolkit.createDecoratedHyperlink(this, user, null, getBackgroundStyle());

			fLabeledHyperlink.setTextAware(false);
			fLabeledHyperlink.setForegroundAware(false);
			
			Hyperlink link= (Hyperlink) fLabeledHyperlink.getControl();
			// The tooltip holds the attribute description, and initializeContributor later sets
			// the attribute label as the link text.
			link.setToolTipText(getDescription());
			link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
	
			fHyperlinkRequired=new RequiredPropertyLabel(user, toolkit, getBackgroundStyle());
			fHyperlinkRequired.setText(Messages.ContributorAttributePart_COLON_AFTER_CONTRIBUTOR_LINK);
			GridData gd= new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			fHyperlinkRequired.getLayoutControl().setLayoutData(gd);
			
			// When the combo's "more" entry is picked it calls openMoreDialog, which is redirected
			// to the contributor selection dialog.
			fCombo= new DecoratedCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.NONE) {			
				@Override
				protected Object openMoreDialog() {
					return openContributorSelectionDialog();
				}			
			};
			initAccessible(fCombo.getCombo());
			
			fVisibleControls.add(fCombo.getLayoutControl());
			
			toolkit.adapt(fCombo, true, false, getBackgroundStyle());		
			
			Util.addWidthHint(fCombo.getLayoutControl());
			formLayout.add(fCombo.getLayoutControl(), "content"); //$NON-NLS-1$
			
			// Every selection change goes through updateAttribute, which writes back only real
			// contributor choices.
			fCombo.addSelectionChangedListener(new ISelectionChangedListener() {			
				public void selectionChanged(SelectionChangedEvent event) {
					updateAttribute();					
				}
			});
			
			
			new TooltipSupport(fCombo.getCombo(), true, false) {			
				@Override
				protected Object mapElement(int x, int y) {
					return fCombo.getValue();
				}			
			};
			// Elements are compared with ItemComparer, so setValue can match a contributor in the
			// value set that is a different object with the same item.
			fCombo.setElementComparer(new ItemComparer());
			fCombo.setLabelProvider(new LabelProvider() {			
				@Override
				public String getText(Object element) {
					// A null element is shown with the null contributor's name, which lets the
					// combo's null value display a readable label.
					if (element == null) {
						return DefaultModel.NULL_CONTRIBUTOR_NAME;
					}
					if (element instanceof String) {
						return (String) element;
					}
					if (element instanceof IContributor) {
						// Archived contributors get a suffix; they can still appear as the current
						// value even though setComboValues drops them from the list.
						return ((IContributor)element).getName() + (((IContributor)element).isArchived() ? Messages.ContributorAttributePart_ARCHIVED : ""); //$NON-NLS-1$
					}

					return element.toString();
				}
			});
			
			fCombo.setSorter(new ContributorComparator());
			fLabeledCombo= new StandardControlLabelProvider(fCombo.getCombo());
			fLabeledCombo.setForegroundAware(true);
			
			// The job is named after the attribute identifier; its runInUI stores the full value
			// set and then fills the combo through setComboValues.
			fUpdater= new DecoratedComboUpdaterJob(NLS.bind(Messages.ContributorAttributePart_ATTRIBUTE_UPDATE, getAttribute().getIdentifier()), fCombo, getAttribute().getIdentifier(), getValueSetProviderId()) {			
				@Override
				protected WorkItemWorkingCopy getWorkingCopy() {					
					return fWorkingCopy;
				}			
				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// The editor may have been closed before the job finishes, so a disposed combo
					// cancels the UI update.
					if (fCombo.getCombo().isDisposed()) {
						return Status.CANCEL_STATUS;
					}
					fCombo.setNullValue(fComboInput.getDefaultValue());
					// The unfiltered set is kept so that updateWarningDecoration checks the value
					// against all allowed values, not just the 25 shown.
					fAllValues = fComboInput.getValueSet();
					setComboValues(fComboInput.getValueSet());
					return Status.OK_STATUS;
				}
			};
		}
		
	}
	
	protected Object getAttributeValue() {
		// Only a contributor counts as the attribute value; special entries such as the "more"
		// entry, or a read-only part with no combo, yield null.
		return (fCombo != null && fCombo.getValue() instanceof IContributor) ? fCombo.getValue() : null;
	}
	
	/**
	 * Uses fCombo, fLabeledCombo and fLabeledHyperlink without null checks, so it needs the
	 * editable controls built by createContent.
	 */
	protected void readAttribute() {	
		Object value= null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute()) ) {
			WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem= uiCopy.getResolvedWorkItem();
			value = workItem.getValue(getAttribute());
		}
		fCombo.setValue(value);			
		fLabeledCombo.setElement(value);		
		// True for any non-null value except the null contributor; e.g. the null contributor gives
		// false, and the hyperlink gets a NullElementWrapper instead.
		boolean isContributorAssigned= value != null && (!(value instanceof IContributor) || !((IContributor)value).getItemId()
				.equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID));
		if (isContributorAssigned) {
			fLabeledHyperlink.setElement(value);
		} else {
			fLabeledHyperlink.setElement(new NullElementWrapper());
		}
	}

	protected void updateAttribute() {		
		if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute()) ) {
			Object value = fCombo.getValue();
			// A null selection is ignored, so the work item value is never cleared from here.
			if (value == null) {
				return;
			}			
			if (!(value instanceof IContributor)) {
				// RETRIEVE_ENTRY restores the saved value; any other non-contributor entry, such
				// as the "more" entry, returns without changing the work item.
				if (DecoratedCombo.RETRIEVE_ENTRY.equals(value)) {
					// the operation in UI to set back to the saved value.
					readAttribute();
				}
				return;
			}	
			IContributor contrib = (IContributor) value;
			WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem= uiCopy.getResolvedWorkItem();
			Object val = workItem.getValue(getAttribute());		
			// Writes only when the item id differs, so choosing the contributor already set leaves
			// the working copy unchanged.
			if (!(val instanceof IContributor)
					|| !equalItems(contrib, (IContributor)val)) {
				fWorkingCopy.getWorkItem().setValue(getAttribute(), contrib);
			}
			// make sure the combo values are set again.
			setComboValues(fCombo.getValueSet());
		}
		
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fCombo != null && !fCombo.getCombo().isDisposed()) {
			// Only the combo is enabled or disabled; the hyperlink and labels keep their state.
			fCombo.getCombo().setEnabled(!readOnly);
		}
	}
	
	private void setContributor() {

		Object value = null;
		if (fWorkingCopy != null && getAttribute() != null
				&& fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
					.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			value = workItem.getValue(getAttribute());
		}
		// Same rule as readAttribute: a missing value or the null contributor shows the "none"
		// label instead of the link.
		boolean showLink = value != null
				&& (!(value instanceof IContributor) || !((IContributor) value)
						.getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID));
		// The whole form is laid out again after the swap, because showing or hiding the link
		// changes its size.
		Control linkControl = fROLabeledHyperlink.getControl();
		show(linkControl, showLink);
		show(fNoContributorLabel, !showLink);
		fROLabeledHyperlink.setElement(value);

		// layout whole form
		linkControl.getParent().getParent().layout(true, true);
	}

	private void show(Control control, boolean show) {
		ITeamFormData layoutData = TeamFormLayouts.getLayoutData(control);
		// The ignore flag is set together with visibility, so a hidden control also gives up its
		// space in the form layout.
		TeamFormLayouts.setLayoutData(control, layoutData.setIgnore(!show));
		control.setVisible(show);
	}

	private void setComboValues(Object[] valueSet) {
		// Copied into an ArrayList because the fixed-size list from Arrays.asList does not allow
		// the iterator removals below.
		List<Object> list = new ArrayList<Object>(Arrays.asList(valueSet));
		Iterator<Object> it = list.iterator();
		// filter non-contributors and archived contributors.
		while (it.hasNext()) {
			Object cand = it.next();
			if (!(cand instanceof IContributor)) {
				it.remove();
			} else if (((IContributor)cand).isArchived()) {
			    it.remove();
			}
		}
		Collections.sort(list, new ContributorComparator());
		int size = list.size();
		// At most 25 contributors are kept before the "more" entry; e.g. 40 active contributors
		// give 25 plus the entry, 26 items, while 3 give 4.
		if (list.size() > 25) {
			size = 25;
		}
		Object[] result = new Object[size + 1];

		for (int i = 0; i < size; i++) {
			result[i] = list.get(i);
		}
		result[size] = DecoratedCombo.MORE_ENTRY;
		fCombo.setValueSet(result);
		// The decoration is refreshed each time the values change, since membership of the current
		// value may have changed.
		updateWarningDecoration();
	}

	private void updateWarningDecoration() {
		List<Object> elements;
		// Before the updater has run, fAllValues is null and the combo's own, possibly trimmed,
		// value set is used instead.
		if (fAllValues == null) {
			// we assume it contains all values.
			elements= Arrays.asList(fCombo.getValueSet());			
		} else {
			elements= Arrays.asList(fAllValues);
		}
		Object candidate= fCombo.getValue();
		// A warning needs three things: a non-empty value set, a current value not in it, and a
		// configured message; any other case sets OK.
		if (!elements.isEmpty() && !elements.contains(candidate)) {
			if (getWarnMessage() != null) {
				fCombo.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", getWarnMessage())); //$NON-NLS-1$
				return;
			}
		}
		fCombo.setStatus(Status.OK_STATUS);
	}

	private String getWarnMessage() {
		String message = null;
		if (getPresentation().getProperties() != null) {
			// The message comes from the presentation's "warningMessage" property; with no
			// properties or no entry, no warning is ever shown.
			message = (String) getPresentation().getProperties().get("warningMessage"); //$NON-NLS-1$
		}	
		return message;
	}
	
	private boolean equalItems(IItemHandle first, IItemHandle second) {
		// Identical references, including both null, are equal; otherwise the item ids decide, and
		// a null first item is never equal to a non-null second.
		if (first == second) {
			return true;
		}
		return first != null && first.sameItemId(second);
	}
	
	private void initializeContributor() {
		// The job fills the combo values later in runInUI, while readAttribute sets the current
		// value and hyperlink straight away.
		fUpdater.scheduleJob();
		readAttribute();
		((Hyperlink)fLabeledHyperlink.getControl()).setText(getLabel());
		// The link text has just changed, so the link is laid out again to fit its new width.
		fLabeledHyperlink.getControl().getParent().getParent().layout(new Control[] { fLabeledHyperlink.getControl() }); 
	}
	
	private Object openContributorSelectionDialog() {
		// With no bound working copy there is no repository to search, so nothing is selected.
		if (fWorkingCopy == null) {
			return null;
		}
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fCombo
				.getCombo().getShell(), fWorkingCopy.getTeamRepository(), Collections.EMPTY_LIST, false);
		dialog.setTitle(Messages.ContributorAttributePart_SELECT_USER);
		dialog.setShellTitle(Messages.ContributorAttributePart_SELECT_USER);
		dialog.setMessage(Messages.ContributorAttributePart_SELECT_USER_MESSAGE);
		
		if (dialog.open() != Window.OK)
			return null;
			
		Object[] results = dialog.getResult();
		// Only the first result is used, and it must be a contributor handle or nothing is chosen.
		if (results.length == 0 || ! (results[0] instanceof IContributorHandle)) {
			return null;
		} else {
			IContributorHandle owner=(IContributorHandle) results[0];
			WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem= uiCopy.getResolvedWorkItem();
			Object val = workItem.getValue(getAttribute());	
			// If the chosen contributor is already the value, the current resolved value is
			// returned; otherwise the work item is updated directly and null is returned.
			if (val instanceof IContributor
					&& equalItems(owner, (IContributor)val)) {
				return val;
			}
			fWorkingCopy.getWorkItem().setValue(getAttribute(), owner);
			return null;
		}
		
	}
	
	@Override
	public void setFocus() {
		// Focus goes only to an editable, undisposed combo; the read-only layout takes no focus
		// here.
		if (!isReadOnly()) {
			if (fCombo != null && !fCombo.getCombo().isDisposed()) {
				fCombo.getCombo().setFocus();
			}
		}
	}
	
	@Override
	public void setInput(Object input) {
		// The old updater is removed first, so calling setInput again never registers
		// fPresentationUpdater twice.
		removeListeners();
		// An unresolved input, any other input type or a missing attribute clears the working copy
		// and leaves the part without listeners.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput= ((WorkItemEditorInput)input);
			fWorkingCopy= workItemEditorInput.getWorkingCopy();
			addListeners();
			// A live name label means the part was built read-only; otherwise the editable
			// hyperlink's existence selects initializeContributor.
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setToolTipText(getDescription());
				fAttributeName.getParent().layout(new Control[] { fAttributeName });
				setContributor();
			} else if (fLabeledHyperlink != null && !fLabeledHyperlink.getControl().isDisposed()) {
				initializeContributor();
			}
		} else {
			fWorkingCopy= null;
		}
	}
	
	private void addListeners() {
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}

	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite()
					.getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
	}
	
	@Override
	public void dispose() {
		// The updater is unregistered before the working copy is cleared, so no later event
		// reaches a part that has no working copy.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		// The attribute is looked up through the current working copy, so its result follows the
		// input bound by setInput.
		return getAttribute(fWorkingCopy);
	}

}
