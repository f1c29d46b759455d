/*
 * A modal picker that lets the user narrow a work item attribute's value set with filter text and
 * choose one or more literal ids from it. Each edit of the filter reschedules one reused updater
 * job with a delay, while Enter schedules it at once. The job's setValueSet override fills the
 * decorated list and reports the entry count on the status line, and onError logs the failure and
 * shows it as an error status. The OK button follows the list selection alone, and getValue or
 * getValues opens the dialog and reads the chosen ids afterwards.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedList;
import com.ibm.team.workitem.ide.ui.internal.editor.ValueSetUpdaterJob;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.progress.UIJob;

public class ValueSetPickerDialog extends SelectionStatusDialog {

    /**
     * Attached to labels so that their mnemonic moves focus straight to a chosen control: the
     * filter text for the filter label and the list for the values label.
     */
    private static class DelegatingTraverseListener implements TraverseListener {

        private Control fFocusControl;

        public DelegatingTraverseListener(Control focusControl) {
            fFocusControl = focusControl;
        }

        public void keyTraversed(TraverseEvent e) {
            // The listener acts only on mnemonic traversals that would still go ahead. Setting the
            // detail to TRAVERSE_NONE stops SWT's default mnemonic handling, so focus ends on
            // fFocusControl.
            if (e.detail == SWT.TRAVERSE_MNEMONIC && e.doit) {
                e.detail = SWT.TRAVERSE_NONE;
                fFocusControl.setFocus();
            }
        }

    }

    private Text fFilter;
    private DecoratedList fList;
    private Label fProgressLabel;
    private WorkItemWorkingCopy fWorkingCopy;
    /**
     * A single job, created in the constructor and reused for every fetch. fetchValueSet replaces
     * its filter before each schedule.
     */
    private ValueSetUpdaterJob fUpdater;
    /**
     * Decides whether the list is built with SWT.MULTI or SWT.SINGLE.
     */
    private boolean fMultiSelection;

    /**
     * An inner class so that its overrides can reach the dialog's list, working copy and status
     * line.
     */
    private class ValueSetDialogListUpdater extends ValueSetUpdaterJob {

        public ValueSetDialogListUpdater(String name, IProjectAreaHandle projectArea, String attributeId, String filter) {
            super(name, projectArea, attributeId, filter);
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // exit now if the list has already been disposed
            if (fList.getDecoratedControl().isDisposed()) {
                // Cancelling here keeps a fetch that finishes after the dialog closed from
                // touching disposed widgets.
                return Status.CANCEL_STATUS;
            }

            // otherwise, handle the new result
            IStatus status = super.runInUI(monitor);

            return status;
        }

        @Override
        protected WorkItemWorkingCopy getWorkingCopy() {
            return fWorkingCopy;
        }

        @Override
        protected void setValueSet(List<LiteralDTO> literals) {
            // Copies each literal's id in list order. With three literals the array has length 3
            // and the plural message is bound with "3". Exactly one literal selects the
            // single-entry message, and zero literals still take the plural form with "0".
            String[] values = new String[literals.size()];
            int i = 0;
            for (LiteralDTO literal : literals) {
                values[i++] = literal.getId();
            }
            fList.setValueSet(values);
            String message;
            if (values.length == 1) {
                message = Messages.ValueSetPickerDialog_ONE_ENTRY_FOUND;
            } else {
                message = NLS.bind(Messages.ValueSetPickerDialog_ENTRIES_FOUND, String.valueOf(values.length));
            }
            updateStatus(new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", message)); //$NON-NLS-1$
        }

        @Override
        protected void onError(StatusResultDTO result) {
            // The exception stays null unless the result carries one that Utils.getException turns
            // into a Throwable, and only then is it logged.
            Throwable exception = null;
            if (result.getException() != null) {
                exception = Utils.getException(result.getException());
                if (exception != null) {
                    WorkItemIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
                }
            }
            String errorMsg = result.getMessage();
            // A result without a message is never shown to the user; at most its exception is
            // logged.
            if (errorMsg != null) {
                final IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, errorMsg, exception); //$NON-NLS-1$
                // Posting the update as a UIJob on the shell's display runs it in the UI thread,
                // whichever thread calls onError.
                new UIJob(getShell().getDisplay(), "") { //$NON-NLS-1$

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        updateStatus(status);
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }

    }

    public ValueSetPickerDialog(Shell parent, IProjectAreaHandle projectArea, WorkItemWorkingCopy workingCopy, String attributeId, String attributeDisplayName) {
        // Defaults to single selection.
        this(parent, projectArea, workingCopy, attributeId, attributeDisplayName, false);
    }

    public ValueSetPickerDialog(Shell parent, IProjectAreaHandle projectArea, WorkItemWorkingCopy workingCopy, String attributeId, String attributeDisplayName, boolean isMultiSelection) {
        super(parent);
        fMultiSelection = isMultiSelection;
        fWorkingCopy = workingCopy;
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // The job is named after the attribute's display name and starts with a null filter; the
        // real filter is set on every fetch.
        fUpdater = new ValueSetDialogListUpdater(NLS.bind(Messages.ValueSetPickerPart_ATTRIBUTE_UPDATE, attributeDisplayName), projectArea, attributeId, null);
    }

    public String getValue() {
        setTitle(Messages.ValueSetPickerDialog_TITLE);
        // Returns the first selected id after OK, and null on cancel or when nothing was selected.
        if (open() == OK && fList.getValue() != null && fList.getValue().length > 0) {
            return (String) fList.getValue()[0];
        }
        return null;
    }

    public Object[] getValues() {
        setTitle(Messages.ValueSetPickerDialog_TITLE);
        // Returns every selected value, and null rather than an empty array when the dialog is
        // cancelled or nothing is chosen.
        if (open() == OK && fList.getValue() != null && fList.getValue().length > 0) {
            return fList.getValue();
        }
        return null;
    }

    @Override
    public void create() {
        super.create();
    }

    protected Control getFocusControl() {
        return fFilter;
    }

    public boolean isHelpAvailable() {
        return false;
    }

    /**
     * Builds the header row with the filter label, then the filter text spanning both columns of
     * the parent grid.
     */
    protected void createInputControl(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        GridLayout headerLayout = new GridLayout(3, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerLayout.verticalSpacing = 0;
        header.setLayout(headerLayout);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        Label label = new Label(header, SWT.NONE);
        label.setFont(parent.getFont());
        label.setText(Messages.ValueSetPickerDialog_FILTER_LABEL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        fProgressLabel = new Label(header, SWT.RIGHT);
        fProgressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        fFilter = new Text(parent, SWT.BORDER);
        fFilter.setFont(parent.getFont());
        fFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Every keystroke reschedules the delayed fetch with the new text.
        fFilter.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fetchValueSet(true);
            }
        });
        fFilter.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // down key
                if (e.keyCode == SWT.ARROW_DOWN) {
                    // The down arrow moves focus into the list, so a value can be picked without
                    // the mouse.
                    fList.getDecoratedControl().setFocus();
                }
            }
        });
        fFilter.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Enter key fetches immediately
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    fetchValueSet(false);
                    // Vetoing the traversal keeps Return from reaching the dialog's default
                    // button, so Enter fetches again instead of closing the dialog with OK.
                    e.doit = false;
                }
            }
        });

        label.addTraverseListener(new DelegatingTraverseListener(fFilter));

        // The list does not exist yet at this point; createDialogArea builds it after this method
        // returns, and the fetched values reach it only through the job.
        fetchValueSet(true);
    }

    protected Control createDialogArea(Composite parent) {
        initializeDialogUnits(parent);

        Composite result = new Composite(parent, SWT.NONE);
        result.setLayout(new GridLayout(2, false));

        createInputControl(result);

        Label label = new Label(result, SWT.NONE);
        label.setText(Messages.ValueSetPickerDialog_VALUES_LABEL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

        // Owned by the parent composite, so the fonts and images it allocates are freed when that
        // composite is disposed.
        final ResourceManager rm = new LocalResourceManager(JFaceResources.getResources(), parent);

        int selectionStyle = fMultiSelection ? SWT.MULTI : SWT.SINGLE;
        fList = new DecoratedList(result, selectionStyle | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, 1, rm);

        fList.setLabelProvider(new ValueSetComboPart.ValueSetLabelProvider(rm));
        
        GridData gdInner= new GridData(GridData.FILL_BOTH);
        // The size hints come from the dialog font: about 80 characters wide and 15 lines high.
        gdInner.widthHint= convertWidthInCharsToPixels(80);
        gdInner.heightHint= convertHeightInCharsToPixels(15);
        fList.getDecoratedControl().setLayoutData(gdInner);

        // The inner list takes the size hints, while the outer layout control spans both grid
        // columns.
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan= 2;
        fList.getLayoutControl().setLayoutData(gd);
        
        fList.getDecoratedControl().addMouseListener(new MouseListener() {
        
            public void mouseUp(MouseEvent e) {
            }
        
            public void mouseDown(MouseEvent e) {
            }
        
            public void mouseDoubleClick(MouseEvent e) {
                // A double-click with the first mouse button acts like pressing OK.
                if (e.button == 1) {
                    buttonPressed(IDialogConstants.OK_ID);
                }
            }
        });

        fList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // The status argument is ignored by the override below; only the selection
                // matters.
                updateButtonsEnableState(Status.OK_STATUS);
            }
        });

        // The values label's mnemonic focuses the list itself, not its layout wrapper.
        label.addTraverseListener(new DelegatingTraverseListener(fList.getDecoratedControl()));

        result.setLayoutData(new GridData(GridData.FILL_BOTH));
        Dialog.applyDialogFont(result);

        fFilter.setFocus();

        return result;
    }

    private void fetchValueSet(boolean delayed) {
        String filter = null;
        if (fFilter.getText() != null) {
            filter = fFilter.getText();
        }
        // The retrieving message is shown before the job is scheduled, so it stays visible until a
        // result or an error replaces it.
        updateStatus(new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", Messages.ValueSetPickerDialog_RETRIEVING)); //$NON-NLS-1$
        fUpdater.setFilter(filter);
        // Delayed scheduling is used while typing; an immediate schedule is used for Enter.
        if (delayed) {
            fUpdater.scheduleDelayed();
        } else {
            fUpdater.schedule();
        }
    }

    @Override
    protected void computeResult() {
        // Stores the list's current values as the dialog's selection result when OK is pressed.
        setSelectionResult(fList.getValue());
    }

    @Override
    protected void updateButtonsEnableState(IStatus status) {
        // The given status is ignored, so neither an info nor an error status disables OK; the
        // button is enabled exactly when the list selection is not empty.
        getOkButton().setEnabled(!fList.getSelection().isEmpty());
    }

}
