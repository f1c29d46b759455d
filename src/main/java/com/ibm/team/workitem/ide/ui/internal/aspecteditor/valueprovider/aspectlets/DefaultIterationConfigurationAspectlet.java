/*
 * Edits an iteration path stored as the "content" attribute of a "value" child of a value-provider
 * Configuration. createContent builds a row of a label, a read-only text and a Select button, and
 * it must run before setInput, because setInput reads and may replace those widgets. For a project
 * area, the button opens an iteration picker. A chosen iteration is turned into a path by a
 * background job that writes the configuration, and the job's UI half then marks the editor dirty
 * and refreshes the text. For any other process item, setInput replaces the text and button with
 * one editable text whose modify listener writes the typed path directly.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultIterationConfigurationAspectlet extends ValueProviderAspectlet {
    /**
     * Shown in the read-only text when no path is stored and the input is a project area.
     */
    private static final String NONE_ITERATION = IWorkItem.UNASSIGNED_TARGET_NAME;

    /**
     * Despite its name this is a Text, and setInput may dispose it and put a bordered editable
     * Text in its place.
     */
    private Text fIterationLabel;
    private Configuration fConfiguration;
    private IProcessItem fProcessItem;
    private FormToolkit fToolkit;
    private Button fButton;

    @Override
    public void createContent(Composite parent, final FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        
        Composite container = toolkit.createComposite(parent);
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label label = toolkit.createLabel(container, Messages.DefaultIterationConfigurationAspectlet_ITERATION, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Read-only so that, for a project area, the path changes only through the picker.
        fIterationLabel = toolkit.createText(container, "", SWT.READ_ONLY); //$NON-NLS-1$
        fIterationLabel.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);
        fIterationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        fButton = toolkit.createButton(container, Messages.DefaultIterationConfigurationAspectlet_SELECT, SWT.FLAT);
        fButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        fButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IItemPicker itemPicker= ItemPickerManager.getItemPicker(IIteration.ITEM_TYPE);
                IItemPickerContext context = ItemPickerContext.builder()
                         .shell(fButton.getShell())
                         .processItem(fProcessItem)
                         .title(Messages.DefaultIterationConfigurationAspectlet_SELECT_ITERATION)
                         .message(Messages.DefaultIterationConfigurationAspectlet_SELECT_ITERATION_MESSAGE)
                         .includeArchived(false)
                         .build();
                // The status is checked before the result, so a non-OK status leaves the
                // configuration untouched; a null result with an OK status is handled as the NONE
                // choice.
                final IIterationHandle itemResult = (IIterationHandle) itemPicker.getItemResult(context);
                if (! itemPicker.getStatus().isOK()) {
                    return;
                }
                if (itemResult == null) {
                    // NONE selected scenario
                    if (fConfiguration.getChild("value") != null) { //$NON-NLS-1$
                        fConfiguration.clear();
                        setDirty();
                        updateIterationLabel();
                    }
                } else {
                    // some iteration selected
                    UIUpdaterJob job= new UIUpdaterJob(Messages.DefaultIterationConfigurationAspectlet_UPDATING_VALUE) {
                        // Set by the background half and read by the UI half, so setDirty is
                        // called on the UI side only when the stored path actually changed.
                        private boolean fDirty= false;
                        
                        @Override
                        public IStatus runInBackground(IProgressMonitor monitor) {
                            String path;
                            try {
                                // The cast requires the process item's origin to be an
                                // ITeamRepository.
                                IAuditableCommon auditableCommon= (IAuditableCommon)((ITeamRepository)fProcessItem.getOrigin()).getClientLibrary(IAuditableCommon.class);
                                path= IterationsHelper.createIterationPath(itemResult, auditableCommon, monitor);
                            } catch (TeamRepositoryException e1) {
                                // On failure the job returns an error status before touching the
                                // configuration.
                                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DefaultIterationConfigurationAspectlet_ERROR_FETCHING_ITERATION, e1); //$NON-NLS-1$
                            }
                            // A null path leaves the configuration as it is and still reports OK.
                            if (path != null) {
                                Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
                                if (value == null) {
                                    // A missing value child is built under the configuration's own
                                    // element, then wrapped and added so later getChild calls find
                                    // it.
                                    ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
                                    value= new Configuration(element);
                                    fConfiguration.addChild(value);
                                }
                                // Picking the iteration that is already stored writes nothing and
                                // does not dirty the editor.
                                if (!path.equals(value.getString("content"))) { //$NON-NLS-1$
                                    value.setString("content", path); //$NON-NLS-1$
                                    fDirty= true;
                                }
                            }
                            return Status.OK_STATUS;
                        }
                        
                        @Override
                        public IStatus runInUI(IProgressMonitor monitor) {
                            if (fDirty) {
                                setDirty();
                            }
                            updateIterationLabel();
                            return Status.OK_STATUS;
                        }
                    };
                    // Marked as a user job, so the platform reports its progress to the user.
                    job.setUser(true);
                    job.schedule();
                }
            }
        });
    }

    /**
     * With a stored path the text shows it; without one, only a project area gets NONE_ITERATION,
     * and an editable text keeps whatever it holds.
     */
    private void updateIterationLabel() {
        Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
        if (value != null && value.getString("content") != null) { //$NON-NLS-1$
            String path= value.getString("content"); //$NON-NLS-1$
            if (path != null) {
                fIterationLabel.setText(path);
            }
        } else if (fProcessItem instanceof IProjectAreaHandle) {
            fIterationLabel.setText(NONE_ITERATION);                        
        }
    }

    public void dispose() {
    }

    @Override
    public void setInput(Configuration configuration, IProcessItem processItem) {
        this.fConfiguration= configuration;
        this.fProcessItem= processItem;
        
        // Any input that is not a project area gets free text instead of the picker; this needs
        // the widgets from createContent to exist.
        if (!(fProcessItem instanceof IProjectAreaHandle)) {
            Composite container= fIterationLabel.getParent();
            fIterationLabel.dispose();
            fButton.dispose();
            
            fIterationLabel= fToolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
            // Spans two columns to take the cells of both the removed text and the removed button.
            fIterationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            fIterationLabel.addModifyListener(new ModifyListener() {
                
                @Override
                public void modifyText(ModifyEvent e) {
                    // Text that is blank after trimming is ignored, so emptying the field keeps
                    // any stored path.
                    String path= fIterationLabel.getText().trim();
                    if (path != null && !"".equals(path.trim())) { //$NON-NLS-1$
                        Configuration value= fConfiguration.getChild("value"); //$NON-NLS-1$
                        if (value == null) {
                            ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
                            value= new Configuration(element);
                            fConfiguration.addChild(value);
                        }
                        if (!path.equals(value.getString("content"))) { //$NON-NLS-1$
                            value.setString("content", path); //$NON-NLS-1$
                            setDirty();
                        }
                    }
                }
            });
            // Re-lays out the container so the new text fills the freed cells.
            container.layout(true);
        }
        // Runs after the swap so the path lands in whichever text is now current; setText on the
        // editable text fires its listener, but the path equals the stored one, so loading does
        // not mark the editor dirty.
        updateIterationLabel();
    }
}
