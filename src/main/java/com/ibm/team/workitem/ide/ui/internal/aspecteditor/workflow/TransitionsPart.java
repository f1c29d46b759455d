/*
 * Builds a transition grid for a workflow. A header row lists the target states, and each source
 * state gets a row of read-only combos that choose which action leads from that state to each
 * other state. setInput attaches a change listener to the workflow and rebuilds the grid. The
 * listener posts its work to the UI thread, where it either refreshes one column title and row,
 * refreshes combo contents, or rebuilds everything. Choosing a combo entry replaces the source
 * state's actions toward that column's state with the chosen or newly named action, then marks the
 * tracker dirty. createContent must run before setInput, because createTransitions uses
 * fTransitionsContainer without a null check.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form part that fills its space in both directions, because its grid of state-by-state combos
 * grows with the number of states.
 */
public class TransitionsPart extends TeamFormPart {
    
    /**
     * Owns every image fetched for state and action icons, backed by the global JFace resources;
     * dispose releases it and then sets the field to null.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources()); 
    
    private Composite fTransitionsContainer;
    /**
     * First entry of every combo's value set; it stands for no transition and is stored as a null
     * action when selected.
     */
    private static final String ACTION_NONE = Messages.TransitionsPart_NONE_ENTRY;
    /**
     * Last entry of every combo's value set; selecting it opens a naming dialog instead of being
     * stored itself.
     */
    static final String NEW_ACTION = Messages.TransitionsPart_NEW_ACTION_ENTRY;
    
