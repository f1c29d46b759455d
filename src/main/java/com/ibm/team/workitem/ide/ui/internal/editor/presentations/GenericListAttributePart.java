/*
 * Shows a list-valued work item attribute in a table, with Add, Remove and an optional New button
 * plus a context menu to edit it. createContent builds the optional label and a bordered composite
 * holding the table viewer, and adds the buttons only when the part is editable. setInput binds
 * the viewer to the editor's working copy and registers a presentation updater with the site's
 * PresentationHandlerManager. Edits read the attribute's list from the work item, change it and
 * write it back with setValue. The change events that follow come in through the updater and are
 * applied to the table by diffing the old and new values.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.ConstrainedTableViewer;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class GenericListAttributePart extends AttributePart {
    /**
     * Null until createContent runs; setInput and createActionControls use it without a null
     * check, so content must be created before either is called.
     */
    protected TableViewer fViewer;

    /**
     * Created and added to the ViewerPane only when the site adapts to one; otherwise it stays
     * null.
     */
    private ViewerPart fViewerPart;

    private RequiredPropertyLabel fAttributeName;
    /**
     * A single instance is kept so removeListener unregisters exactly the object that addListener
     * registered.
     */
    private final IPresentationUpdater fPresentationUpdater = new PresentationUpdater();

    private Button fNewButton;

    private Button fAddButton;

    private Button fRemoveButton;

    /**
     * Registers the updater for this part's presentation; does nothing when the site offers no
     * PresentationHandlerManager.
     */
    private void addListener() {
	PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
		PresentationHandlerManager.class);
	if (mgr != null) {
	    mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
	}
    }

    /**
     * In a small layout the buttons form a packed horizontal row under the table, because the
     * parent grid has one column; otherwise they stack vertically in the second grid column, to
     * the right of the table.
     */
    private void createActionControls(WorkItemEditorToolkit toolkit, Composite parent, boolean small) {
	Composite buttons = toolkit.createComposite(parent, 0, getBackgroundStyle());
	buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
	RowLayout layout = new RowLayout(small ? SWT.HORIZONTAL : SWT.VERTICAL);
	layout.pack = small;
	buttons.setLayout(layout);

	if (hasNewButton()) {
	    fNewButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_NEW, 0,
		    getBackgroundStyle());
	    fNewButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		    GenericListAttributePart.this.newItem();
		}
	    });
	}

	if (hasAddButton()) {
	    fAddButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_ADD, 0, getBackgroundStyle());
	    fAddButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		    GenericListAttributePart.this.addItem();
		}
	    });
	}

	// Remove is always created, but starts enabled only if the table already has a selection.
	fRemoveButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_REMOVE, 0, getBackgroundStyle());
	fRemoveButton.setEnabled(!fViewer.getSelection().isEmpty());
	fRemoveButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		GenericListAttributePart.this.removeItem();
	    }
	});

	// Keeps the Remove button's enabled state in step with the table selection from then on.
	fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	    public void selectionChanged(SelectionChangedEvent event) {
		GenericListAttributePart.this.fRemoveButton.setEnabled(!event.getSelection().isEmpty());
	    }
	});
    }

    /**
     * Setting exclude on the RowData makes RowLayout leave no gap for a hidden button; the
     * grandparent, the content composite, is then laid out again with all children flagged
     * changed; a null or disposed button is ignored.
     */
    protected void setButtonVisible(Button button, boolean visible) {
	if (button == null || button.isDisposed()) {
	    return;
	}
	button.setVisible(visible);
	RowData layoutData = new RowData();
	layoutData.exclude = !visible;
	button.setLayoutData(layoutData);
	button.getParent().getParent().layout(true, true);
    }

    /**
     * Subclass hook; by default no New button is created.
     */
    protected boolean hasNewButton() {
	return false;
    }

    /**
     * Subclass hook; by default the Add button is created.
     */
    protected boolean hasAddButton() {
	return true;
    }

    public void createContent(ITeamFormLayout formLayout) {
	WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
	Composite parent = formLayout.getContainer();

	if (isLabelVisible()) {
	    fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
	    formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
	}

	// The small flag picks both the grid's column count and the form slot, "content" or
	// "wideContent".
	boolean small = isSmallSectionLayout();

	Composite content = toolkit.createComposite(parent, 0, getBackgroundStyle());
	GridLayout layout = new GridLayout(small ? 1 : 2, false);
	layout.marginHeight = 2;
	layout.marginWidth = 1;
	content.setLayout(layout);
	content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	toolkit.paintBordersFor(content);
	TeamFormLayouts.setLayoutData(content, ITeamFormData.BORDERED_LIST);
	formLayout.add(content, small ? "content" : "wideContent"); //$NON-NLS-1$ //$NON-NLS-2$

	// The viewer must exist before createActionControls runs, since the button setup reads and
	// listens to its selection.
	fViewer = createViewer(toolkit, content);
	initAccessible(fViewer.getControl());
	setupDragAndDropSupport(fViewer);
	ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
	if (viewerPane != null) {
	    fViewerPart = new ViewerPart(fViewer, getAttribute().getIdentifier());
	    viewerPane.addViewerPart(fViewerPart);
	}

	// When read-only at creation time no buttons are made, so the button fields stay null and
	// later read-only changes only toggle the table.
	if (!isReadOnly()) {
	    createActionControls(toolkit, content, small);
	}
	doUpdateReadOnly(isReadOnly());
    }

    /**
     * Builds a multi-select scrolling table whose element equality uses ItemHandleComparer, which
     * the viewer's add and remove calls in updateAttributeChange rely on to match elements; it
     * also registers the table as a selection provider and gives it a context menu.
     */
    private TableViewer createViewer(WorkItemEditorToolkit toolkit, Composite parent) {
	TableViewer viewer = new ConstrainedTableViewer(toolkit, parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL,
		false);
	toolkit.adapt(viewer.getControl(), true, false, getBackgroundStyle());
	viewer.getControl().setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
	viewer.setContentProvider(new ItemViewerContentProvider());
	viewer.setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(getAttribute(), false));
	viewer.setComparer(new ItemHandleComparer());
	viewer.setSorter(getViewSorter());
	GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
	// A fixed width hint of 240 pixels; the height hint comes from the numRows property.
	data.widthHint = 240;
	data.heightHint = getTableHeightHint(viewer.getTable());
	viewer.getControl().setLayoutData(data);
	setupToolTipSupport(viewer);
	getSite().registerSelectionProvider(viewer, viewer.getControl());
	registerContextMenu(viewer.getTable(), viewer);
	setupOpenLister(viewer);
	return viewer;
    }

    @Override
    public void dispose() {
	removeListener();
	// The listener is removed first because removeListener works through the site, and the working
	// copy is cleared so the part keeps no reference to it.
	fWorkingCopy = null;
	super.dispose();
    }

    @Override
    public IAttribute getAttribute() {
	// Resolved through the current working copy, so it can return null before setInput has
	// succeeded.
	return getAttribute(fWorkingCopy);
    }

    protected IItemType getContainedItemType() {
	return AttributeTypes.getItemType(AttributeTypes.getContainedType(getAttribute().getAttributeType()));
    }

    protected Shell getShell() {
	return fViewer.getControl().getShell();
    }

    /**
     * Converts the numRows property into a pixel height: "8" gives 8 rows, while a missing value,
     * "0", "-3" or "abc" gives the default 5 rows and "250" is capped at 100.
     */
    private int getTableHeightHint(Table table) {
	String prop = (String) getPresentation().getProperties().get("numRows"); //$NON-NLS-1$
	int numRows = 5;
	if (prop != null) {
	    try {
		int parsedValue = Integer.parseInt(prop);
		numRows = parsedValue > 0 ? parsedValue : numRows;
	    } catch (NumberFormatException exc) {
		// Ignore the error and use the numRows set above
	    }
	}
	if (numRows > 0) {
	    // Prevent numRows exceed 100
	    numRows = Math.min(numRows, 100);
	    // computeTrim adds the table's border and scroll-bar trim to the row area; only the
	    // resulting height is used, so the width of 100 passed in does not matter.
	    int clientAreaHeight = table.getItemHeight() * numRows;
	    int tableHeight = table.computeTrim(0, 0, 100, clientAreaHeight).height;
	    return tableHeight;
	} else {
	    return SWT.DEFAULT;
	}
    }

    protected ViewerSorter getViewSorter() {
	// The comparator is created once, when the sorter is built, from the attribute known at that
	// moment.
	return new ViewerSorter() {
	    private Comparator comparator;

	    {
		comparator = AttributeComparatorFactory.createComparator(getAttribute());
	    }

	    @Override
	    public int compare(Viewer viewer, Object e1, Object e2) {
		return comparator.compare(e1, e2);
	    }
	};
    }

    /**
     * Returns the newButton.
     * 
     * @return The button. May be null.
     */
    protected Button getNewButton() {
	return fNewButton;
    }

    /**
     * Returns the addButton.
     * 
     * @return The button. May be null.
     */
    protected Button getAddButton() {
	return fAddButton;
    }

    /**
     * Returns the removeButton.
     * 
     * @return The button. May be null.
     */
    protected Button getRemoveButton() {
	return fRemoveButton;
    }

    /**
     * Returns true if the editor form being shown has small slots and the table should use a vertical layout.
     * 
     * @return true if small slots, false otherwise
     */
    private boolean isSmallSectionLayout() {
	if ((getPresentation() != null) && (getPresentation().getProperties() != null)) {
	    // If the presentation descriptor has a small property with a true/false value use that value first
	    if (getPresentation().getProperties().get("small") != null) { //$NON-NLS-1$
		return Boolean.TRUE.toString().equals(getPresentation().getProperties().get("small")); //$NON-NLS-1$
	    }
	}

	// Otherwise, try and determine the small property based on the parent section's slot value
	EditorPresentation presentation = (EditorPresentation) getSite().getAdapter(EditorPresentation.class);
	String sectionId = getPresentation() != null ? getPresentation().getParentSectionId() : null;

	if (presentation != null && sectionId != null) {
	    List<AbstractPresentationDescriptor> elements = presentation.getPresentationsMap().get(
		    presentation.getPresentationId());
	    // With no top-level elements, or if this presentation is not found in any section, the
	    // result is false.
	    if (elements == null) {
		return false;
	    }
	    for (AbstractPresentationDescriptor element : elements) {
		// A tab adds one level of nesting: its sections are found under the tab's own id.
		if (element instanceof TabDescriptor) {
		    List<AbstractPresentationDescriptor> sections = presentation.getPresentationsMap().get(
			    element.getElementId());
		    if (sections == null) {
			continue;
		    }
		    for (AbstractPresentationDescriptor section : sections) {
			if (!sectionId.equals(section.getElementId()) || !(section instanceof SectionDescriptor)) {
			    continue;
			}
			List<AbstractPresentationDescriptor> presentations = presentation.getPresentationsMap()
				.get(sectionId);
			if (presentations == null) {
			    continue;
			}
			for (AbstractPresentationDescriptor pres : presentations) {
			    // Presentations are matched by element id, and the answer is whether the
			    // containing section's slot is one of the small slots.
			    if (getPresentation().getElementId().equals(pres.getElementId())) {
				String slot = ((SectionDescriptor) section).getSlot();
				return WorkItemEditorTabs.SMALL_SLOTS.contains(slot);
			    }
			}
		    }
		} else if (element instanceof SectionDescriptor) {
		    SectionDescriptor section = (SectionDescriptor) element;
		    if (!sectionId.equals(section.getElementId())) {
			continue;
		    }
		    List<AbstractPresentationDescriptor> presentations = presentation.getPresentationsMap().get(
			    sectionId);
		    if (presentations == null) {
			continue;
		    }
		    for (AbstractPresentationDescriptor pres : presentations) {
			if (getPresentation().getElementId().equals(pres.getElementId())) {
			    String slot = section.getSlot();
			    return WorkItemEditorTabs.SMALL_SLOTS.contains(slot);
			}
		    }
		}
	    }
	}
	return false;
    }

    private void registerContextMenu(Control control, ISelectionProvider selectionProvider) {
	MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
	// The menu is emptied before each showing, so menuAboutToShow rebuilds it and Remove appears
	// only while something is selected.
	menuMgr.setRemoveAllWhenShown(true);

	final IAction removeAction = new Action(Messages.GenericListAttributePart_REMOVE) {
	    public void run() {
		GenericListAttributePart.this.removeItem();
	    }
	};
	final IAction addAction = new Action(Messages.GenericListAttributePart_ADD) {
	    public void run() {
		GenericListAttributePart.this.addItem();
	    }
	};

	menuMgr.addMenuListener(new IMenuListener() {
	    public void menuAboutToShow(IMenuManager manager) {
		manager.add(addAction);
		if (!fViewer.getSelection().isEmpty()) {
		    manager.add(removeAction);
		}
		// The "additions" separator marks where other contributions can join the menu registered
		// under the id below.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	    }
	});

	// The menu id is the part's site id, then ".processAreaList.", then the attribute identifier.
	getSite().registerContextMenu(getSite().getId(this) + ".processAreaList." + getAttribute().getIdentifier(), //$NON-NLS-1$
		menuMgr, selectionProvider);
	Menu menu = menuMgr.createContextMenu(control);
	control.setMenu(menu);
    }

    /**
     * Lets the user pick values in a dialog and appends the new ones: with values [a, b] and picks
     * [b, c], only c is added, giving [a, b, c].
     */
    protected void addItem() {
	IWorkItem workItem = fWorkingCopy.getWorkItem();
	List<String> values = (List<String>) workItem.getValue(getAttribute());
	ValueSetPickerDialog dialog = new ValueSetPickerDialog(getShell(), getAttribute().getProjectArea(),
		fWorkingCopy, getAttribute().getIdentifier(), getAttribute().getDisplayName(), true);

	Object[] newValues = dialog.getValues();
	// A null result from the dialog ends the call with no change.
	if (newValues == null) {
	    return;
	}
	boolean dirty = false;
	for (Object newValue : newValues) {
	    // Non-string picks and values already in the list are skipped, so setValue runs only when
	    // at least one value was added.
	    if (newValue instanceof String) {
		if (!values.contains(newValue)) {
		    values.add((String) newValue);
		    dirty = true;
		}
	    }
	}
	if (dirty) {
	    workItem.setValue(getAttribute(), values);
	}
    }

    /**
     * removeAll drops every element equal to a selected one: values [a, b, c] with b selected
     * shrink from 3 to 2, so setValue is called; if nothing matched, the size is unchanged and the
     * work item is not touched.
     */
    protected void removeItem() {
	StructuredSelection selection = (StructuredSelection) fViewer.getSelection();
	if (selection.isEmpty()) {
	    return;
	}
	IWorkItem workItem = fWorkingCopy.getWorkItem();
	List<String> values = (List) workItem.getValue(getAttribute());
	int size = values.size();
	values.removeAll(selection.toList());
	if (values.size() < size) {
	    workItem.setValue(getAttribute(), values);
	}
    }

    /**
     * Accepts a null site so it can run during dispose and before any input was set.
     */
    private void removeListener() {
	ITeamFormPartSite site = getSite();
	if (site != null) {
	    PresentationHandlerManager mgr = (PresentationHandlerManager) site
		    .getAdapter(PresentationHandlerManager.class);
	    if (mgr != null) {
		mgr.removePresentationUpdater(fPresentationUpdater);
	    }
	}
    }

    /**
     * Empty hook run by the New button; subclasses that show that button supply the behaviour.
     */
    protected void newItem() {
    }

    @Override
    public void setFocus() {
	if (fViewer != null && !fViewer.getTable().isDisposed()) {
	    fViewer.getTable().setFocus();
	}
    }

    @Override
    public void setInput(Object input) {
	// Any earlier registration is dropped first, so the updater is never registered twice across
	// repeated inputs.
	removeListener();
	if (!(input instanceof WorkItemEditorInput) || !((WorkItemEditorInput) input).isResolved()
		|| (getAttribute() == null)) {
	    // An input that is not a resolved WorkItemEditorInput returns early, leaving the table's
	    // previous input in place.
	    fWorkingCopy = null;
	    return;
	}
	WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
	fWorkingCopy = workItemEditorInput.getWorkingCopy();
	addListener();
	if (fAttributeName != null && !fAttributeName.isDisposed()) {
	    fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
	    fAttributeName.setTooltip(getDescription());
	    fAttributeName.layout();
	}
	// The working copy becomes the viewer input; ItemViewerContentProvider reads the attribute's
	// values from it.
	fViewer.setInput(fWorkingCopy);
    }

    /**
     * Empty hooks for subclasses, each given the table during createContent.
     */
    protected void setupDragAndDropSupport(TableViewer viewer) {
    }

    protected void setupOpenLister(TableViewer viewer) {
    }

    protected void setupToolTipSupport(TableViewer viewer) {
    }

    /**
     * Reports that this part wants to grow vertically in the form.
     */
    public boolean stretchVertically() {
	return true;
    }

    /**
     * Each control is checked for null or disposal because buttons may never have been created;
     * Remove is enabled only when editable and something is selected, and only the read-only flag
     * decides when there is no viewer.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
	if (fViewer != null && !fViewer.getControl().isDisposed()) {
	    fViewer.getControl().setEnabled(!readOnly);
	}
	if (fAddButton != null && !fAddButton.isDisposed()) {
	    fAddButton.setEnabled(!readOnly);
	}
	if (fNewButton != null && !fNewButton.isDisposed()) {
	    fNewButton.setEnabled(!readOnly);
	}
	if (fRemoveButton != null && !fRemoveButton.isDisposed()) {
	    fRemoveButton.setEnabled(!readOnly && (fViewer == null || !fViewer.getSelection().isEmpty()));
	}
    }

    /**
     * Applies an attribute change to the table without a full refresh: old [a, b] and new [b, c]
     * remove a and add c, leaving b as it is.
     */
    protected void updateAttributeChange(WorkItemChangeEvent event) {
	ChangeDetails changes = (ChangeDetails) event.getAttributeChangeDetails(getAttribute().getIdentifier(),
		ChangeDetails.class);
	// Events that carry no ChangeDetails for this attribute are ignored.
	if (changes == null) {
	    return;
	}
	List<?> old = (List<?>) changes.getOldValue();
	List<?> news = (List<?>) changes.getNewValue();
	for (Iterator<?> it = old.iterator(); it.hasNext();) {
	    Object o = it.next();
	    if (!news.contains(o)) {
		fViewer.remove(o);
	    }
	}
	for (Iterator<?> it = news.iterator(); it.hasNext();) {
	    Object n = it.next();
	    if (!old.contains(n)) {
		fViewer.add(n);
	    }
	}

    }

    /**
     * Supplies the table rows from the resolved work item's current value for the attribute.
     */
    private class ItemViewerContentProvider implements IStructuredContentProvider {
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputElement) {
	    if (!(inputElement instanceof WorkItemWorkingCopy)) {
		// Any input other than a working copy yields null rather than an empty array.
		return null;
	    }
	    WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy) inputElement;
	    WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
	    ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
	    List<?> elements = (List) workItem.getValue(getAttribute().getIdentifier());
	    // Null entries in the stored list are stripped so they never become table rows.
	    return CollectionUtils.removeNulls(elements).toArray();
	}
    }

    /**
     * Receives presentation events for this part and passes them on to the part's own update
     * methods and controls.
     */
    private class PresentationUpdater extends AbstractPresentationUpdater {
	public void attributeChanged(WorkItemChangeEvent event) {
	    updateAttributeChange(event);
	}

	public void setReadOnly(boolean readOnly) {
	    updateReadOnly(readOnly);
	}

	public void setRequired(boolean required) {
	    if (fAttributeName != null && !fAttributeName.isDisposed()) {
		fAttributeName.setRequired(required);
	    }
	}

	/**
	 * Shows or hides the label and the content composite, which holds both the table and the
	 * buttons, then lays out the form again for just the controls that changed.
	 */
	public void setVisible(boolean visible) {
	    List<Control> changedControls = new ArrayList<Control>();
	    if (fAttributeName != null && !fAttributeName.isDisposed()) {
		TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
		changedControls.add(fAttributeName.getLayoutControl());
	    }
	    if (fViewer != null && !fViewer.getTable().isDisposed()) {
		TeamFormUtil.setVisible(fViewer.getControl().getParent(), visible);
		changedControls.add(fViewer.getControl().getParent());
	    }
	    Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
	}
    }

}
