/*
 * Edits an ordered list of quick-information entries, each with a title, a kind and optional
 * link-target and link-type properties, inside a form part. createContent must run before
 * setInput, because setInput uses the table viewer and the reordering support that createViewer
 * builds. setInput binds a Quickinformation model, whose presentations the table shows, and
 * registers a change listener that refreshes the table on the UI thread. Add, edit and remove go
 * through the nested AddEditEntryDialog, which works on a property map, and every accepted change
 * marks the editor dirty through the tracker. Endpoint icons come from a local resource manager
 * that the part owns and frees in dispose.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.TableViewerReorderingSupport;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.Quickinformation.QuickEntry;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.Quickinformation.QuickinformationChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.Quickinformation.QuickinformationChangeListener;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.QuickInformationManager;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Part responsible for maintaining a list of entries
 */
public class QuickinformationAspectPart extends TeamFormPart{

	/**
	 * Column headings; the same strings also serve as the viewer's column property names.
	 */
	private final static String TITLE_LABEL = Messages.QuickinformationAspectPart_TITLE_LABEL; 
	private final static String KIND_LABEL = Messages.QuickinformationAspectPart_KIND_LABEL; 
	private final static String LINKTARGET_LABEL = Messages.QuickinformationAspectPart_LINKTARGET_LABEL;
	private final static String ENDPOINT_LABEL = Messages.QuickinformationAspectPart_LINKTYPE_LABEL;

	/**
	 * Keys in an entry's property map: LINKTARGET holds one of the part ids, and ENDPOINTID holds
	 * an endpoint descriptor serialized with AspectEditorUtil.getXMLString.
	 */
	private final static String LINKTARGET = "linkTarget";  //$NON-NLS-1$
	private final static String ENDPOINTID = "endpointId";  //$NON-NLS-1$
	
	/**
	 * Kinds for which the dialog hides the link-type combo and drops any stored endpoint. The list
	 * is a mutable static, so it is shared by every part and dialog. "Hidden" matches the extra
	 * kind that getKinds appends.
	 */
	static List<String> NO_ENDPOINT_KINDS = new ArrayList<String>(Arrays.asList(new String[]{
			"com.ibm.team.workitem.quickinformation.kind.artifact", //$NON-NLS-1$
			"com.ibm.team.workitem.quickinformation.kind.subscriber", //$NON-NLS-1$
			"com.ibm.team.workitem.quickinformation.kind.approval", //$NON-NLS-1$
			"com.ibm.team.workitem.quickinformation.kind.collector", //$NON-NLS-1$
			"com.ibm.team.workitem.quickinformation.kind.potentialDuplicates", //$NON-NLS-1$
			"Hidden"})); //$NON-NLS-1$
	
	// all the part ids, to be used in the drop list 
	private List<String> fPartIds;
	
	/**
	 * Created in createViewer; null until then.
	 */
	private TableViewer fQuickViewer;
	/**
	 * The bound model; null until setInput receives a Quickinformation, and null again after any
	 * other input.
	 */
	private Quickinformation fQuickinfo;
	private Button fAddEntry;
	/**
	 * Receives every setDirty call; it is also handed to the reordering support so drag-and-drop
	 * moves can mark dirty.
	 */
	private IDirtyStateTracker fTracker;
	private TableViewerReorderingSupport fQuickinfoUserReorder;
	
	/**
	 * 	Exceptional case where we have a local resource manager (quick information 
	 *  icons are more or less inline, so we just need an easy way to track and dispose 
	 *  them when they are no longer needed. NOT FOR USE IN OTHER PLACES.
	 * 
	 */
	private ResourceManager fResourceManager;
	
	QuickinformationAspectPart(IDirtyStateTracker tracker) {
		// Child of the JFace global registry, so images cached here are released together when
		// this manager is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fTracker = tracker;
	}
	private void setDirty() {
		fTracker.setDirty();
	}
	