    /**
     * Events may arrive off the UI thread, so all widget work is posted with asyncExec. The
     * disposed check runs inside the runnable because the part can be disposed between posting and
     * running.
     */
    private WFChangeListener fWFChangedListener = new WFChangeListener() {
        @Override
        public void wfChanged(final WFChangeEvent event) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Only the first matching branch runs, checked in the order states, actions,
                    // workflow. A changed state refreshes just its column title and row. An action
                    // event carrying an action refreshes combos, and one carrying a state rebuilds
                    // the grid.
                    if (event.affects("states") && fTransitionsContainer != null && !fTransitionsContainer.isDisposed()) { //$NON-NLS-1$
                        if (event.getData() instanceof WFState)
                            updateTransitionStates((WFState) event.getData());
                    } else if (event.affects("actions") && fTransitionsContainer != null && !fTransitionsContainer.isDisposed()) { //$NON-NLS-1$
                        if (event.getData() instanceof WFAction)
                            updateTransitionActions((WFAction) event.getData());
                        else if (event.getData() instanceof WFState)
                            createTransitions();
                    } else if (event.affects("workflow") && fTransitionsContainer != null && !fTransitionsContainer.isDisposed()) { //$NON-NLS-1$
                        // States added or removed change the column count, so the whole grid is
                        // rebuilt and the editor is asked to reflow; an action carried by a
                        // workflow event only refreshes combos.
                        if (event.getData() instanceof WFState || event.getData() instanceof Collection) {
                            createTransitions();
                            fReflowableContainer.needReflow();
                        } else if (event.getData() instanceof WFAction) {
                            updateTransitionActions((WFAction) event.getData());
                        }
                    }
                }
            });
        }
    };
    
    private IProcessContainerWorkingCopy fContainer;
    private IDirtyStateTracker fTracker;
    private WFWorkflow fWorkflow;
    private WorkflowAspectEditor fReflowableContainer;
    
    /**
     * Lookup from state to its row; createTransitions replaces it on every rebuild, so it only
     * ever holds entries for the widgets currently shown.
     */
    private Map<WFState, StateEntry> fStateEntries = new HashMap<WFState, StateEntry>();
    /**
     * Lookup from state to its header cell, replaced together with fStateEntries on each rebuild.
     */
    private Map<WFState, ColumnTitleEntry> fColumnTitleEntries = new HashMap<WFState, ColumnTitleEntry>();

    TransitionsPart(IProcessContainerWorkingCopy processContainer, IDirtyStateTracker tracker, WorkflowAspectEditor reflowable) {
        this.fContainer = processContainer;
        this.fTracker = tracker;
        this.fReflowableContainer = reflowable;
    }
    
    /**
     * Every edit made through a combo reports here, so the tracker learns the workflow has unsaved
     * changes.
     */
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
    
    /**
     * Nests a horizontally scrolling composite, with a 600 pixel width hint, around
     * fTransitionsContainer. The grid itself is not built here; setInput builds it.
     */
    @Override
    public void createContent(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        GridData data;
        GridLayout layout;

        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 5;
        parent.setLayout(layout);
        
        ScrolledComposite c = new ScrolledComposite(parent, SWT.H_SCROLL);
        toolkit.adapt(c);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        c.setLayoutData(data);
        
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        c.setLayout(layout);
        
        fTransitionsContainer = toolkit.createComposite(c);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        fTransitionsContainer.setLayoutData(data);
        
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        fTransitionsContainer.setLayout(layout);
        
        // When focus leaves the grid, its size is recomputed so the scrolled area matches any
        // width changes from edits.
        fTransitionsContainer.addListener(SWT.FocusOut, new Listener(){
            public void handleEvent(Event event) {
                updateScrolledComposite();
            }
        });
                
        c.setContent(fTransitionsContainer);
    }
    
    /**
     * The scrolled composite does not size its content here, so the container is set to its
     * preferred size and laid out again. This runs after every rebuild and every text or value-set
     * change.
     */
    private void updateScrolledComposite() {
        fTransitionsContainer.setSize(fTransitionsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        fTransitionsContainer.layout();
    }
    
    /**
     * Returns the workflow actions whose target is this exact state object, in workflow order;
     * these are a column's choices. An empty result still gives a combo the two fixed entries.
     */
    private List<WFAction> getActionsForEndstat(WFState state) {
        List<WFAction> actions = new ArrayList<WFAction>();
        for (WFAction action : fWorkflow.getActions()) {
            if (action.getTargetState() == state)
                actions.add(action);
        }
        return actions;
    }
    
    /**
     * Returns only the first of the source state's actions that targets toState, compared by
     * identity, or null when there is none.
     */
    private WFAction getActionFromStateToState(WFState fromState, WFState toState) {
        for (WFAction action : fromState.getActions()) {
            if (action.getTargetState() == toState)
                return action;
        }
        return null;
    }

    /**
     * Disposes all old widgets and resets both maps before building anew. With no workflow it
     * stops there, leaving an empty container.
     */
    private void createTransitions() {
        for (Control cont : fTransitionsContainer.getChildren()) {
            cont.dispose();
        }
        fStateEntries = new HashMap<WFState, StateEntry>();
        fColumnTitleEntries = new HashMap<WFState, ColumnTitleEntry>();
        if (fWorkflow == null)
            return;
        
        FormToolkit toolkit = getSite().getToolkit();
        
        List<WFState> states = fWorkflow.getStates();
        
        Collator coll = CollatorCache.getInstance();
        coll.setStrength(Collator.SECONDARY);
        
        Composite body = toolkit.createComposite(fTransitionsContainer);
        // Uses states.size()+1 equal-width columns, and GridLayout fills them in creation order.
        // With three states: four columns, row one holds the corner and three titles, then each
        // state adds one name cell and three transition cells.
        GridLayout l = new GridLayout(states.size() + 1, true);
        l.verticalSpacing = 0;
        l.horizontalSpacing = 0; 
        body.setLayout(l);
        body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        
        // Corner cell: the from label sits bottom-left and the to label top-right, marking rows as
        // sources and columns as targets.
        Composite t = toolkit.createComposite(body);
        t.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 5;
        layout.marginWidth = 3; 
        layout.marginHeight = 2;
        layout.verticalSpacing = 0;
        t.setLayout(layout);
        Label ll = toolkit.createLabel(t, Messages.TransitionsPart_FROM);
        ll.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, true));
        
        ll = toolkit.createLabel(t, Messages.TransitionsPart_TO);
        ll.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, true));
        
        // Every column title must be created before any row, otherwise the header cells would
        // interleave with row cells in the grid order.
        for (WFState s : states) {
            ColumnTitleEntry entry = new ColumnTitleEntry(s);
            fColumnTitleEntries.put(s, entry);
            entry.createContent(body);
        }
        
        for (WFState s : states) {
            StateEntry entry = new StateEntry(s);
            fStateEntries.put(s, entry);
            entry.createContent(body);
        }
        
        updateScrolledComposite();
    }
    
    /**
     * A state missing from the maps, for example one not yet in a rebuild, is silently ignored.
     */
    private void updateTransitionStates(WFState affectedState) {      
        ColumnTitleEntry cView = fColumnTitleEntries.get(affectedState);
        if (cView != null)
            cView.refresh();
        StateEntry entry = fStateEntries.get(affectedState);
        if (entry != null)
            entry.refresh();
    }
    
    /**
     * Each row decides per column whether the action concerns it, so every row is asked.
     */
    private void updateTransitionActions(WFAction affectedAction) {
        for (StateEntry entry : fStateEntries.values())
            entry.refreshAction(affectedAction);
    }
    
    /**
     * Header cell for one target state, showing its icon and name.
     */
    private class ColumnTitleEntry {
        
        private WFState fState;
        private Label fImage;
        private Label fName;
        
        public ColumnTitleEntry(WFState state) {
            this.fState = state;
        }
        
        public void createContent(Composite body) {
            FormToolkit toolkit = getSite().getToolkit();
            
            Composite c = toolkit.createComposite(body, SWT.BORDER);
            c.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 3; 
            layout.marginWidth = 0;
            c.setLayout(layout);
            
            fImage = toolkit.createLabel(c, null);
            fImage.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
            updateStateImage();
            
            fName = toolkit.createLabel(c, fState.getName());
            fName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        }
        
        /**
         * Reloads the icon and name after the state changes, then resizes because the name length
         * may differ.
         */
        public void refresh() {
            updateStateImage();
            fName.setText(fState.getName());
            updateScrolledComposite();
        }

        /**
         * If the icon is not ready yet, the callback fetches it again later and skips the work
         * when the label is already disposed. A state without an icon shows the empty placeholder
         * image.
         */
        private void updateStateImage() {
            if (fState.getIcon() != null) {
                fImage.setImage(AspectEditorUtil.getImage(
                        fContainer,
                        fState.getIcon(),
                        fResourceManager,
                        new Runnable() {
                            public void run() {
                                if (fImage == null || fImage.isDisposed()) {
                                    return;
                                }
                                fImage.setImage(AspectEditorUtil.getImage(
                                        fContainer,
                                        fState.getIcon(),
                                        fResourceManager,
                                        null));
                            }
                        }));
            } else
                fImage.setImage(JazzResources.getImage(fResourceManager, ImagePool.EMPTY_ICON, null));
        }
        
    }
    
    
    /**
     * One grid row for a source state: a name cell, then one cell per target state. fComboCache
     * maps each target state to its combo; the diagonal cell has no combo.
     */
    private class StateEntry {
        private WFState fState;
        private Map<WFState, DecoratedCombo> fComboCache = new HashMap<WFState, DecoratedCombo>();
        private Label fImage;
        private Label fName;
        
        public StateEntry(WFState state) {
            this.fState = state;
        }
        
        /**
         * Unlike the header cell, a null icon leaves the previous image in place, and any
         * exception while loading the icon is swallowed.
         */
        public void refresh() {
            try {
                if (fState.getIcon() != null) {
                    fImage.setImage(AspectEditorUtil.getImage(
                            fContainer,
                            fState.getIcon(),
                            fResourceManager,
                            new Runnable() {
                                public void run() {
                                    if (fImage == null || fImage.isDisposed()) {
                                        return;
                                    }
                                    fImage.setImage(AspectEditorUtil.getImage(
                                            fContainer,
                                            fState.getIcon(),
                                            fResourceManager,
                                            null));
                                }
                            }));
                }
            } catch (Exception e) {/*no icon*/} 

            fName.setText(fState.getName());
            updateScrolledComposite();
        }
        
        /**
         * Rebuilds a combo's choices when the affected action is a current candidate for that
         * column or is already listed. That covers actions added, renamed, retargeted or removed.
         * Layout is none, candidates, new; two candidates give four entries. A shown action that
         * no longer targets the column is reset to none.
         */
        public void refreshAction(WFAction affectedAction) {
            for (WFState s : fWorkflow.getStates()) {
                List<WFAction> candidates = getActionsForEndstat(s);
                
                DecoratedCombo combo = fComboCache.get(s);
                if (combo != null && 
                        (candidates.contains(affectedAction) || Arrays.asList(combo.getValueSet()).contains(affectedAction))) {
                    Object[] valueSet = new Object[candidates.size() + 2];
                    valueSet[0] = ACTION_NONE;
                    for (int i=0; i < candidates.size(); i++)
                        valueSet[i+1] = candidates.get(i);
                    valueSet[valueSet.length - 1] = NEW_ACTION;
                    combo.setValueSet(valueSet);
                    if (combo.getValue() == affectedAction && !candidates.contains(affectedAction))
                        combo.setValue(ACTION_NONE);
                    updateScrolledComposite();
                }
            }
        }
        
        public void createContent(Composite parent) {
            // Starts a fresh cache so combos from an earlier build are never refreshed.
            fComboCache = new HashMap<WFState, DecoratedCombo>();
            FormToolkit toolkit = getSite().getToolkit();
            
            Composite c = toolkit.createComposite(parent, SWT.BORDER);
            c.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 0; 
            layout.marginWidth = 0;
            c.setLayout(layout);
            
            fImage = toolkit.createLabel(c, null);
            fImage.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, true));
            
            try {
                if (fState.getIcon() != null) {
                    fImage.setImage(AspectEditorUtil.getImage(
                            fContainer,
                            fState.getIcon(),
                            fResourceManager,
                            new Runnable() {
                                public void run() {
                                    if (fImage == null || fImage.isDisposed()) {
                                        return;
                                    }
                                    fImage.setImage(AspectEditorUtil.getImage(
                                            fContainer,
                                            fState.getIcon(),
                                            fResourceManager,
                                            null));
                                }
                            }));
                }
            } catch (Exception e) {/*no icon*/} 
            
            fName = toolkit.createLabel(c, fState.getName());
            fName.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
            
            // One cell per target state, including the state itself, so every row has exactly one
            // cell per column.
            for (WFState s : fWorkflow.getStates()) {
                List<WFAction> candidates = getActionsForEndstat(s);

                Object[] valueSet = new Object[candidates.size() + 2];
                valueSet[0] = ACTION_NONE;
                for (int i=0; i < candidates.size(); i++)
                    valueSet[i+1] = candidates.get(i);
                valueSet[valueSet.length - 1] = NEW_ACTION;
                
                Composite e = toolkit.createComposite(parent);
                e.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
                layout = new GridLayout();
                layout.marginHeight = 1; 
                layout.marginWidth = 1;
                e.setLayout(layout);

                // The diagonal cell gets a plain label; continue skips the combo, so the cache has
                // no entry for the row's own state.
                if (s == fState) { /* Same State */
                    Label l = toolkit.createLabel(e, NLS.bind(Messages.TransitionsPart_ACTION_NONE_ENTRY, ACTION_NONE));
                    l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
                    continue;
                }
                
                final WFState endstate = s;
                // The existing transition, if any, is preselected further down.
                WFAction act = getActionFromStateToState(fState, s);
                
                final DecoratedCombo combo = new DecoratedCombo(e, SWT.READ_ONLY, 5);
                // The combo has no visible label, so its accessible name is built from the source
                // and target state names.
                combo.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                    public void getName(AccessibleEvent e) {
                        if (e.childID == ACC.CHILDID_SELF) {
                            e.result = NLS.bind(Messages.TransitionsPart_STATE_TRANSITION_ACCESSIBLE_COMBO_NAME, fState.getName(), new Object[] { endstate.getName() });
                        }
                    }
                });
                toolkit.adapt((Composite) combo.getLayoutControl());
                toolkit.adapt(combo.getCombo(), true, false);
                toolkit.adapt(combo.getImageControl(), false, false);
                fComboCache.put(s, combo);
                // Plain strings, which are the two fixed entries, display as they are, and actions
                // display by name. An action icon that loads later fires a label change for that
                // element so the combo repaints it; anything without an icon gets the empty
                // placeholder.
                combo.setLabelProvider(new LabelProvider(){
                    @Override
                    public String getText(Object element) {
                        if (element instanceof String)
                            return (String) element;
                        if (element instanceof WFAction)
                            return ((WFAction) element).getName();
                        return null;
                    }
                    
                    @Override
                    public Image getImage(Object element) {
                        Image img = null;
                        if (element instanceof WFAction && ((WFAction) element).getIcon() != null)
                            img = getImage(element, ((WFAction) element).getIcon());
                        if (img == null)
                            img = JazzResources.getImage(fResourceManager, ImagePool.EMPTY_ICON, null);
                        return img;
                    }
                    
                    private Image getImage(final Object element, String temp) {
                        return AspectEditorUtil.getImage(
                                fContainer,
                                temp,
                                fResourceManager,
                                new Runnable() {
                                    public void run() {
                                       fireChanged(element);
                                    }
                                });
                    }
                    
                    private void fireChanged(Object element) {
                        fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
                    }
                });
                combo.setValueSet(valueSet);
                
                // Shows the current transition, or none when the source state has no action toward
                // this column.
                if (act != null) 
                    combo.setValue(act);
                else 
                    combo.setValue(ACTION_NONE);
                
                
                // Makes the selected entry the single transition from this row's state to the
                // column's state. For the none entry, act stays null.
                combo.addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        Object sel = ((IStructuredSelection) event.getSelection()).getFirstElement();
                        WFAction act;
                        if (sel instanceof WFAction) {
                            act = (WFAction) sel;
                            String desc = act.getDescription();
                            // An empty description is treated like none, so no blank tooltip
                            // appears.
                            if ("".equals(desc)) //$NON-NLS-1$
                                desc = null;
                            combo.getCombo().setToolTipText(desc);
                        } else {
                            act = null;
                            combo.getCombo().setToolTipText(null);
                            // The dialog rejects blank or whitespace-only names. On OK a new
                            // action with a generated id, targeting the column's state, is added
                            // to the workflow and selected.
                            if (sel.equals(NEW_ACTION)) {
                                InputDialog inputDialog = new InputDialog(fTransitionsContainer.getShell(), 
                                        Messages.TransitionsPart_ACTION_NAME, 
                                        Messages.TransitionsPart_SPECIFY_NAME, 
                                        Messages.TransitionsPart_SPECIFY_NAME_FOR_NEW_ACTION, 
                                        new IInputValidator() {
                                            public String isValid(String newText) {
                                                if (newText == null || newText.trim().length() == 0) {
                                                    return Messages.TransitionsPart_SPECIFY_NAME_FOR_ACTION;
                                                }
                                                return null;
                                            }
                                        });
                                if (inputDialog.open() == InputDialog.OK) {
                                    String name = inputDialog.getValue();
                                    act = new WFAction(fWorkflow, fWorkflow.generateActionId(), name, null, null);
                                    act.setTargetState(endstate);
                                    fWorkflow.addAction(act);
                                    combo.setValue(act);
                                } else {
                                    // On cancel the previous choice is restored and the method
                                    // returns, leaving the state's actions and the dirty flag
                                    // untouched.
                                    Object prev = getActionFromStateToState(fState, endstate);
                                    if (prev == null)
                                        prev = ACTION_NONE;
                                    combo.setValue(prev);
                                    return;
                                }
                            } 
                        }
                        // Matching actions are gathered first and removed afterwards, so the list
                        // is not changed while the loop walks it.
                        List<WFAction> toRemove = new ArrayList<WFAction>();
                        for (WFAction action : fState.getActions()) {
                            if (action.getTargetState().equals(endstate))
                                toRemove.add(action);
                        }
                        fState.getActions().removeAll(toRemove);
                        fState.addAction(act);
                        setDirty();
                    }
                });
                combo.getLayoutControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            }
        }
    }
    
    /**
     * The grid is disabled while no workflow is set; a disposed or not-yet-created container is
     * skipped.
     */
    private void updateEnablement() {
        if (fTransitionsContainer != null && !fTransitionsContainer.isDisposed()) {
            fTransitionsContainer.setEnabled(fWorkflow != null);
        }
    }
    
    /**
     * Detaches from the old workflow first so its events stop rebuilding this part. Any input that
     * is not a workflow, null included, clears the grid.
     */
    @Override
    public void setInput(Object input) {
        if (fWorkflow != null)
            fWorkflow.removeWFChangeListener(fWFChangedListener);
        if (input instanceof WFWorkflow) {
            fWorkflow = (WFWorkflow) input;
            fWorkflow.addWFChangeListener(fWFChangedListener);
            createTransitions();
        } else {
            fWorkflow = null;
            createTransitions();
        }
        updateEnablement();
    }
    
    /**
     * Setting the field to null after disposal keeps a second dispose call from disposing the
     * manager again.
     */
    @Override
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        super.dispose();
    }
}
