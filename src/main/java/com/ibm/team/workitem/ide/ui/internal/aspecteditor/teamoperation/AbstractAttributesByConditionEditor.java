/*
 * Edits an ordered list of rules, each pairing a condition provider id with a list of work item
 * attribute ids, and persists it to and from a memento. restoreState fills fAttributeInfos from
 * memento children named by the constructor argument, loads the condition provider definitions at
 * once, and starts a job that fills fAttributeMap with the attributes the subclass accepts.
 * createControl shows the same list object in a two-column table with Add, Edit, Remove and move
 * buttons, and the rule label provider needs fRuleDefinitions, so restoreState must run first. Add
 * and Edit go through a modal dialog that works on a copy of a row, and each change calls setDirty
 * so saveState writes the list back.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderConfigurationManager;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderConfigurationManager.ProviderDefinitions;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.NLSUtil;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.ide.ui.internal.StringComparator;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses choose the memento node name and the dialog texts, and decide which attributes may be
 * picked.
 */
public abstract class AbstractAttributesByConditionEditor extends OperationDetailsAspectEditor {
	
	/**
	 * One table row: a condition rule id and the attribute ids bound to it, kept in the order they
	 * were added.
	 */
	private static class AttributesInfo {
		private String fRuleId;
		private List<String> fAttributeIdentifiers = new ArrayList<String>();
		public AttributesInfo(String ruleId) {
			super();
			fRuleId = ruleId;
		}
		public void setRuleId(String ruleId) {
			fRuleId = ruleId;
		}
		public String getRuleId() {
			return fRuleId;
		}
		public List<String> getAttributeIdentifiers() {
			return fAttributeIdentifiers;
		}
		public void setAttributeIdentifiers(List<String> attributeIdentifiers) {
			this.fAttributeIdentifiers = attributeIdentifiers;
		}
		public void addAttributeIdentifier(String attributeId) {
			fAttributeIdentifiers.add(attributeId);
		}
		public void removeAttributeIdentifier(String attributeId) {
			fAttributeIdentifiers.remove(attributeId);
		}
		
		/**
		 * Takes the rule id and the list object itself from edited, so both rows then share one
		 * list; null resets to no rule and an empty list. It returns this so it can chain after
		 * the constructor, as the dialog does.
		 */
		public AttributesInfo update(AttributesInfo edited) {
			if (edited != null) {
				setRuleId(edited.getRuleId());
				setAttributeIdentifiers(edited.getAttributeIdentifiers());
			}
			else {
				setRuleId(null);
				setAttributeIdentifiers(new ArrayList<String>());
			}
			return this;
		}
	}
	
	/**
	 * Elements can be table rows, IConfiguration values or plain rule ids from the dialog combo;
	 * each is resolved to a condition configuration for text and image.
	 */
	private class RuleLabelProvider extends CellLabelProvider implements ILabelProvider {

		public void update(ViewerCell cell) {
			IConfiguration configuration = getConfiguration(cell.getElement());
			if (configuration != null) {
				cell.setText(ConfigurationLabelProvider.getText(configuration));
				cell.setImage(ConfigurationLabelProvider.getImage(configuration, fResourceManager));
			} else {
				// No configuration exists for this id in the loaded definitions, so the raw id is
				// shown inside the unknown-rule message.
				cell.setText(NLS.bind(Messages.AbstractAttributesAdvisorEditor_UNKNOWN_RULE, getRuleId(cell.getElement())));
			}
		}

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			return ConfigurationLabelProvider.getText(getConfiguration(element));
		}

		private String getRuleId(Object element) {
			if (element instanceof AttributesInfo) {
				AttributesInfo attributes = (AttributesInfo) element;
				return attributes.getRuleId();
			}
			// Any element that is not a row is taken to be the rule id itself, through its string
			// form.
			return String.valueOf(element);
		}

