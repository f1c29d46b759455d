/*
 * Shows how many contributors have up-voted a work item, in a read-only text next to a checkable
 * thumb-up tool item that lets the logged-in contributor add or withdraw their own vote.
 * createContent is expected to run before setInput, because both branches of setInput use the
 * widgets it creates. setInput binds the working copy, registers a listener on the up-voters
 * attribute and refreshes the display. After that, each change to that attribute calls
 * updateState, so the count and the button follow the user's clicks and any other edit. vote
 * rewrites the voters list on the working copy, and the tooltip over the count is built from that
 * same list each time it is shown.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IComponentConfigurationClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.VotersTooltipInfo;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Allows a user to vote for a work item.
 */
public class VotesPart extends PresentationPart {

    /**
     * Created once in the constructor, so the instance that addListeners registers is the same one
     * that removeListeners later removes.
     */
    private IWorkItemListener fWorkItemListener;
    private Label fVotesLabel;
    private Text fVotesCountText;
    private ToolItem fVoteButton;
    /**
     * Set only when setInput accepts its input, and cleared in dispose; getVoters and
     * getVotesTooltipInfo treat null as having no voters.
     */
    private WorkItemWorkingCopy fWorkingCopy;

    public VotesPart() {
        this.fWorkItemListener = new WorkItemListener();
    }

    /**
     * Never reports a dirty state of its own, because vote writes straight into the working copy's
     * work item.
     */
    protected boolean isDirty() {
        return false;
    }

    /**
     * Detaches the listener first so that one registered for an earlier input is not left in
     * place. A valid input is stored, listened to and shown. Any other input shows the
     * missing-attribute message in the count and disables voting.
     */
    public void setInput(Object input) {
        removeListeners();
        if (isContextValid(input)) {
            fWorkingCopy = ((WorkItemEditorInput) input).getWorkingCopy();
            addListeners();
            updateState();
        } else {
            fVotesCountText.setText(Messages.VotesPart_VOTERS_ATTRIBUTE_MISSING);
            fVoteButton.setEnabled(false);
            fVoteButton.setToolTipText(Messages.VotesPart_VOTERS_ATTRIBUTE_MISSING);
        }
    }

    /**
     * Reads the enableVoting setting of the work item component configuration, passing "false" as
     * the default. The part is offered only when the value parses as true; Boolean.parseBoolean
     * ignores case, so "TRUE" also enables it.
     */
    public boolean isAvailable(ITeamRepository repository) {
        IComponentConfigurationClient componentConfigurationClient = ((IComponentConfigurationClient) repository
                .getClientLibrary(IComponentConfigurationClient.class));
        IConfiguration configuration = componentConfigurationClient.getConfiguration(
                "com.ibm.team.workitem", //$NON-NLS-1$
                "enableVoting", //$NON-NLS-1$
                Boolean.toString(false));
        return Boolean.parseBoolean(configuration.getValue());
    }

    /**
     * Requires the widgets to exist and not be disposed, the input to be a resolved
     * WorkItemEditorInput with a working copy, and the work item to define the up-voters
     * attribute. Because of the short-circuit order, each cast and call runs only after the
     * earlier conditions hold.
     */
    private boolean isContextValid(Object input) {
        return fVotesCountText != null && !fVotesCountText.isDisposed() && input instanceof WorkItemEditorInput
                && ((WorkItemEditorInput) input).isResolved() && ((WorkItemEditorInput) input).getWorkingCopy() != null
                && getVotersAttribute(((WorkItemEditorInput) input).getWorkingCopy()) != null;
    }

    /**
     * Adds the optional label first and then the count-and-button container, filling the layout's
     * label slot before its content slot.
     */
    public void createContent(ITeamFormLayout layout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = layout.getContainer();

        createLabel(layout, parent, toolkit);
        createVotesContent(layout, toolkit, parent);
    }

