/*
 * Shows the resolutions of one workflow in a four-column table (name, external URI, group,
 * description) and lets the user add, edit and remove them through a shared button and
 * context-menu helper. setInput binds a workflow, registers a change listener that refreshes the
 * table on the UI thread, and copies the workflow's state groups into the static GROUPS list that
 * the nested dialog reads to fill its group combo. addEvent and editEvent open that dialog and
 * copy its trimmed values into the model, marking the editor dirty. removeEvent deletes at once
 * for a process template, but for a project area it asks first and can instead run a background
 * job that lists the work items using the resolutions. createContent must run before setInput,
 * which uses the viewer and the button helper it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveButtonsAndContextMenu;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveUi;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowEditorPart.SimpleContentProvider;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.ui.internal.Workbench;

public class ResolutionsPart extends WITeamFormPart implements AddEditRemoveUi {
    /**
     * Workflow currently shown; null until setInput receives a WFWorkflow, and while null the add
     * button and table are disabled.
     */
    private WFWorkflow fWorkflow;
    /**
     * Created in createResolutionViewer, so it is null before createContent; the change listener
     * checks this before touching it.
     */
    private TableViewer fResolutionViewer;
    /**
     * Builds the buttons and context menu, with this part passed as the AddEditRemoveUi it works
     * with.
     */
    private AddEditRemoveButtonsAndContextMenu aerButtonsAndContext;
    
    /**
     * Shared by every instance and by the static dialog class; each part sets it from its own
     * workflow before opening a dialog, and the group column reads the part's workflow directly.
     */
    static List<WFStateGroup> GROUPS;

    /**
     * Posting with asyncExec runs the refresh on the UI thread whatever thread fires the event;
     * each branch rechecks that the viewer exists and is not disposed, because the part may be
     * gone by the time the runnable runs.
     */
    private final WFChangeListener fWFChangedListener = new WFChangeListener() {
		
		public void wfChanged(final WFChangeEvent event) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // A resolutions event always refreshes, and when it carries a resolution,
                    // selects it, scrolls to it and focuses the table so an added or edited entry
                    // is visible.
                    if (event.affects("resolutions") && //$NON-NLS-1$
                        (fResolutionViewer != null && !fResolutionViewer.getControl().isDisposed())) {
                        fResolutionViewer.refresh();
                        if (event.getData() instanceof WFResolution) {
                            fResolutionViewer.setSelection(new StructuredSelection(event.getData()), true);
                            fResolutionViewer.getTable().setFocus(); 
                        }
                    } else if (event.affects("workflow") && //$NON-NLS-1$
                        (fResolutionViewer != null && !fResolutionViewer.getControl().isDisposed())) {
                        // Workflow events are acted on only when they carry a resolution; other
                        // workflow changes leave the table alone.
                        if (event.getData() instanceof WFResolution) {
                            fResolutionViewer.refresh();
                            fResolutionViewer.setSelection(new StructuredSelection(event.getData()), true);
                            // Asks the enclosing editor to lay out again, since the table contents
                            // changed.
                            fReflowableContainer.needReflow();
                        }
                    } else if (event.affects("stategroup") && //$NON-NLS-1$
                    		(fResolutionViewer != null && !fResolutionViewer.getControl().isDisposed())) {
                        // Group names appear in the group column, so renaming or changing a state
                        // group needs a refresh to show the new text and icon.
                        if (event.getData() instanceof WFStateGroup) {
                        	// refresh the viewer after state group changes
                        	fResolutionViewer.refresh();
                        }                    	
                    }
                }
            });            
        }
    };

    /**
     * Local manager over the JFace global registry; images created for resolution and group icons
     * belong to it and are freed in dispose, which sets the field to null.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    
    /**
     * Receives setDirty on every model change this part makes.
     */
    private final IDirtyStateTracker fTracker;
    
    /**
     * Supplies the process container (project area or template) and the repository used by the
     * remove validation query.
     */
    private final IPrefixProvider fPrefixProvider;
    
    /**
     * The enclosing editor, used for reflow, for listing every workflow in getIconUsage and for
     * finding the work item types bound to a workflow.
     */
    private final WorkflowAspectEditor fReflowableContainer;
    
    /**
     * Passed to every dialog this part opens; starts empty and is replaced by
     * setTeamFormPartsInSameAspectEditor.
     */
    private List<WITeamFormPart> fTeamFormPartsInSameAspectEditor;
    
    /**
     * These indices must match the order in which createResolutionViewer creates the columns,
     * since getColumnText and getColumnImage switch on them.
     */
    private static final int RES_COL_NAME = 0;
    private static final int RES_COL_EXTERNAL_URI = 1;
    private static final int RES_COL_GROUP = 2;
    private static final int RES_COL_DESC = 3;
    
    private static final String NAME_LABEL = Messages.ResolutionsPart_NAME_LABEL;
    private static final String EXTERNAL_URI_LABEL = Messages.ResolutionsPart_EXTERNAL_URI_LABEL;
    private static final String GROUP_LABEL = Messages.StatesPart_GROUP_LABEL;
    private static final String DESC_LABEL = Messages.ResolutionsPart_DESCRIPTION_LABEL;

    // map each resolution table column label to its column index
    private static final Map<String, Integer> RES_PROP_COL = new HashMap<String, Integer>();

    static {
        RES_PROP_COL.put(NAME_LABEL, RES_COL_NAME);
        RES_PROP_COL.put(EXTERNAL_URI_LABEL, RES_COL_EXTERNAL_URI);
        RES_PROP_COL.put(GROUP_LABEL, RES_COL_GROUP);
        RES_PROP_COL.put(DESC_LABEL, RES_COL_DESC);
    }

    /**
     * Only stores collaborators; the widgets and the workflow come later through createContent and
     * setInput.
     */
    ResolutionsPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker,
            WorkflowAspectEditor reflowable) {
        fPrefixProvider = prefixProvider;
        fTracker = tracker;
        fReflowableContainer = reflowable;
        fTeamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
    }
    
    private void setDirty() {
        fTracker.setDirty();
    }
    
    /**
     * Together with stretchVertically, lets the part fill its area in both directions.
     */
    public boolean stretchHorizontally() {
        return true;
    }

    
    public boolean stretchVertically() {
        return true;
    }
    
    /**
     * Zero margin width and vertical spacing keep the table composite flush with the parent.
     */
    public void createContent(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);
        
        createResolutionViewer(parent);
        
    }
    
    /**
     * Builds a two-column composite holding the table on the left and, through the helper, the
     * add/edit/remove buttons beside it.
     */
    private void createResolutionViewer(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        
        Composite comp = toolkit.createComposite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        GridLayout g = new GridLayout(2, false);
        g.marginWidth = 0;
        comp.setLayout(g);
        
        // SWT.MULTI allows several resolutions to be removed together; editEvent uses only the
        // first selected one.
        Table t = new Table(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        t.setHeaderVisible(true);
        t.setLinesVisible(true);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Keeps at least six rows visible when the layout shrinks the table.
        data.minimumHeight = t.getItemHeight() * 6;
        t.setLayoutData(data);

        // Initial widths in pixels; every column can be resized by the user.
        TableColumn c = new TableColumn(t, SWT.NONE);
        c.setWidth(150);
        c.setResizable(true);
        c.setText(NAME_LABEL);
        
        c = new TableColumn(t, SWT.NONE);
        c.setWidth(250);
        c.setResizable(true);
        c.setText(EXTERNAL_URI_LABEL);
        
        c = new TableColumn(t, SWT.NONE);
        c.setWidth(120);
        c.setResizable(true);
        c.setText(GROUP_LABEL);
        
        c = new TableColumn(t, SWT.NONE);
        c.setWidth(250);
        c.setResizable(true);
        c.setText(DESC_LABEL);

        fResolutionViewer = new TableViewer(t);
        fResolutionViewer.setColumnProperties(new String[] { NAME_LABEL, EXTERNAL_URI_LABEL, DESC_LABEL });
        fResolutionViewer.setLabelProvider(new SimpleTableLabelProvider() {

            // Text per column; for the group column, a resolution whose group sits at position 2
            // of the workflow's groups shows groups.get(2).getName(), while a group missing from
            // that list shows the NONE group name.
            public String getColumnText(Object element, int columnIndex) {
                if (element instanceof WFResolution) {
                	WFResolution res = (WFResolution) element;                    
                    switch (columnIndex) {
                    case RES_COL_NAME:
                        return res.getName();
                    case RES_COL_EXTERNAL_URI:
                        return res.getExternalURI();
                    case RES_COL_GROUP:
                    	 {
                    		 // Reads the part's own workflow here rather than the static GROUPS,
                    		 // so the column stays right even when another part has replaced
                    		 // GROUPS.
                    		 List<WFStateGroup> groups = fWorkflow.getStateGroups();
                    		 // Starting at 0 means a resolution with no group shows the first
                    		 // entry of the groups, not the NONE group, whenever they are non-empty.
                    		 int index = 0;
                    		 if (res.getGroup() != null) {
                    			 index = groups.indexOf(res.getGroup());
                    		 }
                    		 // indexOf returns -1 for a group not in the groups; the range check sends
                    		 // that case to the NONE group name
                    		 // instead of throwing on get.
                    		 if (index > -1 && index < groups.size()) {
                    			 return groups.get(index).getName();
                    		 } else {
                    			 return WFStateGroup.NONE_GROUP.getName();
                    		 }
                    	 }
                    case RES_COL_DESC:
                        return res.getDescription();
                    default:
                        return null;
                    }
                }
                return null;
            }

            // The name column shows the resolution's own icon; the group column shows the group's
            // icon except when there is no group, the group has no icon, or it is the NONE group;
            // every other case returns no image.
            public Image getColumnImage(Object element, int columnIndex) {
                if (element instanceof WFResolution) {
                    WFResolution res = (WFResolution) element;
                    if (columnIndex == RES_COL_NAME) {
                        if (res.getIcon() != null) {
                            return getImage(element, res.getIcon());
                        }
                    } else if (columnIndex == RES_COL_GROUP) {
                        // show the state group icon in the group column
                        WFStateGroup grp = res.getGroup();
                        if (grp != null
                                && grp.getIconURI() != null 
                                && !grp.equals(WFStateGroup.NONE_GROUP)) {
                            return getImage(element, grp.getIconURI());
                        }
                    }
                }
                return null;
            }

            // These two overrides hand the label provider the process container and this part's
            // resource manager that getImage is called alongside.
            protected IProcessContainerWorkingCopy getProcessContainer() {
                return fPrefixProvider.getProcessContainer();
            }

            protected ResourceManager getResourceManager() {
                return fResourceManager;
            }
            
        });
        fResolutionViewer.setContentProvider(new SimpleContentProvider() {

            // Elements are the workflow's resolutions in list order; any input other than a
            // workflow yields null.
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof WFWorkflow) {
                    return ((WFWorkflow) inputElement).getResolutions().toArray();
                }
                return null;
            }
            
        });
        
        aerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this);
        aerButtonsAndContext.createButtonsAndMenu(this, comp, fResolutionViewer);
        // The add button and table are enabled only when a workflow is bound; setInput repeats
        // this call whenever the input changes.
        aerButtonsAndContext.updateAddButtonAndTableEnablement(fResolutionViewer, fWorkflow != null);
        
        // Gives the table itself (not its rows, hence the CHILDID_SELF test) an accessible name
        // for screen readers.
        fResolutionViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.WorkflowAspectEditor_RESOLUTIONS;
                }
            }
        });
        Utils.updateColumnWidths(fResolutionViewer.getTable(), new int[] {-1, -1, -1, 1});
    }

    /**
     * Refreshes GROUPS from this workflow first, because the static list may have been replaced by
     * another part; the dialog opens with no initial values.
     */
    public void addEvent() {
        GROUPS = fWorkflow.getStateGroups();
        AddEditResolutionDialog d = new AddEditResolutionDialog(
                Display.getCurrent().getActiveShell(),
                Messages.ResolutionsPart_ADD_RESOLUTION,
                null, null, null, null, null, fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
        // On OK a new resolution with a freshly generated id is appended to the workflow and the
        // editor is marked dirty; cancel changes nothing.
        if (d.open() == Window.OK) {
        	String name = d.getName();
        	String externalURI = d.getExternalURI();
            String description = d.getDescription();
            String iconUrl= d.getIconUrl();
            WFStateGroup group = d.getGroup();
            fWorkflow.addResolution(new WFResolution(fWorkflow, fWorkflow.generateResolutionId(), name, externalURI, description, iconUrl, group));
            setDirty();
	    }
    }
    
    /**
     * Edits the first selected resolution with the dialog prefilled from it, after refreshing
     * GROUPS for the group combo.
     */
    public void editEvent() {
        WFResolution res = ((WFResolution)((IStructuredSelection)fResolutionViewer.getSelection()).getFirstElement());
        GROUPS = fWorkflow.getStateGroups();
        AddEditResolutionDialog d = new AddEditResolutionDialog(
                Display.getCurrent().getActiveShell(),
                Messages.ResolutionsPart_EDIT_RESOLUTION,
                res.getName(), res.getExternalURI(), res.getDescription(), res.getGroup(), res.getIcon(), fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
        // Each property is compared and only changed ones are written, so pressing OK without
        // changes leaves the editor clean; for example, a name typed as " Fixed " is trimmed to
        // "Fixed" and, if it was already "Fixed", nothing is set.
        if (d.open() == Window.OK) {
        	String name = d.getName();
        	String externalURI = d.getExternalURI();
            String description = d.getDescription();
            String iconUrl = d.getIconUrl();
            WFStateGroup group = d.getGroup();
            if (!name.equals(res.getName())) {
                res.setName(name);
                setDirty();
            }
            // External URI, description, icon and group can be null from the dialog, so they go
            // through AspectEditorUtil.equals instead of equals.
            if (!AspectEditorUtil.equals(externalURI, res.getExternalURI())) {
            	res.setExternalURI(externalURI);
            	setDirty();
            }
            if (!AspectEditorUtil.equals(description, res.getDescription())) {
                res.setDescription(description);
            	setDirty();
            }
            if (!AspectEditorUtil.equals(iconUrl, res.getIcon())) {
                res.setIcon(iconUrl);
                setDirty();
            }
            if (!AspectEditorUtil.equals(group, res.getGroup())) {
                res.setGroup(group);
            	setDirty();
            }
        }
    }
    
    /**
     * Only WFResolution elements from the selection are collected; the dialog texts then switch
     * between the single and plural wording based on how many were found.
     */
    public void removeEvent() {
        if (fResolutionViewer.getSelection() instanceof IStructuredSelection) {
            final Shell shell = Display.getCurrent().getActiveShell();
            IStructuredSelection sel = (IStructuredSelection) fResolutionViewer.getSelection();
            
            final List<WFResolution> resolutions = new ArrayList<WFResolution>();
    		for (Object o: sel.toList()) {
                if (o instanceof WFResolution) {
                	resolutions.add((WFResolution)o);
                }
    		}
            // is the resolution part of a project area, or a process template?  If in a project area
            // then we need to perform project area validation logic
            if (fPrefixProvider.getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea) {
                String title, message;
                if (resolutions.size() > 1) {
                    title = Messages.ResolutionsPart_REMOVE_RESOLUTIONS;
                    message = Messages.ResolutionsPart_EXISTING_IN_REPO;
                } else {
                    title = Messages.ResolutionsPart_REMOVE_RESOLUTION;
                    message = NLS.bind(Messages.ResolutionsPart_EXISTING_IN_REPO_S, 
                    		resolutions.get(0).getName());
                }
                // Three buttons map to return codes 0 (remove), 1 (keep) and 2 (list affected work
                // items); the final 0 makes the first button the default.
                MessageDialog md =  new MessageDialog(shell, 
                		title, null,
                		message,
                        MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL,
                                IDialogConstants.NO_LABEL, Messages.ResolutionsPart_JUST_AFFECTED }, 0);
                // Any return other than 0, 1 or 2, such as closing the dialog, matches no case and
                // removes nothing.
                switch (md.open()) {
                case 0:
                	for (WFResolution r: resolutions) {
                		fWorkflow.removeResolution(r);
                	}
                	// Marks the editor dirty once after removing every collected resolution.
                	setDirty();
                	break;
                case 1: // do nothing
                	break;
                case 2:
                    // Choice 2 removes nothing; it builds a work item query in runInBackground and
                    // shows its results in runInUI, which reads the fQuery the background step
                    // leaves behind.
                    final IProjectArea pa = (IProjectArea) fPrefixProvider.getProcessContainer().getUnderlyingProcessItem();
                    UIUpdaterJob job = new UIUpdaterJob(Messages.ResolutionsPart_VALIDATING_REPO) {
                    	
                    	// Stays null when no work item type uses this workflow, which runInUI
                    	// reports with an information dialog instead of showing results.
                    	Expression fQuery;

                        public IStatus runInBackground(IProgressMonitor monitor) {
                            BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
                            
                            IPredicate p;
                            
                            // Only work item types bound to this workflow can carry its
                            // resolutions, so the query is limited to them.
                            List<String> types = fReflowableContainer.findTypeIdentifier(fWorkflow);

                        	List<String> res = new ArrayList<String>();
                        	for (WFResolution r: resolutions) {
                        		res.add(AspectEditorUtil.compatible("r",r.getId())); //$NON-NLS-1$
                        	}
                            
                            // The predicate matches work items in this project area whose type is
                            // one of those types and whose internal resolution is one of the
                            // collected ids; with no types no query is built.
                            if (!types.isEmpty()) {
                            	p = model.projectArea()._eq(pa)._and(model.workItemType()._in(
                            	    types.toArray(new String[types.size()])))
                                    ._and(model.internalResolution()._in(res.toArray(new String[res.size()])));

                                ASTExpression expression = new ASTExpression(
                                        (IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(model)).filter(p),
                                        Collections.emptyList());
                                expression.setProjectArea(pa);
                                // The select clause sets the result columns: type, id, summary,
                                // state and resolution.
                                SelectClause santaClause = new SelectClause();
                                santaClause.addColumnIdentifiers(
                                        Arrays.asList(IWorkItem.TYPE_PROPERTY,IWorkItem.ID_PROPERTY,
                                                      IWorkItem.SUMMARY_PROPERTY, IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY));
                                fQuery = new Statement(santaClause, expression);
                            }
                            return Status.OK_STATUS;
                        }

                        public IStatus runInUI(IProgressMonitor monitor) {
                            if (fQuery == null) {
                                MessageDialog.openInformation(shell, Messages.ResolutionsPart_NO_TYPE_USING, 
                                		Messages.ResolutionsPart_NO_TYPES_BOUND);
                                return Status.OK_STATUS;
                            }
                            String message;
                            // For several resolutions the names are joined by binding pairs into
                            // the list message: with A, B and C the list becomes A, then bind(A,
                            // B), then bind of that with C.
                            if (resolutions.size() > 1) {
                                String resList = ""; //$NON-NLS-1$
                                for (WFResolution r: resolutions) {
                                	if (!resList.equals("")) { //$NON-NLS-1$
                                        resList = NLS.bind(Messages.ResolutionsPart_LIST_RESOLUTIONS, resList, r.getName());
                                	} else
                                        resList = r.getName();
                                }
                                message = NLS.bind(Messages.ResolutionsPart_ITEMS_USING_RESOLUTIONS, resList);
                            } else {
                                message = NLS.bind(Messages.ResolutionsPart_ITEMS_USING_RESOLUTION, resolutions.get(0).getName());
                            }
                            // Opens the query results in the active workbench window against the
                            // provider's repository, titled with the message above.
                            QueriesUI.showQueryResults(Workbench.getInstance().getActiveWorkbenchWindow(), 
                                    fPrefixProvider.getRepository(),
                                    pa, 
                                    message,
                                    fQuery);
                            return Status.OK_STATUS;                            
                        }
                        
                    };
                    // A user job, so Eclipse shows its progress to the user while the query is
                    // prepared.
                    job.setUser(true);
                    job.schedule();
                    break;
                }
                // Returns so that the project-area path never reaches the immediate removal below,
                // whichever button was chosen.
                return;
            }
            // Process templates have no stored work items to check, so resolutions are removed
            // without asking, marking the editor dirty for each one.
            for (WFResolution r: resolutions) {
                fWorkflow.removeResolution(r);
                setDirty();
            }
        }
    }

    /**
     * Detaches the listener from the previous workflow before attaching it to the new one, so the
     * old workflow's events no longer refresh this table; any non-workflow input clears the viewer
     * and GROUPS and disables the add button and table.
     */
    public void setInput(Object input) {
        if (fWorkflow != null)
            fWorkflow.removeWFChangeListener(fWFChangedListener);
        if (input instanceof WFWorkflow) {
            fWorkflow = (WFWorkflow) input;
            fWorkflow.addWFChangeListener(fWFChangedListener);
            // GROUPS is also set again before each dialog opens, since another part may replace it.
            GROUPS = fWorkflow.getStateGroups();
            fResolutionViewer.setInput(fWorkflow);
        } else {
            fWorkflow = null;
            GROUPS = null;
            fResolutionViewer.setInput(null);
        }
        aerButtonsAndContext.updateAddButtonAndTableEnablement(fResolutionViewer, fWorkflow != null);
    }
    
    /**
     * Scans every workflow's resolutions and compares iconPath with the part of each icon after
     * its first colon; for example an icon "x:icons/fixed.gif" matches iconPath "icons/fixed.gif",
     * while icons without a colon never match. Returns one formatted resolution and workflow entry
     * per match, or an empty list.
     */
    public List<String> getIconUsage(String iconPath) {
        // check all resolutions for iconPath in any workflow
        Iterator<WFWorkflow> it = fReflowableContainer.getAllCategories().iterator();
        List<String> resolutionsUsingIcon = new ArrayList<String>();
        while (it.hasNext()) {
            WFWorkflow currentWorkflow = it.next();
            Iterator<WFResolution> wIt = currentWorkflow.getResolutions().iterator();
            while (wIt.hasNext()) {
            	WFResolution currentResolution = wIt.next();
                String icon = currentResolution.getIcon();
                if (icon != null) {
                    int colon = currentResolution.getIcon().indexOf(':');
                    if (colon != -1) {
                        if (iconPath.equals(icon.substring(colon + 1)))
                            resolutionsUsingIcon.add(NLS.bind(Messages.ResolutionsPart_RESOLUTION_WORKFLOW,
                                            currentResolution.getName(), currentWorkflow.getName()));
                    }
                }
            }
        }
        return resolutionsUsingIcon;
    }

    /**
     * Frees the images owned by the resource manager; nulling it makes a second dispose skip this
     * step.
     */
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        super.dispose();
    }
    
    /**
     * The new list is what later dialogs receive; dialogs already open keep the list they were
     * given.
     */
    public void setTeamFormPartsInSameAspectEditor(List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
        fTeamFormPartsInSameAspectEditor = teamFormPartsInSameAspectEditor;
    }
        
    /**
     * Static, so it reaches the part's state groups only through GROUPS; its fields keep the
     * entered values after the widgets are disposed, and the getters read those fields.
     */
    static class AddEditResolutionDialog extends ProcessAttachmentIconSelectionDialog {
        Text fNameField;
        Text fExternalURIField;
        Text fDescriptionField;
        String fDescription;
        String fExternalURI;
        String fName;
        Combo fGroupCombo;
        
        protected WFStateGroup fGroup;
        
        protected AddEditResolutionDialog(Shell parentShell, String title, String name,
        		String externalURI, String description, WFStateGroup group, String iconUrl, IPrefixProvider prefixProvider,
        		ResourceManager resourceManager, List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
            super(parentShell, title, iconUrl, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
            fName = name;
            fExternalURI = externalURI;
            fDescription = description;
            fGroup = group;
            // Checks run in order and the first failure wins: empty name and invalid URI are
            // errors, a missing or NONE group and a missing icon are warnings, so a missing group
            // warning hides a missing icon warning.
            setValidator(new IDialogValidator() {
               public IStatus isValid() {
                   // The modify listener keeps fName equal to the field text, so this effectively
                   // tests the current text; a name of only spaces trims to "" and gives the
                   // error, and before the field exists no error is raised.
                   if ((fName == null || "".equals(fName.trim())) && fNameField != null && !fNameField.isDisposed()) { //$NON-NLS-1$
                       String n = fNameField.getText();
                       if (n.trim().equals("")) { //$NON-NLS-1$
                           return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ResolutionsPart_EMPTY_NAME); //$NON-NLS-1$
                       }
                   }
                   // A blank external URI is accepted; only a non-blank one is checked with
                   // isValidExternalURI.
                   if ((fExternalURI != null  && !fExternalURI.trim().isEmpty() && fExternalURIField != null && !fExternalURIField.isDisposed())) {
                       String n = fExternalURIField.getText().trim();
                       if (!AspectEditorUtil.isValidExternalURI(n)) {
                    	   return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ResolutionsPart_INVALID_EXTERNAL_URI); //$NON-NLS-1$
                       }
                   } 
                   if (fGroup == null || fGroup.equals(WFStateGroup.NONE_GROUP)) {
                	   return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.StatesPart_NO_GROUP);
                   }
                   if (getIconUrl() == null) {
                       return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.ResolutionsPart_NO_ICON);
                   }
                   return Status.OK_STATUS;
                }});
            }
        
        /**
         * Copies the name from the field before super.okPressed closes the dialog and disposes the
         * widgets.
         */
        protected void okPressed() {
            fName = fNameField.getText();
            super.okPressed();
        }
        
        /**
         * Runs the validator again so the missing-icon warning appears or clears as soon as the
         * icon changes.
         */
        protected void iconChanged() {
            validate();
        }
        
        /**
         * fName is non-null after OK, since okPressed sets it from the field.
         */
        public String getName() {
            return fName.trim();
        }
        
        /**
         * Returns null only when no description was given and the field was never edited;
         * otherwise the trimmed text.
         */
        public String getDescription() {
            if (fDescription != null)
                return fDescription.trim();
            return fDescription;
        }
        
        public String getExternalURI() {
            if (fExternalURI != null)
                return fExternalURI.trim();
            return fExternalURI;
        }

        public WFStateGroup getGroup() {
        	return fGroup;
        }


        protected void createUpperDialogPart(Composite parent) {
            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.ResolutionsPart_NAME);
            l.setLayoutData(new GridData());
            
            fNameField = new Text(parent, SWT.BORDER);
            if (fName != null)
                fNameField.setText(fName);
            fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            fNameField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    fName = fNameField.getText();
                    validate();
                }
            });
            
            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ResolutionsPart_EXTERNAL_URI);
            l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
            
            fExternalURIField = new Text(parent, SWT.BORDER | SWT.WRAP);
            if (fExternalURI != null)
                fExternalURIField.setText(fExternalURI);
            fExternalURIField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            fExternalURIField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    fExternalURI = fExternalURIField.getText();
                    validate();
                }
            });
            
            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ResolutionsPart_DESCRIPTION);
            l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
            
            fDescriptionField = new Text(parent, SWT.BORDER | SWT.WRAP);
            if (fDescription != null)
                fDescriptionField.setText(fDescription);
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
            GC gc = new GC(l);
            // Sizes the description field to two lines of the label's font; the GC is disposed
            // right after because it holds a native resource.
            data.heightHint = Dialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 2);
            gc.dispose();
            fDescriptionField.setLayoutData(data);
            fDescriptionField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    fDescription = fDescriptionField.getText();
                    // no validation needed
                }
            });
            
            l = new Label(parent, SWT.NONE);
            l.setText(Messages.StatesPart_GROUP);
            l.setLayoutData(new GridData());
            
            fGroupCombo = new Combo(parent, SWT.READ_ONLY);
            AspectEditorUtil.adaptCombo(fGroupCombo);
            fGroupCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            // Combo entries are added in GROUPS order, so selection index i names GROUPS.get(i).
            fGroupCombo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    int index = fGroupCombo.getSelectionIndex();                    
                    fGroup = GROUPS.get(index);
                    validate();
                }
            });
            // Fills the combo from the static GROUPS, which addEvent, editEvent or setInput set
            // before the dialog opened.
            for (WFStateGroup g : ResolutionsPart.GROUPS) {
                fGroupCombo.add(g.getName());
            }
            // Preselects the current group, or the first entry when there is none or it is not in
            // GROUPS; a programmatic select fires no selection event, so fGroup stays null in the
            // add dialog until the user picks a group, and the validator warns about it.
            int index = -1;
            if (fGroup != null) {
                index = ResolutionsPart.GROUPS.indexOf(fGroup);
            }
            if (index == -1) {
                index = 0;
            }
            fGroupCombo.select(index);
            
        }
    }

}
