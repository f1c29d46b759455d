/*
 * Edits one enumeration in a process-specification editor: its name, external URI and storage
 * kind, which literal is the default and which stands for null, and an ordered table of literals
 * that can be added, edited, archived, removed and reordered. setInput binds a UIEnumeration and
 * subscribes to its change events; each event refreshes the table and rebuilds both literal combos
 * on the UI thread. createContent must run before setInput, because setInput writes into the
 * widgets and the reorder support created there. Adding a literal starts a background search for
 * an id that no work item in the project area uses yet. Removing a literal can instead run a work
 * item query that shows which items would be affected. Every model change is reported to the
 * dirty-state tracker given to the constructor.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.TableViewerReorderingSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;

public class EnumerationPart extends WITeamFormPart {
	
	/**
	 * Searches for a literal id that no work item in the project area holds yet, and runs on
	 * fExecutor while the add dialog is open. It checks every attribute whose type is this
	 * enumeration's type. Each attempt generates an id and counts matching work items, and the
	 * first id with zero hits is returned.
	 */
	private class GetUniqueLiteralID implements Callable<String> {
		@Override
		public String call() throws Exception {
			ITeamRepository repo = fPrefixProvider.getRepository();
			// Stays null unless the underlying process item is a project area. That null is then
			// passed on to findAttributes and to the query.
			IProjectArea projectArea = null;
			if (fPrefixProvider.getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea) {
				projectArea = (IProjectArea) fPrefixProvider.getProcessContainer().getUnderlyingProcessItem();
			} 
			IWorkItemClient workItemClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
			NullProgressMonitor nullMonitor = new NullProgressMonitor();
			List<IAttribute> attributes = workItemClient.findAttributes(projectArea, nullMonitor);
			List<IAttribute> attrsToQuery = new ArrayList<IAttribute>();
			
			for (IAttribute a: attributes) {
				if (fEnumeration.getAttributeTypeId().equals(a.getAttributeType())) {
					attrsToQuery.add(a);
				}
			}
			// Caps the repository round trips at 25 count queries per add.
			final int maxAttempts = 25;
			for (int i = 0; i < maxAttempts; i++) {
				// addLiteral cancels the future with interruption when the dialog is cancelled.
				// Checking the flag between attempts lets the search stop early; the null it
				// returns is never read.
				if (Thread.currentThread().isInterrupted()) return null;
				String possiblyUnusedId = fEnumeration.generateLiteralId();
				Statement query = queryWorkItemsWithEnumerationIn(attrsToQuery, Collections.singletonList(possiblyUnusedId), projectArea);
				IQueryClient qc = (IQueryClient) repo.getClientLibrary(IQueryClient.class);
				int count = qc.countExpressionResults(projectArea, query, nullMonitor);
				if(count == 0) {
					return possiblyUnusedId;
				}
			}
			// All 25 candidates were already in use, so a further generated id is returned without
			// checking it.
			return fEnumeration.generateLiteralId();
		}
	}
	
	/**
	 * Passed to the add/edit dialog. Only ADD makes the dialog require numeric names for the
	 * complexity enumeration.
	 */
	enum MODE {
		ADD,
		EDIT
	}
	
	/**
	 * With a single thread, id searches from repeated add actions run one after another. dispose
	 * shuts the executor down.
	 */
	private final ExecutorService fExecutor = Executors.newSingleThreadExecutor();
	/**
	 * The enumeration being edited, or null when no input is bound. Most handlers return early or
	 * disable their controls while it is null.
	 */
	private UIEnumeration fEnumeration;
	private TableViewer fEnumerationViewer;
	private EnumerationCombo fDefaultCombo;
	private EnumerationCombo fNullCombo;
	private Button fAddEnumeration;
	private Text fNameText;
	private DecoratedText fExternalValueText;
	private Label fStoreText;

	private EnumerationAspectEditor fReflowableContainer;
	private TableViewerReorderingSupport fEnumerationUserReorder;
	
	private IPrefixProvider fPrefixProvider;
	private IDirtyStateTracker fTracker;
	/**
	 * Owns the images created for literal icons in the combos and the table, and is disposed in
	 * dispose.
	 */
	private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	private static final int RES_COL_ICON = 0;
	private static final int RES_COL_NAME = 1;
	
	private static final String NAME_LABEL = Messages.EnumerationPart_NAME_LABEL;	
	private static final String ICON_LABEL = Messages.EnumerationPart_ICON_LABEL;
	private static final String EXTERNAL_VALUE_LABEL = Messages.EnumerationPart_EXTERNAL_VALUE_LABEL;
	private static final String NONE = Messages.EnumerationPart_NONE;	
	private static final Map<String, Integer> RES_PROP_COL = new HashMap<String, Integer>();
	
	/**
	 * Attribute id whose literals use their name as id, and whose new literal names must parse as
	 * integers.
	 */
	private static final String COMPLEXITY_ID = "complexity"; //$NON-NLS-1$
	private List<WITeamFormPart> fTeamFormPartsInSameAspectEditor;

	static {
		RES_PROP_COL.put(NAME_LABEL, RES_COL_NAME);
		RES_PROP_COL.put(ICON_LABEL, RES_COL_ICON);
	}
	
	/**
	 * Read-only combo that lists NONE followed by every literal and mirrors one per-literal flag.
	 * Subclasses choose the flag through isDefault/setDefault. Choosing an entry sets the flag on
	 * that literal and clears it on every other literal, so this combo leaves at most one literal
	 * flagged.
	 */
	private abstract class EnumerationCombo {

		private final DecoratedCombo fCombo;
		/**
		 * When false, picking NONE while the enumeration has literals is shown as an error.
		 */
		private final boolean        fIsNoneAllowed;

		public EnumerationCombo(Composite parent, boolean isNoneAllowed) {
			fIsNoneAllowed = isNoneAllowed;
			fCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
			fCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					handleComboChanged();
				}
			});
			fCombo.setLabelProvider(new LabelProvider() {
				
				public String getText(Object element) {
					if (NONE.equals(element)) {
						return NONE;
					} else if (element instanceof UIEnumeration.UILiteral) {
						return ((UIEnumeration.UILiteral) element).getName();
					}
					return null;
				}
								
				public Image getImage(Object element) 
				{
					if (element instanceof UIEnumeration.UILiteral) {
						if (((UIEnumeration.UILiteral) element).getIcon() != null)
							return getImage(element, ((UIEnumeration.UILiteral) element).getIcon());
					}
					return fResourceManager.createImage(ImagePool.EMPTY_ICON);
				}

				private Image getImage(Object element, String iconPath) {
					// The Runnable goes to AspectEditorUtil.getImage as a callback; when run, it
					// re-applies the current value so the combo redraws its entry.
					return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), iconPath, fResourceManager, new Runnable() {
											
						@Override
						public void run() {
							updateElement(element);
						} });			
				}
				
				private void updateElement(Object element) {
					// The callback can arrive after the combo has been disposed, so it only acts
					// on a live combo.
					if(fCombo != null && !fCombo.getCombo().isDisposed()) {
						fCombo.setValue(fCombo.getValue());
					}
				}


			});
		}

		public DecoratedCombo getDecoratedCombo() {
			return fCombo;
		}

		/**
		 * Called before a literal is removed from the enumeration, so the combo never keeps
		 * showing a removed literal as its choice.
		 */
		public void handleRemoved(UIEnumeration.UILiteral literal) {
			if (isDefault(literal)) {
				fCombo.setValue(NONE);
			}
		}

		/**
		 * Rebuilds the choices from the model and selects the flagged literal, or NONE if none is
		 * flagged. It then re-lays out the parent and refreshes the error decoration; setInput
		 * uses this after binding new input.
		 */
		public void updateCombo() {
			UIEnumeration.UILiteral defaultLiteral = updateValueSet();
			if (defaultLiteral != null) {
				fCombo.setValue(defaultLiteral);
			} else {
				fCombo.setValue(NONE);
			}
			fCombo.getLayoutControl().getParent().layout(new Control [] {fCombo.getCombo()});
			updateErrorDecoration();
		}
		
		public void updateErrorDecoration() {
			if (fEnumeration == null) {
				return;
			}
			// First rule: the default combo (NONE not allowed) shows an error when NONE is picked
			// and literals exist. Second rule: any combo shows an error when an archived literal
			// is picked.
			if (!fIsNoneAllowed && NONE.equals(fCombo.getValue())  && fEnumeration.getLiterals().size() > 0) {
				fCombo.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_NO_DEFAULT_LITERAL)); //$NON-NLS-1$
			} else if (fCombo.getValue() instanceof UIEnumeration.UILiteral && ((UIEnumeration.UILiteral) fCombo.getValue()).isArchived()) {
				fCombo.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_ARCHIVED_LITERAL_SELECTED)); //$NON-NLS-1$
			} else {
				fCombo.setStatus(Status.OK_STATUS);
			}
		}

		/**
		 * Syncs the model flags with the combo's choice. Example: literals A(flagged), B, C and
		 * the user picks C. C gets the flag, A loses it, B is untouched, and the editor is marked
		 * dirty once. Re-picking C changes nothing and does not mark it dirty.
		 */
		private void handleComboChanged() {
			if (fEnumeration == null) {
				return;
			}

			Object selected = fCombo.getValue();
			boolean dirty = false;
			for (UIEnumeration.UILiteral lit : fEnumeration.getLiterals()) {
				if (lit.equals(selected)) {
					if (!isDefault(lit)) {
						setDefault(lit, true);
						dirty = true;
					}
				} else if (isDefault(lit)) {
					setDefault(lit, false);
					dirty = true;
				}
			}
			
			if (dirty) {
				setDirty();
				updateErrorDecoration();
			}
		}

		/**
		 * Builds the value set with NONE at index 0 and literal i at index i+1, e.g. [NONE, A, B,
		 * C] for three literals. It returns the flagged literal; if several are flagged, the last
		 * one wins. It does not change the current selection.
		 */
		private UIEnumeration.UILiteral updateValueSet() {
			UIEnumeration.UILiteral defaultLiteral = null;
			Object[] valueSet;
			if (fEnumeration != null) {
				List<UIEnumeration.UILiteral> literals = fEnumeration.getLiterals();
				valueSet = new Object[literals.size() + 1];
				valueSet[0] = NONE;
				for (int i = 0; i < literals.size(); i++) {
					UIEnumeration.UILiteral literal = literals.get(i);
					if (isDefault(literal)) {
						defaultLiteral = literal;
					}
					valueSet[i+1] = literal;
				}
			} else {
				valueSet = new Object[1];
				valueSet[0] = NONE;
			}
			fCombo.setValueSet(valueSet);
			return defaultLiteral;
		}

		protected abstract void setDefault(UIEnumeration.UILiteral literal, boolean value);
		protected abstract boolean isDefault(UIEnumeration.UILiteral literal);
	}

	EnumerationPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker) {
		fPrefixProvider = prefixProvider;
		fTracker = tracker;
	}
	
	/**
	 * Also keeps the aspect editor, which getIconUsage reads to scan every enumeration in it.
	 */
	EnumerationPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, EnumerationAspectEditor reflowableControl) {
		fTracker = tracker;
		fPrefixProvider = prefixProvider;
		fReflowableContainer = reflowableControl;
	}
	
	private void setDirty() {
		fTracker.setDirty();
	}
	
	/**
	 * Enumeration change events are handled through Display.asyncExec, so all widget work runs
	 * later on the UI thread.
	 */
	private UIEnumeration.EnumerationChangeListener fListener = new UIEnumeration.EnumerationChangeListener() {
		@Override
		public void enumerationChanged(final UIEnumeration.EnumerationChangeEvent e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					fEnumerationViewer.refresh();
					if (e.getChanged() instanceof UIEnumeration.UILiteral) {
						// The viewer must be 'refreshed' to show the update to the literals.
						// In order to preserve selection after refresh, the selection must be
						// 'set'.
						fEnumerationViewer.setSelection(fEnumerationViewer.getSelection());
						fEnumerationViewer.getTable().setFocus();
						// Only the value sets are rebuilt here, so the chosen literals stay as
						// they are while renamed or archived literals show current names and
						// decorations.
						fDefaultCombo.updateValueSet();
						fDefaultCombo.updateErrorDecoration();
						fNullCombo.updateValueSet();
						fNullCombo.updateErrorDecoration();
					}

				}
			});
		}
	};
	
	@Override
	public boolean stretchHorizontally() {
		return true;
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}
	
	@Override
	public void createContent(Composite parent) {
		// Layout: a two-column grid. A full-width header block holds the name, URI, storage,
		// default and null rows, then comes the literal-table caption. Below it the table fills
		// the left column and the button bar sits on the right.
		FormToolkit toolkit = getSite().getToolkit();
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		Composite defaultLit = toolkit.createComposite(parent, SWT.NONE);
		defaultLit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		defaultLit.setLayout(layout);
		
		Label nameLabel = toolkit.createLabel(defaultLit, Messages.EnumerationPart_ENUM_NAME_LABEL);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fNameText = toolkit.createText(defaultLit, ""); //$NON-NLS-1$
		fNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = fNameText.getText();
				// Comparing with the model first means that setInput writing the current name into
				// the field does not mark the editor dirty.
				if (!text.equals(fEnumeration.getName())) {
					fEnumeration.setName(fNameText.getText());
					setDirty();
				}
			}
		});
			
		Label externalValueLabel = toolkit.createLabel(defaultLit, Messages.EnumerationPart_EXTERNAL_URI);
		externalValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fExternalValueText = new DecoratedText(defaultLit, SWT.BORDER);
		fExternalValueText.getText().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text= fExternalValueText.getText().getText().trim();				
				// The trimmed text is stored only when it differs from the model and is a valid
				// URI. Clearing the field while the model value is null is not a change. Invalid
				// text leaves the model at its previous value and only shows the error decoration.
				if (!text.equals(fEnumeration.getExternalValue()) && (!("".equals(text) && fEnumeration.getExternalValue() == null)) && validateExternalValue(text)) { //$NON-NLS-1$
					fEnumeration.setExternalValue(text);
					setDirty();
				}
			}
		});
		
		Label storeLabel= toolkit.createLabel(defaultLit, Messages.EnumerationPart_STORAGE_LABEL);
		storeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fStoreText = toolkit.createLabel(defaultLit, ""); //$NON-NLS-1$

		// All three value fields share a width hint of 35 average characters, so they line up with
		// the combos.
		int width = Utils.convertWidthInCharsToPixels(fNameText, 35);
		
		int indent = 23;	// Fudge value for text to line up
		GridDataFactory.swtDefaults().indent(indent, 0).hint(width, -1).applyTo(fNameText);
		GridDataFactory.swtDefaults().indent(indent, 0).hint(width, -1).applyTo(fStoreText);
		GridDataFactory.swtDefaults().indent(indent, 0).hint(width, -1).applyTo(fExternalValueText.getText());
		
		Label l = toolkit.createLabel(defaultLit, Messages.EnumerationPart_DEFAULT_LITERAL);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// The default-literal combo: it mirrors isDefault, and NONE with existing literals is an
		// error.
		fDefaultCombo = new EnumerationCombo(defaultLit, false) {
			protected boolean isDefault(UIEnumeration.UILiteral literal) {
				return literal.isDefault();
			}
			protected void setDefault(UIEnumeration.UILiteral literal, boolean value) {
				literal.setDefault(value);
			}
		};
		toolkit.adapt(fDefaultCombo.getDecoratedCombo().getCombo());

		Label nullLabel = toolkit.createLabel(defaultLit, Messages.EnumerationPart_NULL_LITERAL);
		nullLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// The null-literal combo: it mirrors isNull, and NONE is allowed.
		fNullCombo = new EnumerationCombo(defaultLit, true) {
			protected boolean isDefault(UIEnumeration.UILiteral literal) {
				return literal.isNull();
			}

			protected void setDefault(UIEnumeration.UILiteral literal, boolean value) {
				literal.setNull(value);
			}
		};
		toolkit.adapt(fNullCombo.getDecoratedCombo().getCombo());

		Composite enumerationLit = toolkit.createComposite(parent, SWT.NONE);
		enumerationLit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		layout = new GridLayout(2,false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 100;
		enumerationLit.setLayout(layout);

		Label literalViewerLabel = toolkit.createLabel(enumerationLit, Messages.EnumerationPart_ENUMERATION_LITERALS, SWT.WRAP);
		GridData data2 = new GridData (SWT.LEFT, SWT.CENTER, false, false);
		data2.horizontalSpan = 2;
		literalViewerLabel.setLayoutData(data2);
		
		Composite viewer = toolkit.createComposite(parent, SWT.NONE);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite buttonBar = toolkit.createComposite(parent, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(data);

		createViewer(viewer, buttonBar);
	}

	/**
	 * Sets the URI field's decoration and returns whether newExternalValue passed
	 * AspectEditorUtil.isValidExternalURI. Callers write to the model only when it returns true.
	 */
	private boolean validateExternalValue(String newExternalValue) {
		if (!AspectEditorUtil.isValidExternalURI(newExternalValue)) {
			fExternalValueText.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_INVALID_EXTERNAL_URI)); //$NON-NLS-1$
			return false;
		}
		fExternalValueText.setStatus(Status.OK_STATUS);
		return true;
	}

	private void createViewer(Composite viewer, Composite buttonBar) {
		FormToolkit toolkit = getSite().getToolkit();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		viewer.setLayout(layout);

		// Multi-select table. Archive and remove act on the whole selection, while edit and the
		// move buttons need exactly one literal.
		Table t = new Table(viewer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The table is at least 6 rows high and asks for 16.
		data.minimumHeight = t.getItemHeight() * 6;
		data.heightHint = t.getItemHeight() * 16;
		t.setLayoutData(data);
		
		// Column 0 shows the name and, since RES_COL_ICON is 0, also the icon. Column 1 shows the
		// external value.
		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(180);
		c.setResizable(true);
		c.setText(NAME_LABEL);
		
		TableColumn externalValueColumn = new TableColumn(t, SWT.NONE);
		externalValueColumn.setWidth(180);
		externalValueColumn.setResizable(true);
		externalValueColumn.setText(EXTERNAL_VALUE_LABEL);
		
		// Gives screen readers the caption text as the table's name, because the visible caption
		// is a separate label.
		t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result = Messages.EnumerationPart_ENUMERATION_LITERALS;
			}
		});

		fEnumerationViewer = new TableViewer(t);
		fEnumerationViewer.setColumnProperties(new String[] {NAME_LABEL});
		fEnumerationViewer.setLabelProvider(new SimpleTableLabelProvider() {
			public String getColumnText(Object element,int columnIndex) {
				if (element instanceof UIEnumeration.UILiteral) {
					UIEnumeration.UILiteral lit = (UIEnumeration.UILiteral) element;
					if (columnIndex==0)
						return lit.getName();
					else if (columnIndex==1) { // external value column
						return lit.getExtrnalValue();
					}
				}
				return null;
			}			
			
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof UIEnumeration.UILiteral && columnIndex==RES_COL_ICON) {
					UIEnumeration.UILiteral lit = (UIEnumeration.UILiteral) element;
					if (lit.getIcon() != null)
					{
						return getImage(element, lit.getIcon());
					}
				}
				return null;
			}

			public Color getForeground(Object element) {
				if (element instanceof UIEnumeration.UILiteral) {
					UIEnumeration.UILiteral lit = (UIEnumeration.UILiteral) element;
					if (lit.isArchived()) {
						return fEnumerationViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
					}
				}
				return super.getForeground(element);
			}

			@Override
			protected IProcessContainerWorkingCopy getProcessContainer()
			{
				return fPrefixProvider.getProcessContainer();
			}

			@Override
			protected ResourceManager getResourceManager()
			{
				return fResourceManager;
			}
		});
		fEnumerationViewer.setContentProvider(new IStructuredContentProvider() {

			// The bound UIEnumeration supplies its literals in model order, which is also the
			// display order that move up/down change.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof UIEnumeration) {
					return ((UIEnumeration) inputElement).getLiterals().toArray();
				}
				return null;
			}
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		layout = new GridLayout();
		// A top margin equal to the header height lines the first button up with the first table
		// row.
		layout.marginTop = fEnumerationViewer.getTable().getHeaderHeight();
		buttonBar.setLayout(layout);
		// Only Add starts enabled; the selection listener below enables the other buttons once
		// rows are selected.
		fAddEnumeration = createButton(buttonBar, Messages.EnumerationPart_ADD, toolkit, true);
		fAddEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addLiteral();
			}
		});
		
		final Button editEnumeration = createButton(buttonBar, Messages.EnumerationPart_EDIT, toolkit, false);
		editEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editLiteral();
			}
		});
		final Button archiveEnumeration = createButton(buttonBar, Messages.EnumerationPart_ARCHIVE, toolkit, false);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fixing the width to the wider of the Archive and Unarchive labels stops the button bar
		// from resizing when the label toggles.
		layoutData.widthHint = getButtonMinWidth(archiveEnumeration, Messages.EnumerationPart_UNARCHIVE, Messages.EnumerationPart_ARCHIVE);
		archiveEnumeration.setLayoutData(layoutData);
		archiveEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archiveLiteral();
			}
		});
		
		final Button removeEnumeration = createButton(buttonBar, Messages.EnumerationPart_REMOVE, toolkit, false);
		removeEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeLiteral();
			}
		});
		AspectEditorUtil.createFiller(buttonBar, toolkit, 6);
		
		final Button moveUpButton = createButton(buttonBar, Messages.EnumerationPart_MOVE_UP, toolkit, false);
		final Button moveDownButton = createButton(buttonBar, Messages.EnumerationPart_MOVE_DOWN, toolkit, false);
		moveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reordering is delegated to the reorder support, which works on the viewer
				// selection. The button state is then re-evaluated because the selected row moved.
				if (fEnumerationViewer.getSelection() instanceof IStructuredSelection) {
					Object o = ((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement();
					if (o instanceof UIEnumeration.UILiteral) {
						fEnumerationUserReorder.moveSelectedItemsUp();
						setDirty();
						updateMoveButtons(moveUpButton, moveDownButton);
					}
				}
			}
		});
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fEnumerationViewer.getSelection() instanceof IStructuredSelection) {
					Object o = ((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement();
					if (o instanceof UIEnumeration.UILiteral) {
						fEnumerationUserReorder.moveSelectedItemsDown();
						setDirty();
						updateMoveButtons(moveUpButton, moveDownButton);
					}
				}
			}
		});

		// Keeps the buttons in step with the selection. Archive and Remove need a non-empty
		// selection and Edit needs exactly one row. The archive label follows the first selected
		// literal's state.
		fEnumerationViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) fEnumerationViewer.getSelection();
				archiveEnumeration.setEnabled(!selection.isEmpty());
				if (!selection.isEmpty() && selection.getFirstElement() instanceof UIEnumeration.UILiteral && ((UIEnumeration.UILiteral)selection.getFirstElement()).isArchived()) {
					archiveEnumeration.setText(Messages.EnumerationPart_UNARCHIVE);
				} else {
					archiveEnumeration.setText(Messages.EnumerationPart_ARCHIVE);
				}
				removeEnumeration.setEnabled(!selection.isEmpty());
				editEnumeration.setEnabled(selection.size() == 1);
				updateMoveButtons(moveUpButton, moveDownButton);
			}

		});

		fEnumerationViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				if (((IStructuredSelection) fEnumerationViewer.getSelection()).size() == 1) {
					editLiteral();
				}
			}

		});
		// Applies the enabled state for whatever input is bound (none yet on first creation).
		updateEnablement();

		createContextMenu();

		Utils.updateColumnWidths(fEnumerationViewer.getTable(), new int[] { 1, 1 });

		// Must exist before setInput runs, since setInput hands it the enumeration to reorder. It
		// is built with the tracker, so drag-and-drop moves can mark the editor dirty as well.
		fEnumerationUserReorder = new TableViewerReorderingSupport(fTracker, fEnumerationViewer);
		fEnumerationUserReorder.initializeDragAndDropSupport();
	}
	
	
	/**
	 * Measures each label on the real button and returns the largest preferred width, then
	 * restores the original text. For example, if "Archive" needs 60 pixels and "Unarchive" 75, it
	 * returns 75.
	 */
	private int getButtonMinWidth(Button button, String... strings) {
		final String old = button.getText();
		int min = 0;
		for (String string : strings) {
			button.setText(string);
			min = Math.max(min, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		button.setText(old);
		return min;
	}

	private void editLiteral() {
		// Callers ensure exactly one literal is selected: the Edit button and menu item exist only
		// then, and double-click checks the size.
		UIEnumeration.UILiteral selected = (UIEnumeration.UILiteral) ((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement();
		
		AddEditLiteralDialog d = new AddEditLiteralDialog(Display.getCurrent().getActiveShell(), Messages.EnumerationPart_EDIT_LITERAL, 
				selected.getName(), selected.getExtrnalValue(), selected.getIcon(), fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor, fEnumeration.getAttributeId(), MODE.EDIT);
		if (d.open() == Window.OK) {
			String name = d.getName();
			// Each field is compared separately and written only when it changed, so confirming
			// the dialog unchanged leaves the editor clean.
			if (!name.equals(selected.getName())) {
				selected.setName(name);
				setDirty();
			}
			String externalValue = d.getExternalValue();
			if (!externalValue.equals(selected.getExtrnalValue())) {
				selected.setExternalValue(externalValue);
				setDirty();
			}
			if (!AspectEditorUtil.equals(d.getIconUrl(), selected.getIcon())) 
			{
				selected.setIcon(d.getIconUrl());
				setDirty();
			}
		} 
	}
		
	// return all the literals in categories whose icon path matches the given icon path
	@Override
	public List<String> getIconUsage(String iconPath) {
		
		// Icons are stored with a prefix up to the first colon; only the part after it is
		// compared. For example, a stored "x:icons/a.gif" matches iconPath "icons/a.gif". Icons
		// without a colon never match. Each hit is reported as a message naming the literal and
		// its enumeration.
		Iterator<UIEnumeration> it = fReflowableContainer.getAllCategories().iterator();
		List<String> literalsUsingIcon = new ArrayList<String>();
		
		while (it.hasNext()) {
			UIEnumeration currentEnum = it.next();
			Iterator<UIEnumeration.UILiteral> lits = currentEnum.getLiterals().iterator();
			while (lits.hasNext()) {
				UIEnumeration.UILiteral currentLit = lits.next();
				String icon = currentLit.getIcon();
				if (icon != null) {
					int colon = currentLit.getIcon().indexOf(':');
					if (colon != -1) {
					    if (iconPath.equals(icon.substring((colon+1)))) {
						    literalsUsingIcon.add(NLS.bind(Messages.EnumerationPart_LITERAL_ENUM, currentLit.getName(), new Object[] {currentEnum.getName()}));
					    }
					}
				}
			}
		}
		
		return literalsUsingIcon;
	}

	private void addLiteralToList(String name, String preferredId, String externalValue, String iconUrl) {
		final String bestId;
		// complexity literals use their name as id
		if (fEnumeration.getAttributeId().equals(COMPLEXITY_ID)) {
			bestId = name;
		}
		else {
			// Without a preferred id from the uniqueness search, a generated id is used without
			// checking it against work items.
			bestId = preferredId == null? fEnumeration.generateLiteralId(): preferredId;
		}
		// The new literal is not kept here. The constructor gets fEnumeration and, when rows are
		// selected, the first selected literal as an extra argument.
		if (!fEnumerationViewer.getSelection().isEmpty()) {
			new UIEnumeration.UILiteral(fEnumeration, bestId, name, externalValue, iconUrl, false, false, false, (UIEnumeration.UILiteral)((IStructuredSelection)fEnumerationViewer.getSelection()).getFirstElement());
		} else {
			new UIEnumeration.UILiteral(fEnumeration, bestId, name, externalValue, iconUrl, false, false, false);
		}
		// Rebuilding the value sets makes the new literal selectable in both combos without
		// changing their current choice.
		fDefaultCombo.updateValueSet();
		fNullCombo.updateValueSet();
		setDirty();	
	}

	
	private void addLiteral() {
		// The id search starts before the modal dialog opens, so it runs while the user types and
		// is often done by the time OK is pressed.
		final Future<String> futureUnusedId = fExecutor.submit(new GetUniqueLiteralID());

		AddEditLiteralDialog d = new AddEditLiteralDialog(Display.getCurrent().getActiveShell(), Messages.EnumerationPart_ADD_LITERAL, null, null, null, fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor, fEnumeration.getAttributeId(), MODE.ADD);

		final int openResult = d.open();
		if(openResult == Window.CANCEL) {
			futureUnusedId.cancel(true);
		} else if(openResult == Window.OK) {
			final String name = d.getName();
			// A blank name adds nothing. The dialog's validator already reports it as an error.
			if (name == null || name.trim().equals("")) { //$NON-NLS-1$
				return;
			}
			try {
				// Waits at most 100 ms. If the search finished, the literal is added immediately
				// with its checked id.
				final String literalId = futureUnusedId.get(100, TimeUnit.MILLISECONDS);
				addLiteralToList(name, literalId, d.getExternalValue(), d.getIconUrl());
			} catch (InterruptedException e) {
				// Restores the interrupt flag; in this case the literal is not added.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// treat like null
				addLiteralToList(name, null, d.getExternalValue(), d.getIconUrl());
			} catch (TimeoutException e) {
				// The search is still running, so a user job waits for it off the UI thread and
				// adds the literal once the id arrives.
				UIUpdaterJob job = new UIUpdaterJob(Messages.EnumerationPart_ADDING_LITERAL) {
					// Written by the background half and read by the UI half, hence volatile. It
					// stays null if the wait fails, and addLiteralToList then generates an
					// unchecked id.
					private volatile String fUnusedLiteralId;
					
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						monitor.beginTask(Messages.EnumerationPart_CHECKING_CONFLICTING_LITERALS, 1);
						try {
							try {
								// Waits up to 120000 ms, i.e. two minutes. A timeout or search
								// failure falls into the generic catch below and still returns OK,
								// so the literal is added with a generated id.
								fUnusedLiteralId = futureUnusedId.get(120000, TimeUnit.MILLISECONDS);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								return Status.CANCEL_STATUS;				
							} catch (Exception e) {
								// treat like a null
								return Status.OK_STATUS; 
							}
							monitor.worked(1);
						} finally {
							monitor.done();
						}
						return Status.OK_STATUS;
					}
					
					@Override
					public IStatus runInUI(IProgressMonitor monitor) {			
						// A job cancelled while waiting does not add the literal.
						if(monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						addLiteralToList(name, fUnusedLiteralId, d.getExternalValue(), d.getIconUrl());
						return Status.OK_STATUS;

					}
				};
				job.setUser(true);
				job.schedule();
		    } 
		}
	}
	
	/**
	 * Builds a query for work items in project area pa whose enumeration attributes hold any of
	 * literalIds. Built-in priority and severity use their internal fields. Custom attributes go
	 * through string extensions, where the key is the attribute id and the value the literal id.
	 * Other built-in attributes add no condition. If no attribute yields a condition, it returns
	 * null.
	 */
	private static Statement queryWorkItemsWithEnumerationIn(List<IAttribute> enumAttributes, List<String> literalIds, IProjectArea pa) {
		BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
		List<String> attributeIds = new ArrayList<String>();
		IPredicate prio = null;
		IPredicate sev = null;
		String [] litIds = literalIds.toArray(new String [literalIds.size()]);
		for (IAttribute attrToQuery: enumAttributes) {
			if (attrToQuery.isBuiltIn()) {
				if (IWorkItem.PRIORITY_PROPERTY.equals(attrToQuery.getIdentifier())) {
					prio = model.internalPriority()._in(litIds);
				}
				else if (IWorkItem.SEVERITY_PROPERTY.equals(attrToQuery.getIdentifier())) {
					sev = model.internalSeverity()._in(litIds);
				}
			}
			// not a built-in
			else {
				attributeIds.add(attrToQuery.getIdentifier());
			}
		}
		
		IPredicate literals = model.stringExtensions().value()._in(litIds);
		IPredicate custom = null;
		if (!attributeIds.isEmpty()) {
			// Example: a custom attribute "foo" and literal "lit1" give key in [foo] AND value in
			// [lit1].
			custom = model.stringExtensions().key()._in(attributeIds.toArray(new String[attributeIds.size()]))._and(literals);
		}
		
		IPredicate builtIn = null;
		if (prio != null && sev != null) {
			builtIn = prio._or(sev);
		}
		else if (prio != null) {
			builtIn = prio;
		}
		else if (sev != null) {
			builtIn = sev;
		}
		
		IPredicate qu;
		if (builtIn != null && custom != null) {
			// With both kinds present, the filter is projectArea == pa AND (custom OR builtIn).
			// Example: priority plus custom "foo" for "lit1" matches work items whose priority is
			// "lit1" or whose "foo" extension holds "lit1".
			qu = model.projectArea()._eq(pa)._and(custom._or(builtIn));
		}
		else if (builtIn != null) {
			qu = model.projectArea()._eq(pa)._and(builtIn);
		}
		else if (custom != null) {
			qu = model.projectArea()._eq(pa)._and(custom);
		} else {
			return null;
		}
		ASTExpression expression = new ASTExpression(IItemQuery.FACTORY.newInstance(model).filter(qu), Collections.emptyList());
		expression.setProjectArea(pa);
		SelectClause santaClause = new SelectClause();
		// Shows type, id and summary, plus one column for each enumeration attribute, so the
		// results list the literal each item holds.
		santaClause.addColumnIdentifiers(Arrays.asList(IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY));
		for (IAttribute candidate: enumAttributes) {
			santaClause.addColumnIdentifier(candidate.getIdentifier());
		}
		return new Statement(santaClause, expression);
	}
	
	private void archiveLiteral()
	{
		IStructuredSelection selection = (IStructuredSelection) fEnumerationViewer.getSelection();
		UIEnumeration.UILiteral firstSelected = (UIEnumeration.UILiteral)selection.getFirstElement();
		// The new state is the opposite of the first selected literal's state and is applied to
		// the whole selection. For example, selecting an archived literal and then an active one
		// unarchives both.
		boolean setArchived = !firstSelected.isArchived(); // to support multi select
		for (Object obj : selection.toList()) {
			((UIEnumeration.UILiteral)obj).setArchived(setArchived);
		}
		setDirty();
	}
	
	private void removeLiteral() {
		if (fEnumerationViewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) fEnumerationViewer.getSelection();
			List<UIEnumeration.UILiteral> selectedLiterals = new ArrayList<UIEnumeration.UILiteral>();
			for (Object o: sel.toList()) {
				if (o instanceof UIEnumeration.UILiteral) {
					selectedLiterals.add((UIEnumeration.UILiteral) o);
				}
			}
			// Selections without literals are ignored.
			if (selectedLiterals.isEmpty()) {
				return;
			}
			ITeamRepository repo = fPrefixProvider.getRepository();
			IProjectArea projectArea = null;
			if (fPrefixProvider.getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea) {
				projectArea = (IProjectArea) fPrefixProvider.getProcessContainer().getUnderlyingProcessItem();
			} 
			boolean remove = false;
			boolean search = false;
			Shell shell = Display.getCurrent().getActiveShell();
			// The Yes/No/show-affected question is asked only when a repository and project area
			// are known. Otherwise the literals are removed without asking, because no
			// affected-items search could run.
			if (repo != null && projectArea != null) {
				MessageDialog md = new MessageDialog(shell, Messages.EnumerationPart_REMOVE_LITERAL, null, Messages.EnumerationPart_REMOVE_LITERAL_MESSAGE, MessageDialog.WARNING, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages.EnumerationPart_JUST_SHOW_AFFECTED}, 0);
				// Button index 0 removes and index 2 only searches; any other result leaves the
				// literals in place.
				switch (md.open()) {
				case 0:
					remove = true;
					break;
				case 2:
					search = true;
					break;		
				}
			} else {
				remove = true;
			}
						
			if (remove) {
				for (UIEnumeration.UILiteral literal : selectedLiterals) {
					// Both combos are reset first, while the literal still belongs to the
					// enumeration, so neither keeps showing it.
					fDefaultCombo.handleRemoved(literal);
					fNullCombo.handleRemoved(literal);
					
					fEnumeration.removeLiteral(literal);
				}
				setDirty();
			}
			
			if(search) {
				IWorkItemClient workItemClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
				final IProjectArea pa = projectArea; 
				UIUpdaterJob job = new UIUpdaterJob(Messages.EnumerationPart_SEARCHING_FOR_AFFECTED) {
					
					List<IAttribute> attrsToQuery = new ArrayList<IAttribute>();
					Statement fQuery;
			
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						List<IAttribute> attributes;
						try {
							// A repository failure ends the job with an error status that wraps
							// the exception.
							attributes = workItemClient.findAttributes(pa, monitor);
						} catch (TeamRepositoryException e) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_EXCEPTION_RETRIEVING_ATTRIBUTES, e); //$NON-NLS-1$
						}
						for (IAttribute a: attributes) {
							if (fEnumeration.getAttributeTypeId().equals(a.getAttributeType())) {
								attrsToQuery.add(a);
							}
						}
						if (attrsToQuery.isEmpty()) {
							return Status.OK_STATUS;
						}
						
						List<String> literalIds = new ArrayList<String>(selectedLiterals.size());
						for(UIEnumeration.UILiteral lit : selectedLiterals) {
							literalIds.add(lit.getId());
						}
						
						fQuery = queryWorkItemsWithEnumerationIn(attrsToQuery, literalIds, pa);
						if (fQuery == null) {
							return Status.CANCEL_STATUS;
						}
						System.err.println(fQuery.getConditions());
						return Status.OK_STATUS;
					}
					
					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						// No attribute of this type exists, so an explanation is shown instead of
						// an empty query.
						if (attrsToQuery.isEmpty()) {
							MessageDialog.openInformation(shell, Messages.EnumerationPart_NO_ATTRIBUTES_FOUND, 
									Messages.EnumerationPart_NO_ATTRIBUTES_MESSAGE);
							return Status.OK_STATUS;
						}
						IWorkbenchWindow window = null;
						// Prefers the window that hosts this part and falls back to the active
						// workbench window.
						if (getSite() != null && getSite().getWorkbenchPage() != null) {
							window = getSite().getWorkbenchPage().getWorkbenchWindow();
						}
						if (window == null) {
							window = Workbench.getInstance().getActiveWorkbenchWindow();
						}
						
						QueriesUI.showQueryResults(window, repo, pa, Messages.EnumerationPart_AFFECTED_QUERY_NAME, fQuery);
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		}
	}

	/**
	 * Flat form buttons that never shrink below 50 pixels; enabled sets their starting state.
	 */
	private Button createButton(Composite buttonBar, String Label, FormToolkit toolkit, boolean enabled) {
		Button button = toolkit.createButton(buttonBar, Label, SWT.FLAT);
		GridData buttonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		buttonGridData.minimumWidth = 50;
		button.setLayoutData(buttonGridData);
		button.setEnabled(enabled);
		return button;
	}

	private void createContextMenu() {
		MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied and rebuilt each time it opens, so its entries always match the
		// current selection. Add is always present, Edit only for a single row, and
		// Archive/Unarchive and Remove for any selection.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) fEnumerationViewer.getSelection();
				Action add = new Action(Messages.EnumerationPart_ADD) {
					public void run() {
						addLiteral();
					}
				};
				contextMenuMgr.add(add);
				
				if (selection.size() == 1) {
					Action edit = new Action(Messages.EnumerationPart_EDIT) {
						public void run() {
							editLiteral();
						}
					};
					contextMenuMgr.add(edit);
				}
				if (!selection.isEmpty()) {
					// The archive label follows the first selected literal, matching the toggle
					// rule in archiveLiteral.
					UIEnumeration.UILiteral firstElement = (UIEnumeration.UILiteral)selection.getFirstElement();
					Action archive = new Action(firstElement.isArchived() ? Messages.EnumerationPart_UNARCHIVE : Messages.EnumerationPart_ARCHIVE) {
						public void run() {
							archiveLiteral();
						}
					};
					contextMenuMgr.add(archive);
					
					Action remove = new Action(Messages.EnumerationPart_REMOVE) {
						public void run() {
							removeLiteral();
						}
					};
					contextMenuMgr.add(remove);
				}
			}
		});
		fEnumerationViewer.getTable().setMenu(contextMenuMgr.createContextMenu(fEnumerationViewer.getControl()));
	}
	
	private void updateEnablement()
	{
		// Can run before the widgets exist or after they are disposed; it does nothing then.
		if(fAddEnumeration == null || fAddEnumeration.isDisposed()) return;
		fAddEnumeration.setEnabled(fEnumeration != null);
		fEnumerationViewer.getControl().setEnabled(fEnumeration != null);
		fDefaultCombo.getDecoratedCombo().getCombo().setEnabled(fEnumeration != null);
		fNullCombo.getDecoratedCombo().getCombo().setEnabled(fEnumeration != null);
	}

	private void updateMoveButtons(Button moveUp, Button moveDown) {
		boolean moveUpEnabled = false;
		// Up is enabled only for a single selected literal that is not first. For example, with
		// three literals and index 2 selected, up is enabled and down is not, since 2 is not below
		// size-1.
		if (!fEnumerationViewer.getSelection().isEmpty() && fEnumerationViewer.getSelection() instanceof IStructuredSelection &&
				((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement() instanceof UIEnumeration.UILiteral &&
				((IStructuredSelection) fEnumerationViewer.getSelection()).size() == 1 &&
				fEnumeration.getLiterals().indexOf(((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement()) > 0) {
			moveUpEnabled = true;
		}
		moveUp.setEnabled(moveUpEnabled);
		boolean moveDownEnabled = false;
		if (!fEnumerationViewer.getSelection().isEmpty() && fEnumerationViewer.getSelection() instanceof IStructuredSelection &&
				((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement() instanceof UIEnumeration.UILiteral &&
				((IStructuredSelection) fEnumerationViewer.getSelection()).size() == 1 &&
				fEnumeration.getLiterals().indexOf(((IStructuredSelection) fEnumerationViewer.getSelection()).getFirstElement()) < (fEnumeration.getLiterals().size()-1)) {
			moveDownEnabled = true;
		}
		moveDown.setEnabled(moveDownEnabled);
	}

	@Override
	public void setInput(Object input) {
		// The listener is detached from the previous enumeration first, so its later changes no
		// longer refresh this view.
		if (fEnumeration != null) {
			fEnumeration.removeListener(fListener);
		}
		
		// Only a UIEnumeration binds; any other input, null included, unbinds and empties the
		// table.
		if (input instanceof UIEnumeration) {
			fEnumeration = (UIEnumeration) input;
			fEnumerationViewer.setInput(fEnumeration);
			fEnumeration.addListener(fListener);
			// Filling the fields fires their modify listeners. These compare against the model, so
			// loading input does not mark the editor dirty.
			fNameText.setText(fEnumeration.getName());
			
			if (fEnumeration.getExternalValue() != null) {
				fExternalValueText.getText().setText(fEnumeration.getExternalValue());
			} else {
				fExternalValueText.getText().setText(""); //$NON-NLS-1$
			}
			validateExternalValue(fEnumeration.getExternalValue());
			fStoreText.setText(fEnumeration.isPersistedToDb() ? Messages.EnumerationPart_STORAGE_DATABASE_VALUE: Messages.EnumerationPart_STORAGE_PROCESS_SPECIFICATION_LABEL);
		} else {
			fEnumeration = null;
			fEnumerationViewer.setInput(null);
		}

		// Also receives null, which unbinds the reorder support when there is no input.
		fEnumerationUserReorder.setReorderableList(fEnumeration);

		// Rebuilding both combos selects the literals flagged default and null in the new input.
		fDefaultCombo.updateCombo();
		fNullCombo.updateCombo();
		updateEnablement();
	}
	
	@Override
	public void dispose() {
		if (fEnumeration != null) {
			fEnumeration.removeListener(fListener);
		}
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager= null;
		}
		// shutdown does not interrupt a search that is already running; it only stops new ones
		// from being accepted.
		fExecutor.shutdown();
		super.dispose();
	}
	
	
	/**
	 * The list is passed to every add/edit dialog this part opens.
	 */
	public void setTeamFormPartsInSameAspectEditor(List<WITeamFormPart> fAssociatedTeamFormParts) {
		this.fTeamFormPartsInSameAspectEditor = fAssociatedTeamFormParts;
	}
	
	/**
	 * Simple dialog that is used to add/edit enumeration literals.
	 */
	static class AddEditLiteralDialog extends ProcessAttachmentIconSelectionDialog {

		/**
		 * Widgets exist only while the dialog is open. okPressed copies their text into fName and
		 * fExternalValue, and the getters read those copies after the dialog closes.
		 */
		Text fNameField;
		private Text fExternalValueField;		
		String fName;
		private String fExternalValue;

		/**
		 * name, externalValue and iconUrl prefill the fields in EDIT mode; ADD passes nulls.
		 * enumId and mode choose whether the numeric-name rule applies.
		 */
		protected AddEditLiteralDialog(Shell parentShell, String title, String name,
									   String externalValue, String iconUrl, IPrefixProvider prefixProvider, ResourceManager resourceManager, 
									   List<WITeamFormPart> teamFormPartsInSameAspectEditor, final String enumId, final MODE mode){
			super(parentShell, title, iconUrl, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
			fName = name;
			fExternalValue = externalValue;
			// A blank name field counts as an error in both add and edit mode. A missing icon is a
			// warning and not an error.
			setValidator(new IDialogValidator() {
				public IStatus isValid() {
					if (fNameField != null && !(fNameField.isDisposed())) {
						String n = fNameField.getText();
						if (n.trim().equals("")) { //$NON-NLS-1$
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_EMPTY_NAME); //$NON-NLS-1$
						}
					}		
					// new complexity names must be numeric
					if (enumId.equals(COMPLEXITY_ID) && mode== MODE.ADD) {
						// The untrimmed text must parse as an integer, so "3" passes, while "3 ",
						// "1.5" and "2147483648" (above the int range) fail.
						String n = fNameField.getText();
						if (!isNumeric(n)) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_MUST_BE_NUMERIC); //$NON-NLS-1$
						}
					}
					// Checked only after the name rules, so a missing icon shows as a warning only
					// once the name is acceptable.
					if (getIconUrl() == null) {
						return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.EnumerationPart_NO_ICON); //$NON-NLS-1$
					}

					return Status.OK_STATUS;
				}
			});
		}

		@Override
		protected void okPressed() {
			// Reads the widgets before super.okPressed closes the dialog and disposes them.
			fName= fNameField.getText();
			if(fExternalValueField != null) {
				fExternalValue = fExternalValueField.getText();
			}
			
			super.okPressed();
		}
		
		
		@Override
		protected void iconChanged() 
		{
			// Re-validates so the missing-icon warning updates as soon as an icon is chosen or
			// cleared.
			validate();			
		}
	
		/**
		 * Trimmed, so "  High " comes back as "High". Valid only after OK or when a name was
		 * passed in.
		 */
		public String getName() {
			return fName.trim();
		}

		public String getExternalValue() {
			if (fExternalValue != null) {
				return fExternalValue.trim();
			} else {
				return null;
			}
		}

		@Override
		protected void createUpperDialogPart(Composite parent) {
			Label nameLabel = new Label(parent, SWT.NONE);
			nameLabel.setText(Messages.EnumerationPart_NAME);
			nameLabel.setLayoutData(new GridData());
			// Each keystroke in either field re-runs the validator, so the OK state and message
			// follow the input.
			fNameField= new Text(parent, SWT.BORDER);
			if (fName != null) {
				fNameField.setText(fName);
			}
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			fNameField.setLayoutData(data);
			fNameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});
			
			
			Label externalValueLabel = new Label(parent, SWT.NONE);
			externalValueLabel.setText(Messages.EnumerationPart_EXTERNAL_VALUE);
			externalValueLabel.setLayoutData(new GridData());
			fExternalValueField = new Text(parent, SWT.BORDER);
			if (fExternalValue != null) {
				fExternalValueField.setText(fExternalValue);
			}
			GridData dv = new GridData(SWT.FILL, SWT.FILL, true, false);
			fExternalValueField.setLayoutData(dv);
			fExternalValueField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			});
		}
	}
	
	/**
	 * Uses Integer.valueOf: "42" and "-7" pass, while "", "4a" and values outside the int range
	 * fail.
	 */
	static boolean isNumeric(String id) {
	    try { 
	       Integer.valueOf(id);
	       return true;
	    }
	    catch(NumberFormatException e) {
	    	return false;
	    }
		
	}

}