		private IConfiguration getConfiguration(Object element) {
			if (element instanceof IConfiguration) {
				return (IConfiguration) element;
			}
			String ruleId = getRuleId(element);
			return fRuleDefinitions.getConfiguration(ProviderType.CONDITION, ruleId);
		}
	}
	
	/**
	 * Table rows show the names of all their attributes as one localized list; dialog rows are
	 * CustomAttribute objects and show their own name.
	 */
	private class AttributeLabelProvider extends CellLabelProvider {
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof AttributesInfo) {
				AttributesInfo attributes = (AttributesInfo) element;
				String formatted = null;
				for (String attributeId : attributes.getAttributeIdentifiers()) {
					String label = getAttributeLabel(attributeId);
					// The list text is built up one label at a time from a null start, so a row
					// with no attribute ids leaves formatted null.
					formatted = NLSUtil.formatList(LocalizationContext.getDefault(), formatted, label);
				}
				cell.setText(formatted);
			}
			else if (element instanceof CustomAttribute) {
				CustomAttribute attribute = (CustomAttribute) element;
				cell.setText(attribute.getName());
			}
			else {
				cell.setText(getAttributeLabel(String.valueOf(element)));
			}
		}
		
		private String getAttributeLabel(String attributeId) {
			CustomAttribute attribute = fAttributeMap.get(attributeId);
			// Ids missing from the map, because the load job has not finished or the subclass
			// filtered them out, are shown as the raw id.
			return attribute != null ? attribute.getName() : attributeId;
		}
	}
	
	/**
	 * Modal dialog that lets the user pick one condition rule and check attributes; all changes go
	 * to a private copy that the caller reads with getEdited after OK.
	 */
	private class EditAttributesDialog extends SelectionDialog {
		
		private final AttributesInfo fEdited;
		/**
		 * Field initializers run before the constructor body, so the rule list is ready when the
		 * constructor needs a default rule.
		 */
		private final Object fRules[] = getRules();
		
		private String fSelectAttributeLabel;
		private DecoratedCombo fRuleSelectionCombo;

		protected EditAttributesDialog(Shell parentShell, AttributesInfo original) {
			super(parentShell);
			// Copies the original row and then gives the copy its own list, so checking boxes does
			// not change the table row before OK, and Cancel leaves it as it was.
			fEdited = new AttributesInfo(null).update(original);
			fEdited.setAttributeIdentifiers(new ArrayList<String>(fEdited.getAttributeIdentifiers()));
			// New rules default to the first condition provider id; this needs at least one
			// provider, and updateEnablement enables Add only when one exists.
			if (fEdited.getRuleId() == null) { // must have a rule
				fEdited.setRuleId(fRules[0].toString());
			}
		}
		
		public void setSelectAttributeLabel(String selectAttributeLabel) {
			this.fSelectAttributeLabel = selectAttributeLabel;
		}
		
		/**
		 * Asks the server in a background job whether process scripts are allowed, then puts a
		 * warning on the rule combo in the UI thread if they are not.
		 */
		private void checkIfScriptsEnabled() {
			
			ITeamRepository teamRepository = (ITeamRepository) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
			final IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
			
			new UIUpdaterJob(Messages.AbstractAttributesAdvisorEditor_CHECK_IF_SCRIPTS_AVAILABLE) {
				
				// Written on the background thread and read on the UI thread, hence volatile. It
				// starts as true, so a failed server call only logs and shows no warning.
				private volatile boolean fScriptsEnabled = true;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					
					try {
						fScriptsEnabled = ((WorkItemCommon) workItemClient).allowProcessScripts(monitor);
					} 
					catch (TeamRepositoryException e) {
						WorkItemIDEUIPlugin.getDefault().log(Messages.AbstractAttributesAdvisorEditor_COULD_NOT_DETERMINE_IF_SCRIPTS_ENABLED, e);
					}
					
					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					
					if (!fScriptsEnabled) {
						showNonEnabledScriptsWarning();
					}
					
					return super.runInUI(monitor);
				}
				
			}.schedule();
		}
		
		private void showNonEnabledScriptsWarning() {
			// The warning is shown as a status decoration on the combo and does not block OK.
			fRuleSelectionCombo.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.AbstractAttributesAdvisorEditor_SCRIPTS_NOT_ENABLED)); //$NON-NLS-1$
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			// Two-column grid: the rule label and combo share the first row, and the attribute
			// label and checkbox table each span both columns below it.
			Composite composite = (Composite) super.createDialogArea(parent);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
			GridLayoutFactory.fillDefaults().numColumns(2).margins(
					convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN),
					convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN)).applyTo(composite);
			
			Label ruleLabel = new Label(composite, SWT.NONE);
			ruleLabel.setText(Messages.AbstractAttributesAdvisorEditor_RULE_LABEL);
			GridDataFactory.swtDefaults().applyTo(ruleLabel);
			
			fRuleSelectionCombo = new DecoratedCombo(composite, SWT.READ_ONLY, 1);
			fRuleSelectionCombo.setLabelProvider(new RuleLabelProvider());
			fRuleSelectionCombo.setValueSet(fRules);
			// Combo values are the provider ids, so the row's rule id string selects the matching
			// entry.
			fRuleSelectionCombo.setValue(fEdited.getRuleId());
			fRuleSelectionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateRuleId(event);
				}
			});
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fRuleSelectionCombo.getLayoutControl());
			
			Label selectAttributesLabel = new Label(composite, SWT.NONE);
			// Set by the caller through setSelectAttributeLabel before open; SWT labels reject
			// null text.
			selectAttributesLabel.setText(fSelectAttributeLabel);
			GridDataFactory.swtDefaults().span(2, 1).applyTo(selectAttributesLabel);
			
			Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
			CheckboxTableViewer checkboxTableViewer = new CheckboxTableViewer(table);
			checkboxTableViewer.setContentProvider(new ArrayContentProvider());
			checkboxTableViewer.setLabelProvider(new AttributeLabelProvider());
			// Two CustomAttribute elements are ordered by their own comparator; any other pair
			// falls back to the string comparator on the label text.
			checkboxTableViewer.setComparator(new ViewerComparator(StringComparator.createComparator()) {
				private Comparator<CustomAttribute> customAttributeComparator = CustomAttribute.createComparator();
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if (e1 instanceof CustomAttribute && e2 instanceof CustomAttribute) {
						CustomAttribute o1 = (CustomAttribute) e1;
						CustomAttribute o2 = (CustomAttribute) e2;
						return customAttributeComparator.compare(o1, o2);
					}
					return super.compare(viewer, e1, e2);
				}
			});
			// Every loaded attribute is offered; checked ones are those whose ids are in the
			// edited list. Ids with no loaded attribute get no row but stay in the list.
			checkboxTableViewer.setInput(getAttributes());
			checkboxTableViewer.setCheckedElements(getSelectedAttributes());
			checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					updateAttributes(event);
				}
			});
			GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(
					convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(15)).applyTo(table);

			applyDialogFont(composite);
			
			// Started only after the combo exists, because the warning is written to
			// fRuleSelectionCombo.
			checkIfScriptsEnabled();
			
			return composite;
		}

		/**
		 * Maps the edited ids to attribute objects for the checked state, skipping ids not found
		 * in fAttributeMap.
		 */
		private Object[] getSelectedAttributes() {
			List<CustomAttribute> selected = new ArrayList<CustomAttribute>();
			for (String attributeId : fEdited.getAttributeIdentifiers()) {
				CustomAttribute attribute = fAttributeMap.get(attributeId);
				if (attribute != null) {
					selected.add(attribute);
				}
			}
			return selected.toArray();
		}

		private void updateRuleId(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// The combo is read-only and single-select, so the first element is the chosen
			// provider id.
			fEdited.setRuleId(selection.getFirstElement().toString());
		}
		
		private void updateAttributes(CheckStateChangedEvent event) {
			// Each check or uncheck adds or removes that attribute's id, so the list order follows
			// the order of checking.
			CustomAttribute attribute = (CustomAttribute) event.getElement();
			if (event.getChecked()) {
				fEdited.addAttributeIdentifier(attribute.getId());
			}
			else {
				fEdited.removeAttributeIdentifier(attribute.getId());
			}
		}
		
		/**
		 * Condition provider ids from the loaded definitions, in the order getProviderIds gives
		 * them.
		 */
		private Object[] getRules() {
			return fRuleDefinitions.getProviderIds(ProviderType.CONDITION).toArray();
		}
		
		private Object[] getAttributes() {
			return fAttributeMap.values().toArray();
		}
		
		public AttributesInfo getEdited() {
			return fEdited;
		}
	}

	/**
	 * The table input and the saved order. The viewer holds this same list, so every change here
	 * is matched by a viewer add, remove, update or refresh.
	 */
	private final List<AttributesInfo> fAttributeInfos = new ArrayList<AttributesInfo>();
	/**
	 * Attribute id to attribute for all attributes the subclass supports. It stays empty until the
	 * load job finishes and is then replaced as a whole on the UI thread.
	 */
	private Map<String, CustomAttribute> fAttributeMap = new HashMap<String, CustomAttribute>();
	/**
	 * Null until readRules runs in restoreState; updateEnablement treats null as no rules.
	 */
	private ProviderDefinitions fRuleDefinitions;
	
	/**
	 * Owns the rule images made by the label providers and is released in dispose.
	 */
	private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private TableViewer fTableViewer;
	private Button fAddButton;
	private Button fEditButton;
	private Button fRemoveButton;
	private Button fMoveUpButton;
	private Button fMoveDownButton;

	/**
	 * Name of each memento child that holds one rule entry.
	 */
	private String fRootNodeName;
	
	public AbstractAttributesByConditionEditor(String rootNodeName) {
		super();
		this.fRootNodeName = rootNodeName;
	}
	
	/**
	 * Appends one row per child with a non-blank rule id; the rule id is trimmed, while attribute
	 * ids are only checked for blankness and stored as read. Rules are then read at once and
	 * attributes are loaded by a job.
	 */
	public void restoreState(IMemento memento) {
		for (IMemento attributesMemento : memento.getChildren(fRootNodeName)) {
			String ruleId = attributesMemento.getString("ruleId"); //$NON-NLS-1$
			if (ruleId != null && ruleId.trim().length() != 0) {
				AttributesInfo attributes = new AttributesInfo(ruleId.trim());
				fAttributeInfos.add(attributes);
				for (IMemento attributeMemento : attributesMemento.getChildren("attribute")) { //$NON-NLS-1$
					String attributeId = attributeMemento.getString("id"); //$NON-NLS-1$
					if (attributeId != null && attributeId.trim().length() != 0) {
						attributes.addAttributeIdentifier(attributeId);
					}
				}
			}
		}
		
		readRules();
		readAttributes();
	}
	
	/**
	 * Writes one child per row in table order, each holding its rule id and one attribute child
	 * per id; it returns true in every case.
	 */
	public boolean saveState(IMemento memento) {
		for (AttributesInfo attributes : fAttributeInfos) {
			IMemento attributesMemento = memento.createChild(fRootNodeName);
			attributesMemento.putString("ruleId", attributes.getRuleId()); //$NON-NLS-1$
			for (String attributeId : attributes.getAttributeIdentifiers()) {
				IMemento attributeMemento = attributesMemento.createChild("attribute"); //$NON-NLS-1$
				attributeMemento.putString("id", attributeId); //$NON-NLS-1$
			}
		}
		return true;
	}
	
	/**
	 * Return a dialog description to be used in describing the attributes
	 * being added or edited by this editor
	 */
	protected abstract String getAttributeDialogDescription();
	
	/**
	 * Return a dialog title to be used for the editor
	 */
	protected abstract String getAttributeDialogTitle();
	
	/**
	 * Return whether the attribute should be displayed
	 */
	protected abstract boolean isSupportedAttributes(CustomAttribute attribute);

	/**
	 * Builds the rule table on the left and a column of buttons on the right inside a two-column
	 * grid.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {

		// create a layout for the labels and the controls
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).applyTo(parent);

		TableLayout tableLayout = new TableLayout();
		Table table = toolkit.createTable(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayout(tableLayout);

		// Kept in a field so the attribute load job, which may finish earlier or later, can
		// refresh it.
		final TableViewer tableViewer = fTableViewer = new TableViewer(table);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);

		TableViewerColumn ruleColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
		ruleColumn.getColumn().setText(Messages.AbstractAttributesAdvisorEditor_RULE_COLUMN);
		ruleColumn.setLabelProvider(new RuleLabelProvider());
		// The rule column gets 30 and the attribute column 70 of the table width, both resizable.
		tableLayout.addColumnData(new ColumnWeightData(30, true));
		
		TableViewerColumn attributesColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
		attributesColumn.getColumn().setText(Messages.AbstractAttributesAdvisorEditor_ATTRIBUTES_COLUMN);
		attributesColumn.setLabelProvider(new AttributeLabelProvider());
		tableLayout.addColumnData(new ColumnWeightData(70, true));

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});
		// Double-click or Enter opens the same edit dialog as the Edit button.
		tableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editRule();
			}
		});
		tableViewer.setContentProvider(new ArrayContentProvider());
		// The viewer shows the live fAttributeInfos list, not a copy.
		tableViewer.setInput(fAttributeInfos);

		// buttons column
		
		Composite buttonComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
		
		fAddButton = toolkit.createButton(buttonComposite, Messages.AbstractAttributesAdvisorEditor_ADD_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fAddButton);
		fAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRule();
			}
		});
		
		fEditButton = toolkit.createButton(buttonComposite, Messages.AbstractAttributesAdvisorEditor_EDIT_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fEditButton);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editRule();
			}
		});
		
		fRemoveButton = toolkit.createButton(buttonComposite, Messages.AbstractAttributesAdvisorEditor_REMOVE_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fRemoveButton);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeRule();
			}
		});
		
		fMoveUpButton = toolkit.createButton(buttonComposite, Messages.AbstractAttributesAdvisorEditor_MOVE_UP, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fMoveUpButton);
		fMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveRuleUp();
			}
		});
		
		fMoveDownButton = toolkit.createButton(buttonComposite, Messages.AbstractAttributesAdvisorEditor_MOVE_DOWN, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fMoveDownButton);
		fMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveRuleDown();
			}
		});

		// With nothing selected, getMinIndex gives -1 and getMaxIndex gives Integer.MAX_VALUE, so
		// both move buttons start disabled.
		updateEnablement();
	}
	
	public void dispose() {
		fResourceManager.dispose();
	}
	
	private void addRule() {
		// A null original makes the dialog start a new rule with the first provider id and no
		// attributes.
		EditAttributesDialog dialog = new EditAttributesDialog(fEditButton.getShell(), null);
		dialog.setTitle(getAttributeDialogTitle());
		dialog.setSelectAttributeLabel(getAttributeDialogTitle());
		if (dialog.open() == Window.OK) {
			AttributesInfo edited = dialog.getEdited();
			// The copy the dialog edited becomes the new row, added to both the list and the
			// viewer.
			fAttributeInfos.add(edited);
			fTableViewer.add(edited);
			setDirty();
		}
	}
	
	private void editRule() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		if (!selection.isEmpty()) {
			AttributesInfo attributes = (AttributesInfo) selection.getFirstElement();
			EditAttributesDialog dialog = new EditAttributesDialog(fEditButton.getShell(), attributes);
			dialog.setTitle(getAttributeDialogTitle());
			dialog.setSelectAttributeLabel(getAttributeDialogTitle());
			if (dialog.open() == Window.OK) {
				AttributesInfo edited = dialog.getEdited();
				// Copies the result into the existing row object, so the row stays in the same
				// place in the list and the viewer can update it in place.
				attributes.update(edited);
				fTableViewer.update(attributes, null);
				setDirty();
			}
		}
	}
	
	/**
	 * Removes every selected row from both the list and the viewer; the button is enabled only
	 * when something is selected.
	 */
	private void removeRule() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		fAttributeInfos.removeAll(selection.toList());
		fTableViewer.remove(selection.toArray());
		setDirty();
	}
	
	private void moveRuleUp() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		if (!selection.isEmpty()) {
			moveColumns(selection.toList(), -1);
		}
	}
	
	private void moveRuleDown() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		if (!selection.isEmpty()) {
			moveColumns(selection.toList(), 1);
		}
	}
	
	/**
	 * Moves each selected row by offset places; a row whose target would fall outside the list
	 * stays where it is. For a move down, rows go from the bottom up: with A, B, C and A, B
	 * selected, B moves first to give A, C, B and then A gives C, A, B. Going top down would swap
	 * A and B back and leave A, B, C.
	 */
	public void moveColumns(List<?> selection, int offset) {
		List<Object> toBeMoved = new ArrayList<Object>(selection);
		if (offset > 0) {
			Collections.reverse(toBeMoved);
		}
		for (Object selected : toBeMoved) {
			if (selected instanceof AttributesInfo) {
				int index = fAttributeInfos.indexOf(selected);
				int newIndex = index + offset;
				if (newIndex > -1 && newIndex < fAttributeInfos.size()) {
					fAttributeInfos.remove(index);
					fAttributeInfos.add(newIndex, (AttributesInfo) selected);
				}
			}
		}
		fTableViewer.refresh();
		updateEnablement();
		setDirty();
	}

	/**
	 * Remove needs a selection and loaded attributes; Edit needs exactly one selected row, loaded
	 * attributes and at least one condition rule; Add needs only the rules.
	 */
	private void updateEnablement() {
		
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		
		boolean attributesLoaded = !fAttributeMap.isEmpty();
		boolean rulesConfigured = fRuleDefinitions != null && !fRuleDefinitions.getProviderIds(ProviderType.CONDITION).isEmpty();
		
		fRemoveButton.setEnabled(!selection.isEmpty() &&
				attributesLoaded);
		
		fEditButton.setEnabled(selection.size() == 1 &&
				attributesLoaded &&
				rulesConfigured);
		
		fAddButton.setEnabled(rulesConfigured);
		
		// For example, with five rows and rows 1 and 3 selected, the minimum index 1 enables Move
		// Up and the maximum index 3, being below 4, enables Move Down.
		fMoveUpButton.setEnabled(getMinIndex() > 0);
		fMoveDownButton.setEnabled(getMaxIndex() < fAttributeInfos.size() - 1);
	}

	/**
	 * Highest selected row index; an empty selection returns Integer.MAX_VALUE so that Move Down
	 * is disabled.
	 */
	private int getMaxIndex() {
		int[] indices = fTableViewer.getTable().getSelectionIndices(); 
		int maxIndex = indices.length > 0 ? -1 : Integer.MAX_VALUE;
		for (int index : indices) {
			if (index > maxIndex)
				maxIndex = index;
		}
		return maxIndex;
	}
	
	/**
	 * Lowest selected row index; an empty selection returns -1 so that Move Up is disabled.
	 */
	private int getMinIndex() {
		int[] indices = fTableViewer.getTable().getSelectionIndices(); 
		int minIndex = indices.length > 0 ? Integer.MAX_VALUE : -1;
		for (int index : indices) {
			if (index < minIndex)
				minIndex = index;
		}
		return minIndex;
	}
	
	private void readRules() {
		// Rule definitions come from the providers section of the process configuration seen by
		// this editor's site.
		ModelElement element = getSite().getConfigurationData("com.ibm.team.workitem.configuration.providers"); //$NON-NLS-1$
		fRuleDefinitions = ProviderConfigurationManager.computeProviderDefinitions((IProcessConfigurationData) element);
	}

	/**
	 * The background part resolves the built-in attributes of the project area with their full
	 * profile. The UI part collects the supported custom attributes from the work item type
	 * categories, then adds the supported built-in ones, so a built-in attribute replaces a custom
	 * one with the same id.
	 */
	private void readAttributes() {
		final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(processItem, IWorkItemClient.class);
		new UIUpdaterJob(Messages.AbstractAttributesAdvisorEditor_RESOLVE_ATTRIBUTES_JOB) {

			private List<IAttribute> fAttributes;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// Only a process area leads to a project area; for any other item fAttributes
				// stays null and only custom attributes are offered.
				if (processItem instanceof IProcessArea) {
					IProjectAreaHandle projectArea = ((IProcessArea) processItem).getProjectArea();
					try {
						List<IAttributeHandle> handles = workItemClient.findBuiltInAttributes(projectArea, monitor);
						fAttributes = workItemClient.getAuditableCommon().resolveAuditables(handles, IAttribute.FULL_PROFILE, monitor);
					} catch (TeamRepositoryException e) {
						// The error is only logged; fAttributes stays null and the UI part still
						// runs with custom attributes.
						WorkItemIDEUIPlugin.getDefault().log(Messages.AbstractAttributesAdvisorEditor_ERROR_MESSAGE, e);
					}
				}
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				Map<String, CustomAttribute> attributeMap = new HashMap<String, CustomAttribute>();
				List<TypeCategory> categories = TypeManager.readTypeCategories(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
				for (TypeCategory typeCategory : categories) {
					for (CustomAttribute attribute : typeCategory.getCustomAttributes()) {
						if (isSupportedAttributes(attribute)) {
							attributeMap.put(attribute.getId(), attribute);
						}
					}
				}
				if (fAttributes != null) {
					for (IAttribute attr : fAttributes) {
						// Built-in attributes are wrapped as CustomAttribute so the subclass
						// filter and the label providers can treat both kinds the same way.
						CustomAttribute attribute = new CustomAttribute(attr.getIdentifier(), attr.getDisplayName(), attr.getExternalURI(), attr.getAttributeType(), false, false, attr.isReadOnly(), null);
						if (isSupportedAttributes(attribute)) {
							attributeMap.put(attribute.getId(), attribute);
						}
					}
				}
				// The new map is built first and swapped in with one assignment, so readers never
				// see a half-filled map.
				fAttributeMap = attributeMap;
				// The controls may not exist yet or may already be disposed when the job ends; in
				// either case the map is still stored.
				if (fTableViewer != null && !fTableViewer.getControl().isDisposed()) {
					fTableViewer.refresh(true);
					updateEnablement();
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
