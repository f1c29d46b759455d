/*
 * Builds the mail configuration editor page from four sections, each wrapping one form part, and
 * moves the configuration between those parts and the contributor's details item. After the
 * sections are created, a background job reads an XML string stored on the details, parses it and
 * hands each part the child element named by its domain. Saving reverses this: every part writes
 * into a fresh child, and the XML is stored on a working copy of freshly loaded details. The dirty
 * flag is cleared only if the repository accepts the save. Parts report edits through setDirty,
 * which fires the dirty property change only when the state flips.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class MailConfigFormPage extends TeamFormPage {

    /**
     * Page id passed to the superclass together with the tab name.
     */
    private static final String ID = "com.ibm.team.workitem.ide.ui.internal.mailconfig.MailConfigFormPage"; //$NON-NLS-1$

    private static final String NAME = Messages.MailConfigFormPage_EDITOR_TAB_NAME; 

    /**
     * Parts set this through setDirty, and doSave clears it only after a successful save.
     */
    private boolean fDirty; // cache for isDirty()
    /**
     * Filled in createFormContent in section order; loading and saving both walk this list, so a
     * part missing from it is neither loaded nor saved.
     */
    private List<AbstractMailConfigFormPart> fMailConfigParts = new ArrayList<AbstractMailConfigFormPart>();
    
    private MailConfigEditorInput fInput;
    
    public MailConfigFormPage(FormEditor formEditor) {
        super(formEditor, ID, NAME);
    }

    @Override
    protected void setInput(IEditorInput input) {
        // Inputs of any other type are not passed to the superclass and leave fInput unset.
        if (input == null || !(input instanceof MailConfigEditorInput))
            return;
        super.setInput(input);
        fInput = (MailConfigEditorInput) input;
    }
    
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        Assert.isNotNull(managedForm);

        ColumnLayout layout = new ColumnLayout();
        // Lets the sections flow into at most two columns.
        layout.maxNumColumns = 2;
        managedForm.getForm().getBody().setLayout(layout);

        {
            // Each block creates a part, registers it for load and save, wraps it in an expanded
            // section with a title bar, and gives the section the editor input.
            MailConfigWorkItemsFormPart mailConfigWorkItemsFormPart = new MailConfigWorkItemsFormPart(this);
            fMailConfigParts.add(mailConfigWorkItemsFormPart);
            
            TeamFormSectionPart workItemsConfigSection = new TeamFormSectionPart(managedForm,
                    ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.FOCUS_TITLE, Messages.MailConfigFormPage_WORKITEMS,
                    new TeamFormPart[] { mailConfigWorkItemsFormPart });
            addPart(workItemsConfigSection);
            workItemsConfigSection.setFormInput(getEditorInput());
        }

        {
            MailConfigMessagesAtMeFormPart mailConfigMessagesAtMeFormPart = new MailConfigMessagesAtMeFormPart(this);
            fMailConfigParts.add(mailConfigMessagesAtMeFormPart);
            
            TeamFormSectionPart messagesAtMeConfigSection = new TeamFormSectionPart(managedForm,
                    ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.FOCUS_TITLE, Messages.MailConfigFormPage_MESSAGES_AT_ME,
                    new TeamFormPart[] { mailConfigMessagesAtMeFormPart });
            addPart(messagesAtMeConfigSection);
            messagesAtMeConfigSection.setFormInput(getEditorInput());
        }

        {
            MailConfigApprovalsFormPart mailConfigApprovalsFormPart = new MailConfigApprovalsFormPart(this);
            fMailConfigParts.add(mailConfigApprovalsFormPart);
            
            TeamFormSectionPart approvalsConfigSection = new TeamFormSectionPart(managedForm,
                    ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.FOCUS_TITLE, Messages.MailConfigFormPage_APPROVALS,
                    new TeamFormPart[] { mailConfigApprovalsFormPart });
            addPart(approvalsConfigSection);
            approvalsConfigSection.setFormInput(getEditorInput());
        }

        {
            MailConfigFormatFormPart mailConfigFormatFormPart = new MailConfigFormatFormPart(this);
            fMailConfigParts.add(mailConfigFormatFormPart);
            
            TeamFormSectionPart formatConfigSection = new TeamFormSectionPart(managedForm,
                    ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.FOCUS_TITLE, Messages.MailConfigFormPage_FORMAT,
                    new TeamFormPart[] { mailConfigFormatFormPart });
            addPart(formatConfigSection);
            formatConfigSection.setFormInput(getEditorInput());
        }

        // Runs only after all four parts are in fMailConfigParts, because the job walks that list
        // to hand out domain mementos.
        loadConfiguration();

        HelpContextIds.hookHelpListener(managedForm.getForm(), "com.ibm.team.workitem.ide.ui.mail_configuration_editor_page"); //$NON-NLS-1$
    }

    /**
     * The job runs on a worker thread; the parts push loaded values to their own widgets on the UI
     * thread.
     */
    private synchronized void loadConfiguration() {
        FoundationJob job = new FoundationJob(Messages.MailConfigFormPage_FETCHING_CONFIG) { 
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) {
                monitor.beginTask(Messages.MailConfigFormPage_FETCHING_CONFIG_DOTDOTDOT,  IProgressMonitor.UNKNOWN);
                try {
                    /*
                     * <mailconfiguration version="0.7">
                     *   <global>
                     *     <domain1>                            <- one child per form part domain
                     *       <keyA value="valueA"/>
                     *       <keyB value="valueB"/>
                     *       ...
                     *     </domain1>
                     *     <domain2>
                     *       ...
                     *     </domain2>
                     *     ....
                     *   </global>
                     *  </mailconfiguration>
                     */
                    
                    IContributorDetails contributorDetails = fInput.loadContributorDetails(monitor);
                    if (contributorDetails != null) {
                        IMemento configMemento = null;
                        String configurationValue = contributorDetails.getLargeStringExtension("com.ibm.team.workitem.mail.Configuration"); //$NON-NLS-1$
                        // A null or empty string leaves configMemento null, so no part is loaded
                        // and each keeps its current values.
                        if (configurationValue != null && configurationValue.length() > 0) {
                            configMemento = XMLMemento.createReadRoot(new StringReader(configurationValue));
                        }
                        
                        if (configMemento != null) {
                            IMemento globalConfig = configMemento.getChild("global"); //$NON-NLS-1$
                            if (globalConfig != null) {
                                for (AbstractMailConfigFormPart part : fMailConfigParts) {
                                    IMemento domainMemento = globalConfig.getChild(part.getDomain());
                                    // A part with no element of its own, for example one never
                                    // saved before, keeps its defaults.
                                    if (domainMemento != null) {
                                        part.loadFrom(domainMemento);
                                    }
                                }
                            }
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // Fetch and parse failures are only logged, and the job still returns OK, so
                    // no error status is reported and the page shows the defaults.
                    WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
                } catch (CoreException e) {
                    WorkItemIDEUIPlugin.getDefault().log(e.getStatus());
                }
                return Status.OK_STATUS;
            }
        };
        // Interactive priority so that the fetch runs ahead of ordinary background jobs.
        job.setPriority(Job.INTERACTIVE);
        job.schedule();
    }

    /**
     * Writes the configuration of all parts to the contributor details.
     */
    @Override
    public synchronized void doSave(IProgressMonitor monitor) {
        // A one-element array lets the anonymous runnable hand its result back; it stays false if
        // serializing, loading or storing fails.
        final boolean[] result = new boolean[1];
        // This monitor comes from the workbench window's progress context, not from the monitor
        // passed to doSave.
        runLongOperation(new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                XMLMemento memento = XMLMemento.createWriteRoot("mailconfiguration"); //$NON-NLS-1$ 
                memento.putString("version", "0.7"); //$NON-NLS-1$ //$NON-NLS-2$
                IMemento globalConfig = memento.createChild("global"); //$NON-NLS-1$
                for (AbstractMailConfigFormPart part : fMailConfigParts) {
                    // Each part writes into a fresh child named by its domain, which is what
                    // loadConfiguration looks up.
                    IMemento domainMemento = globalConfig.createChild(part.getDomain());
                    part.saveTo(domainMemento);
                }

                try {
                    StringWriter writer = new StringWriter();
                    memento.save(writer);
                    
                    // The details are loaded again at save time and edited as a working copy,
                    // rather than reusing the copy read when the page opened.
                    IContributorDetails contributorDetails = (IContributorDetails) fInput.loadContributorDetails(monitor).getWorkingCopy();
                    
                    // The whole configuration string is replaced; settings are not merged with
                    // what was stored before.
                    contributorDetails.setLargeStringExtension("com.ibm.team.workitem.mail.Configuration", writer.toString()); //$NON-NLS-1$
                    result[0] = fInput.saveContributorDetails(monitor, contributorDetails);
                } catch (IOException e) {
                    WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
                } catch (TeamRepositoryException e) {
                    WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
                }
            }
        });

        if (result[0]) {
            setDirty(false);
        } else {
            // Canceling the monitor tells the caller that the save did not complete, and fDirty
            // stays true so the changes can be saved again.
            monitor.setCanceled(true);
        }
    }

    /**
     * Runs the runnable forked and cancelable in the workbench window. Runtime exceptions and
     * errors from the runnable are rethrown as they are, other throwables are wrapped in
     * UndeclaredThrowableException, and an InterruptedException from cancellation becomes
     * OperationCanceledException.
     */
    private void runLongOperation(IRunnableWithProgress runnable) {
        Assert.isNotNull(runnable);
        try {
            getSite().getWorkbenchWindow().run(true, true, runnable);
        } catch (InvocationTargetException exception) {
            if (exception.getTargetException() instanceof RuntimeException)
                throw (RuntimeException)exception.getTargetException();
            else if (exception.getTargetException() instanceof Error)
                throw (Error)exception.getTargetException();
            else
                throw new UndeclaredThrowableException(exception.getTargetException() != null ? exception.getTargetException() : exception);
        } catch (InterruptedException exception) {
            throw new OperationCanceledException(exception.getMessage());
        }
    }

    @Override
    public boolean isDirty() {
        return fDirty;
    }
    
    void setDirty(boolean dirty) {
        // XOR is true only when the state flips: for example, fDirty true and dirty true gives
        // false, so repeated edits fire PROP_DIRTY only once.
        boolean changed = fDirty ^ dirty;
        fDirty = dirty;
        if (changed) {
            firePropertyChange(PROP_DIRTY);
        }
    }
    
}