	public void createContent(Composite parent) {
		// Two columns: the table area takes all spare space, and the button bar sits to its right,
		// pinned to the top-left.
		GridLayout layout = new GridLayout(2,false); 
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		FormToolkit toolkit = getSite().getToolkit();
		Composite viewer = toolkit.createComposite(parent, SWT.NONE);
		viewer.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		Composite buttonBar = toolkit.createComposite(parent, SWT.NONE);
		GridData data = new GridData(SWT.LEFT,SWT.BEGINNING,false,false);
		buttonBar.setLayoutData(data);
		
		createViewer(viewer,buttonBar);
	}
	private void createViewer(Composite viewer, Composite buttonBar) {
		FormToolkit toolkit = getSite().getToolkit();
		
		GridLayout layout =new GridLayout();
		layout.marginWidth = 0;
		viewer.setLayout(layout);
		
		// SWT.MULTI allows several rows to be selected; Remove acts on all of them, while Edit and
		// the move buttons need exactly one.
		Table t = new Table(viewer,SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL,SWT.FILL,true,true);
		// The table is at least six rows tall and prefers twelve, both measured in the current
		// item height.
		data.minimumHeight = t.getItemHeight()*6;
		data.heightHint = t.getItemHeight()*12;
		data.widthHint = 400;
		t.setLayoutData(data);
		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(180);
		c.setResizable(true);
		c.setText(TITLE_LABEL);
		c = new TableColumn(t, SWT.NONE);
		c.setWidth(120);
		c.setResizable(true);
		c.setText(KIND_LABEL);
		c = new TableColumn(t, SWT.NONE);
		c.setWidth(280);
		c.setResizable(true);
		c.setText(LINKTARGET_LABEL);
		c = new TableColumn(t, SWT.NONE);
		c.setWidth(300);
		c.setResizable(true);
		c.setText(ENDPOINT_LABEL);
		fQuickViewer = new TableViewer(t);
		fQuickViewer.setColumnProperties(new String[] {TITLE_LABEL,KIND_LABEL, LINKTARGET_LABEL, ENDPOINT_LABEL});
		
		fQuickViewer.setLabelProvider(new ITableLabelProvider() {
			public void removeListener(ILabelProviderListener listener) {}
			
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			public void dispose() {}
			
			public void addListener(ILabelProviderListener listener) {}
			
			// Column 0 is the title, column 1 the kind's display name (null kind gives null),
			// column 2 the raw part id of the link target, and column 3 the decoded endpoint text.
			// Any other case gives null, which leaves the cell empty.
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof QuickEntry){
					if (columnIndex == 0){
						return ((QuickEntry)element).getTitle();
					}
					if (columnIndex == 1){
						String kind = ((QuickEntry)element).getKind();
						if(kind!= null){
							return QuickInformationManager.getDisplayName(kind);
						}
						return kind;
					}
					if (columnIndex == 2){
						return ((QuickEntry)element).getProperty(LINKTARGET);
					}
					if (columnIndex == 3){
						String endpoint = ((QuickEntry)element).getProperty(ENDPOINTID);
						if (endpoint != null){
							IEndPointDescriptor desc = AspectEditorUtil.getFromXMLString(endpoint);
							if (desc != null){
								return getDialogString(desc);
							}
						}
					}
				}
				
				return null;
			}
			
			public Image getColumnImage(Object element, int columnIndex) {
				// Only the link-type column has an image. The descriptor's icon URL becomes an
				// image descriptor, and the image is taken from the local manager so it is freed
				// with the part.
				if (columnIndex == 3){
					String endpoint = ((QuickEntry)element).getProperty(ENDPOINTID);
					if (endpoint != null){
						IEndPointDescriptor desc = AspectEditorUtil.getFromXMLString(endpoint);
						if (desc != null){
							java.net.URL icon = desc.getIcon();
							ImageDescriptor id = WorkItemUI.getImageDescriptor(icon);	
							return JazzResources.getImage(fResourceManager, id,null);
						}
					}
				}
				return null;
			}
			
		});

		fQuickViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof Quickinformation){
					// Rows are the model's presentations in list order, so reordering the list
					// reorders the table.
					return ((Quickinformation)inputElement).getPresentations().toArray();
				}
				return null;
			}
		});
		
		


		layout = new GridLayout();
		// A top margin equal to the header height lines the first button up with the first table
		// row rather than with the header.
		layout.marginTop = fQuickViewer.getTable().getHeaderHeight();
		buttonBar.setLayout(layout);

		// Add starts enabled and the others disabled; selection changes enable the rest, and
		// updateEnablement turns Add off while no model is bound.
		fAddEntry = createButton(buttonBar, Messages.QuickinformationAspectPart_ADD, toolkit,true);
		fAddEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addEntry();		
			}
		});	
		
		final Button editEnumeration = createButton(buttonBar, Messages.QuickinformationAspectPart_EDIT, toolkit,false);
		editEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editEntry();					
			}
		});
		
	
		final Button removeEntry = createButton(buttonBar, Messages.QuickinformationAspectPart_REMOVE, toolkit,false);
		removeEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeEntry();		
			}
		});
		
	
	
		// Vertical gap separating the add/edit/remove group from the move group.
		AspectEditorUtil.createFiller(buttonBar, toolkit, 6);
		
		final Button moveUpButton= createButton(buttonBar, Messages.QuickinformationAspectPart_MOVE_UP, toolkit,false);
		final Button moveDownButton= createButton(buttonBar, Messages.QuickinformationAspectPart_MOVE_DOWN, toolkit,false);	

		// The move acts only when the first selected element is a QuickEntry. After the move the
		// buttons are re-evaluated, because the entry's index has changed.
		moveUpButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
				if (fQuickViewer.getSelection() instanceof IStructuredSelection){
					Object o = ((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement();
					if (o instanceof QuickEntry){
						fQuickinfoUserReorder.moveSelectedItemsUp();
						setDirty();
						updateMoveButtons(moveUpButton, moveDownButton);	
					}							
				}
				
		}
		});
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fQuickViewer.getSelection() instanceof IStructuredSelection){
					Object o = ((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement();
					if (o instanceof QuickEntry){
						fQuickinfoUserReorder.moveSelectedItemsDown();
						setDirty();
						
						updateMoveButtons(moveUpButton, moveDownButton);	
					}							
				}
				
			}
		});
		
		
		fQuickViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove needs any selection, while Edit needs exactly one row because the dialog
				// edits a single entry.
				removeEntry.setEnabled(!fQuickViewer.getSelection().isEmpty());
				editEnumeration.setEnabled(((IStructuredSelection)fQuickViewer.getSelection()).size()==1);
				updateMoveButtons(moveUpButton, moveDownButton);	
			}
		});
		
		fQuickViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click edits only when exactly one row is selected, matching the Edit
				// button.
				if (((IStructuredSelection)fQuickViewer.getSelection()).size()==1){
					editEntry();
				}
			}
			
		});

		// No model is bound yet, so this disables Add and the table until setInput supplies one.
		updateEnablement();
		Utils.updateColumnWidths(fQuickViewer.getTable(), new int[]{-1,-1,-1,1});
		createContextMenu(); 
		// The reorderable list is supplied later by setInput; until then the support only knows
		// the tracker and viewer.
		fQuickinfoUserReorder = new TableViewerReorderingSupport(fTracker,fQuickViewer);
		fQuickinfoUserReorder.initializeDragAndDropSupport();

		
	}
	
	private Button createButton(Composite buttonBar, String Label, FormToolkit toolkit, boolean enabled) {
		// Buttons are flat, fill their column and are at least 50 pixels wide, so the labels line
		// up in one width.
		Button button = toolkit.createButton(buttonBar, Label, SWT.FLAT);
		GridData buttonGridData = new GridData(GridData.FILL,
				SWT.CENTER, false, false);
		buttonGridData.minimumWidth = 50;
		button.setLayoutData(buttonGridData);
		button.setEnabled(enabled);
		return button;
	}

	private void createContextMenu(){
		// With remove-all-when-shown the menu is rebuilt on each opening from the current
		// selection: Add always, Edit for exactly one row, Remove for any non-empty selection, the
		// same rules as the buttons.
		MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = ((IStructuredSelection)fQuickViewer.getSelection());
				
				Action add = new Action(Messages.QuickinformationAspectPart_ADD) {
					@Override
					public void run() {
						addEntry();
						
					}
				};
				contextMenuMgr.add(add);
				
				if (selection.size()==1){
					Action edit = new Action(Messages.QuickinformationAspectPart_EDIT) {
						@Override
						public void run() {
							editEntry();
						}
					};
					contextMenuMgr.add(edit);
				}
				if (!selection.isEmpty()){
					Action remove = new Action(Messages.QuickinformationAspectPart_REMOVE) {
						@Override
						public void run() {
							removeEntry();
							
						}
					};
					contextMenuMgr.add(remove);
					
				}
				
				
			}
		});
		fQuickViewer.getTable().setMenu(contextMenuMgr.createContextMenu(fQuickViewer.getControl()));
		
		
		
	}
	
	private void addEntry(){
		// A new entry starts with null title and kind and an empty map. The existing presentations
		// are passed so the dialog can reject a duplicate title. This needs a bound model, which
		// is why Add is disabled without one.
		AddEditEntryDialog d = new AddEditEntryDialog(Display.getCurrent().getActiveShell(),
				Messages.QuickinformationAspectPart_ADD_PRESENTATION,null,
				null,
				new HashMap<String, String>(),
				getKinds(),
				fPartIds,
				AspectEditorUtil.getEndPoints(), 
				fQuickinfo.getPresentations(),
				fResourceManager);

		if (d.open() == Window.OK){
			String title = d.getTitle();
			String kind = d.getKind();
			Map<String,String> properties = d.getProperties();
			
			// QuickEntry is an inner class of Quickinformation, so it is created through the model
			// instance, and the dialog's properties are then copied onto it one by one.
			QuickEntry entry = fQuickinfo.new QuickEntry(kind, title);
			for (Map.Entry<String,String> eieiei: properties.entrySet()){
				entry.setProperty(eieiei.getKey(), eieiei.getValue());
			}
			// With a selection, the new entry is placed relative to the first selected entry, as
			// addPresentation with an anchor decides; otherwise the plain overload is used. The
			// table refresh comes from the model listener, not from here.
			if (!fQuickViewer.getSelection().isEmpty()){
				fQuickinfo.addPresentation(entry,(QuickEntry) ((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement());
			} else {
				fQuickinfo.addPresentation(entry);
			}			
			setDirty();
		}
		
	}
	
	private void editEntry(){
		// Callers reach this only with exactly one selected row, so the first element is the entry
		// to edit.
		QuickEntry selected = (QuickEntry) ((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement();
		// The dialog gets a new HashMap filled from the entry's properties, so edits stay in that
		// map until OK copies them back and Cancel leaves the entry untouched.
		AddEditEntryDialog d = new AddEditEntryDialog(Display.getCurrent().getActiveShell(),
				Messages.QuickinformationAspectPart_EDIT_PRESENTATION,
				selected.getTitle(),
				selected.getKind(),
				new HashMap<String, String>(selected.getProperties()),
				getKinds(),
				fPartIds,
				AspectEditorUtil.getEndPoints(), 
				fQuickinfo.getPresentations(),
				fResourceManager);

		if (d.open() == Window.OK){
			// Each field is written, and dirty is set, only when it differs according to
			// AspectEditorUtil.equals, so pressing OK without changes leaves the editor clean.
			if (!AspectEditorUtil.equals(d.getTitle(), selected.getTitle())){
				selected.setTitle(d.getTitle());
				setDirty();
			}
			if (!AspectEditorUtil.equals(d.getKind(), selected.getKind())){
				selected.setKind(d.getKind());
				setDirty();
			}
			Map<String,String> properties = d.getProperties();
			
			for (Map.Entry<String,String> eieiei: properties.entrySet()){
				if (!AspectEditorUtil.equals(selected.getProperty(eieiei.getKey()),eieiei.getValue())){
					selected.setProperty(eieiei.getKey(), eieiei.getValue());
					setDirty();
				}
			}
			// Keys the dialog dropped are deleted through the key-set iterator, which allows
			// removal while iterating. For example, an entry with linkTarget and endpointId
			// switched to "Hidden" loses both keys, and dirty is set twice.
			Iterator<String> it = selected.getProperties().keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (!properties.containsKey(key)){
					it.remove();
					setDirty();
				}
			}
		}
		
	}
	private void removeEntry(){
		// Every selected QuickEntry is removed from the model, and dirty is set once only if at
		// least one was removed.
		if (fQuickViewer.getSelection() instanceof IStructuredSelection){
			IStructuredSelection sel = (IStructuredSelection)fQuickViewer.getSelection();
			boolean removedAny = false;
			for (Object o : sel.toList()) {
				if (o instanceof QuickEntry){
					fQuickinfo.removePresentation((QuickEntry)o);
					removedAny = true;
				}
			}
			if (removedAny){
				setDirty();
			}
		}
	}
	
	private void updateMoveButtons(Button moveUp, Button moveDown) {
		boolean  moveUpEnabled = false;
		// Up is enabled only for a single selected QuickEntry whose index is above 0. With three
		// entries and index 2 selected, Up is true and Down is false, because 2 is not less than 3
		// - 1.
		if (!fQuickViewer.getSelection().isEmpty() && 
				fQuickViewer.getSelection() instanceof IStructuredSelection && 
				((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement() instanceof QuickEntry &&
				((IStructuredSelection)fQuickViewer.getSelection()).size()==1 &&
				fQuickinfo.getPresentations().indexOf(((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement())>0){
			moveUpEnabled = true;
		}
		moveUp.setEnabled(moveUpEnabled);

		
		boolean  moveDownEnabled = false;
		
		// Down is enabled only for a single selected QuickEntry whose index is below size - 1.
		if (!fQuickViewer.getSelection().isEmpty() && 
				fQuickViewer.getSelection() instanceof IStructuredSelection && 
				((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement() instanceof QuickEntry &&
				((IStructuredSelection)fQuickViewer.getSelection()).size()==1 &&
				fQuickinfo.getPresentations().indexOf(((IStructuredSelection)fQuickViewer.getSelection()).getFirstElement())<(fQuickinfo.getPresentations().size()-1)){
			moveDownEnabled = true;
		}
		moveDown.setEnabled(moveDownEnabled);
	}
		
	
	private void updateEnablement(){
		// The guard skips the work before createViewer has built the button, and after the widget
		// is disposed.
		if (fAddEntry != null && !fAddEntry.isDisposed()){
			fAddEntry.setEnabled(fQuickinfo!=null);
			fQuickViewer.getControl().setEnabled(fQuickinfo !=null);
		}
        
        
	}
	
	/**
     * @param partIds the partIds to set
     */
    public void setPartIds(List<String> partIds) {
        // The list is stored as given and read each time a dialog opens; a null list leaves the
        // dialog with only the none choice for the link target.
        this.fPartIds = partIds;
    }
    public boolean stretchHorizontally() {
 	   return true;
    }
    public boolean stretchVertically() {
 	   return true;
    }
 
	/**
	 * One listener instance, so the removeListener calls in setInput and dispose match the earlier
	 * addListener.
	 */
	private Quickinformation.QuickinformationChangeListener	fListener = new QuickinformationChangeListener() {
		
		public void quickinformationChanged(final QuickinformationChangeEvent e) {
			// asyncExec runs the refresh on the UI thread. When the event names a changed entry,
			// that row is selected, revealed and given focus, for example a newly added or moved
			// entry.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fQuickViewer.refresh();
					
					if (e.getChanged()!=null){
						fQuickViewer.setSelection(new StructuredSelection(e.getChanged()), true);
						fQuickViewer.getTable().setFocus();
					}
					
				}
			});
		}
	};

	public void setInput(Object input) {
		// The old model is detached first, so it no longer refreshes this table after a switch.
		if (fQuickinfo != null){
			fQuickinfo.removeListener(fListener);
		}
		
		if (input instanceof Quickinformation){
			fQuickinfo = (Quickinformation) input;
			
			fQuickViewer.setInput(fQuickinfo);	
			fQuickinfo.addListener(fListener);				
		} else {
			fQuickinfo = null;
			fQuickViewer.setInput(null);		
		}
		// Reordering support and enablement follow the new model, or its absence when the input is
		// not a Quickinformation.
		fQuickinfoUserReorder.setReorderableList(fQuickinfo);
		updateEnablement();
	}
	
	
	private List<String> getKinds(){
		// A fresh list from the manager's entries, so appending "Hidden" touches only this copy.
		ArrayList<String> list = new ArrayList<String>(QuickInformationManager.getQuickInformationEntries());
		list.add("Hidden"); //$NON-NLS-1$
		return list; 
	}
	
	public void dispose() {
		// Detaches from the model and disposes the local resource manager, which frees the images
		// made for the table and the dialogs. The field is then nulled, so a second dispose skips
		// it.
		if (fQuickinfo != null){
			fQuickinfo.removeListener(fListener);
		}
		
		if (fResourceManager != null){
			fResourceManager.dispose();
			fResourceManager = null;
		}
		
		super.dispose();
	}
	
	
	/**
	 * Dialog for adding and editing entries.
	 */
	static class AddEditEntryDialog extends ProcessAttachmentIconSelectionDialog{
		
		/**
		 * Dialog state: fTitle follows the text field, and fKind is null while the none choice is
		 * selected.
		 */
		Text fTitleField;
		DecoratedCombo fKindsCombo;
		
		Combo fTargetsCombo;
		private Label fTargetLabel;
		
		DecoratedCombo fEndpointsCombo;
		private Label fEndpointLabel;
		
		String fTitle;
		Kind fKind;
		private List<Kind> fKinds;
		private List<String> fPartIds;
		private List<IEndPointDescriptor> fEndpoints;
		/**
		 * The caller's map is kept as given, not copied; the setters mutate it, and the part reads
		 * it back after OK.
		 */
		Map<String,String> fProperties;
		/**
		 * Titles of the other entries, used by the validator to reject duplicates.
		 */
		List<String> currentTitles;
		

		protected AddEditEntryDialog(Shell parentShell, String dialogTitle, 
				String title,
				String kind,
				Map<String,String> properties,
				List<String> kinds, List<String> partIds, 
				List<IEndPointDescriptor> endpoints,
				List<QuickEntry> quickEntries,
				ResourceManager resourceManager) {
			super(parentShell, dialogTitle,null,null, resourceManager);
			fTitle = title;
			// The display name comes from QuickInformationManager and is shown in the kinds combo.
			if (kind != null){
				fKind = new Kind(kind, QuickInformationManager.getDisplayName(kind));
			}
			fKinds = new ArrayList<QuickinformationAspectPart.AddEditEntryDialog.Kind>();
			if (kinds != null){
				for (String k: kinds){
					// The list reuses the same fKind object, because Kind has no equals and the
					// combo's later setValue(fKind) must find that very instance in its value set.
					if (fKind != null && k.equals(fKind.getId())){
						fKinds.add(fKind);
					} else {
						fKinds.add(new Kind(k, QuickInformationManager.getDisplayName(k)));
					}
				}
			}
			// Kinds are ordered by display name, ignoring case, so "beta" sorts before "Gamma".
			Collections.sort(fKinds, new Comparator<Kind>(){

				public int compare(Kind kind1, Kind kind2) {
					return kind1.getName().compareToIgnoreCase(kind2.getName());
				}});
			
			// Part ids and endpoints are copied into new lists; a null argument becomes an empty
			// list.
			if (partIds == null){
				fPartIds = new ArrayList<String>();
			} else {
				fPartIds = new ArrayList<String>(partIds);
			}
			
			if (endpoints == null){
				fEndpoints = new ArrayList<IEndPointDescriptor>();
			} else {
				fEndpoints = new ArrayList<IEndPointDescriptor>(endpoints);
			}
			
			if (properties == null){
				fProperties = new HashMap<String, String>();
			} else {
				fProperties = properties;
			}
			
			// A blank title is an error only when a kind is chosen whose link target is hidden;
			// otherwise blank passes. A non-blank title fails if it exactly equals another entry's
			// title, so "Task" clashes with "Task" but not with "task". currentTitles is filled
			// further down, before any validation runs.
			setValidator(new Validator() {
				public String validate(String input) {
					if (fKind != null){
						if (!showLinkTarget(fKind) && (input == null || input.trim().length()==0)){
							return Messages.QuickinformationAspectPart_TITLE_VALIDATION;
						}
					}
					if (input == null || input.trim().length()==0){
						return null;
					}
					
					if (currentTitles.contains(input)){
						return Messages.QuickinformationAspectPart_DUPLICATE; 
					}
					return null;
				}
			});
			if (quickEntries != null){
				// The edited entry's own title is removed, so keeping it unchanged is not reported
				// as a duplicate; remove drops only the first matching occurrence.
				currentTitles = new ArrayList<String>(quickEntries.size());
				for (QuickEntry quickEntry : quickEntries) {
					currentTitles.add(quickEntry.getTitle());
				}
				if (fTitle != null){
					currentTitles.remove(fTitle);
				}
			} else {
				currentTitles = new ArrayList<String>();
			}
			
			
		}
		
		final String getTarget() {
			// These accessors work on the property map; a null value removes the key, and
			// editEntry then deletes that key from the entry.
			return fProperties.get(LINKTARGET);
		}
		
		final void setTarget(String target){
			if (target != null){
				fProperties.put(LINKTARGET, target);
			} else {
				fProperties.remove(LINKTARGET);
			}
		}		
		
		final void setEndpoint(IEndPointDescriptor endPoint) {
			if (endPoint != null){
				fProperties.put(ENDPOINTID, AspectEditorUtil.getXMLString(endPoint));
			} else {
				fProperties.remove(ENDPOINTID);
			}
		}
		
		final IEndPointDescriptor getEndPoint() {
			return AspectEditorUtil.getFromXMLString( fProperties.get(ENDPOINTID));
		}

		public String getTitle(){
			// Trimmed here, so the part stores titles without surrounding spaces even though the
			// field keeps them.
			return fTitle.trim();
		}
		
		public String getKind(){
			if (fKind == null){
				return null; 
			}
			return fKind.getId();
		}
		
		public Map<String, String> getProperties() {
			return fProperties;
		}
		 
		
		/**
		 * Builds label and control pairs for title, kind, link target and link type. The kind and
		 * endpoint value sets are filled only after all controls exist, because their selection
		 * handlers touch the other controls.
		 */
		@Override
		protected void createUpperDialogPart(Composite parent) {
		
			Label l = new Label(parent, SWT.NONE);
			l.setText(Messages.QuickinformationAspectPart_TITLE);
			l.setLayoutData(new GridData());
			
			fTitleField = new Text(parent,SWT.BORDER);
			if (fTitle!=null){
				fTitleField.setText(fTitle);
			}
			fTitleField.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));

			fTitleField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// The raw text is kept and trimmed only by getTitle; validation and the
					// enablement update follow every keystroke.
					fTitle = ((Text)e.widget).getText();
					getValidator().validate(((Text)e.widget).getText());
					updateEnablement();
				}
			});
			
			l = new Label(parent, SWT.NONE);
			l.setText(Messages.QuickinformationAspectPart_KIND);
			l.setLayoutData(new GridData());
			
			
			fKindsCombo = new DecoratedCombo(parent, SWT.READ_ONLY,SWT.DROP_DOWN);
			AspectEditorUtil.adaptCombo(fKindsCombo.getCombo());
			fKindsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			fKindsCombo.setLabelProvider(new LabelProvider(){
				
				@Override
				public String getText(Object element) {
					if (element instanceof Kind){
						return ((Kind) element).getName();
					}
					if (element instanceof String){
						return (String)element;
					}
					return null;
				}
			});
			
			fKindsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// The none string, or any non-Kind selection, clears fKind. Visibility is
					// updated before validation, because the title requirement depends on the
					// kind.
					if (event.getSelection() instanceof IStructuredSelection){
						Object o = ((IStructuredSelection)event.getSelection()).getFirstElement();
						if (o instanceof Kind){
							fKind = (Kind) o;
						} else {
							fKind = null;
						}
					} else {
						fKind = null;
					}
					
					updateEndpointsVisibility();
					
					getValidator().validate(fTitleField.getText());					
					updateEnablement();
				}
			});
			
			fTargetLabel = new Label(parent, SWT.NONE);
			fTargetLabel.setText(Messages.QuickinformationAspectPart_LINKTARGET);
			fTargetLabel.setLayoutData(new GridData());
			

			fTargetsCombo = new Combo(parent, SWT.READ_ONLY);
			AspectEditorUtil.adaptCombo(fTargetsCombo);
			
			fTargetsCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			
			fTargetsCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Combo index 0 is the none entry and index i maps to fPartIds.get(i - 1).
					// With part ids [a, b], index 2 stores b and index 0 removes the key.
					setTarget(fTargetsCombo.getSelectionIndex()>0?fPartIds.get(fTargetsCombo.getSelectionIndex()-1):null);
					updateEnablement();
				}
			});	
			fTargetsCombo.add(Messages.QuickinformationAspectPart_NONE_TARGET);
			for (String p: fPartIds){
				fTargetsCombo.add(p);
			}
			// A stored target missing from the part ids gives indexOf -1 and selects 0 (none); a
			// target found at k selects k + 1.
			int index = -1;
			if (getTarget()!= null){
				index = fPartIds.indexOf(getTarget());
			}
			fTargetsCombo.select(index+1);
			
			fEndpointLabel = new Label(parent, SWT.NONE);
			fEndpointLabel.setText(Messages.QuickinformationAspectPart_LINKTYPE);
			fEndpointLabel.setLayoutData(new GridData());
			
			
			fEndpointsCombo = new DecoratedCombo(parent, SWT.READ_ONLY,SWT.DROP_DOWN);
			AspectEditorUtil.adaptCombo(fEndpointsCombo.getCombo());
			fEndpointsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			fEndpointsCombo.setLabelProvider(new LabelProvider(){
				
				@Override
				public String getText(Object element) {
					if (element instanceof IEndPointDescriptor){
						return getDialogString((IEndPointDescriptor)element);
					} else {
						return super.getText(element);
					}
				}
			});
			
			// The none message sits at index 0, followed by the endpoint descriptors in their
			// given order.
			Object[] values = new Object[fEndpoints.size()+1];
			values[0] = Messages.QuickinformationAspectPart_NONE_LINKTYPE;
			for (int i=1;i<= fEndpoints.size();i++){
				values[i]= fEndpoints.get(i-1);
			}
			fEndpointsCombo.setValueSet(values);
			if (getEndPoint()==null){
				fEndpointsCombo.setValue(Messages.QuickinformationAspectPart_NONE_LINKTYPE);		
			} else {
				fEndpointsCombo.setValue(getEndPoint());		
			}
			fEndpointsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Only a descriptor selection stores an endpoint; the none string removes the
					// key.
					if (event.getSelection() instanceof IStructuredSelection && ((IStructuredSelection)event.getSelection()).getFirstElement() instanceof IEndPointDescriptor) {
						IEndPointDescriptor desc = (IEndPointDescriptor) ((IStructuredSelection)event.getSelection()).getFirstElement();
						setEndpoint(desc);
					} else {
						setEndpoint(null);
					}
					updateEnablement();
				}
			});	
						
			
			// The kinds value set uses the sorted list, which holds the fKind instance when the
			// kind was known.
			values = new Object[fKinds.size()+1];
			values[0] = Messages.QuickinformationAspectPart_NONE_KIND;
			for (int i=1;i<= fKinds.size();i++){
				values[i]= fKinds.get(i-1);
			}
			fKindsCombo.setValueSet(values);
			if (fKind==null){
				fKindsCombo.setValue(Messages.QuickinformationAspectPart_NONE_KIND);		
			} else {
				fKindsCombo.setValue(fKind);		
			}
		
			// Hides the controls that the initial kind does not use before the first validation
			// below.
			updateEndpointsVisibility();
			// The first validation, of the title as the field shows it (from here on the title follows the field).
			fTitleField.notifyListeners(SWT.Modify, null);
		}
		
		/**
		 * Dynamic show the endpoints and link targets
		 */
		final void updateEndpointsVisibility() {
			
			// For the listed kinds, the link type is hidden, reset to none and removed from the
			// map, so a hidden value is never saved. A null kind shows both controls.
			if (fKind != null &&  NO_ENDPOINT_KINDS.contains(fKind.getId())){
				fEndpointLabel.setVisible(false);
				fEndpointsCombo.getLayoutControl().setVisible(false);
				fEndpointsCombo.setValue(Messages.QuickinformationAspectPart_NONE_LINKTYPE);	
				setEndpoint(null);
			} else {
				fEndpointLabel.setVisible(true);
				fEndpointsCombo.getLayoutControl().setVisible(true);
			}
			
			// For kinds without a link target, the target combo is hidden, reset to index 0 and
			// its key removed.
			if (fKind != null &&  !(showLinkTarget(fKind))){
				fTargetLabel.setVisible(false);
				fTargetsCombo.setVisible(false);
				fTargetsCombo.select(0);	
				setTarget(null);
			} else {
				fTargetLabel.setVisible(true);
				fTargetsCombo.setVisible(true);
			}
					
		}
		
		
		/**
		 * Empty override: no controls are added for the icon part of this dialog.
		 */
		@Override
		protected void createIconDialogPart(Composite parent) {
		}
				
		
		
		/**
		 * The result depends on the id of fKind: false for "Hidden" and for potential duplicates,
		 * true for every other kind.
		 */
		final boolean showLinkTarget(final Kind kind){
			if ("Hidden".equals(fKind.getId())){ //$NON-NLS-1$
				return false;
			}
			if ("com.ibm.team.workitem.quickinformation.kind.potentialDuplicates".equals(fKind.getId())){ //$NON-NLS-1$
				// this is shown with a custom hyperlink
				return false;
			}
			return true;
		}
		
		/**
		 * Pairs a kind id with its display name. There is no equals override, so combos match
		 * kinds by identity.
		 */
		static class Kind {
			private String fId;
			private String fName;

			public Kind (String id, String name){
				fId = id;
				fName = name;
			}
			
			public String getId(){
				return fId;
			}
			
			public String getName(){
				return fName;
			}

		}
	

		
	
	}
	
	/**
	 * Formats the link-type id into the message. Symmetric links and descriptors with a display
	 * name return the name followed by that text. Without a name, the text is wrapped in the
	 * source or target message by isSource. This string is used both in the table's link-type
	 * column and in the endpoint combo.
	 */
	static String getDialogString(IEndPointDescriptor desc){
		String ret = NLS.bind(Messages.QuickinformationAspectPart_LINK_TYPE, desc.getLinkType().getLinkTypeId());
		String disp = desc.getDisplayName();
		if (WorkItemLinkTypes.isSymmetric(desc)){
			return disp + ret;
		}
		if (desc.getDisplayName() != null){
			if (desc.isSource()){
				return disp + ret;
			}else { 
				return disp+ ret;
			}
		} else {
			if (desc.isSource()){
				return NLS.bind(Messages.QuickinformationAspectPart_SOURCE, ret);
			} else { 
				return NLS.bind(Messages.QuickinformationAspectPart_TARGET, ret);
			}			
		}

	}

	

}