    /**
     * The label is created only when isLabelVisible is true; otherwise fVotesLabel stays null.
     */
    private void createLabel(ITeamFormLayout layout, Composite parent, WorkItemEditorToolkit toolkit) {
        if (isLabelVisible()) {
            fVotesLabel = toolkit.createLabel(parent, getLabel(), SWT.WRAP, getBackgroundStyle());
            layout.add(fVotesLabel, "label"); //$NON-NLS-1$
        }
    }

    private void createVotesContent(ITeamFormLayout layout, WorkItemEditorToolkit toolkit, Composite parent) {
        Composite container = createContainer(toolkit, parent);
        createVotesNumberText(toolkit, container);
        createVoteButton(toolkit, container);

        layout.add(container, "content"); //$NON-NLS-1$
    }

    /**
     * Two columns with zero margins and spacing keep the count text and the tool bar on one tight
     * line, and the layout data lets the container grow like a single-line read-only text.
     */
    private Composite createContainer(WorkItemEditorToolkit toolkit, Composite parent) {
        Composite container = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
        TeamFormLayouts.setLayoutData(container, SINGLE_LINE_GROW_READONLY_TEXT);
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        containerLayout.marginHeight = 0;
        containerLayout.horizontalSpacing = 0;
        container.setLayout(containerLayout);
        Util.addWidthHint(container);
        return container;
    }

