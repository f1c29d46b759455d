/*
 * Builds an editor section for a project area's category tree. On the left is a checkbox tree of
 * categories and on the right a tree of the project's team areas, with buttons, context menus and
 * drag and drop that link the two. setInput stores the project area, starts a background job that
 * builds a CategoriesManager, and registers a listener that refreshes the view when project areas,
 * team areas or development lines change. Every edit changes CategoryTreeNode objects held by that
 * manager in memory and marks the part dirty, and save writes the manager's state back. The
 * development line combo sets fCurrentDevline, which decides whether an association goes to a
 * category's default team area or to its line-specific one.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.category;

import com.ibm.icu.text.Collator;
import com.ibm.team.collaboration.ui.text.CollaborationPresenceTextDecorator;
import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.foundation.rcp.ui.internal.util.ExceptionDescriptionUI;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartSite;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemProjectAreaEditorInput;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.UIJob;

/**
 * Created by a CategoryPage, which receives the dirty notifications; the UI phases of the
 * background jobs started from setInput check whether fCatViewer exists before touching it.
 */
@SuppressWarnings({"restriction"})
public class CategoryPart extends TeamFormPart {

	// whether team areas without a development line are accepted
	private static boolean ALLOW_NULL_DEVLINES = true;
	
	// Modal dialog used both for adding and for editing a category: it collects a name, shows the
	// parent path read-only and edits an HTML description; callers set title, name, path,
	// description and the taken names before open() and read getName and getDescription after an
	// OK result.
	protected static class NewCategoryDialog extends Dialog {
		// dialog title
		private String fTitle = Messages.CategoryPart_ADD_NEW_CATEGORY;
		// name for the new item
		String fName = "";//$NON-NLS-1$
		// path for the new item
		String fPath = "";//$NON-NLS-1$
		// the description documentmodel
		private final DocumentModel fDescriptionModel = new DocumentModel();
		// name text field
		DecoratedText fNameText;
		// description model and control
		private StyledTextViewerSupport fDescriptionSupport; 
		// path value label
		Label fPathLabel;
		// names which can not be used
		private List<String> fUnavailable = Collections.emptyList();
		
		public NewCategoryDialog(Shell parentShell) {
			super(parentShell);
		}
		
		/**
		 * Sets the dialog title (default value: Add new category)
		 * @param title
		 */
		public void setTitle(String title) {
			// Only takes effect when called before open(), because configureShell reads fTitle
			// once while the shell is being built.
			fTitle = title;
		}
		
		/**
		 * @return the category name
		 */
		public String getName() {
			return fName;
		}
		
		/**
		 * Sets the default name
		 * @param name dialog name: default is empty
		 */
		public void setName(String name) {
			// Must be set before open(); createDialogArea copies it into the text field, and after
			// that every keystroke overwrites fName through the modify listener.
			fName = name;
		}
		
		/**
		 * Sets the category path for informational display
		 * @param path
		 */
		@SuppressWarnings("hiding")
		public void setPath(String path) {
			// Read once in createDialogArea, so a path set after open() is not shown.
			fPath = path;
		}
		
		/**
		 * @return the new category description
		 */
		public XMLString getDescription() {
			// Reads the HTML straight from the document model, which the description viewer is
			// bound to, so it returns the user's edits even after close() has disposed the viewer
			// support.
			return fDescriptionModel.getDocument().getHTML();
		}
		
		/**
		 * Sets the default category description.
		 * @param description default is empty.
		 */
		public void setDescription(XMLString description) {
			// Writes into the document before any viewer exists; createDialogArea later attaches
			// the viewer to this same document, which is how the text appears there.
			fDescriptionModel.getDocument().setHTML(description);
		}
		
		/**
		 * Specify the current names who can not be used again.
		 * @param unavailable current names
		 */
		public void setUnavailable(List<String> unavailable) {
			// The list is kept by reference and checked with contains on every validation, so a
			// name equal to any entry disables OK; editing passes the siblings without the edited
			// name so that keeping the old name stays allowed.
			fUnavailable = unavailable;
		}
		
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			// fTitle is read here, which is why setTitle has to come before open().
			shell.setText(fTitle);
		}
		
	    @Override
		protected Control createDialogArea(Composite parent) {
	        Composite container= (Composite)super.createDialogArea(parent);
	        Composite composite= new Composite(container, SWT.NONE);
	        GridData data= new GridData(SWT.FILL, SWT.FILL, true, true);
	        // The width hint of 300 horizontal dialog units sets the dialog's preferred width; the
	        // description viewer's own hint of 64 pixels does not widen it.
	        data.widthHint= convertHorizontalDLUsToPixels(300);
	        composite.setLayoutData(data);
	        // Two columns: a label column and a value column, with one row each for name, path and
	        // description.
	        GridLayout layout= new GridLayout(2, false);
	        layout.marginWidth= 0;
	        layout.marginHeight= 0;
	        layout.horizontalSpacing= 9;
	        composite.setLayout(layout);

	        Label label= new Label(composite, SWT.NONE);
	        label.setText(Messages.CategoryPart_NAME); 
	        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
	        fNameText= new DecoratedText(composite, SWT.SINGLE | SWT.BORDER);
	        data= new GridData(SWT.FILL, SWT.CENTER, true, false);
	        fNameText.getLayoutControl().setLayoutData(data);
	        fNameText.getText().setFocus();
	        // Each change copies the field into fName and revalidates, so getName after OK returns
	        // exactly what was last typed, without trimming.
	        fNameText.getText().addModifyListener(new ModifyListener() {
	            public void modifyText(ModifyEvent e) {
	                fName= fNameText.getText().getText();
	                validateInput();
	            }
	        });
	        
	        label= new Label(composite, SWT.NONE);
	        label.setText(Messages.CategoryPart_PATH); 
	        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
	        fPathLabel= new Label(composite, SWT.NONE);
	        fPathLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
	        // Ampersands are doubled so the label shows them literally instead of turning them
	        // into mnemonics, and TextProcessor keeps the slash-separated path readable in
	        // bidirectional locales; for example a path "R&D/Tools" is shown as "R&D/Tools" rather
	        // than with an underlined D.
	        fPathLabel.setText(TextProcessor.process(fPath.replace("&", "&&"))); //$NON-NLS-1$ //$NON-NLS-2$

	        // Setting the value fires the modify listener, but the button bar is not built yet at
	        // this point, so validateInput returns early; the first real validation happens in
	        // createButtonsForButtonBar.
	        fNameText.setValue(fName);
	        // Selecting the whole initial name means typing replaces it, which matters when
	        // editing an existing category.
	        fNameText.setSelection(new TextSelection(0, fName.length()));
	        
			label= new Label(composite, SWT.NONE);
	        label.setText(Messages.CategoryPart_DESCRIPTION); 
	        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
	        // description viewer
			fDescriptionSupport= new StyledTextViewerSupport();
			// The presence decorator is inserted at index 0, ahead of any decorators already in
			// the support's list, before init and createContent use that list.
			fDescriptionSupport.getTextViewerDecorators().add(0, new CollaborationPresenceTextDecorator());
			fDescriptionSupport.setMargin(new Point(1, 1));
			fDescriptionSupport.init(new TeamFormPartSite(null));
			fDescriptionSupport.setStyle(68162);
			fDescriptionSupport.createContent(composite);
			SourceViewer sourceViewer= fDescriptionSupport.getSourceViewer();
			Control control= sourceViewer.getControl();
			GridData gridData= new GridData(GridData.FILL_BOTH);
			gridData.widthHint= 64;
			// The height hint is five lines of the text widget's current line height, so the
			// description area starts about five rows tall.
			gridData.heightHint= fDescriptionSupport.getSourceViewer().getTextWidget().getLineHeight() * 5;
			control.setLayoutData(gridData);
	        
			// Binding the viewer to fDescriptionModel's document is what lets getDescription see
			// the edits once the dialog has closed.
			fDescriptionSupport.getSourceViewer().setDocument(fDescriptionModel.getDocument(), fDescriptionModel.getAnnotationModel());
			fDescriptionSupport.updateContext();

	        applyDialogFont(container);
	        return container;
	    }
		
	    @Override
		protected void createButtonsForButtonBar(Composite parent) {
	        super.createButtonsForButtonBar(parent);
	        // The OK button exists only after super has created it, so this is the first
	        // validation that can change its state; an empty initial name therefore opens the
	        // dialog with OK disabled.
	        validateInput();
	    }

	    /**
	     * Enables the OK button only for a valid name.
	     */
	    final void validateInput() {
	        // Returns while the button bar has not been built, which is the case for modify events
	        // fired from inside createDialogArea.
	        Button okButton= getButton(IDialogConstants.OK_ID);
	        if (okButton == null)
	            return;
	        
	        IStatus nameStatus= getNameStatus();
	        if (getButtonBar() != null) {
		        fNameText.setStatus(nameStatus); // just to have something visual
	        }
	        // Only ERROR and CANCEL disable OK; getNameStatus yields only OK or ERROR, so in
	        // practice any failed name check disables it.
	        boolean enabled= nameStatus.getSeverity() != IStatus.ERROR && nameStatus.getSeverity() != IStatus.CANCEL;
	        okButton.setEnabled(enabled);
	    }
	    
