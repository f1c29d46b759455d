/*
 * Shows a workflow's state groups in a three-column table and lets the user add, edit and remove
 * them through a modal dialog. Each action changes the container's state-group list or the
 * selected group, calls fWorkflow.notifyListeners with the "stategroup" key and marks the editor
 * dirty through the tracker. The registered change listener then refreshes the table on the UI
 * thread and selects the affected group. Removing a group also clears every reference to it from
 * the actions, states and resolutions of all workflows the container returns. createContent must
 * run before setInput, since setInput uses the viewer and the button helper built there.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.NLSUtil;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveButtonsAndContextMenu;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveUi;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowEditorPart.SimpleContentProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StateGroupsPart extends WITeamFormPart implements AddEditRemoveUi {
	private WFWorkflow fWorkflow;
	private TableViewer fStateGroupViewer;
	private AddEditRemoveButtonsAndContextMenu aerButtonsAndContext;
	/**
	 * Runs the refresh later on the UI thread through asyncExec, so by then the table may already
	 * be disposed; that is why the control is checked before it is touched. Only events whose key
	 * is "stategroup" are handled, and a group passed as event data becomes the revealed, focused
	 * selection.
	 */
	private final WFChangeListener fWFChangedListener = new WFChangeListener() {
		public void wfChanged(final WFChangeEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (event.affects("stategroup")) { //$NON-NLS-1$
						if (fStateGroupViewer != null && !fStateGroupViewer.getControl().isDisposed()) {
							fStateGroupViewer.refresh();
							if (event.getData() instanceof WFStateGroup) {
								fStateGroupViewer.setSelection(new StructuredSelection(event.getData()), true);
								fStateGroupViewer.getTable().setFocus();
							}
						}
					}
				}
			});
		}
	};
	/**
	 * Owns the images the label provider creates for group icons; dispose releases them.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private final IDirtyStateTracker fTracker;
	private final IPrefixProvider fPrefixProvider;
	/**
	 * The container passed to this instance's constructor.
	 */
	private WorkflowAspectEditor fReflowableContainer;

	/**
	 * Starts empty and is replaced by setTeamFormPartsInSameAspectEditor; the current list is
	 * handed to every add or edit dialog.
	 */
	private List<WITeamFormPart> fTeamFormPartsInSameAspectEditor;

	private static final int SG_COL_NAME = 0;

	private static final int SG_COL_CATEGORY = 1;

	private static final int SG_COL_OSLC_GROUP = 2;

	private static final String NAME_LABEL = Messages.ResolutionsPart_NAME_LABEL;
	private static final String CATEGORY_LABEL = Messages.StateGroupsPart_CATEGORY_LABEL;
	private static final String OSLC_GROUP_LABEL = Messages.StateGroupsPart_OSLC_GROUP_COLUMN;
	/**
	 * Maps each column header label to its column index.
	 */
	private static final Map<String, Integer> RES_PROP_COL;
	static {
		RES_PROP_COL= new HashMap<String, Integer>();
		RES_PROP_COL.put(NAME_LABEL, SG_COL_NAME);
		RES_PROP_COL.put(CATEGORY_LABEL, SG_COL_CATEGORY);
		RES_PROP_COL.put(OSLC_GROUP_LABEL, SG_COL_OSLC_GROUP);
	}

	StateGroupsPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, WorkflowAspectEditor reflowable) {
		fPrefixProvider = prefixProvider;
		fTracker = tracker;
		fReflowableContainer = reflowable;
		// Until setTeamFormPartsInSameAspectEditor is called, dialogs get this empty list rather
		// than null.
		fTeamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
	}

	private void setDirty() {
		fTracker.setDirty();
	}

	@Override
	public boolean stretchHorizontally() {
		return true;
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		createStateGroupsViewer(parent);
	}


	private void createStateGroupsViewer(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout g = new GridLayout(2, false);
		g.marginWidth = 0;
		comp.setLayout(g);
		Table t = new Table(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Keeps room for at least six rows however small the layout makes the table.
		data.minimumHeight = t.getItemHeight() * 6;
		t.setLayoutData(data);

		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(110);
		c.setResizable(true);
		c.setText(NAME_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(70);
		c.setResizable(true);
		c.setText(CATEGORY_LABEL);


		c = new TableColumn(t, SWT.NONE);
		c.setWidth(70);
		c.setResizable(true);
		c.setText(OSLC_GROUP_LABEL);


		fStateGroupViewer = new TableViewer(t);
		// Column properties list only the name and category labels.
		fStateGroupViewer.setColumnProperties(new String[] { NAME_LABEL, CATEGORY_LABEL });
		fStateGroupViewer.setLabelProvider(new SimpleTableLabelProvider() {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof WFStateGroup) {
					WFStateGroup res = (WFStateGroup)element;
					switch (columnIndex) {
					case SG_COL_NAME:
						return res.getName();
					case SG_COL_CATEGORY:
						if (res.getCategory() != null)
							return res.getCategory().getName();
						else return "";//$NON-NLS-1$
					// Folds the group's OSLC groups into one localized list: each formatList call
					// adds the next label to the string built so far, starting from null. A group
					// with no OSLC groups returns null here.
					case SG_COL_OSLC_GROUP:
						LocalizationContext lc = LocalizationContext.getDefault();
						String groupString = null;
						for (IStateGroup.OSLCGroup oslcGroup : res.getOSLCGroups()) {
							groupString = NLSUtil.formatList(lc, groupString, getLabel(oslcGroup));
						}
						return groupString;
					}
				}
				return null;
			}


			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof WFStateGroup) {
					WFStateGroup res = (WFStateGroup) element;
					// Only the name column carries an icon, and only when the group has an icon
					// URI.
					if (columnIndex == SG_COL_NAME && res.getIconURI() != null) {
						return getImage(element, res.getIconURI());
					}
				}
				return null;
			}

			@Override
			protected IProcessContainerWorkingCopy getProcessContainer() {
				return fPrefixProvider.getProcessContainer();
			}

			@Override
			protected ResourceManager getResourceManager() {
				return fResourceManager;
			}

		});
		fStateGroupViewer.setContentProvider(new SimpleContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer shows the input list without its element at index 0; every later
				// group is shown in list order.
				return ((List<?>)inputElement).subList(1, ((List<?>)inputElement).size()).toArray();
			}
		});
		
		aerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this);
		aerButtonsAndContext.createButtonsAndMenu(this, comp, fStateGroupViewer);
		// The table starts enabled with the add button active; setInput later switches this off
		// when its input is not a workflow.
		aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateGroupViewer, true);
		fStateGroupViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.WorkflowAspectEditor_RESOLUTIONS;
				}
			}
		});
		// Passes one weight per column, in the same order as the three columns created above.
		Utils.updateColumnWidths(fStateGroupViewer.getTable(), new int[] {1, 1, 1});
	}
	
	/**
	 * A new group gets a generated id, the dialog's name, category, OSLC groups and icon, and is
	 * appended to the container's list. Cancelling the dialog changes nothing and does not mark
	 * the editor dirty.
	 */
	public void addEvent() {
		AddEditStateGroupDialog d = new AddEditStateGroupDialog(Display.getCurrent().getActiveShell(),
				Messages.StateGroupsPart_ADD_GROUP, null, null, null, Collections.<IStateGroup.OSLCGroup> emptyList(), null, fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
		if (d.open() == Dialog.OK) {
			String name = d.getName();
			String iconUrl = d.getIconUrl();
			WFStateGroup.GroupCategory category = d.getGroupCategory();
			List<IStateGroup.OSLCGroup> oslcGroups = d.getOSLCGroups();
			WFStateGroup group = new WFStateGroup(generateStateGroupID(), name, category, oslcGroups, iconUrl);
			fReflowableContainer.getStateGroups().add(group);
			// The notification carries the new group, so the listener selects it after the
			// refresh.
			fWorkflow.notifyListeners("stategroup", group); //$NON-NLS-1$
			setDirty();
		}
	}
	
	/**
	 * Builds "sg" followed by a counter that starts at the current group count and rises until no
	 * existing id matches. Example: groups with ids sg0 and sg2 give a count of 2, "sg2" is taken,
	 * so "sg3" is returned.
	 */
	public String generateStateGroupID() {
		String prefix = "sg"; //$NON-NLS-1$
		List<WFStateGroup> groups = fReflowableContainer.getStateGroups();
		int i = groups.size();
		boolean unique = false;
		String proposed = null;
		while (!unique) {
			proposed = prefix+i++;
			unique = true;
			for (WFStateGroup wfStateGroup : groups) {
				if (proposed.equals(wfStateGroup.getId())) {
					unique = false;
					break;
				}
			}
			
		}
		return proposed;
	}

	/**
	 * Edits the first element of the current selection, so a state group must be selected. Each
	 * field is compared with the dialog's result and written back only when it differs, and only a
	 * real change marks the editor dirty.
	 */
	public void editEvent() {
		WFStateGroup res = (WFStateGroup) ((IStructuredSelection)fStateGroupViewer.getSelection()).getFirstElement();
		AddEditStateGroupDialog d = new AddEditStateGroupDialog(Display.getCurrent().getActiveShell(), Messages.StateGroupsPart_EDIT_GROUP, res.getId(), res.getName(), res.getCategory(), res.getOSLCGroups(), res.getIconURI(), fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
		if (d.open() == Dialog.OK) {
			String name = d.getName();
			String iconUrl = d.getIconUrl();
			WFStateGroup.GroupCategory category = d.getGroupCategory();
			List<IStateGroup.OSLCGroup> oslcGroups = d.getOSLCGroups();

			if (!name.equals(res.getName())) {
				res.setName(name);
				setDirty();
			}
			if (!AspectEditorUtil.equals(iconUrl, res.getIconURI())) {
				res.setIconURI(iconUrl);
				setDirty();
			}
			if (!AspectEditorUtil.equals(category, res.getCategory())) {
				res.setCategory(category);
				setDirty();
			}
			// The dialog works on its own copy of the OSLC list, so this comparison still sees the
			// group's old list and detects changes made by checking or unchecking rows.
			if (!AspectEditorUtil.equals(oslcGroups, res.getOSLCGroups())) {
				res.setOSLCGroups(oslcGroups);
				setDirty();
			}
			// Notifies even when nothing changed, so the table is refreshed and the edited group
			// reselected either way.
			fWorkflow.notifyListeners("stategroup", res); //$NON-NLS-1$
			
		}
	}


	/**
	 * Collects the selected state groups first and removes them one by one from the container's
	 * list. For each one it searches every workflow from getAllCategories and sets to null each
	 * action's resolution group assignment, state group and resolution group that points at it, so
	 * no workflow still refers to a deleted group.
	 */
	public void removeEvent() {
		if (fStateGroupViewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) fStateGroupViewer.getSelection();
			List<WFStateGroup> stateGroups = new ArrayList<WFStateGroup>();
			for (Object o : sel.toList()) {
				if (o instanceof WFStateGroup) {
					stateGroups.add((WFStateGroup)o);
				}
			}
			for (WFStateGroup sg : stateGroups) {
				fReflowableContainer.getStateGroups().remove(sg);
				List<WFWorkflow> workflows = fReflowableContainer.getAllCategories();
				for (WFWorkflow wfWorkflow : workflows) {
					for (final WFAction wfAction : wfWorkflow.getActions()) {
						for (final WFResolution wfResolution : wfAction.getResolutions()) {
							if (sg.equals(wfAction.getResolutionGroupAssignment(wfResolution))) {
								wfAction.setResolutionGroupAssignment(wfResolution, null);
							}
						}
					}
					for (WFState wfState : wfWorkflow.getStates()) {
						if (sg.equals(wfState.getGroup())) {
							wfState.setGroup(null);
						}
					}
					for (WFResolution wfResolution : wfWorkflow.getResolutions()) {
						if (sg.equals(wfResolution.getGroup())) {
							wfResolution.setGroup(null);
						}
					}
				}
				// One notification per removed group; the listener refreshes the table each time.
				fWorkflow.notifyListeners("stategroup", sg); //$NON-NLS-1$
			}
			// Marked dirty once, after all the selected groups are handled.
			setDirty();
		}
	
	}

	/**
	 * A workflow input registers the change listener and fills the table with its state groups.
	 * Any other input, null included, unregisters the listener from the previous workflow, clears
	 * the table and disables the add button and table.
	 */
	@Override
	public void setInput(Object input) {
		if (input instanceof WFWorkflow) {
			fWorkflow = (WFWorkflow)input;
			fWorkflow.addWFChangeListener(fWFChangedListener);
			List<WFStateGroup> groups = fWorkflow.getStateGroups();
			fStateGroupViewer.setInput(groups);
			aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateGroupViewer, true);
		} else {
			if (fWorkflow != null) {
				fWorkflow.removeWFChangeListener(fWFChangedListener);
			}
			fWorkflow = null;
			fStateGroupViewer.setInput(null);
			aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateGroupViewer, false);
		}
	}

	/**
	 * Returns one localized entry per state group whose icon path matches. The stored URI is split
	 * at its first colon and only the part after it is compared: with "abc:icons/g.gif" a group
	 * matches the iconPath "icons/g.gif". URIs that are null, empty or have no colon never match.
	 */
	public List<String> getIconUsage(String iconPath) {
		List<String> groupsUsingIcon = new ArrayList<String>();
		List<WFStateGroup> stateGroups = fReflowableContainer.getStateGroups();
		for (WFStateGroup wfStateGroup : stateGroups) {
			String icon = wfStateGroup.getIconURI();
			if (icon != null && !"".equals(icon)) { //$NON-NLS-1$
				final int colon =icon.indexOf(':');
				if (colon != -1 && iconPath.equals(icon.substring(colon+1))) {
					groupsUsingIcon.add(NLS.bind(Messages.StatesPart_STATE_GROUP, wfStateGroup.getName(), new Object[0]));
				}
			}
		}
		return groupsUsingIcon;
	}
	
	/**
	 * Disposing the resource manager frees the icon images; setting it to null makes a second
	 * dispose skip this step.
	 */
	@Override
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}

	/**
	 * Collects a group's name, category, OSLC groups and icon; the icon part and validation come
	 * from the superclass. The values are read back through the getters once open returns OK.
	 */
	static class AddEditStateGroupDialog extends  ProcessAttachmentIconSelectionDialog {
		Text fNameField;
		String fName;
		Combo fGroupCategoryCombo;
		protected WFStateGroup.GroupCategory fGroupCategory;
		List<IStateGroup.OSLCGroup> fOSLCGroups;
		private CheckboxTableViewer fOSLCGroupTable;

		protected AddEditStateGroupDialog(Shell parentShell, String title, String id, String name, WFStateGroup.GroupCategory category, List<IStateGroup.OSLCGroup> oslcGroups, String iconUrl, 
				IPrefixProvider prefixProvider, ResourceManager resourceManager, final List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
			super(parentShell, title, iconUrl, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
			fName = name;
			fGroupCategory = category;
			// Copies the caller's list so the check listener never changes the group's own list
			// while the dialog is open.
			fOSLCGroups = new ArrayList<IStateGroup.OSLCGroup>(oslcGroups);
			// An empty name is an error and blocks the dialog; a missing icon is only a warning.
			// The name check runs first, so the error takes priority. The field is read only when
			// it still exists and the cached name is empty.
			setValidator(new IDialogValidator() {
				public IStatus isValid() {
					if ((fName == null || "".equals(fName.trim()))&& fNameField != null && !fNameField.isDisposed()) { //$NON-NLS-1$
						String n = fNameField.getText();
						if (n.trim().equals("")) { //$NON-NLS-1$
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ResolutionsPart_EMPTY_NAME); //$NON-NLS-1$
						}
					}
					if (getIconUrl() == null) {
						return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.ResolutionsPart_NO_ICON); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				}
			});
		}
		@Override
		protected void okPressed() {
			// Reads the field before the superclass closes the dialog, because the widgets are
			// disposed after that.
			fName = fNameField.getText();
			super.okPressed();
		}

		/**
		 * Revalidates so the missing-icon warning appears or clears as soon as the icon changes.
		 */
		@Override
		protected void iconChanged() {
			validate();
		}

		/**
		 * Trimmed, so names that differ only by surrounding spaces compare equal in editEvent.
		 * Only valid after OK or after text was entered, since the name passed for an add is null.
		 */
		public String getName() {
			return fName.trim();
		}

		public WFStateGroup.GroupCategory getGroupCategory() {
			return fGroupCategory;
		}

		public List<IStateGroup.OSLCGroup> getOSLCGroups() {
			return fOSLCGroups;
		}

		protected void createUpperDialogPart(Composite parent) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(Messages.ResolutionsPart_NAME);
			l.setLayoutData(new GridData());

			fNameField = new Text(parent, SWT.BORDER);
			if (fName != null) {
				fNameField.setText(fName);
			}

			fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			fNameField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
					fName = fNameField.getText();
					validate();
				}
			});

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StateGroupsPart_CATEGORY);
			l.setLayoutData(new GridData());

			// Items are added in the enum's declaration order, so a combo index equals the
			// category's ordinal; the selection listener depends on this when it maps the index
			// back with values()[index].
			fGroupCategoryCombo = new Combo(parent, SWT.READ_ONLY);
			AspectEditorUtil.adaptCombo(fGroupCategoryCombo);
			fGroupCategoryCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			fGroupCategoryCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int index = fGroupCategoryCombo.getSelectionIndex();
					fGroupCategory = WFStateGroup.GroupCategory.values()[index];
					validate();
				}
			});
			for (WFStateGroup.GroupCategory g : WFStateGroup.GroupCategory.values()) {
				fGroupCategoryCombo.add(g.getName());
			}
			int index = -1;
			if (fGroupCategory != null) {
				index = fGroupCategory.ordinal();
			}
			// A null category, as in an add, falls back to the first enum value.
			if (index == -1) {
				index = 0;
			}
			fGroupCategoryCombo.select(index);
			// Assigned here because selecting an item in code does not fire the selection
			// listener, and this way getGroupCategory returns a category even if the user never
			// touches the combo.
			fGroupCategory = WFStateGroup.GroupCategory.values()[index];
			createOSLCGroupPart(parent);
		}


		/**
		 * Lists every OSLC group value as a checkable row and pre-checks those in the working
		 * copy. Checking a row adds its value to fOSLCGroups and unchecking removes it, so the
		 * list always matches the checked rows.
		 */
		private void createOSLCGroupPart(Composite parent) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(Messages.StateGroupsPart_OSLC_GROUP_LABEL);
			GridDataFactory.swtDefaults().applyTo(l);
			Table table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(table);
			fOSLCGroupTable = new CheckboxTableViewer(table);
			fOSLCGroupTable.setContentProvider(new ArrayContentProvider());
			fOSLCGroupTable.addCheckStateListener(new ICheckStateListener() {
				
				public void checkStateChanged(CheckStateChangedEvent event) {
					IStateGroup.OSLCGroup group = (IStateGroup.OSLCGroup) event.getElement();
					if (event.getChecked()) {
						fOSLCGroups.add(group);
					} else {
						fOSLCGroups.remove(group);
					}
				}
			});
			fOSLCGroupTable.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof IStateGroup.OSLCGroup)
						return getLabel((IStateGroup.OSLCGroup)element);
					return super.getText(element);
				}
			});
			fOSLCGroupTable.setInput(IStateGroup.OSLCGroup.values());
			fOSLCGroupTable.setCheckedElements(fOSLCGroups.toArray());
		}

		
	}


	/**
	 * Dialogs opened after this call use the given list.
	 */
	public void setTeamFormPartsInSameAspectEditor(List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
		fTeamFormPartsInSameAspectEditor = teamFormPartsInSameAspectEditor;	
	}

	/**
	 * Maps each OSLC group to its localized display label, shared by the table column and the
	 * dialog's check list. Returns null for a null argument or for a value not covered by the
	 * switch.
	 */
	static String getLabel(final IStateGroup.OSLCGroup oslcGroup) {
		if (oslcGroup != null) {
			switch (oslcGroup) {
			case INPROGRESS:
				return Messages.StateGroupsPart_IN_PROGRESS;
			case FIXED:
					return Messages.StateGroupsPart_FIXED;
			case CLOSED:
				return Messages.StateGroupsPart_CLOSED;
			case APPROVED:
				return Messages.StateGroupsPart_APPROVED;
			case REVIEWED:
				return Messages.StateGroupsPart_REVIEWED;
			case VERIFIED:
				return Messages.StateGroupsPart_VERIFIED;
			}
		}
		return null;
	}
}