    /**
     * The tooltip ignores the mouse position and recomputes voter info every time it opens, so it
     * always matches the current voters list.
     */
    private void createVotesNumberText(WorkItemEditorToolkit toolkit, Composite container) {
        fVotesCountText = toolkit.createReadOnlyText(container, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
        initAccessible(fVotesCountText);
        new TooltipSupport(fVotesCountText, true, false) {
            protected Object mapElement(int x, int y) {
                return getVotesTooltipInfo();
            }
        };
    }

    /**
     * A CHECK tool item keeps a pressed state that mirrors whether the user has voted. The local
     * resource manager is owned by the container, so the image it creates is released when the
     * container is disposed.
     */
    private void createVoteButton(WorkItemEditorToolkit toolkit, Composite container) {
        ToolBar toolBar = new ToolBar(container, SWT.FLAT);
        initAccessible(toolBar);
        fVoteButton = new ToolItem(toolBar, SWT.CHECK);
        fVoteButton.setToolTipText(Messages.VotesPart_VOTE_BUTTON_TOOL_TIP_VOTE);
        ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), container);
        fVoteButton.setImage(JazzResources.getImageWithDefault(resourceManager, ImagePool.THUMB_UP));
        registerVoteListener();
    }

    private void registerVoteListener() {
        fVoteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection has already toggled when this fires, so it is the new vote state;
                // pressing an unpressed button gives true and adds the vote.
                boolean newVoteState = fVoteButton.getSelection();
                vote(newVoteState);
                updateTooltip(newVoteState);
            }
        } );
    }

    /**
     * Copies the current voters into a set, adds or removes the logged-in contributor, and writes
     * the whole set back as a list. Because it is a set, voting twice does not add a duplicate
     * entry, and retracting a vote that is absent changes nothing.
     */
    private void vote(boolean upVote) {
        IAttribute votesAttribute = getVotersAttribute(fWorkingCopy);
        ItemHandleAwareHashSet<IContributorHandle> set = new ItemHandleAwareHashSet(getVoters());
        IContributor loggedInContributor = ((ITeamRepository) fWorkingCopy.getWorkItem().getOrigin())
                .loggedInContributor();
        if (upVote) {
            set.add(loggedInContributor);
        } else {
            set.remove(loggedInContributor);
        }
        // Update the work item
        fWorkingCopy.getWorkItem().setValue(votesAttribute, set.toList());
    }

    /**
     * Shows the number of voter handles, e.g. "3" for three, then presses the button and picks the
     * matching tooltip when the logged-in contributor is among them.
     */
    private void updateState() {
        Collection<IContributorHandle> voters = getVoters();
        // Update the votes count
        fVotesCountText.setText(Integer.valueOf(voters.size()).toString());
        // Check if the logged in contributor has voted
        IContributor loggedInContributor = ((ITeamRepository) fWorkingCopy.getWorkItem().getOrigin())
                .loggedInContributor();
        Set<IContributorHandle> votersSet = new ItemHandleAwareHashSet(voters);
        boolean hasVoted = votersSet.contains(loggedInContributor);

        fVoteButton.setSelection(hasVoted);
        updateTooltip(hasVoted);
    }

    /**
     * A pressed button means the user has already voted, so the tooltip offers to retract the
     * vote; otherwise it offers to vote.
     */
    private void updateTooltip(boolean hasVoted) {
        fVoteButton.setToolTipText(hasVoted ? Messages.VotesPart_VOTE_BUTTON_TOOL_TIP_RETRACT : Messages.VotesPart_VOTE_BUTTON_TOOL_TIP_VOTE);
    }

    /**
     * Returns an empty list when no input is bound or the work item has no voters attribute;
     * otherwise returns the attribute's raw value cast to a list of contributor handles.
     */
    private List<IContributorHandle> getVoters() {
        if (fWorkingCopy == null) {
            return Collections.emptyList();
        }
        IAttribute votersAttribute = getVotersAttribute(fWorkingCopy);
        return (List) (votersAttribute == null ? 
                                Collections.emptyList() :
                                fWorkingCopy.getWorkItem().getValue(votersAttribute));
    }

    /**
     * Resolves the attribute through the UI working copy's resolved work item and yields null when
     * the work item does not define it; isContextValid relies on that null.
     */
    private IAttribute getVotersAttribute(WorkItemWorkingCopy workItemWorkingCopy) {
        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) workItemWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        return uiCopy.getResolvedWorkItem().findAttribute("com.ibm.team.workitem.attribute.voting.upvoters"); //$NON-NLS-1$
    }

    /**
     * Listens only to the up-voters attribute, and only when the site exists and supplies a UI
     * work item listener.
     */
    private void addListeners() {
        if (getSite() != null) {
            UIWorkItemListener uiWorkItemListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
            if (uiWorkItemListener != null) {
                uiWorkItemListener.addListener(fWorkItemListener, "com.ibm.team.workitem.attribute.voting.upvoters"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Called at the start of setInput and in dispose, with the same listener instance and
     * attribute id that addListeners uses.
     */
    private void removeListeners() {
        UIWorkItemListener uiWorkItemListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
        if (uiWorkItemListener != null) {
            uiWorkItemListener.removeListener(fWorkItemListener, "com.ibm.team.workitem.attribute.voting.upvoters"); //$NON-NLS-1$
        }
    }

    /**
     * After the working copy is cleared, getVoters and the tooltip fall back to empty results.
     */
    public void dispose() {
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    /**
     * Ignores events while no input is bound and events for other work items, and refreshes only
     * when the up-voters attribute is affected.
     */
    private class WorkItemListener implements IWorkItemListener {
        public void workItemAttributeChanged(WorkItemChangeEvent e) {
            if (fWorkingCopy == null || !e.affects(fWorkingCopy.getWorkItem())) {
                return;
            }
            if (e.affects("com.ibm.team.workitem.attribute.voting.upvoters")) { //$NON-NLS-1$
                updateState();
            }
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent e) {
            // ignore
        }
    }
    
    /**
     * Returns null when no working copy is bound; otherwise builds voter info from the current
     * voters and the repository's auditable client.
     */
    private VotersTooltipInfo getVotesTooltipInfo() {
        VotersTooltipInfo votersTooltipInfo = null;
        if (fWorkingCopy != null) {
            ITeamRepository repo = (ITeamRepository)fWorkingCopy.getWorkItem().getOrigin();
            IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
            votersTooltipInfo = new VotersTooltipInfo(getVoters(), auditableClient);
        }
        return votersTooltipInfo;
    }
}