	    /**
	     * Checks run in order and the first failure decides the message: empty name, then any
	     * slash or backslash, then a name already taken; for example "a/b" is refused for the
	     * slash even when no sibling has that name, and " x" and "x" count as different names.
	     */
	    public IStatus getNameStatus() {
	    	if (fName.length() == 0) {
	    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.CategoryPart_NAME_EMPTY); //$NON-NLS-1$
	    	} else if (fName.contains("/") || fName.contains("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
	    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.CategoryPart_NAME_CONTAINS_BACK_FORWARD_SLASH); //$NON-NLS-1$
	    	} else if (fUnavailable.contains(fName)) {
	    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.CategoryPart_NAME_EXISTS); //$NON-NLS-1$
	    	}
	    	// optimal case:
	    	return Status.OK_STATUS;
	    }

		/**
		 * The styled viewer support is disposed only when the dialog really closes, and the field
		 * is nulled so a second close does not dispose it again; the document model stays, so
		 * getDescription still works afterwards.
		 */
		@Override
		public boolean close() {
			boolean close = super.close();
			if (close && fDescriptionSupport != null) {
				fDescriptionSupport.dispose();
				fDescriptionSupport = null;
			}
			return close;
		}
	}
	
	private static final String TEAM_AREA_ASS_COL_LABEL = Messages.CategoryPart_ASSOCIATED_TA_LABEL;
	private static final String TEAM_ACCESS_COL_LABEL = Messages.CategoryPart_TEAM_ACCESS_COL;
	private static final String DEFAULT_CATEGORY_COL_LABEL = Messages.CategoryPart_IS_DEFAULT_LABEL;
	private static final String TEAM_AREA_COL_LABEL = Messages.CategoryPart_TA_LABEL;
	private static final String CATEGORY_COL_LABEL = Messages.CategoryPart_CATEGORY_LABEL;

	// Column indexes used by CategoriesLabelProvider and the tooltip support; only column 0 exists
	// at first, and updateVisibility inserts columns 1 to 3 in this order once team areas are
	// visible.
	private static final int CATEGORY_COL_INDEX = 0;
	private static final int TEAM_AREA_COL_INDEX = 1;
	private static final int TEAM_ACCESS_COL_INDEX = 2;
	private static final int DEFAULT_CATEGORY_COL_INDEX = 3;
	
	// First combo entry; selecting it leaves fCurrentDevline null, because handleDevlineChanged
	// finds no development line with this label as long as no line carries that same label.
	private static final String ANY = Messages.CategoryPart_ANY_ENTRY;

	// Set by setInput, then replaced by the update job and by handleStale with newer copies; the
	// team content provider, the label provider and hasVisibleEntries read its team area
	// hierarchy.
	private IProjectArea fProjectArea;
	private final CategoryPage fPage;
	// Progress monitor of the running initialization job and null otherwise; the parent's dispose
	// listener cancels it so a closing editor stops building the manager.
	private IProgressMonitor fMonitor;
	private CheckboxTreeViewer fCatViewer;
	private TreeViewer fTeamViewer;
	// Input for the category viewer: a plain placeholder Object until initialization assigns
	// either the not-initialized message or the CategoriesManager; handleDevlineChanged compares
	// it by identity with the viewer's input to choose between setInput and refresh.
	private Object fInput = new Object();
	// Null until initialization succeeds and again after handleStale clears it; the actions,
	// enablement checks and content providers test it first, and updateViewers uses null to decide
	// to rebuild it.
	private CategoriesManager fCategoriesMgr;
	// null stands for the Any entry; then associations go to the default team area, otherwise to
	// the team area stored for this line.
	private IDevelopmentLine fCurrentDevline;
	// label provider of the team area viewer
	private StandardLabelProvider fStandardLabelProvider;
	private Button fArchiveButton;
	// archived categories initially hidden
	private boolean fShowArchived = false;
	// Registered for project area, team area and development line changes in setInput and removed
	// in dispose.
	private SharedItemListener fListener = new SharedItemListener();
	private Label fDevelopmentLineLabel;
	private Combo fDevelopmentLineCombo;
	private Button fAssociateButton;
	private Button fDisassociateButton;
	private Button fSetProjectButton;
	private Button fUseDefaultButton;
	// Holds the initialization job while it is scheduled or running; its UI phase resets the field
	// to null.
	private UIUpdaterJob fSetInputJob;
	// internal dirty flag
	private boolean fDirty = false;
	private Label fDescriptionLabel;
	private Label fCheckBoxDescription;
	private Button fShowArchivedCheckbox;

	// local resource manager
	private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
	
	// The standard label provider is used only by the team tree and is disposed in dispose().
	public CategoryPart(CategoryPage page) {
		fPage = page;
		fStandardLabelProvider = new StandardLabelProvider(new LabelProvider(), new ElementRemovedNotifierImpl());
	}
	
	@Override
	public boolean stretchHorizontally() {
		return true;
	}
	
	@Override
	public boolean stretchVertically() {
		return true;
	}
	
	// Lays out a three-column grid: the description spans the first row; the checkbox hint, an
	// empty cell and the development line combo form the second; the category tree, the
	// association buttons and the team tree form the third; the category buttons sit below the
	// category tree. Controls start hidden or disabled until initialization and updateVisibility
	// turn them on.
	@Override
	public void createContent(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		// Disposing the editor cancels a still running initialization so its background phase
		// stops at the next checkMonitor.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (fMonitor != null && !fMonitor.isCanceled()) {
					fMonitor.setCanceled(true);
				}
			}
		});

		// Reporting a fixed preferred width of 100 keeps the wrapping label from asking for its
		// full unwrapped width; the grab in its GridData then stretches it over the available
		// space so the text wraps instead of widening the editor.
		Composite composite = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point size = super.computeSize(wHint, hHint, changed);
				size.x = 100;
				return size;
			}
		};
		composite.setLayout(new FillLayout());
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		composite.setLayoutData(data);
		fDescriptionLabel = new Label(composite, SWT.WRAP);
		fDescriptionLabel.setText(Messages.CategoryPart_DEFINE_CATEGORIES_DESCRIPTION);
		
		composite = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point size = super.computeSize(wHint, hHint, changed);
				size.x = 100;
				return size;
			}
		};
		composite.setLayout(new FillLayout());
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.verticalIndent=10;
		composite.setLayoutData(data);
		fCheckBoxDescription = new Label(composite, SWT.WRAP);
		fCheckBoxDescription.setText(Messages.CategoryPart_SELECTED_ARE_VISIBLE);

		//empty label on right corner:
		new Label(parent, SWT.NONE);
		
		// The empty label above fills the middle cell, so this combo composite lands in the third
		// column above the team tree.
		Composite combo = new Composite(parent, SWT.NONE);
		GridLayout gd = new GridLayout(2, false);
		gd.marginWidth = 0;
		gd.marginHeight = 0;
		combo.setLayout(gd);
		combo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
		fDevelopmentLineLabel = new Label(combo, SWT.NONE);
		fDevelopmentLineLabel.setText(Messages.CategoryPart_DEVELOPMENT_LINE);
		// Label and combo stay hidden and disabled until updateDevelopmentLines enables the combo
		// and, with more than one non-archived line and at least one team area, shows them.
		fDevelopmentLineLabel.setVisible(false);
		fDevelopmentLineCombo= new Combo(combo, SWT.READ_ONLY);
		fDevelopmentLineCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
		fDevelopmentLineCombo.setEnabled(false);
		fDevelopmentLineCombo.setVisible(false);
		
		// categories viewer
		Tree tree = new Tree(parent, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		// SWT.CHECK provides the visibility checkboxes handled below, and MULTI allows the actions
		// that work on several categories, such as archive and disassociate.
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 100;
		tree.setLayoutData(data);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// Only the category column is created here; updateVisibility adds the team area, access
		// and default columns later.
		TreeColumn col = new TreeColumn(tree, SWT.LEFT, CATEGORY_COL_INDEX);
		col.setText(CATEGORY_COL_LABEL);
		fCatViewer = new CheckboxTreeViewer(tree);
		fCatViewer.setColumnProperties(new String[] {CATEGORY_COL_LABEL, TEAM_AREA_ASS_COL_LABEL, TEAM_ACCESS_COL_LABEL, DEFAULT_CATEGORY_COL_LABEL});
		addCategoryProviders(fCatViewer);
		// The checkbox holds no state of its own: unchecking calls filterTree(true) on the node
		// and checking calls filterTree(false), then updateChecked recomputes check and gray marks
		// for the whole tree from the nodes' filter flags; elements that are not categories, such
		// as a message row, are ignored.
		fCatViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof CategoryTreeNode) {
					CategoryTreeNode node = (CategoryTreeNode) element;
					node.filterTree(!event.getChecked());
					setDirty(true);
					updateChecked();
				}
			}
		});
		// Items created by an expansion have no check marks applied yet, so the marks for the
		// whole tree are applied again after each expansion.
		fCatViewer.addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				// sync the checked state of hidden elements
				updateChecked();
			}
			
			public void treeCollapsed(TreeExpansionEvent event) {
				// don't care
			}
		});
		fCatViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editSelectedCategory();
			}
		});
		addCategoryContextMenu();
		new ViewerDragSupport(fCatViewer, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		// Accepts two kinds of drop from the local selection transfer: a single team area dropped
		// on a category associates it, and a single category dropped on another category moves it.
		// performDrop tries association first, and validateDrop accepts a target only when one of
		// the two finder methods returns non-null.
		ViewerDropAdapter adapter = new ViewerDropAdapter(fCatViewer) {
			public boolean performDrop(Object data) {
				ITeamAreaHandle team = findTeamAreaToAssociate(getCurrentTarget());
				if (team != null) {
					associate(team);
					return true;
				}
				CategoryTreeNode node = findCategoryNodeToMove(getCurrentTarget());
				if (node != null) {
					move(node);
					return true;
				}
				return false;
			}
			// Follows the same rule as the Associate button: with Any selected the dropped team
			// area becomes the category's default, otherwise it is stored for fCurrentDevline; the
			// whole viewer is refreshed because the inherited marker of descendants depends on
			// this node's team area.
			private void associate(ITeamAreaHandle team) {
				CategoryTreeNode node = (CategoryTreeNode) getCurrentTarget();
				if (fCurrentDevline == null) {
					node.setDefaultTeamArea(team);
				} else {
					node.setDevelopmentLineTeamArea(team);
				}
				fCatViewer.refresh();
				setDirty(true);
				updateAssociationButtons();
			}
			
			// Both the new and the old parent are refreshed so the node disappears from one and
			// appears under the other; the target is expanded first so the moved node exists as an
			// item and can be selected and revealed.
			private void move(CategoryTreeNode node) {

				CategoryTreeNode target = (CategoryTreeNode) getCurrentTarget();
				CategoryTreeNode oldParent = node.getParent();
				// move
				node.moveTo(target);
				fCatViewer.expandToLevel(target, 1);
				fCatViewer.refresh(target);
				fCatViewer.refresh(oldParent);
				updateChecked();
				fCatViewer.setSelection(new StructuredSelection(node));
				fCatViewer.reveal(node);
				setDirty(true);
			}
			
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				if (findTeamAreaToAssociate(target) == null && findCategoryNodeToMove(target) == null) {
					return false;
				}
				return true;
			}
			// Returns null, which rejects the drop, when the target is not a category, the drag is
			// not exactly one team area, the manager does not know that team area, it belongs to
			// another line than the selected one, it has no line while ALLOW_NULL_DEVLINES is
			// false, or it already is the target's team area for the current line.
			private ITeamAreaHandle findTeamAreaToAssociate(Object target) {
				if (!(target instanceof CategoryTreeNode)) {
					return null;
				}
				Object element = getSelectionElement();
				if (!(element instanceof ITeamAreaHandle)) {
					return null;
				}
				ITeamAreaHandle team = (ITeamAreaHandle) element;
				if (fCategoriesMgr.getTeamArea(team) == null) {
					// don't respond to team areas of another team/project
					return null;
				}
				if (fCurrentDevline != null && !fCurrentDevline.sameItemId(fCategoriesMgr.getDevelopmentLine(team))) {
					// devline selected: don't respond to associating over different devlines
					return null;
				}
				if (!ALLOW_NULL_DEVLINES && fCategoriesMgr.getDevelopmentLine(team) == null) {
					// deny team areas without development line
					return null;
				}
				if (team.sameItemId(((CategoryTreeNode) target).getTeamArea(fCurrentDevline))) {
					// already associated with this team area
					return null;
				}
				return team;
			}
			// Returns the dragged category only if it comes from this manager, is not the root, is
			// not dropped into its own subtree or onto its current parent, and would not collide
			// with a sibling id; for example dragging "UI" onto "Core" is refused when a child of
			// "Core" already has the id createCategoryId(Core's id, "UI").
			private CategoryTreeNode findCategoryNodeToMove(Object target) {
				if (!(target instanceof CategoryTreeNode)) {
					return null;
				}
				Object element = getSelectionElement();
				if (!(element instanceof CategoryTreeNode)) {
					return null;
				}
				CategoryTreeNode node = (CategoryTreeNode) element;
				if (fCategoriesMgr != node.getManager()) {
					// don't drop category from another project area!
					return null;
				}
				if (node.getParent() == null) {
					// don't move the root category
					return null;
				}
				CategoryTreeNode targetNode = (CategoryTreeNode) target;
				if (targetNode.isSubcategory(node)) {
					// don't move to its subtree
					return null;
				}
				if (targetNode == node.getParent()) {
					// don't move "over itself"
					return null;
				}
				CategoryId newId = CategoriesHelper.createCategoryId(targetNode.getCategoryId(), node.getName());
				for (Iterator iterator = targetNode.getChildren().iterator(); iterator.hasNext();) {
					CategoryTreeNode child = (CategoryTreeNode) iterator.next();
					if (child.getCategoryId().equals(newId)) {
						// avoid two categories with the same id
						return null;
					}
				}
				return node;
			}
			// make move distinguishable from link by setting the operation where possible
			public void dragEnter(DropTargetEvent event) {
				// A dragged team area is offered as a link and a dragged category as a move, when
				// the drag source allows that operation; any other drag keeps the operation SWT
				// chose.
				Object element = getSelectionElement();
				// don't care for target so far
				if (element instanceof ITeamAreaHandle && (event.operations & DND.DROP_LINK) != 0) {
					event.detail = DND.DROP_LINK;
				} else if (element instanceof CategoryTreeNode && (event.operations & DND.DROP_MOVE) != 0) {
					event.detail = DND.DROP_MOVE;
				}
			}
			/**
			 * Returns the selection of current transfer or <code>null</code>
			 * if the selection does not contain exactly one element.
			 */
			private Object getSelectionElement() {
				// The dragged element is read from the shared LocalSelectionTransfer instead of
				// the event data, so validateDrop and dragEnter can inspect it before any data has
				// been transferred.
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return null;
				}
				if (((IStructuredSelection) selection).size() != 1) {
					return null;
				}
				return ((IStructuredSelection)selection).getFirstElement();
			}
		};
		// With feedback disabled there is no before/after insertion marker, and every drop applies
		// to the item under the pointer.
		adapter.setFeedbackEnabled(false);
		// Only LocalSelectionTransfer is registered, so drops that do not carry a local selection
		// are not accepted.
		fCatViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_LINK, new Transfer[] { LocalSelectionTransfer.getTransfer() }, adapter);
		
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		// team area viewer
		Tree teams = new Tree(parent, SWT.MULTI | SWT.BORDER);
		teams.setHeaderVisible(true);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 100;
		teams.setLayoutData(data);
		col = new TreeColumn(teams, SWT.LEFT, 0);
		col.setWidth(250);
		col.setResizable(true);
		col.setText(TEAM_AREA_COL_LABEL);
		fTeamViewer = new TreeViewer(teams);
		fTeamViewer.setColumnProperties(new String[] {TEAM_AREA_COL_LABEL});
		addTeamProviders(fTeamViewer);
		// The team tree is only a drag source; its drops are handled by the category tree's
		// adapter above.
		new ViewerDragSupport(fTeamViewer, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		addTeamContextMenu();
		
		Composite catButtons = new Composite(parent, SWT.NONE);
		GridData btnData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		btnData.minimumWidth = 50;
		catButtons.setLayoutData(btnData);
		
		createButtons(fCatViewer, fTeamViewer, catButtons, buttons);
		
		// Both trees are registered as selection providers, each with its own control.
		getSite().registerSelectionProvider(fTeamViewer, fTeamViewer.getControl());
		getSite().registerSelectionProvider(fCatViewer, fCatViewer.getControl());
		
		// pack the category columns when the editor page changes
		fPage.getEditor().addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				resizeCategoryColumns();
			}
		});
	}

	// Rebuilds the team tree's popup menu each time it opens; the standard process actions appear
	// only when something is selected, and the trailing "additions" separator is where
	// contributions registered under the viewer's id attach.
	private void addTeamContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				
				ContextMenuHelper.addNewSubmenu(manager, false);

				if (!fTeamViewer.getSelection().isEmpty()) {
					ContextMenuHelper2.addStandardActions(manager, fTeamViewer, getSite().getWorkbenchPage().getActivePart().getSite(), IMenuOperationTarget.ALL_TYPES);
				}
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(fTeamViewer.getControl());
		fTeamViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(getSite().getId(this) + ".teamViewer", menuMgr, fTeamViewer); //$NON-NLS-1$
	}

	// Packs every column to its content width, which also replaces the fixed width of 300 that
	// updateVisibility gives to the access and default columns.
	private void resizeCategoryColumns() {
		Tree tree = (Tree) fCatViewer.getControl();
		for (TreeColumn c : tree.getColumns()) {
			c.pack();
		}
	}

	// Creates the actions once and, in a listener run before each display, adds only those that
	// fit the current selection; setRemoveAllWhenShown empties the menu first, so nothing from an
	// earlier display is left over.
	private void addCategoryContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		final IAction diss = new Action(Messages.CategoryPart_DISASSOCIATE) {
			@Override
			public void run() {
				// changed becomes true for any selected category, even when disassociate leaves
				// that node as it was, so such a selection always marks the part dirty.
				boolean changed = false;
				for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
					if (o instanceof CategoryTreeNode) {
						changed = true;
						CategoryTreeNode node = (CategoryTreeNode) o;
						node.disassociate(fCurrentDevline, false);
					}
				}
				if (changed) {
					setDirty(true);
					fCatViewer.refresh();
					updateAssociationButtons();
				}
			}
		};
		final IAction useDefault = new Action(Messages.CategoryPart_USE_DEFAULT) {
			@Override
			public void run() {
				boolean changed = false;
				for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
					if (o instanceof CategoryTreeNode) {
						changed = true;
						CategoryTreeNode node = (CategoryTreeNode) o;
						node.clearDevelopmentLineTeamArea(fCurrentDevline);
					}
				}
				if (changed) {
					setDirty(true);
					fCatViewer.refresh();
					updateAssociationButtons();
				}
			}
		};
		final IAction add = new Action(Messages.CategoryPart_ADD_CATEGORY) {
			@Override
			public void run() {
				// With nothing selected the new category goes under the root, otherwise under the
				// first selected element; the menu offers this action only for selections of at
				// most one element.
				ITreeSelection selection = (ITreeSelection) fCatViewer.getSelection();
				CategoryTreeNode parent;
				if (selection.isEmpty()) {
					parent = fCategoriesMgr.getRoot();
				} else {
					parent = (CategoryTreeNode) selection.getFirstElement();
				}
				addChild(parent, fCatViewer);
			}
		};
		final IAction edit = new Action(Messages.CategoryPart_EDIT) {
			@Override
			public void run() {
				editSelectedCategory();
			}
		};

		final IAction setDefault = new Action(Messages.CategoryPart_SET_DEFAULT) {
			@Override
			public void run() {
				toggleDefaultCategory();
			}
		};

		final IAction archive = new Action(Messages.CategoryPart_ARCHIVE) {
			@Override
			public void run() {
				archiveSelectedCategories();
			}
		};

		final IAction unarchive = new Action(Messages.CategoryPart_UNARCHIVE) {
			@Override
			public void run() {
				// Clears the archived flag on each selected node's subtree; updateChecked runs
				// after the refresh because it skips hidden archived nodes, which may need marks
				// once shown again.
				List<CategoryTreeNode> nodes = new ArrayList<CategoryTreeNode>();
				for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
					if (o instanceof CategoryTreeNode) {
						CategoryTreeNode node = (CategoryTreeNode) o;
						nodes.add(node);
					}
				}
				if (nodes.isEmpty()) {
					return;
				}
				for (CategoryTreeNode node : nodes) {
					node.archiveTree(false);
				}
				setDirty(true);
				fCatViewer.refresh();
				updateChecked();
				updateArchiveButton();
			}
		};
		
		final IAction enableReadAccess = new Action(Messages.CategoryPart_ENABLE_READ_ACCESS) {
			@Override
			public void run() {
				enableReadAccess(true);
			}
		};
		final IAction disableReadAccess = new Action(Messages.CategoryPart_DISABLE_READ_ACCESS) {
			@Override
			public void run() {
				enableReadAccess(false);
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				/*
				 * create menu based on selection:
				 * 
				 * 1. Project area selected: standard actions, create
				 * 2. Remove association	(all)
				 * 3. Use Default (PA)		(all)
				 * 
				 * 4. Add Subcategory		(one)
				 * 5. Edit Category			(one)
				 * 6. Archive				(all)
				 * 7. Unarchive				(all)
				 * 
				 * 8. Set/Clear default		(one)
				 * 9. Enable read access	(one of all) with association
				 * 10. Disable read access	(one of all) with association
				 */
				
				if (((ITreeSelection) fCatViewer.getSelection()).size() == 1 
						&& ((ITreeSelection) fCatViewer.getSelection()).getFirstElement() instanceof IProjectArea) {
					
					ContextMenuHelper.buildStandardContextMenuGroups(manager);
					
					ContextMenuHelper.addNewSubmenu(manager, false);

					ContextMenuHelper2.addStandardActions(manager, fCatViewer, getSite().getWorkbenchPage().getActivePart().getSite(), IMenuOperationTarget.ALL_TYPES);
				}
				

				// Every condition reads the viewer selection again; without a manager no category
				// action is added, so only the separators remain.
				if (fCategoriesMgr != null && canDisassociate((ITreeSelection) fCatViewer.getSelection())) {
					manager.add(diss);
				}
				
				if (fCategoriesMgr != null && canUseDefault((ITreeSelection) fCatViewer.getSelection()))
					manager.add(useDefault);
				
				manager.add(new Separator());

				if (fCategoriesMgr != null && ((ITreeSelection) fCatViewer.getSelection()).size() <= 1) {
					manager.add(add);
				}

				if (fCategoriesMgr != null && ((ITreeSelection) fCatViewer.getSelection()).size() == 1 && !containsRoot((ITreeSelection) fCatViewer.getSelection())) {
					manager.add(edit);
				}
				
				// Archive needs a non-empty selection without the root and with at least one
				// active category, and unarchive needs at least one archived category, so a mixed
				// selection offers both.
				if (fCategoriesMgr != null && !((ITreeSelection) fCatViewer.getSelection()).isEmpty() && !containsRoot((ITreeSelection) fCatViewer.getSelection()) && !containsNoActive((ITreeSelection) fCatViewer.getSelection())) {
					manager.add(archive);
				}
				
				if (fCategoriesMgr != null && !((ITreeSelection) fCatViewer.getSelection()).isEmpty() && !containsNoArchived((ITreeSelection) fCatViewer.getSelection())) {
					manager.add(unarchive);
				}
				
				manager.add(new Separator());

				if (fCategoriesMgr != null && ((ITreeSelection) fCatViewer.getSelection()).size() == 1) {
					manager.add(setDefault);
				}
				// Both read-access entries can appear together when the selection mixes restricted
				// and open categories, provided every category checked before a match has a team
				// area for the current line.
				if (fCategoriesMgr != null && isReadAccessEnabled(false)) {
					manager.add(new Separator());
					manager.add(enableReadAccess);
				}
				
				if (fCategoriesMgr != null && isReadAccessEnabled(true)) {
					manager.add(new Separator());
					manager.add(disableReadAccess);
				}
				manager.add(new Separator("additions"));  //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(fCatViewer.getControl());
		fCatViewer.getControl().setMenu(menu);
		// The menu is registered under the part's id plus a viewer suffix so other contributions
		// can extend it.
		getSite().registerContextMenu(getSite().getId(this) + ".categoryViewer", menuMgr, fCatViewer); //$NON-NLS-1$
	}

	// Builds the team tree from the project area's team hierarchy instead of from the elements
	// shown, resolving each handle through the manager and keeping only the team areas that pass
	// isInDevLineAndNotArchived. A team area that fails the filter also hides its subtree, because
	// the viewer asks only shown elements for children.
	private void addTeamProviders(TreeViewer viewer) {
		viewer.setLabelProvider(fStandardLabelProvider);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getChildren(Object parentElement) {
				// Before initialization, and after handleStale clears the manager, the team tree
				// is empty.
				if (fCategoriesMgr == null) {
					return new Object[0];
				}
				
				if (parentElement instanceof ITeamAreaHandle) {
					parentElement = fCategoriesMgr.getTeamArea((ITeamAreaHandle) parentElement);
				}
				if (parentElement instanceof ITeamArea) {
					List<ITeamArea> result = new ArrayList<ITeamArea>();
					for (Iterator<?> it = fProjectArea.getTeamAreaHierarchy().getChildren((ITeamArea) parentElement).iterator(); it.hasNext();) {
						// getTeamArea may give null for a handle the manager does not know;
						// isInDevLineAndNotArchived returns false for null, so such children are
						// left out.
						ITeamArea area = fCategoriesMgr.getTeamArea((ITeamAreaHandle) it.next());
						if (isInDevLineAndNotArchived(area)) {
							result.add(area);
						}
					}
					return result.toArray();
				}
				if (parentElement instanceof IProjectAreaHandle) {
					// The tree input must be the project area being edited; handleDevlineChanged
					// always passes fProjectArea.
					Assert.isTrue(fProjectArea.sameItemId((IProjectAreaHandle) parentElement));
					List<ITeamArea> result = new ArrayList<ITeamArea>();
					for (Iterator<?> it = fProjectArea.getTeamAreaHierarchy().getRoots().iterator(); it.hasNext();) {
						ITeamArea area = fCategoriesMgr.getTeamArea((ITeamAreaHandle) it.next());
						if (isInDevLineAndNotArchived(area)) {
							result.add(area);
						}
					}
					return result.toArray();
				}
				return new Object[0];
			}
			
			// Resolves the parent handle through the manager so the viewer gets the same kind of
			// ITeamArea objects that getChildren returned; root team areas report null.
			public Object getParent(Object element) {
				if (element instanceof ITeamArea && fCategoriesMgr != null) {
					if (fProjectArea.getTeamAreaHierarchy().getParent((ITeamAreaHandle) element) == null) {
						return null;
					}
					return fCategoriesMgr.getTeamArea(fProjectArea.getTeamAreaHierarchy().getParent((ITeamAreaHandle) element));
				}
				return null;
			}
			
			public boolean hasChildren(Object element) {
				if (getChildren(element) != null && getChildren(element).length > 0) {
					return true;
				}
				return false;
			}
			
			// When no team area under the project area is shown, a single message string is
			// displayed instead of an empty tree; canAssociate ignores it because it is not a team
			// area handle.
			public Object[] getElements(Object inputElement) {
				// called during setInput
				Object[] children = getChildren(inputElement);
				if (children.length == 0 && inputElement instanceof IProjectAreaHandle) {
					return new Object[] {Messages.CategoryPart_NO_TAS_CONFIGURED};
				}
				return children;
			}
			
			public void dispose() {
				// no resources
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// no input needs patching
			}
		});
		// Team areas sort by lower-cased name through the cached collator, the message string
		// sorts by its own text, and any other element compares as an empty string.
		viewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String name1 = ""; //$NON-NLS-1$
				if (e1 instanceof String) {
					name1 = (String) e1;
				} else if (e1 instanceof IProcessArea) {
					name1 = ((IProcessArea) e1).getName().toLowerCase();
				}
				String name2 = ""; //$NON-NLS-1$
				if (e2 instanceof String) {
					name2 = (String) e2;
				} else if (e2 instanceof IProcessArea) {
					name2 = ((IProcessArea) e2).getName().toLowerCase();
				}
				return CollatorCache.getInstance().compare(name1, name2);
			}
		});
	}
	
	// A team area passes only if its line is accepted (every line, including none, while
	// ALLOW_NULL_DEVLINES is true), it matches fCurrentDevline when a line is selected, and it is
	// not archived; for example with line A selected a team area on line B fails. Any other
	// non-null object passes, and null fails.
	private boolean isInDevLineAndNotArchived(Object element) {
		if (element instanceof ITeamArea) {
			IDevelopmentLine developmentLine = fCategoriesMgr.getDevelopmentLine((ITeamArea)element);
			boolean allowed = ALLOW_NULL_DEVLINES || developmentLine != null;
			boolean is = fCurrentDevline == null || fCurrentDevline.sameItemId(developmentLine);
			if (allowed && is && !((ITeamArea)element).isArchived()) {
				return true;
			} else {
				return false;
			}
		} else if (element != null) {
			return true;
		}
		
		return false;
	}

	
	// Category content comes straight from CategoryTreeNode children; the single top element is
	// the manager's root, the message string, or a pending-update placeholder for any other input.
	private void addCategoryProviders(TreeViewer viewer) {
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getChildren(Object parent) {
				if (parent instanceof CategoryTreeNode) {
					CategoryTreeNode categorynode = (CategoryTreeNode) parent;
					return categorynode.getChildren().toArray();
				} else {
					return new Object[0];
				}
			}
			
			public Object getParent(Object element) {
				if (element instanceof CategoryTreeNode) {
					CategoryTreeNode node = (CategoryTreeNode) element;
					return node.getParent();
				}
				return null;
			}
			
			public boolean hasChildren(Object element) {
				if (element instanceof CategoryTreeNode) {
					CategoryTreeNode node = (CategoryTreeNode) element;
					return !node.getChildren().isEmpty();
				}
				return false;
				
			}
			
			public Object[] getElements(Object input) {
				if (input instanceof CategoriesManager) {
					return new Object[] {((CategoriesManager) input).getRoot()};
				} else if (input instanceof String) {
					return new Object[] {input};
				}
				// Any other input, including the placeholder Object that fInput starts with, shows
				// a pending-update row until the real input is set.
				return new Object[] {new PendingUpdateAdapter()};
			}
			
			public void dispose() {
				// no resources
			}
			
			public void inputChanged(Viewer inputViewer, Object oldInput,
					Object newInput) {
				return;
			}
		});
		// CategoriesLabelProvider fills each column separately, and the tooltip support restricts
		// tooltips to the access column.
		viewer.setLabelProvider(new CategoriesLabelProvider());
		// tooltips only on the team access column
		CategoriesTooltipSupport.enableFor(viewer);
		// Both elements are cast to CategoryTreeNode; getElements returns one element in every
		// case, so only category children are ever compared with each other.
		viewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String name1 = ((CategoryTreeNode) e1).getName();
				String name2 = ((CategoryTreeNode) e2).getName();
				return CollatorCache.getInstance().compare(name1, name2);
			}
		});
		// Hides archived categories unless the show-archived checkbox is on, and hiding a node
		// also hides its subtree; elements that are not categories always pass.
		viewer.setFilters(new ViewerFilter[]{new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof CategoryTreeNode) {
					if (!fShowArchived && ((CategoryTreeNode)element).isArchived()) {
						return false;
					}
					return true;
				}
				return true;
			}
		}});
	}
	
	// Creates the category buttons under the category tree and the association buttons between the
	// trees, all disabled at first; the selection listeners registered at the end recompute their
	// state, so those listeners must be added after every button exists.
	private void createButtons(final TreeViewer cats, final TreeViewer teams,
			Composite catButtons, Composite buttons) {
		GridLayout gd = new GridLayout(4, false);
		gd.marginWidth = 0;
		gd.marginHeight = 0;
		catButtons.setLayout(gd);
		
		final Button addcat = new Button(catButtons, SWT.FLAT);
		GridData btnData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL);
		btnData.minimumWidth = 50;
		addcat.setLayoutData(btnData);
		addcat.setText(Messages.CategoryPart_ADD_CATEGORY);
		// Same parent rule as the Add context menu action: the root for an empty selection,
		// otherwise the first selected element.
		addcat.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				IStructuredSelection selection = (IStructuredSelection) cats.getSelection();
				CategoryTreeNode parent;
				if (selection.isEmpty()) {
					parent = fCategoriesMgr.getRoot();
				} else {
					parent = (CategoryTreeNode) selection.getFirstElement();
				}
				addChild(parent, cats);
			}
		});
		addcat.setEnabled(false);
		
		final Button edit = new Button(catButtons, SWT.FLAT);
		edit.setText(Messages.CategoryPart_EDIT);
		btnData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL);
		btnData.minimumWidth = 50;
		edit.setLayoutData(btnData);
		edit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				editSelectedCategory();
			}
		});
		edit.setEnabled(false);

		fArchiveButton= new Button(catButtons, SWT.FLAT);
		fArchiveButton.setText(Messages.CategoryPart_ARCHIVE);
		fArchiveButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL));
		fArchiveButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				archiveSelectedCategories();
			}
		});
		fArchiveButton.setEnabled(false);
		
		fShowArchivedCheckbox= new Button(catButtons, SWT.FLAT | SWT.CHECK);
		fShowArchivedCheckbox.setText(Messages.CategoryPart_SHOW_ARCHIVED);
		fShowArchivedCheckbox.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		// After the refresh, updateChecked applies check marks to nodes that have just become
		// visible.
		fShowArchivedCheckbox.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fShowArchived = fShowArchivedCheckbox.getSelection();
				fCatViewer.refresh();
				updateChecked();
			}
		});
		fShowArchivedCheckbox.setEnabled(false);
		
		gd = new GridLayout(1, true);
		gd.marginWidth = 0;
		gd.marginHeight = 0;
		buttons.setLayout(gd);
		
		fAssociateButton = new Button(buttons, SWT.FLAT);
		fAssociateButton.setText(Messages.CategoryPart_ASSOCIATE);
		fAssociateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fAssociateButton.setEnabled(false);
		
		fSetProjectButton = new Button(buttons, SWT.FLAT);
		fSetProjectButton.setText(Messages.CategoryPart_ASSOCIATE_PA);
		fSetProjectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fSetProjectButton.setEnabled(false);
		
		fDisassociateButton = new Button(buttons, SWT.FLAT);
		fDisassociateButton.setText(Messages.CategoryPart_DISASSOCIATE);
		fDisassociateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		fUseDefaultButton = new Button(buttons, SWT.FLAT);
		fUseDefaultButton.setText(Messages.CategoryPart_USE_DEFAULT);
		fUseDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fUseDefaultButton.setVisible(false);
		
		// The first selected team area is applied to every selected category: with Any selected it
		// becomes the default team area, otherwise the area for fCurrentDevline; the button is
		// enabled only while canAssociate holds.
		fAssociateButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ISelection catSelection = cats.getSelection();
				ISelection teamSelection = teams.getSelection();
				if (catSelection instanceof IStructuredSelection && teamSelection instanceof IStructuredSelection) {
					IStructuredSelection strcat = (IStructuredSelection) catSelection;
					for (Object element : strcat.toList()) {
						if (element instanceof CategoryTreeNode) {
							CategoryTreeNode node = (CategoryTreeNode) element;
							IStructuredSelection strteam = (IStructuredSelection) teamSelection;
							ITeamArea team = (ITeamArea) strteam.getFirstElement();
							if (fCurrentDevline == null) {
								node.setDefaultTeamArea(team);
							} else {
								node.setDevelopmentLineTeamArea(team);
							}
						}							
					}
					cats.refresh();
					setDirty(true);
					updateAssociationButtons();
				}
			}
		});
		// Calls disassociate with false for each selected category and the current line; the
		// Project area button below makes the same call with true.
		fDisassociateButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ISelection catSelection = cats.getSelection();
				if (catSelection instanceof IStructuredSelection) {
					IStructuredSelection strcat = (IStructuredSelection) catSelection;
					for (Object element : strcat.toList()) {
						if (element instanceof CategoryTreeNode) {
							CategoryTreeNode node = (CategoryTreeNode) element;
							node.disassociate(fCurrentDevline, false);
						}							
					}
					cats.refresh();
					setDirty(true);
					updateAssociationButtons();
				}
			}
		});
		fDisassociateButton.setEnabled(false);
		
		// Calls disassociate with true for each selected category; updateAssociationButtons
		// enables this only with Any selected or when the manager knows exactly one development
		// line.
		fSetProjectButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ISelection catSelection = cats.getSelection();
				if (catSelection instanceof IStructuredSelection) {
					IStructuredSelection strcat = (IStructuredSelection) catSelection;
					for (Object element : strcat.toList()) {
						if (element instanceof CategoryTreeNode) {
							CategoryTreeNode node = (CategoryTreeNode) element;
							node.disassociate(fCurrentDevline, true);
						}							
					}
					cats.refresh();
					setDirty(true);
					updateAssociationButtons();
				}
			}
		});
		fSetProjectButton.setEnabled(false);
		
		// Clears each selected category's team area for the current line; canUseDefault returns
		// false while Any is selected, so the button is then disabled.
		fUseDefaultButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ISelection catSelection = cats.getSelection();
				if (catSelection instanceof IStructuredSelection) {
					IStructuredSelection strcat = (IStructuredSelection) catSelection;
					for (Object element : strcat.toList()) {
						if (element instanceof CategoryTreeNode) {
							CategoryTreeNode node = (CategoryTreeNode) element;
							node.clearDevelopmentLineTeamArea(fCurrentDevline);
						}							
					}
					cats.refresh();
					setDirty(true);
					updateAssociationButtons();
				}
			}
		});
		fUseDefaultButton.setEnabled(false);
		
		// the enable state of the category buttons is specified by category selection
		cats.addSelectionChangedListener(new ISelectionChangedListener() {
			// Add is enabled for zero or one selected element, and Edit only for exactly one
			// element that is not the root.
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					updateAssociationButtons();
					IStructuredSelection strsel = (IStructuredSelection) selection;
					if (fCategoriesMgr != null && strsel.size() <= 1) {
						addcat.setEnabled(true);
					} else {
						addcat.setEnabled(false);
					}
					if (fCategoriesMgr != null && strsel.size() == 1 && !containsRoot(strsel)) {
						edit.setEnabled(true);
					} else {
						edit.setEnabled(false);
					}
					updateArchiveButton();
				}
			}
		});
		
		// the enable state of the associate button is specified by both viewer selections
		teams.addSelectionChangedListener(new ISelectionChangedListener() {
			// Associate depends on both selections, so a team selection change re-evaluates all
			// association buttons.
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					updateAssociationButtons();
				}
			}
		});
	}

	// Recomputes the four association buttons from both selections; for example with a line
	// selected and two development lines known, Project area stays disabled even for a category
	// selection, while Associate needs categories plus exactly one team area handle.
	private void updateAssociationButtons() {
		// the enable state of the associate button is specified by both viewer selections
		ISelection catSelection = fCatViewer.getSelection();
		ISelection teamSelection = fTeamViewer.getSelection();
		if (catSelection instanceof IStructuredSelection && teamSelection instanceof IStructuredSelection) {
			IStructuredSelection strcat = (IStructuredSelection) catSelection;
			IStructuredSelection strteam = (IStructuredSelection) teamSelection;
			fAssociateButton.setEnabled(fCategoriesMgr != null && canAssociate(strcat, strteam));
			fDisassociateButton.setEnabled(fCategoriesMgr != null && canDisassociate(strcat));
			fSetProjectButton.setEnabled(fCategoriesMgr != null && !catSelection.isEmpty() && (fCurrentDevline == null || fCategoriesMgr.getDevelopmentLines().size() == 1));
			fUseDefaultButton.setEnabled(fCategoriesMgr != null && canUseDefault(strcat));
		}
	}

	/**
	 * Updates the archive button enable state by current selection.
	 */
	private void updateArchiveButton() {
		// Archive is enabled under the same conditions as the Archive menu entry; the
		// show-archived checkbox only needs a manager.
		ISelection selection = fCatViewer.getSelection();
		if (fCategoriesMgr != null && !selection.isEmpty() && selection instanceof IStructuredSelection && !containsRoot((IStructuredSelection) selection) && !containsNoActive((IStructuredSelection) selection)) {
			fArchiveButton.setEnabled(true);
		} else {
			fArchiveButton.setEnabled(false);
		}
		if (fCategoriesMgr == null) {
			fShowArchivedCheckbox.setEnabled(false);
		} else {
			fShowArchivedCheckbox.setEnabled(true);
		}
	}

	// The root is recognized as the category without a parent.
	private boolean containsRoot(IStructuredSelection selection) {
		for (Object element : selection.toList()) {
			if (element instanceof CategoryTreeNode && ((CategoryTreeNode) element).getParent() == null) {
				return true;
			}
		}
		return false;
	}
	
	// True when no selected element is an active category, including for an empty selection, so
	// archiving is offered only while at least one selected category is not archived yet.
	private boolean containsNoActive(IStructuredSelection selection) {
		for (Object element : selection.toList()) {
			if (element instanceof CategoryTreeNode && !((CategoryTreeNode) element).isArchived()) {
				return false;
			}
		}
		return true;
	}
	
	// True when no selected category is archived, including for an empty selection; this hides the
	// unarchive entry.
	private boolean containsNoArchived(IStructuredSelection selection) {
		for (Object element : selection.toList()) {
			if (element instanceof CategoryTreeNode && ((CategoryTreeNode) element).isArchived()) {
				return false;
			}
		}
		return true;
	}
	
	// True as soon as any selected category can be disassociated for the current line.
	private boolean canDisassociate(IStructuredSelection selection) {
		for (Object element : selection.toList()) {
			if (element instanceof CategoryTreeNode && ((CategoryTreeNode) element).canDisassociate(fCurrentDevline)) {
				return true;
			}
		}
		return false;
		
	}

	// Requires at least one selected element on the category side and exactly one team area handle
	// on the team side.
	private boolean canAssociate(
			IStructuredSelection categorySelection,
			IStructuredSelection teamAreaSelection) {
		if (!categorySelection.isEmpty() && teamAreaSelection.size() == 1 && teamAreaSelection.getFirstElement() instanceof ITeamAreaHandle) {
			return true;
		}
		return false;
	}
	
	// Always false while Any is selected. A category qualifies when its line area differs from its
	// default area, or when it has no line area but a default exists; for example default T1 with
	// line area T2 gives true, line area T1 gives false, and neither set gives false.
	private boolean canUseDefault(IStructuredSelection selection) {
		if (fCurrentDevline == null) {
			return false;
		}
		for (Object element : selection.toList()) {
			if (!(element instanceof CategoryTreeNode)){
				continue;
			}
			CategoryTreeNode node = (CategoryTreeNode) element;
			if (node.getTeamArea(fCurrentDevline) != null && !node.getTeamArea(fCurrentDevline).sameItemId(node.getTeamArea(null)) || node.getTeamArea(fCurrentDevline) == null && node.getTeamArea(null) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param dirty <code>true</code> iff the content changed (new child, renamed category). Default is clean at initialization.
	 */
	private void setDirty(boolean dirty) {
		// Fires PROP_DIRTY only when the new value differs from what the page reports; for example
		// a clean page with dirty true gives true XOR true? No: false XOR true is true and fires,
		// while a page that is already dirty gives true XOR true, which is false, so repeated
		// edits notify once.
		final boolean changed = fPage.isDirty() ^ dirty;
		fDirty = dirty;
		if (changed) {
			fPage.firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	public boolean isDirty() {
		return fDirty;
	}

	// Sibling names are passed as taken names so the dialog refuses a duplicate under the same
	// parent; after OK the node is created in memory, the parent is expanded and refreshed, check
	// marks are applied to the new item, and it is selected and revealed.
	private void addChild(CategoryTreeNode parent, TreeViewer viewer) {
		NewCategoryDialog dialog = new NewCategoryDialog(viewer.getControl().getShell());
		dialog.setPath(getPath(parent));
		dialog.setUnavailable(getChildNames(parent));
		if (dialog.open() != Dialog.OK) {
			return;
		}
		CategoryTreeNode newnode = parent.createChild(dialog.getName());
		newnode.setDescription(dialog.getDescription());
		viewer.expandToLevel(parent, 1);
		viewer.refresh(parent);
		updateChecked();
		viewer.setSelection(new StructuredSelection(newnode));
		viewer.reveal(newnode);
		setDirty(true);
	}
	
	// Builds the slash-separated path from the root's child down to node, leaving out the root;
	// for example root > A > B gives "A/B", and the root or null gives an empty string. A slash is
	// inserted only when the next ancestor is not the root, so no leading slash appears.
	private String getPath(CategoryTreeNode node) {
		StringBuilder builder = new StringBuilder();
		while (node != null && node.getParent() != null) {
			builder.insert(0, node.getName());
			node = node.getParent();
			if (node.getParent() != null) {
				builder.insert(0, "/"); //$NON-NLS-1$
			}
		}
		return builder.toString();
	}
	
	// Collects the names of the direct children only; grandchildren may reuse a name.
	private List<String> getChildNames(CategoryTreeNode parent) {
		List<String> names = new ArrayList<String>();
		for (CategoryTreeNode node : parent.getChildren()) {
			names.add(node.getName());
		}
		return names;
	}
	
	// Acts only when exactly one category is selected and flips its default flag; only that node
	// and its children are refreshed afterwards.
	private void toggleDefaultCategory() {
		List<CategoryTreeNode> nodes = new ArrayList<CategoryTreeNode>();
		for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
			if (o instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) o;
				nodes.add(node);
			}
		}
		if (nodes.size() != 1) {
			return;
		}
		CategoryTreeNode node = nodes.get(0);
		node.setDefaultCategory(!node.isDefault());
		setDirty(true);
		fCatViewer.refresh(node, true);
	}

	// Reuses the new category dialog, filled with the node's name, its parent's path and its
	// description; the edited node's own name is removed from the taken list so that OK stays
	// enabled when only the description changes.
	private void editSelectedCategory() {
		List<CategoryTreeNode> nodes = new ArrayList<CategoryTreeNode>();
		for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
			if (o instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) o;
				nodes.add(node);
			}
		}
		if (nodes.size() != 1) {
			return;
		}
		CategoryTreeNode node = nodes.get(0);
		CategoryTreeNode parent= node.getParent();
		if (parent == null) {
			return; // the root category can't be edited
		}
		NewCategoryDialog dialog= new NewCategoryDialog(getShell());
		dialog.setTitle(Messages.CategoryPart_EDIT_CATEGORY);
		dialog.setName(node.getName());
		dialog.setPath(getPath(parent));
		dialog.setDescription(node.getDescription());
		// allow old name: remove node name
		List<String> childNames= getAllChildNames(parent);
		// remove drops only the first matching entry, which suffices because sibling names are
		// unique.
		childNames.remove(node.getName());
		dialog.setUnavailable(childNames);
		
		if (dialog.open() != Dialog.OK) {
			return;
		}
		
		node.renameTo(dialog.getName());
		node.setDescription(dialog.getDescription());
		setDirty(true);
		fCatViewer.refresh(node, true);
	}

	private List<String> getAllChildNames(CategoryTreeNode parent) {
		List<String> names = new ArrayList<String>();
		for (CategoryTreeNode node : parent.getChildren()) {
			names.add(node.getName());
		}
		return names;
	}
	
	// Asks for confirmation that names either the single category or the count, adding a
	// subcategories phrase when any selected node has children; archiving then marks each subtree
	// in memory, and the filter hides it unless archived categories are shown.
	private void archiveSelectedCategories() {
		boolean hasChildren= false;
		List<CategoryTreeNode> nodes = new ArrayList<CategoryTreeNode>();
		for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
			if (o instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) o;
				nodes.add(node);
				if (!node.getChildren().isEmpty()) {
					hasChildren = true; // at least one element has a subtree being archived
				}
			}
		}
		if (nodes.isEmpty()) {
			return;
		}
		
		String message;
		if (nodes.size()==1) {
			String subcategories = hasChildren ? Messages.CategoryPart_BLANK_AND_ITS_SUBCATEGORIES : ""; //$NON-NLS-1$
			message = NLS.bind(Messages.CategoryPart_SURE_TO_ARCHIVE_CATEGORY, nodes.get(0).getName(), new Object[] {subcategories});
		} else {
			String subcategories = hasChildren ? Messages.CategoryPart_BLANK_AND_THEIR_SUBCATEGORIES : ""; //$NON-NLS-1$
			message = NLS.bind(Messages.CategoryPart_SURE_TO_ARCHIVE_CATEGORIES, Integer.valueOf(nodes.size()), new Object[] {subcategories});
		}
		boolean confirmed= MessageDialog.openQuestion(getShell(), Messages.CategoryPart_CONFIRM_ARCHIVE, message);
		if (!confirmed) {
			return;
		}
		
		for (CategoryTreeNode node : nodes) {
			node.archiveTree(true);
		}
		setDirty(true);
		fCatViewer.refresh();
		updateChecked();
		updateArchiveButton();
	}
	
	/**
	 * @return <code>true</code> iff a selected category has the given read access state
	 * and all selected categories checked up to it are associated with a team area.
	 */
	private boolean isReadAccessEnabled(boolean enabled) {
		// Without any visible team area no category can be associated, so both read-access entries
		// stay hidden.
		if (!hasVisibleEntries()) {
			return false;
		}
		// The loop stops at the first decisive node in selection order; for example [X associated
		// and open, Y not associated] gives true for false at X, while [Y, X] gives false.
		for (CategoryTreeNode node : getSelection()) {
			if (!isTeamAssociated(node)) {
				return false;
			}
			if (node.isReadAccessEnabled() == enabled) {
				return true;
			}
		}
		return false;
	}

	// Checks association for the current line only; with Any selected that is the default team
	// area.
	private boolean isTeamAssociated(CategoryTreeNode node) {
		if (node.getTeamArea(fCurrentDevline) != null) {
			return true;
		}
		return false;
	}

	// Applies the value to each selected node's subtree, then refreshes from fInput with labels so
	// the access column text changes everywhere.
	private void enableReadAccess(boolean value) {
		List<CategoryTreeNode> nodes = getSelection();
		if (nodes.isEmpty()) {
			return;
		}
		for (CategoryTreeNode categoryTreeNode : nodes) {
			categoryTreeNode.readAccessTree(value);
		}
		setDirty(true);
		
		fCatViewer.refresh(fInput, true);
	}

	// Keeps only category nodes from the viewer selection, in selection order.
	private List<CategoryTreeNode> getSelection() {
		List<CategoryTreeNode> nodes = new ArrayList<CategoryTreeNode>();
		for (Object o : ((ITreeSelection) fCatViewer.getSelection()).toList()) {
			if (o instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) o;
				nodes.add(node);
			}
		}
		return nodes;
	}
	
	// Without a manager it starts the initialization again; otherwise a background job updates the
	// manager's team areas and then, on the UI thread, refreshes both trees, the visibility and
	// the development line combo.
	private void updateViewers() {
		if (fCategoriesMgr == null) {
			initializeUI();
			return;
		}
		UIUpdaterJob j = new UIUpdaterJob(Messages.CategoryPart_UPDATE_TAS) {
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// The fields can be cleared between scheduling and running, for example by
				// handleStale, and then the job cancels.
				if (fProjectArea == null || fCategoriesMgr == null) {
					return Status.CANCEL_STATUS;
				}
				try {
					fCategoriesMgr.updateTeamAreas(monitor);
					// fProjectArea is replaced by the manager's project area after the update, so
					// the providers read the same hierarchy as the manager.
					fProjectArea = fCategoriesMgr.getProjectArea();
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
				}
				return super.runInBackground(monitor);
			}
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (fCatViewer != null && !fCatViewer.getControl().isDisposed()) {
					fCatViewer.refresh();
				}
				if (fTeamViewer != null && !fTeamViewer.getControl().isDisposed()) {
					fTeamViewer.refresh();
				}
				if (fCatViewer != null && !fCatViewer.getControl().isDisposed()) {
					updateVisibility();
				}
				// updateDevelopmentLines also calls handleDevlineChanged, which resets the team
				// tree's input and the association buttons.
				if (!fDevelopmentLineCombo.isDisposed()) {
					updateDevelopmentLines();
				}
				return super.runInUI(monitor);
			}
		};
		j.setUser(false);
		j.setSystem(false);
		j.schedule();
	}

	// True when at least one root team area passes isInDevLineAndNotArchived for the current line;
	// team areas below a failing root are not examined.
	private boolean hasVisibleEntries() {
		// This needs fProjectArea to be set. Without a manager there are no visible entries.
		if (fCategoriesMgr == null || fProjectArea.getTeamAreas().isEmpty()) {
			return false;
		}
		for (Object element : fProjectArea.getTeamAreaHierarchy().getRoots()) {
			ITeamArea area = fCategoriesMgr.getTeamArea((ITeamAreaHandle) element);
			if (isInDevLineAndNotArchived(area)) {
				return true;
			}
		}
		return false;
	}

	// Switches between two modes: with visible team areas the texts mention association, the team
	// tree and association buttons show, and the three extra columns are added; otherwise only the
	// plain texts remain. Columns are never removed, so the count check ensures they are added
	// once.
	private void updateVisibility() {
		boolean visible = hasVisibleEntries();
		if (visible) {
			fDescriptionLabel.setText(Messages.CategoryPart_DEFINE_CATEGORIES_AND_ASSOCIATE_DESCRIPTION);
			fCheckBoxDescription.setText(Messages.CategoryPart_SELECTED_ARE_VISIBLE);
		} else {
			fDescriptionLabel.setText(Messages.CategoryPart_DEFINE_CATEGORIES_DESCRIPTION);
			fCheckBoxDescription.setText(Messages.CategoryPart_SELECTED_ARE_VISIBLE_TO_PA_MEMEBERS);
		}
		fTeamViewer.getControl().setVisible(visible);
		fAssociateButton.setVisible(visible);
		fSetProjectButton.setVisible(visible);
		fDisassociateButton.setVisible(visible);
		if (visible && fCatViewer.getTree().getColumnCount() == 1) {
			TreeColumn col = new TreeColumn(fCatViewer.getTree(), SWT.LEFT, TEAM_AREA_COL_INDEX);
			col.setText(TEAM_AREA_ASS_COL_LABEL);
			col = new TreeColumn(fCatViewer.getTree(), SWT.LEFT, TEAM_ACCESS_COL_INDEX);
			col.setWidth(300);
			col.setResizable(false);
			col.setText(TEAM_ACCESS_COL_LABEL);
			col = new TreeColumn(fCatViewer.getTree(), SWT.LEFT, DEFAULT_CATEGORY_COL_INDEX);
			col.setWidth(300);
			col.setResizable(false);
			col.setText(DEFAULT_CATEGORY_COL_LABEL);
		}
		// Only the changed controls are laid out again, inside the team tree's parent.
		fTeamViewer.getControl().getParent().layout(new Control[] {fTeamViewer.getControl(), fDescriptionLabel, fCheckBoxDescription});
	}

	// The background phase creates the CategoriesManager unless one already exists for the same
	// project area and stores the result in fInput; the UI phase then fills the combo, which also
	// sets the viewer input, or shows the message input directly.
	private void initializeUI() {
		fSetInputJob = new UIUpdaterJob(Messages.CategoryPart_INITIALIZING_CATEGORIES) {
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				if (fProjectArea == null) {
					return Status.CANCEL_STATUS;
				}
				if (!fProjectArea.isInitialized()) {
					// For an uninitialized project area fInput becomes a message string, which the
					// category provider shows as the only row, and no manager is created.
					fInput = Messages.CategoryPart_PA_NOT_INITIALIZED;
					return Status.OK_STATUS;
				}
				// Published so the parent's dispose listener can cancel this run.
				fMonitor = monitor;
				IStatus status = null;
				try {
					ITeamRepository repo = (ITeamRepository) fProjectArea.getOrigin();
					IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
					checkMonitor();
					// Synchronizing on the project area object keeps two runs for the same object
					// from both creating a manager at once.
					synchronized(fProjectArea) {
						if (fCategoriesMgr == null || !fCategoriesMgr.getProjectArea().sameItemId(fProjectArea)) {
							fCategoriesMgr = CategoriesManager.createInstance(auditableClient, fProjectArea, monitor);
						}
					}
					checkMonitor();
					// Every initialization starts again from the Any entry.
					fCurrentDevline = null;
					fInput = fCategoriesMgr;
					status = Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
				} catch (InterruptedException e) {
					// checkMonitor signals cancellation through InterruptedException, which
					// becomes a cancel status here.
					status = Status.CANCEL_STATUS;
				}
				fMonitor = null;
				return status;
			}
			private void checkMonitor() throws InterruptedException {
				// A null fMonitor also counts as cancellation.
				if (fMonitor == null || fMonitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (fCatViewer != null && !fCatViewer.getControl().isDisposed()) {
					updateVisibility();
					// With a manager, updateDevelopmentLines ends in handleDevlineChanged, which
					// sets the category input; the message case has no manager, so its input is
					// set here.
					if (fCategoriesMgr != null) {
						updateDevelopmentLines();
					} else {
						fCatViewer.setInput(fInput);
					}
					resizeCategoryColumns();
					
				}
				fSetInputJob = null;
				return super.runInUI(monitor);
			}
		};
		fSetInputJob.setSystem(false);
		fSetInputJob.setUser(false);
		fSetInputJob.schedule();
	}

	// Fills the combo with Any followed by the labels of the non-archived lines sorted by id, and
	// reselects the current line by position; for example ids b (archived), a and c with current c
	// give [Any, a's label, c's label] and index 2. Label, combo and Use default button become
	// visible only with more than one such line and at least one team area, and nothing here hides
	// them again.
	private void updateDevelopmentLines() {
		int idx = 0;
		int i = 1;
		// keep the number of non-archived entries
		int timelines = 0;
		fDevelopmentLineCombo.removeAll();
		fDevelopmentLineCombo.setEnabled(true);
		fDevelopmentLineCombo.add(ANY);
		// add all non-archived devlines  in alphabetical order
		List<IDevelopmentLine> devLines= new ArrayList<IDevelopmentLine>(fCategoriesMgr.getDevelopmentLines());
		Collections.sort(devLines, new Comparator<IDevelopmentLine>() {
			Collator collator= CollatorCache.getInstance();

			public int compare(IDevelopmentLine o1, IDevelopmentLine o2) {
				// Sorting uses getId while the combo shows getLabel, so the visible order follows
				// the ids.
				return collator.compare(o1.getId(), o2.getId());
			}
		});
		for (IDevelopmentLine devline : devLines) {
			if (!devline.isArchived()) {
				fDevelopmentLineCombo.add(devline.getLabel());
				if (devline.sameItemId(fCurrentDevline)) {
					// keep position: index starts at 1 since the first item is "Any"
					idx = i;
				}
				i++;
				timelines++;
			}
		}
		fDevelopmentLineCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				handleDevlineChanged();
			}
		});
		// idx stays 0, the Any entry, when the current line is null, archived or no longer
		// present.
		fDevelopmentLineCombo.select(idx);
		if (timelines > 1 && fProjectArea != null && !fProjectArea.getTeamAreas().isEmpty()) {
			fDevelopmentLineLabel.setVisible(true);
			fDevelopmentLineCombo.setVisible(true);
			fUseDefaultButton.setVisible(true);
		}
		handleDevlineChanged();
	}

	// Maps the selected combo text back to the first line with an equal label. On the first call
	// after initialization the viewer input differs from fInput, so it is set, two levels
	// expanded, check marks applied and the selection cleared; later calls only refresh. The team
	// tree input is set again every time so its filter uses the new line.
	private void handleDevlineChanged() {
		fCurrentDevline = null;
		String newcurr = fDevelopmentLineCombo.getItem(fDevelopmentLineCombo.getSelectionIndex());
		for (IDevelopmentLine devline : fCategoriesMgr.getDevelopmentLines()) {
			if (newcurr.equals(devline.getLabel())) {
				// ANY entry would never match label
				fCurrentDevline = devline;
				break;
			}
		}
		if (fCatViewer.getInput() != fInput) {
			fCatViewer.setInput(fInput);
			if (fInput instanceof CategoriesManager) {
				// Level 2 shows the root and its direct children; updateChecked follows because
				// those items are newly created.
				fCatViewer.expandToLevel(2);
				updateChecked();
			}
			fCatViewer.setSelection(StructuredSelection.EMPTY);
		} else {
			fCatViewer.refresh();
		}
		fTeamViewer.setInput(fProjectArea);
		fTeamViewer.expandAll();
		updateAssociationButtons();
	}

	// Only a project area editor input is handled and any other input is ignored; listeners are
	// added to that project area's repository after initialization has been scheduled.
	@Override
	public void setInput(Object input) {
		if (input instanceof WorkItemProjectAreaEditorInput) {
			fProjectArea = ((WorkItemProjectAreaEditorInput) input).getProjectArea();
			initializeUI();
			IItemManager itemManager = ((ITeamRepository) fProjectArea.getOrigin()).itemManager();
			itemManager.addItemChangeListener(IProjectArea.ITEM_TYPE, fListener);
			itemManager.addItemChangeListener(ITeamArea.ITEM_TYPE, fListener);
			itemManager.addItemChangeListener(IDevelopmentLine.ITEM_TYPE, fListener);
		}
	}
	
	// Returns true without work while uninitialized or clean; otherwise it runs a forked,
	// cancellable save and clears the dirty state only when that succeeds.
	public boolean save(IProgressMonitor monitor) {
		if (fCategoriesMgr == null) {
			return true;
		}

		if (!isDirty()) {
			return true;
		}

		// removeNewArchived runs before save inside the runnable, and a repository error is
		// wrapped so it leaves the runnable as an InvocationTargetException.
		try {
			getSite().getWorkbenchPage().getWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						fCategoriesMgr.removeNewArchived();
						fCategoriesMgr.save(monitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
			fCatViewer.refresh();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof MultiStaleDataException) {
				handleStale((MultiStaleDataException) cause);
				return false;
			}
			
			ExceptionDescriptionUI.handleDescription(getSite().getWorkbenchPage().getWorkbenchWindow(), ExceptionDescription.findDescription(Messages.CategoryPart_SAVING_CATEGORIES, cause));
			WorkItemRCPUIPlugin.getDefault().log(Messages.CategoryPart_ERROR_SAVING_CATEGORIES, e);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		
		// successful save:
		
		setDirty(false);
		return true;
	}
	
	// Uses the display's active shell rather than the part's own, so dialogs attach to whichever
	// shell currently has focus.
	private Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

	// Runs as a UI job so the question appears on the UI thread. If the user agrees, the project
	// area and all cached categories are fetched again under a busy cursor, the manager is
	// dropped, the dirty flag cleared and setInput rebuilds everything, discarding unsaved edits;
	// declining leaves the local edits and dirty state as they were.
	private void handleStale(final MultiStaleDataException x) {
		UIJob staleJob = new FoundationUIJob(Messages.CategoryPart_HANDLING_STALE_DATA) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (fProjectArea == null) {
					return Status.CANCEL_STATUS;
				}
				String question = Messages.CategoryPart_CHANGES_CONFLICT;
				if (MessageDialog.openQuestion(getShell(), Messages.CategoryPart_SAVE_CONFLICT, question)) {
					try {
						PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask(Messages.CategoryPart_REFRESHING_ITEMS, 4);
								ITeamRepository repo = (ITeamRepository) fProjectArea.getOrigin();
								try {
									fProjectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(fProjectArea.getItemHandle(), 1, monitor);
								} catch (TeamRepositoryException e) {
									throw new InvocationTargetException(e, Messages.CategoryPart_ERROR_REFRESHING_PA);
								}
								monitor.worked(1);
								if (monitor.isCanceled()) {
									throw new InterruptedException();
								}
								try {
									List cachedCategories = repo.itemManager().getKnownSharedItems(ICategory.ITEM_TYPE);
									repo.itemManager().refreshSharedItems(cachedCategories, monitor);
								} catch (TeamRepositoryException e) {
									throw new InvocationTargetException(e, Messages.CategoryPart_ERROR_REFRESHING_CATEGORIES);
								}
								monitor.worked(2);
								if (monitor.isCanceled()) {
									throw new InterruptedException();
								}
								// Clearing the manager makes the initialization started by
								// setInput create a new one from the refreshed data instead of
								// reusing the old instance.
								fCategoriesMgr = null;
							}
						});
						setDirty(false);
						setInput(new WorkItemProjectAreaEditorInput(fProjectArea));
					} catch (InvocationTargetException e) {
						MessageDialog.openError(getShell(), Messages.CategoryPart_ERROR_HANDLING_SAVE_CONFLICT, e.getMessage());
						WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
					} catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		};
		staleJob.setSystem(true);
		staleJob.schedule();
	}

	// Listeners are removed only if setInput set a project area, from the item manager of that
	// project area's repository; fListener is then nulled so a second dispose skips this step.
	@Override
	public void dispose() {
		fResources.dispose();
		if (fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
		if (fListener != null && fProjectArea != null) {
			IItemManager itemManager = ((ITeamRepository) fProjectArea.getOrigin()).itemManager();
			itemManager.removeItemChangeListener(IProjectArea.ITEM_TYPE, fListener);
			itemManager.removeItemChangeListener(ITeamArea.ITEM_TYPE, fListener);
			itemManager.removeItemChangeListener(IDevelopmentLine.ITEM_TYPE, fListener);
			fListener = null;
		}
		super.dispose();
	}

	// A batch counts once: a change to the edited project area counts only while no manager
	// exists, while any team area or development line change counts always, even one from another
	// project area; one matching event is enough to call updateViewers.
	private class SharedItemListener implements ISharedItemChangeListener {
		public void itemsChanged(List events) {
			boolean affected = false;
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				ISharedItemChangeEvent shEvent = (ISharedItemChangeEvent) iterator.next();
				if ((shEvent.getSharedItem() instanceof IProjectArea) && shEvent.getSharedItem().sameItemId(fProjectArea) && (fCategoriesMgr == null)) {
					// initial load
					affected = true;
					break;
				} else if (shEvent.getSharedItem() instanceof ITeamArea || shEvent.getSharedItem() instanceof IDevelopmentLine) {
					affected = true;
					break;
				}
			}
			if (affected) {
				updateViewers();
			}
		}
	}

	/**
	 * Hide the tooltip when not on cell value of the team access column.
	 */
	private static class CategoriesTooltipSupport extends ColumnViewerToolTipSupport {
		CategoriesTooltipSupport(ColumnViewer viewer, int style) {
			super(viewer, style, false);
		}
		
		/**
		 * Returns null, which suppresses the tooltip, unless the pointer is on an item's cell in
		 * the access column; the column count check avoids asking for that column's bounds before
		 * updateVisibility has added it.
		 */
		@Override
		protected Object getToolTipArea(Event event) {
			Tree tree = (Tree) event.widget;
			Point point = new Point(event.x, event.y);
			TreeItem item = tree.getItem(point);
			if (item != null && tree.getColumnCount() > 1 && item.getBounds(TEAM_ACCESS_COL_INDEX).contains(point)) {
				return super.getToolTipArea(event);
			}
			return null;
		}
		
		public static void enableFor(ColumnViewer viewer) {
			new CategoriesTooltipSupport(viewer, ToolTip.NO_RECREATE);
		}
	}

	// Fills each column of a category row separately from the node and the current line; the
	// message string and pending placeholder get text in the first column only.
	private class CategoriesLabelProvider extends CellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) element;
				switch (cell.getColumnIndex()) {
					// The root gets a fixed label instead of its name, and archived categories are
					// drawn in the grey shadow color.
					case CATEGORY_COL_INDEX:
						cell.setText(node.getParent() == null ? Messages.CategoryPart_ROOT_CATEGORY : node.getName());
						cell.setForeground(Display.getDefault().getSystemColor(node.isArchived() ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
						break;
					case TEAM_AREA_COL_INDEX:
						// sameDevline counts the root team areas on the current line, or all roots
						// with Any; when exactly one qualifies, getText strips the first path
						// segment, so a path "Root/Sub" is shown as "Sub".
						int sameDevline = 0;
						for (Iterator<?> iter = fProjectArea.getTeamAreaHierarchy().getRoots().iterator(); iter.hasNext();) {
							ITeamAreaHandle root = (ITeamAreaHandle) iter.next();
							if (fCurrentDevline == null || fCurrentDevline.sameItemId(fCategoriesMgr.getDevelopmentLine(root))) {
								sameDevline++;
							}
						}
						ITeamArea defaultTeamArea = node.getTeamArea(null);
						ITeamArea teamArea = node.getTeamArea(fCurrentDevline);
						// With a line selected, a category without its own line area, or whose
						// line area equals its default, is marked default; a category whose team
						// area equals its parent's for the line is marked inherited. For example
						// with Any selected and both parent and child on T1, the child is
						// inherited and grey.
						boolean isDefault = fCurrentDevline != null && (teamArea == null || equals(defaultTeamArea, teamArea));
						boolean isInherited = node.getParent() != null && equals(node.getParent().getTeamArea(fCurrentDevline), teamArea);
						cell.setForeground(Display.getDefault().getSystemColor(isDefault || isInherited ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_LIST_FOREGROUND));
						boolean stripFirstSegment = sameDevline == 1;
						// Shows the line-specific team area when there is one and falls back to
						// the default team area otherwise.
						cell.setText(getText(teamArea != null ? teamArea : defaultTeamArea, stripFirstSegment, isDefault, isInherited));
						break;
					case TEAM_ACCESS_COL_INDEX:
						// The access text is shown only for associated categories whose read
						// access is enabled; other cells stay empty.
						if (isTeamAssociated(node)) {
							cell.setText(node.isReadAccessEnabled() ? Messages.CategoryPart_WI_ACCESS_RESTRICTED : null);
						} else {
							cell.setText(null);
						}
						break;
					case DEFAULT_CATEGORY_COL_INDEX: 
						cell.setText(node.isDefault() ? Messages.CategoryPart_IS_DEFAULT : null);
						break;
				}
				return;
			}
			// Non-category rows carry text only in the first column; the other columns stay empty.
			if (element instanceof String && cell.getColumnIndex() == CATEGORY_COL_INDEX) {
				cell.setText((String) element);
			}
			if (cell.getColumnIndex() == CATEGORY_COL_INDEX && element instanceof PendingUpdateAdapter) {
				cell.setText(((PendingUpdateAdapter) element).getLabel(element));
			}
		}
		
		@Override
		public String getToolTipText(Object element) {
			// Tooltip text is produced for every category, but the tooltip support shows it only
			// over the access column.
			if (element instanceof CategoryTreeNode) {
				CategoryTreeNode node = (CategoryTreeNode) element;
				return node.isReadAccessEnabled() ? Messages.CategoryPart_WI_ACCESS_RESTRICTED : Messages.CategoryPart_WI_ACCESS_OPEN;
			}
			return super.getToolTipText(element);
		}
		@Override
		public Point getToolTipShift(Object object) {
			// Shifts the tooltip 21 pixels down from the pointer.
			return new Point(0, 21);
		}
		
		/**
		 * Use null-safe equals to compare ids.
		 */
		private boolean equals(IItemHandle left, IItemHandle right) {
			// Two nulls count as equal, while a null left side with a non-null right side does
			// not.
			if (left == right || left != null && left.sameItemId(right)) return true;
			return false;
		}
		/**
		 * The text is the manager's path for the team area (first segment removed when asked, only
		 * if a slash follows a non-empty segment), plus an archived marker, or the project-area
		 * text when no team area applies; then the default or the inherited suffix is appended,
		 * default winning when both hold.
		 */
		private String getText(ITeamArea teamArea, boolean stripFirstSegment, boolean isDefault, boolean isInherited) {
			StringBuilder text = new StringBuilder();
			if (teamArea != null) {
				text.append(fCategoriesMgr.getTeamAreaPath(teamArea));
				int index = text.indexOf("/"); //$NON-NLS-1$
				if (stripFirstSegment && index > 0) {
					text.replace(0, index+1, ""); //$NON-NLS-1$
				}
				if (teamArea.isArchived()) {
					text.append(Messages.CategoryPart_ARCHIVED_LABEL_DECORATION);
				}
				
			} else {
				text.append(Messages.CategoryPart_PA_META);
			}
			if (isDefault) {
				text.append(Messages.CategoryPart_DEFAULT_LABEL_DECORATION);
			} else if (isInherited) {
				text.append(Messages.CategoryPart_INHERITED_LABEL_DECORATION);
			}
			return text.toString();
		}
	}

	// Needs a manager; called after each change to filtering, archiving, expansion or the set of
	// items, since check marks are never stored anywhere else.
	private void updateChecked() {
		updateChecked(fCategoriesMgr.getRoot(), false);
	}

	// Post-order walk that derives check marks from filter flags: a node filtered itself or below
	// a filtered ancestor is unchecked, an unfiltered node with a filtered descendant is checked
	// and grey, and any other node is checked and not grey. For example root > A (filtered) > A1
	// leaves A1 and A unchecked and the root grey; hidden archived nodes are skipped with their
	// subtrees and report false.
	private boolean updateChecked(CategoryTreeNode node, boolean parentFiltered) {
		if (!fShowArchived && node.isArchived()) {
			return false;
		}
		boolean filtered = parentFiltered || node.isFiltered();
		boolean hasFiltered = false;
		for (CategoryTreeNode child : node.getChildren()) {
			// The non-short-circuit | visits every child even after a filtered one was found, so
			// every visible node gets its marks.
			hasFiltered = hasFiltered | updateChecked(child, filtered);
		}
		if (filtered) {
			fCatViewer.setGrayChecked(node, false);
		} else if (hasFiltered) {
			fCatViewer.setGrayChecked(node, true);
		} else {
			fCatViewer.setChecked(node, true);
			fCatViewer.setGrayed(node, false);
		}
		// Returns the node's own filter flag rather than the inherited one, so a subtree under a
		// filtered parent does not report the parent's filtering upward a second time.
		return node.isFiltered() || hasFiltered;
	}

}
