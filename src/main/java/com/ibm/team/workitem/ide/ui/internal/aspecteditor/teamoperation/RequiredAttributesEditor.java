/*
 * Lets a process editor maintain an ordered list of required-attribute entries, each pairing a
 * condition rule id with the ids of the attributes that rule requires. restoreState loads the
 * entries from a memento, computes the condition rule definitions and starts a background job that
 * builds the attribute map; saveState writes the same list back in the same shape. The table's
 * label providers and the add/edit dialog all read the shared fields fRequiredAttributes,
 * fAttributeMap and fRuleDefinitions. The dialog edits a copy of an entry, and the copy is merged
 * back into the list only when the dialog ends with OK.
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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.PropertiesManager;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderConfigurationManager;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.NLSUtil;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.util.DefaultViewerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.jface.viewers.ViewerCell;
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

public class RequiredAttributesEditor extends OperationDetailsAspectEditor {
	
	/**
	 * One table row: a rule id plus the attribute ids it requires, kept in insertion order.
	 */
	private static class RequiredAttributes {
		
		private String fRuleId;
		private List<String> fAttributeIdentifiers;
		
		
		public RequiredAttributes(String ruleId) {
			fAttributeIdentifiers = new ArrayList<String>();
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
			fAttributeIdentifiers = attributeIdentifiers;
		}
		public void addAttributeIdentifier(String attributeId) {
			fAttributeIdentifiers.add(attributeId);
		}
		public void removeAttributeIdentifier(String attributeId) {
			fAttributeIdentifiers.remove(attributeId);
		}
		/**
		 * Overwrites this entry with another entry's values and returns this, so a call can be
		 * chained onto a constructor. A null argument resets the entry to no rule and an empty
		 * attribute list.
		 */
		public RequiredAttributes update(RequiredAttributes requiredAttributes) {
			if (requiredAttributes != null) {
				setRuleId(requiredAttributes.getRuleId());
				// copy so that edits on this instance do not leak into the source
				setAttributeIdentifiers(new ArrayList<String>(requiredAttributes.getAttributeIdentifiers()));
			}
			else {
				setRuleId(null);
				setAttributeIdentifiers(new ArrayList<String>());
			}
			return this;
		}
	}
	
	/**
	 * Labels rule cells in the main table and rule values in the dialog combo by looking up the
	 * condition configuration for the rule id.
	 */
	private class RuleLabelProvider extends CellLabelProvider implements ILabelProvider {

		@Override
		public void update(ViewerCell cell) {
			IConfiguration configuration = getConfiguration(cell.getElement());
			if (configuration != null) {
				cell.setText(ConfigurationLabelProvider.getText(configuration));
				cell.setImage(ConfigurationLabelProvider.getImage(configuration, fResourceManager));
			}
			else {
				// Reached when the rule id has no matching condition configuration, for example a
				// rule stored in the memento that is not among the current definitions; the raw id
				// is shown inside the unknown-rule message.
				cell.setText(NLS.bind(Messages.RequiredAttributesEditor_UNKNOWN_RULE,
						getRuleId(cell.getElement())));
			}
		}
		@Override
		public Image getImage(Object element) {
			return ConfigurationLabelProvider.getImage(getConfiguration(element), fResourceManager);
		}
		@Override
		public String getText(Object element) {
			return ConfigurationLabelProvider.getText(getConfiguration(element));
		}
		
		/**
		 * Elements other than entries, such as the provider ids shown in the combo, are treated as
		 * the rule id through their string value.
		 */
		private String getRuleId(Object element) {
			if (element instanceof RequiredAttributes) {
				RequiredAttributes requiredAttributes = (RequiredAttributes)element;
				return requiredAttributes.getRuleId();
			}
			return String.valueOf(element);
		}
		/**
		 * Accepts a configuration as-is and otherwise resolves the rule id against the CONDITION
		 * definitions; the result is null when the id is unknown.
		 */
		private IConfiguration getConfiguration(Object element) {
			if (element instanceof IConfiguration) {
				return (IConfiguration)element;
			}
			String ruleId = getRuleId(element);
			return fRuleDefinitions.getConfiguration(ProviderType.CONDITION, ruleId);
		}
	}
	
	/**
	 * Labels the attributes column of the main table and the rows of the dialog's checkbox table.
	 */
	private class AttributeLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof RequiredAttributes) {
				RequiredAttributes requiredAttributes = (RequiredAttributes)element;
				String label = null;
				// Builds the locale-aware list label one attribute at a time, starting from null.
				// For ids a and b with names A and B, the first pass formats (null, A) and the
				// second formats that result with B. An entry with no attributes leaves the label
				// null.
				for (String attributeId : requiredAttributes.getAttributeIdentifiers()) {
					String attributeLabel = getAttributeLabel(attributeId);
					label = NLSUtil.formatList(LocalizationContext.getDefault(),
							label,
							attributeLabel);
				}
				cell.setText(label);
			}
			else if (element instanceof TypeCategory.CustomAttribute) {
				TypeCategory.CustomAttribute attribute = (TypeCategory.CustomAttribute)element;
				cell.setText(attribute.getName());
			}
			else {
				cell.setText(getAttributeLabel(String.valueOf(element)));
			}
		}
		/**
		 * Ids missing from the attribute map, including every id before the background job has
		 * filled the map, are shown as the raw id.
		 */
		private String getAttributeLabel(String attributeId) {
			TypeCategory.CustomAttribute attribute = fAttributeMap.get(attributeId);
			return (attribute != null) ? attribute.getName() : attributeId;
		}
	}
	
	/**
	 * Modal dialog that chooses one condition rule and checks any number of attributes, working on
	 * a private copy of the entry it was given.
	 */
	private class EditRequiredAttributesDialog extends SelectionDialog {
		
		private final RequiredAttributes fEdited;
		/**
		 * Field initializers run after super(), so the rule ids are already available when the
		 * constructor body reads them.
		 */
		private final Object[] fRules = getRules();
				
		protected EditRequiredAttributesDialog(Shell parentShell, RequiredAttributes original) {
			super(parentShell);
			// Copies the original so that a cancelled dialog leaves the table entry unchanged.
			fEdited = new RequiredAttributes(null).update(original);
			if (fEdited.getRuleId() == null) {
				// New entries, and entries without a rule id, start with the first rule id as the
				// combo value.
				fEdited.setRuleId(fRules[0].toString());
			}
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite)super.createDialogArea(parent);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
			GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(7), convertHorizontalDLUsToPixels(7)).applyTo(container);
			
			Label ruleLabel = new Label(container, SWT.NONE);
			ruleLabel.setText(Messages.RequiredAttributesEditor_RULE_LABEL);
			GridDataFactory.swtDefaults().applyTo(ruleLabel);
			
			DecoratedCombo ruleSelectionCombo = new DecoratedCombo(container, SWT.READ_ONLY, 1);
			ruleSelectionCombo.setLabelProvider(new RuleLabelProvider());
			ruleSelectionCombo.setValueSet(fRules);
			ruleSelectionCombo.setValue(fEdited.getRuleId());
			ruleSelectionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateRuleId(event);
				}
			});
			GridDataFactory.fillDefaults().grab(true, false).applyTo(ruleSelectionCombo.getLayoutControl());
			
			Label selectAttributesLabel = new Label(container, SWT.NONE);
			selectAttributesLabel.setText(Messages.RequiredAttributesEditor_SELECT_ATTRIBUTES_LABEL);
			GridDataFactory.swtDefaults().span(2, 1).applyTo(selectAttributesLabel);
			
			Table table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
			CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
			tableViewer.setContentProvider(new ArrayContentProvider());
			tableViewer.setLabelProvider(new AttributeLabelProvider());
			tableViewer.setComparator(new DefaultViewerComparator(TypeCategory.CustomAttribute.createComparator()));
			// The checkbox rows are the attribute objects from the map, not ids, so checked state
			// is set through getSelectedAttributes.
			tableViewer.setInput(getAttributes());
			tableViewer.setCheckedElements(getSelectedAttributes());
			tableViewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					updateAttributes(event);
				}
			});
			GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(15)).applyTo(table);
			
			applyDialogFont(container);
		
			return container;
		}
		
		/**
		 * Maps the copy's ids to attribute objects for the initial check marks. Ids absent from
		 * the map get no row, yet they stay in the copy, because only toggled rows change it.
		 */
		private Object[] getSelectedAttributes() {
			List<TypeCategory.CustomAttribute> selected = new ArrayList<TypeCategory.CustomAttribute>();
			for (String attributeId : fEdited.getAttributeIdentifiers()) {
				TypeCategory.CustomAttribute attribute = fAttributeMap.get(attributeId);
				if (attribute != null) {
					selected.add(attribute);
				}
			}
			return selected.toArray();
		}
		private void updateRuleId(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			// The combo's values are provider ids, so the string value of the selected element
			// becomes the rule id.
			fEdited.setRuleId(selection.getFirstElement().toString());
		}
		private void updateAttributes(CheckStateChangedEvent event) {
			TypeCategory.CustomAttribute attribute = (TypeCategory.CustomAttribute)event.getElement();
			if (event.getChecked()) {
				fEdited.addAttributeIdentifier(attribute.getId());
			}
			else {
				fEdited.removeAttributeIdentifier(attribute.getId());
			}
		}
		private Object[] getRules() {
			return fRuleDefinitions.getProviderIds(ProviderType.CONDITION).toArray();
		}
		private Object[] getAttributes() {
			return fAttributeMap.values().toArray();
		}
		public RequiredAttributes getEdited() {
			return fEdited;
		}
	}
		
	/**
	 * Table input and saved state; the viewer holds this same list, so every add, remove or move
	 * must change both the list and the viewer, or refresh the viewer.
	 */
	private final List<RequiredAttributes> fRequiredAttributes = new ArrayList<RequiredAttributes>();
	/**
	 * Maps attribute id to attribute. It is replaced as a whole by the background job and is empty
	 * until that job finishes.
	 */
	private Map<String,TypeCategory.CustomAttribute> fAttributeMap = new HashMap<String, TypeCategory.CustomAttribute>();
	/**
	 * Condition rule definitions computed by readRules; null until restoreState has run.
	 */
	private ProviderConfigurationManager.ProviderDefinitions fRuleDefinitions;
	/**
	 * Owns the rule images created by the label providers and is disposed together with the
	 * editor.
	 */
	private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	private TableViewer fTableViewer;
	
	private Button fAddButton;
	private Button fEditButton;
	private Button fRemoveButton;
	private Button fMoveUpButton;
	private Button fMoveDownButton;
	
	@Override
	public void restoreState(IMemento memento) {
		// Expected memento shape: requiredAttributes children with a ruleId, each holding
		// attribute children with an id. Entries with a blank rule id are dropped together with
		// their attributes.
		for (IMemento child : memento.getChildren("requiredAttributes")) { //$NON-NLS-1$
			String ruleId = child.getString("ruleId"); //$NON-NLS-1$
			if (ruleId != null && ruleId.trim().length() != 0) {
				// The rule id is stored trimmed, while attribute ids further down are checked for
				// blankness but stored as read.
				RequiredAttributes requiredAttributes = new RequiredAttributes(ruleId.trim());
				fRequiredAttributes.add(requiredAttributes);
				
				for (IMemento attribute : child.getChildren("attribute")) { //$NON-NLS-1$
					String attributeId = attribute.getString("id"); //$NON-NLS-1$
					if (attributeId != null && attributeId.trim().length() != 0) {
						requiredAttributes.addAttributeIdentifier(attributeId);
					}
				}		
			}
		}
		// Rule definitions are computed synchronously here; attributes are resolved
		// asynchronously, so the table may first show raw attribute ids.
		readRules();
		readAttributes();
	}

	public boolean saveState(IMemento memento) {
		// Writes entries in list order, which is the order the move buttons produce, using the
		// same element and key names that restoreState reads.
		for (RequiredAttributes requiredAttributes : fRequiredAttributes) {
			IMemento child = memento.createChild("requiredAttributes"); //$NON-NLS-1$
			child.putString("ruleId", requiredAttributes.getRuleId()); //$NON-NLS-1$
			for (String attributeId : requiredAttributes.getAttributeIdentifiers()) {
				IMemento attribute = child.createChild("attribute"); //$NON-NLS-1$
				attribute.putString("id", attributeId); //$NON-NLS-1$
			}
		}
		return true;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).applyTo(parent);
				
		TableLayout tableLayout = new TableLayout();
		
		Table table = toolkit.createTable(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLayout(tableLayout);
		
		fTableViewer = new TableViewer(table);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		
		TableViewerColumn ruleViewerColumn = new TableViewerColumn(fTableViewer, SWT.LEFT);
		ruleViewerColumn.getColumn().setText(Messages.RequiredAttributesEditor_RULE_COLUMN);
		ruleViewerColumn.setLabelProvider(new RuleLabelProvider());
		// The weights 30 and 70 split the table width between the rule and attributes columns in a
		// 3 to 7 ratio.
		tableLayout.addColumnData(new ColumnWeightData(30, true));
		
		TableViewerColumn attributeViewerColumn = new TableViewerColumn(fTableViewer, SWT.LEFT);
		attributeViewerColumn.getColumn().setText(Messages.RequiredAttributesEditor_ATTRIBUTES_COLUMN);
		attributeViewerColumn.setLabelProvider(new AttributeLabelProvider());
		tableLayout.addColumnData(new ColumnWeightData(70, true));
		
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});		
		
		// Double-clicking a row opens the same edit dialog as the Edit button.
		fTableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editRule();
			}
		});
		
		fTableViewer.setContentProvider(new ArrayContentProvider());
		fTableViewer.setInput(fRequiredAttributes);
		
		Composite buttonContainerComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonContainerComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonContainerComposite);
		
		fAddButton = toolkit.createButton(buttonContainerComposite, Messages.RequiredAttributesEditor_ADD_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fAddButton);
		fAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addRule();
			}
		});
		
		fEditButton = toolkit.createButton(buttonContainerComposite, Messages.RequiredAttributesEditor_EDIT_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fEditButton);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editRule();
			}			
		});
		
		fRemoveButton = toolkit.createButton(buttonContainerComposite, Messages.RequiredAttributesEditor_REMOVE_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fRemoveButton);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeRule();
			}			
		});
		
		fMoveUpButton = toolkit.createButton(buttonContainerComposite, Messages.RequiredAttributesEditor_MOVE_UP, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fMoveUpButton);
		fMoveUpButton.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveRuleUp();
			}	
		});
		
		fMoveDownButton = toolkit.createButton(buttonContainerComposite, Messages.RequiredAttributesEditor_MOVE_DOWN, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fMoveDownButton);
		fMoveDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveRuleDown();
			}
		});
		
		// Sets the initial button states; fRuleDefinitions and the attribute map may not be ready
		// yet, so the job calls this again when it finishes.
		updateEnablement();
	}
	
	@Override
	public void dispose(){
		fResourceManager.dispose();
	}
	
	private void addRule() {
		// A null original makes the dialog start from an empty entry; the dialog's copy itself is
		// added to the list on OK.
		EditRequiredAttributesDialog dialog = new EditRequiredAttributesDialog(fEditButton.getShell(), null);
		dialog.setTitle(Messages.RequiredAttributesEditor_ADD_DIALOG_TITLE);
		if (dialog.open() == Window.OK) {
			RequiredAttributes requiredAttributes = dialog.getEdited();
			fRequiredAttributes.add(requiredAttributes);
			fTableViewer.add(requiredAttributes);
			setDirty();
		}
	}
	
	private void editRule() {
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		if (!selection.isEmpty()) {
			RequiredAttributes requiredAttributes = (RequiredAttributes)selection.getFirstElement();
			EditRequiredAttributesDialog dialog = new EditRequiredAttributesDialog(fEditButton.getShell(), requiredAttributes);
			dialog.setTitle(Messages.RequiredAttributesEditor_EDIT_DIALOG_TITLE);
			if(dialog.open() == Window.OK){
				RequiredAttributes edited = dialog.getEdited();
				// Copies the dialog result into the existing entry instead of replacing it, so the
				// list and the viewer keep the same object and only that row needs updating.
				requiredAttributes.update(edited);
				fTableViewer.update(requiredAttributes, null);
				setDirty();
			}
		}
	}
	
	private void removeRule() {
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();		
		// Removes every selected entry from the backing list and from the viewer.
		fRequiredAttributes.removeAll(selection.toList());
		fTableViewer.remove(selection.toArray());
		setDirty();
	}
	
	private void moveRuleUp() {
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		if(!selection.isEmpty()){
			moveColumns(selection.toList(), -1);
		}
	}
	
	private void moveRuleDown() {
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		if(!selection.isEmpty()){
			moveColumns(selection.toList(), 1);
		}
	}
	
	/**
	 * Shifts each selected entry by offset positions (-1 up, 1 down); an entry whose target
	 * position would fall outside the list stays where it is.
	 */
	public void moveColumns(List<?> selection, int offset) {
		List<Object> toBeMoved = new ArrayList<Object>(selection);
		if (offset > 0) {
			// When moving down, entries are processed from the bottom so that adjacent selected
			// rows do not swap with each other. With [A,B,C,D] and B,C selected, moving C to index
			// 3 and then B to index 2 gives [A,D,B,C]; in top-down order B would swap with C and C
			// would swap back, leaving the list unchanged.
			Collections.reverse(toBeMoved);
		}
		for (Object element : toBeMoved) {
			if (element instanceof RequiredAttributes) {
				RequiredAttributes requiredAttributes = (RequiredAttributes)element;
				int index = fRequiredAttributes.indexOf(requiredAttributes);
				int tgtIndex = index + offset;
				if (tgtIndex > -1 && tgtIndex < fRequiredAttributes.size()) {
					fRequiredAttributes.remove(index);
					fRequiredAttributes.add(tgtIndex, requiredAttributes);
				}
			}
		}
		// A full refresh is used because several positions may have changed; the button states are
		// then recomputed for the new row positions.
		fTableViewer.refresh();
		updateEnablement();
		setDirty();
	}

	private void updateEnablement() {
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		// Remove and Edit need a loaded attribute map; Add and Edit need at least one condition
		// rule; Edit also needs exactly one selected row.
		boolean attributes = !fAttributeMap.isEmpty();
		boolean rules = fRuleDefinitions != null && !fRuleDefinitions.getProviderIds(ProviderType.CONDITION).isEmpty();
		
		fRemoveButton.setEnabled(!selection.isEmpty() && attributes);
		fEditButton.setEnabled(selection.size() == 1 && attributes && rules);
		fAddButton.setEnabled(rules);
		
		// With no selection getMinIndex returns -1 and getMaxIndex returns Integer.MAX_VALUE, so
		// both move buttons turn off. With three rows and rows 0 and 2 selected, min 0 turns off
		// Up and max 2 is not below 2, which turns off Down.
		fMoveUpButton.setEnabled(getMinIndex() > 0);
		fMoveDownButton.setEnabled(getMaxIndex() < fRequiredAttributes.size() - 1);
	}
	
	/**
	 * Highest selected row index, or Integer.MAX_VALUE when nothing is selected.
	 */
	private int getMaxIndex() {
		int[] indices = fTableViewer.getTable().getSelectionIndices();
		int max = (indices.length > 0) ? -1 : Integer.MAX_VALUE;
		for (int index : indices) {
			if (index > max) {
				max = index;
			}
		}
		return max;
	}
	
	/**
	 * Lowest selected row index, or -1 when nothing is selected.
	 */
	private int getMinIndex() {
		int[] indices = fTableViewer.getTable().getSelectionIndices();
		int min = (indices.length > 0) ? Integer.MAX_VALUE : -1;
		for (int index : indices) {
			if (index < min) {
				min = index;
			}
		}
		return min;
	}
	
	private void readRules() {
		ModelElement configurationData = getSite().getConfigurationData("com.ibm.team.workitem.configuration.providers"); //$NON-NLS-1$
		// The configuration data is cast through Object to the process configuration type that the
		// provider manager expects.
		fRuleDefinitions = ProviderConfigurationManager.computeProviderDefinitions((IProcessConfigurationData)(Object)configurationData);
	}
	
	private void readAttributes() {
		// Looks up the work item client from the process item being edited, on the calling thread,
		// before the job is scheduled.
		IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final IWorkItemClient workItemClient = (IWorkItemClient)ClientUtils.getClientLibrary(processItem, IWorkItemClient.class);

		new UIUpdaterJob(Messages.RequiredAttributesEditor_RESOLVE_ATTRIBUTES_JOB) {
			
			private List<IAttribute> fAttributes;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// Built-in attributes are fetched only for process areas, using their project
				// area; for other process items fAttributes stays null.
				if (processItem instanceof IProcessArea) {
					IProcessArea processArea = (IProcessArea)processItem;
					IProjectAreaHandle projectArea = processArea.getProjectArea();
					try {
						List<IAttributeHandle> attributeHandles = workItemClient.findBuiltInAttributes(projectArea, monitor);
						fAttributes = workItemClient.getAuditableCommon().resolveAuditables(attributeHandles, IAttribute.FULL_PROFILE, monitor);
					} catch (TeamRepositoryException e) {
						// On a repository failure the error is logged and fAttributes stays null,
						// so runInUI builds the map from custom attributes only.
						WorkItemIDEUIPlugin.getDefault().log(Messages.RequiredAttributesEditor_ERROR_MESSAGE, e);
					}
				}
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Builds a fresh map and swaps it in at the end, so label providers never see a
				// half-filled map.
				Map<String,TypeCategory.CustomAttribute> attributeMap = new HashMap<String, TypeCategory.CustomAttribute>();
				ModelElement configurationElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
				List<TypeCategory> readCategories = TypeManager.readTypeCategories(configurationElement);
				for (TypeCategory category : readCategories) {
					for (TypeCategory.CustomAttribute attribute : category.getCustomAttributes()) {
						// Only custom attributes of supported types from the work item type
						// categories are offered.
						if (PropertiesManager.isSupportedCustomAttributeType(attribute.getAttributeType())) {
							attributeMap.put(attribute.getId(), attribute);
						}
					}
				}
				
				if (fAttributes != null) {
					for (IAttribute attribute : fAttributes) {	
						// Built-in attributes are added after the custom ones, so a built-in
						// attribute with the same id replaces the custom entry. Each is wrapped as
						// a custom attribute so that a single map and a single label path serve
						// both kinds.
						if (PropertiesManager.SUPPORTED_BUILT_IN_ATTRIBUTES.contains(attribute.getIdentifier())) {
							attributeMap.put(attribute.getIdentifier(), 
									new TypeCategory.CustomAttribute(attribute.getIdentifier(), 
									attribute.getDisplayName(), 
									attribute.getAttributeType(),
									false, false, attribute.isReadOnly(), null));
						}
					}
				}
				fAttributeMap = attributeMap;
				
				// The job may finish before the controls exist or after they are disposed; in
				// either case only the map is updated.
				if (fTableViewer != null && !fTableViewer.getControl().isDisposed()) {
					fTableViewer.refresh(true);
					updateEnablement();
				}
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}
  
}
