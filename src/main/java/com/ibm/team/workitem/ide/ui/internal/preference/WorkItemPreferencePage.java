/*
 * Builds a workbench preference page of spinners for iteration and category history sizes and
 * check boxes for several work item UI options, reading each current value from one of two plugin
 * preference stores. createContents builds all widgets and keeps the root composite in fControl
 * for size computation. performDefaults only resets the widgets, and performOk writes every
 * widget's value back to its store. The two iteration spinners rewrite each other's bounds on
 * selection so the history count stays within the maximum shown. Each callback checks a widget for
 * null and disposal before using it, so a missing or disposed widget is simply skipped.
 */
package com.ibm.team.workitem.ide.ui.internal.preference;

import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.DefaultHyperlinkHandler;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class WorkItemPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	public static final String PAGE_ID = "com.ibm.team.workitem.ide.ui.workitemPage"; //$NON-NLS-1$
	
	private Button fActiveWorkItemButton;
	private Button fAttachmentButton;
	/**
	 * Count of recently used categories, limited to 0 through 30 and stored in the RCP plugin
	 * store.
	 */
	private Spinner fCategorySize;
	/**
	 * Maximum iterations shown, 0 through 30; its selection becomes the upper bound of
	 * fTargetHistorySize whenever it changes.
	 */
	private Spinner fTargetSize;
	/**
	 * Count of recently used iterations; after it changes, its selection becomes the lower bound
	 * of fTargetSize.
	 */
	private Spinner fTargetHistorySize;
	
	/**
	 * Root composite, assigned only at the end of createContents, so doComputeSize sees null
	 * before the page is built.
	 */
	private Control fControl;
	private Button fQuickSearchButton;
	private Button fReuseEditorButton;
	private Button fExternalOpenButton;
	private Button fFilterIterationButton;
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
    	Composite c = new Composite(parent, SWT.NONE);
    	c.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    	c.setLayout(new GridLayout());
    	Group iterationGroup = new Group(c, SWT.NONE);
    	iterationGroup.setText(Messages.WorkItemPreferencePage_ITERATION_GROUP_LABEL);
    	iterationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    	// Two columns let each helper below place a label and its spinner on one row.
    	GridLayout iterationLayout = new GridLayout(2, false);
    	iterationGroup.setLayout(iterationLayout);
    	// Creation order sets row order only, because each spinner listener reads the other field
    	// when a selection event fires, after both exist.
    	iterationSelectionSize(iterationGroup);
    	iterationSelectionHistorySize(iterationGroup);
    	filterCompletedIterations(iterationGroup);
    	
    	// A plain composite rather than a group, with all margins zeroed so its label and spinner
    	// add no inset of their own inside c.
    	Composite categoryGroup = new Composite(c, SWT.NONE);
    	categoryGroup.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    	GridLayout categoryLayout = new GridLayout(2, false);
    	categoryLayout.marginBottom = 0;
    	categoryLayout.marginTop = 0;
    	categoryLayout.marginWidth = 0;
    	categoryLayout.marginHeight = 0;
    	categoryGroup.setLayout(categoryLayout);
    	categorySelectionHistorySize(categoryGroup);

    	activeWorkitemTrim(c);
    	quickSearchTrim(c);
    	attachmentDialogWarning(c);
    	externalOpenDialogWarning(c);
    	reuseWorkItemEditor(c);
		
    	// The dialog font is applied before fControl is recorded, so later size computations
    	// measure the final font.
    	applyDialogFont(c);
    	fControl=c;
		// The help listener goes on parent, so help requests anywhere in the page resolve to this
		// context id.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.ide.ui.work_item_preference_page"); //$NON-NLS-1$
		return c;
    }

	private void categorySelectionHistorySize(Composite parent) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(Messages.WorkItemPreferencePage_RECENTLY_USED_CATEGORIES);
		fCategorySize = new Spinner(parent, SWT.BORDER);
		// Spinner.setValues takes selection, minimum, maximum, digits, increment and page
		// increment, so this spinner allows 0 to 30 in steps of 1, or 5 per page.
		fCategorySize.setValues(WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(
		        "com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size"), 0, 30, 0, 1, 5); //$NON-NLS-1$
	}

	private void iterationSelectionHistorySize(Composite parent) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(Messages.WorkItemPreferencePage_RECENTLY_USED_ITERATIONS);
		fTargetHistorySize = new Spinner(parent, SWT.BORDER);
		int currentHistorySize = WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(
		        "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"); //$NON-NLS-1$
        // The history spinner's initial maximum is the stored maximum-shown value, e.g. a stored
        // 10 limits the history to 0 through 10 from the start.
        int currentMaxSize = WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getInt(
                "com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size"); //$NON-NLS-1$
		fTargetHistorySize.setValues(currentHistorySize, 0, currentMaxSize, 0, 1, 5);
		// Raising the history count lifts fTargetSize's minimum; e.g. history set to 8 with 10
		// shown gives fTargetSize a range of 8 to 30, so it can't drop below the history.
		fTargetHistorySize.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent evt) {
		        fTargetSize.setValues(fTargetSize.getSelection(), fTargetHistorySize.getSelection(),
		                30, 0, 1, 5);
		    }
		});
	}

	private void iterationSelectionSize(Composite parent) {
	    Label l = new Label(parent, SWT.NONE);
	    l.setText(Messages.WorkItemPreferencePage_MAX_SHOWN_ITERATIONS);
		fTargetSize = new Spinner(parent, SWT.BORDER);
		int currentMaxSize = WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getInt(
                "com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size"); //$NON-NLS-1$
		// The minimum starts at 0 and is raised only once fTargetHistorySize fires a selection
		// event.
		fTargetSize.setValues(currentMaxSize, 0, 30, 0, 1, 5);
        // Each change to the maximum shown becomes the history spinner's upper bound; e.g.
        // choosing 12 lets the history range from 0 to 12.
        fTargetSize.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                fTargetHistorySize.setValues(fTargetHistorySize.getSelection(), 0, fTargetSize
                        .getSelection(), 0, 1, 5);
            }
        });
	}

	private void attachmentDialogWarning(Composite parent) {
		fAttachmentButton = new Button(parent, SWT.CHECK);
		fAttachmentButton.setText(Messages.WorkItemPreferencePage_ATTACHMENT_WARNING);
        fAttachmentButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		fAttachmentButton.setSelection(WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getBoolean(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG));
	}

	private void externalOpenDialogWarning(Composite parent) {
        fExternalOpenButton = new Button(parent, SWT.CHECK);
        fExternalOpenButton.setText(Messages.WorkItemPreferencePage_SHOW_OPEN_EXTERNAL_WARNING_DIALOG);
        fExternalOpenButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fExternalOpenButton.setSelection(WorkItemIDEUIPlugin.getDefault().getPreferenceStore()
                .getBoolean(DefaultHyperlinkHandler.SHOW_EXTERNAL_OPEN_WARNING_DIALOG));
	}
	
    private void activeWorkitemTrim(Composite parent) {
        fActiveWorkItemButton = new Button(parent, SWT.CHECK);
        fActiveWorkItemButton.setText(Messages.WorkItemPreferencePage_CURRENT_WORK_TRIM);
        fActiveWorkItemButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fActiveWorkItemButton.setSelection(isActiveWorkItemTrimVisible());
    }

    private void quickSearchTrim(Composite parent) {
    	fQuickSearchButton = new Button(parent, SWT.CHECK);
    	fQuickSearchButton.setText(Messages.WorkItemPreferencePage_SHOW_QUICK_SEARCH_TRIM);
    	fQuickSearchButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    	fQuickSearchButton.setSelection(WorkItemRCPUIPlugin.getDefault().getQuickSearchTrimVisibilityPreference());
    }
    
    private void reuseWorkItemEditor(Composite parent) {
    	fReuseEditorButton = new Button(parent, SWT.CHECK);
    	fReuseEditorButton.setText(Messages.WorkItemPreferencePage_REUSE_WORKITEM_EDITOR);
    	fReuseEditorButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    	fReuseEditorButton.setSelection(WorkItemRCPUIPlugin.getDefault().getReuseWorkItemEditorPref());
    }

    private void filterCompletedIterations(Composite parent) {
    	fFilterIterationButton = new Button(parent, SWT.CHECK);
    	fFilterIterationButton.setText(Messages.WorkItemPreferencePage_FILTER_COMPLETED_ITERATIONS);
    	fFilterIterationButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    	// IPreferenceStore.contains is false when the key has neither a value nor a default;
    	// getBoolean would then answer false, so true is registered as the default first.
    	if (!WorkItemRCPUIPlugin.getDefault().getPreferenceStore().contains("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted")) { //$NON-NLS-1$
           WorkItemRCPUIPlugin.getDefault().getPreferenceStore()
                   .setDefault("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted", true); //$NON-NLS-1$
    	}
    	fFilterIterationButton.setSelection(WorkItemRCPUIPlugin.getDefault().getPreferenceStore()
    	        .getBoolean("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted")); //$NON-NLS-1$
    }
 
    /* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Only widget selections change here; nothing reaches a store until performOk runs.
		if (fAttachmentButton!=null&&!fAttachmentButton.isDisposed()) {
			fAttachmentButton.setSelection(WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG));
		}
		if (fExternalOpenButton!=null&&!fExternalOpenButton.isDisposed()) {
            fExternalOpenButton.setSelection(WorkItemIDEUIPlugin.getDefault().getPreferenceStore()
                    .getDefaultBoolean(DefaultHyperlinkHandler.SHOW_EXTERNAL_OPEN_WARNING_DIALOG));
		}
		if (fCategorySize!=null&&!fCategorySize.isDisposed()) {
			fCategorySize.setSelection(WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getDefaultInt(
			        "com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size")); //$NON-NLS-1$
		}
        // Spinner.setSelection adjusts an out-of-range value into the spinner's current bounds,
        // and the bounds set by the coupling listeners are left as they are.
        if (fTargetSize!=null&&!fTargetSize.isDisposed()) {
            fTargetSize.setSelection(WorkItemIDEUIPlugin.getDefault().getPreferenceStore()
                    .getDefaultInt("com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size")); //$NON-NLS-1$
        }
        if (fTargetHistorySize!=null&&!fTargetHistorySize.isDisposed()) {
            fTargetHistorySize.setSelection(WorkItemRCPUIPlugin.getDefault().getPreferenceStore()
                    .getDefaultInt("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size")); //$NON-NLS-1$
        }
        // These four check boxes reset to a fixed true instead of reading a store default.
        if (fActiveWorkItemButton != null && !fActiveWorkItemButton.isDisposed()) {
            fActiveWorkItemButton.setSelection(true);
        }
        if (fQuickSearchButton != null && !fQuickSearchButton.isDisposed()) {
        	fQuickSearchButton.setSelection(true);
        }
        if (fReuseEditorButton != null && !fReuseEditorButton.isDisposed()) {
        	fReuseEditorButton.setSelection(true);
        }
        if (fFilterIterationButton != null && !fFilterIterationButton.isDisposed()) {
        	fFilterIterationButton.setSelection(true);
        }
		// The superclass call comes last, after all widgets show their defaults.
		super.performDefaults();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// The selections are stored as they stand, whether changed by the user or by
		// performDefaults.
		if (fAttachmentButton!=null&&!fAttachmentButton.isDisposed()) {
			WorkItemIDEUIPlugin.getDefault().getPreferenceStore().setValue(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG, fAttachmentButton.getSelection());
		}
		if (fExternalOpenButton!=null&&!fExternalOpenButton.isDisposed()) {
            WorkItemIDEUIPlugin.getDefault().getPreferenceStore().setValue(DefaultHyperlinkHandler.SHOW_EXTERNAL_OPEN_WARNING_DIALOG,
                    fExternalOpenButton.getSelection());
		}
		if (fCategorySize!=null&&!fCategorySize.isDisposed()) {
			WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue("com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size", fCategorySize.getSelection()); //$NON-NLS-1$
		}
        if (fTargetHistorySize!=null&&!fTargetHistorySize.isDisposed()) {
            WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue(
                    "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size", fTargetHistorySize.getSelection()); //$NON-NLS-1$
        }
        if (fTargetSize!=null&&!fTargetSize.isDisposed()) {
            WorkItemIDEUIPlugin.getDefault().getPreferenceStore().setValue("com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size", //$NON-NLS-1$
                    fTargetSize.getSelection());
        }
        // The trim setting goes through updateActiveWorkItemTrim so its default is registered
        // before the write.
        if (fActiveWorkItemButton != null && !fActiveWorkItemButton.isDisposed()) {
            updateActiveWorkItemTrim(fActiveWorkItemButton.getSelection());
        }
        if (fQuickSearchButton != null && !fQuickSearchButton.isDisposed()) {
        	// The quick search and editor reuse options are saved through plugin setters rather
        	// than by direct store keys.
        	WorkItemRCPUIPlugin.getDefault().setQuickSearchTrimVisibilityPreference(fQuickSearchButton.getSelection());
        }
        if (fReuseEditorButton != null && !fReuseEditorButton.isDisposed()) {
        	WorkItemRCPUIPlugin.getDefault().setReuseWorkItemEditorPref(fReuseEditorButton.getSelection());
        }
        if (fFilterIterationButton != null && !fFilterIterationButton.isDisposed()) {
        	WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted", fFilterIterationButton.getSelection()); //$NON-NLS-1$
        }
        // The result is true on every path, so saving never keeps the dialog open.
        return true;
	}

    /**
     * Writes the trim flag to the RCP store that isActiveWorkItemTrimVisible reads from.
     */
    private void updateActiveWorkItemTrim(boolean selection) {
        IPreferenceStore store = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
        // Registering true as the default means that, once set, a key with no stored value reads
        // as true rather than false.
        store.setDefault("com.ibm.team.workitem.active.trim", true); //$NON-NLS-1$
        store.setValue("com.ibm.team.workitem.active.trim", selection); //$NON-NLS-1$
    }
    
    /**
     * getBoolean falls back to the registered default when no value is stored, and to false when
     * there is none.
     */
    private boolean isActiveWorkItemTrimVisible() {
        return WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getBoolean("com.ibm.team.workitem.active.trim"); //$NON-NLS-1$
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// nothing to do
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#computeSize()
	 */
	@Override
	public Point computeSize() {
		// Delegates so that the page size always follows doComputeSize, which measures the built
		// contents.
		return doComputeSize();
	}
	 
	@Override
	protected Point doComputeSize() {
		// Before createContents has run, or after disposal, only the superclass calculation
		// applies.
		if (fControl!=null&&!fControl.isDisposed()) {
			// SWT.DEFAULT for both hints asks for the contents' preferred size; it is
			// stored with setSize before the superclass computes the result.
			Point size = fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			setSize(size);
		}
		// The superclass result reflects the size set just above whenever the contents exist.
		return super.doComputeSize();
	}
}
