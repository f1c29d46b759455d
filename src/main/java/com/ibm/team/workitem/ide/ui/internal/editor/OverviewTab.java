/*
 * Builds the work item editor's overview page as two side-by-side vertical sash columns: details
 * and quick info on the left, description and comments on the right. createFormContent reads the
 * section descriptors registered under this tab's id and sorts them by slot. It creates only the
 * sections whose descriptors exist and registers each as a form part with the editor input. It
 * then drops any empty column and sets the sash weights. The description section, comments section
 * and discussion part are kept in fields so setFocus, the expansion listener and the right
 * column's layout can reach them later.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DiscussionPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.HTMLAttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormHeadlessSection;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Editor Page showing a work item details and comments in two columns.
 */
public class OverviewTab extends PresentationTab {

    /**
     * Identifier of this page.
     */
    public static final String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.page.overview"; //$NON-NLS-1$
    /**
     * Identifier of the details section.
     */
    public static final String DETAILS_SLOT = "details"; //$NON-NLS-1$
    /**
     * Identifier of the links summary section. Sections in this slot are
     * shown like the quick info section.
     */
    private static final String LINKSSUMMARY_SLOT = "linksSummary"; //$NON-NLS-1$
    /**
     * Identifier of the quick info section.
     */
    public static final String QUICKINFO_SLOT = "quickInfo";//$NON-NLS-1$
    /**
     * Identifier of the description section.
     */
    public static final String DESCRIPTION_SLOT = "description"; //$NON-NLS-1$
    /**
     * Identifier of the comments section.
     */
    public static final String DISCUSSION_SLOT = "discussion";//$NON-NLS-1$

    /**
     * Maps from slot identifier to slot label.
     */
    public static Map<String, String> SLOTS = new HashMap<String, String>();
    static {
        // Only four slots get labels; the links summary slot has no entry, although it is laid out
        // like the quick info slot.
        SLOTS.put(DETAILS_SLOT, Messages.OverviewTab_DETAILS);
        SLOTS.put(QUICKINFO_SLOT, Messages.OverviewTab_QUICK_INFORMATION);
        SLOTS.put(DESCRIPTION_SLOT, Messages.OverviewTab_DESCRIPTION);
        SLOTS.put(DISCUSSION_SLOT, Messages.OverviewTab_DISCUSSION);
    }

    /**
     * List of slot identifiers considered to be small sections.
     */
    public static List<String> SMALL_SLOTS = new ArrayList<String>();
    static {
        // Details and quick info are the sections placed in the left column.
        SMALL_SLOTS.add(DETAILS_SLOT);
        SMALL_SLOTS.add(QUICKINFO_SLOT);
    }

    /**
     * Section showing the description of the work item.
     */
    private TeamFormSectionContainer fDescriptionSection;
    /**
     * Section showing the comments of the work item.
     */
    private WorkItemTeamFormSectionPart fCommentsSection;
 
    /**
     * Creates a new Overview Page
     */
    public OverviewTab() {
        // Uses the fixed overview id and the localized overview title.
        this(TAB_ID, Messages.OverviewTab_OVERVIEW_TAB_TITLE);
    }

    /**
     * Creates a new Overview Page
     * @param id page identifier
     * @param title page title    
     */
    public OverviewTab(String id, String title) {
        super(id, title);
    }

    protected void createFormContent(IManagedForm managedForm) {

        // Both the presentation map and the working copy are needed below; the asserts fail fast
        // if the tab was not set up before its content is created.
        Assert.isNotNull(getPresentations());
        Assert.isNotNull(getWorkingCopy());
        
        // Main Form
        ScrolledForm form= managedForm.getForm();
        Composite body= form.getBody();
        // A one-column grid whose single child is the horizontal sash that holds both columns.
        body.setLayout(new GridLayout(1, false));
        
        // Form Columns
        TeamSashForm tab = new TeamSashForm(body, SWT.HORIZONTAL);
        tab.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        managedForm.getToolkit().adapt(tab);
       
        // Vertical sash for the left column (details above quick info); the next one is the right
        // column (description above comments).
        TeamSashForm left = new TeamSashForm(tab, SWT.VERTICAL);
        managedForm.getToolkit().adapt(left);

        TeamSashForm right = new TeamSashForm(tab, SWT.VERTICAL);
        managedForm.getToolkit().adapt(right);

        // Get section template descriptors
        SectionDescriptor detailsDesc = null;
        SectionDescriptor linksDesc = null;
        SectionDescriptor descriptionDesc = null;
        SectionDescriptor discussionDesc = null;
        // With no descriptors for this tab the method returns here, leaving both columns created
        // but empty, with no weights or help listener.
        if (getPresentations().get(getId()) == null) {
            return;
        }

        List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
        // If several descriptors share a slot, the last one wins; the links summary and quick info
        // slots both fill the same variable, so at most one of them is shown.
        for (AbstractPresentationDescriptor desc : sections) {
            if (desc instanceof SectionDescriptor) {
                SectionDescriptor sd = (SectionDescriptor) desc;
                if (DETAILS_SLOT.equals(sd.getSlot())) {
                    detailsDesc = sd;
                } else if (DESCRIPTION_SLOT.equals(sd.getSlot())) {
                    descriptionDesc = sd;
                } else if (DISCUSSION_SLOT.equals(sd.getSlot())) {
                    discussionDesc = sd;
                } else if (LINKSSUMMARY_SLOT.equals(sd.getSlot()) 
                        || QUICKINFO_SLOT.equals(sd.getSlot())) {
                    linksDesc = sd;
                }
            }
        }
        // Create Details and Summary section  
        TeamFormSectionContainer detailsSection = null;
        TeamFormHeadlessSection quickInfoSection = null;
        // Fields start as null so the later null checks see only what this call creates.
        fDescriptionSection = null;
        fCommentsSection = null;
        fDiscussionPart = null;
        if(detailsDesc != null) {
            // The details section gets a twistie only when quick info shares its column, so it can
            // only be collapsed when another section can take the space.
            int style= ExpandableComposite.TITLE_BAR;
            if (detailsDesc.isExpanded()) {
                style|= ExpandableComposite.EXPANDED;
            }
            if (linksDesc != null) {
                style|= ExpandableComposite.TWISTIE;
            }
            detailsSection= WorkItemEditorSections.createSection((WorkItemEditorInput) getEditorInput(), getPresentations(), detailsDesc, managedForm, left, style);
        }
        if (detailsSection != null) {
            // Each section is registered as a part before it receives the editor input.
            addPart(detailsSection.getFormPart(), detailsSection.getLayoutControl());
            detailsSection.getFormPart().setFormInput(getEditorInput());
        }
        TeamFormSectionContainer quickInfo = null;
        if(linksDesc != null) {
            // Quick info has no title bar; the headless section is set up in the left column and
            // wrapped in a container so it can be weighted like the details section.
            quickInfoSection= new TeamFormHeadlessSection(getWorkingCopy(), getPresentations(), linksDesc);
            quickInfo = new TeamFormSectionContainer(quickInfoSection, TeamFormHeadlessSection.setup(quickInfoSection, managedForm, left));
            addPart(quickInfoSection, quickInfo.getLayoutControl());
            quickInfoSection.setFormInput(getEditorInput());
        }


        // Create Description Section and page part
        if(descriptionDesc != null) {
            // Mirrors the details rule: the description gets a twistie only when a discussion
            // section sits below it.
            int style= ExpandableComposite.TITLE_BAR;
            if (discussionDesc != null) {
                style|= ExpandableComposite.TWISTIE;
            }
            if (descriptionDesc.isExpanded()) {
                style|= ExpandableComposite.EXPANDED;
            }
            fDescriptionSection= WorkItemEditorSections.createSection((WorkItemEditorInput) getEditorInput(), getPresentations(), descriptionDesc, managedForm, right, style);
        }
        if (fDescriptionSection != null) {
            addPart(fDescriptionSection.getFormPart(), fDescriptionSection.getLayoutControl());
            fDescriptionSection.getFormPart().setFormInput(getEditorInput());
        }
        
        // Create Large Section containing comments
        if(discussionDesc != null) {
            List<TeamFormPart> parts= new ArrayList<TeamFormPart>();
            // Child descriptors are looked up by the discussion descriptor's element id;
            // descriptors that yield no part are skipped.
            List<AbstractPresentationDescriptor> descriptors= getPresentations().get(discussionDesc.getElementId());
            if (descriptors != null && !descriptors.isEmpty()) {
                for (AbstractPresentationDescriptor d : descriptors) {
                    TeamFormPart part= WorkItemEditorParts.createPart(getWorkingCopy(), d);
                    if (part != null) {
                        parts.add(part);
                    }
                }
            }
            if (parts.size() > 0) {
                for (TeamFormPart part : parts) {
                    // The first DiscussionPart found is remembered for the header link update and
                    // for revealing a new comment.
                    if (part instanceof DiscussionPart) {
                        fDiscussionPart= (DiscussionPart) part; 
                        break;
                    }
                }
                int style= ExpandableComposite.TITLE_BAR | ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT;
                if (descriptionDesc != null) {
                    style = style | ExpandableComposite.TWISTIE;
                }
                if (discussionDesc.isExpanded()) {
                    style|= ExpandableComposite.EXPANDED;
                }
                    
                // The comments section is created only if at least one part was built, so a
                // discussion descriptor with no usable children adds nothing.
                fCommentsSection= new WorkItemTeamFormSectionPart(managedForm, right, style, discussionDesc.getTitle(),
                    parts.toArray(new TeamFormPart[parts.size()]));
            }
        }

        if (fCommentsSection != null) {
            addPart(fCommentsSection);
            fCommentsSection.setFormInput(getEditorInput());
        }
        
        if (fDiscussionPart != null) {
            // Whenever the comments section expands or collapses, the discussion part refreshes
            // its header link; other sections in the right column are ignored.
            right.addExpansionListener(new ExpansionAdapter() {
                @Override
                public void expansionStateChanged(ExpansionEvent e) {
                    if (fCommentsSection.getSection() == e.getSource()) {
                        fDiscussionPart.updateSectionHeaderLink();
                    }
                }
            });
        }
        if (fDiscussionPart != null) {
            IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy)getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
            // With no saved comments and an empty draft, comments start collapsed, but only when a
            // description is there to take the space; a non-empty draft is scrolled into view
            // instead.
            if (getWorkingCopy().getWorkItem().getComments().getContents().length == 0 && uiCopy.getNewComment().getLength()==0) {
                if (fDescriptionSection != null) {
                    fCommentsSection.getSection().setExpanded(false);
                }
            } else if (uiCopy.getNewComment().getLength() > 0) {
                fDiscussionPart.revealNewComment();
            }
        
        }
        
        // Set weighting for left
        if (detailsSection == null && quickInfoSection == null) {
            left.dispose();
        } else if (detailsSection != null && quickInfoSection != null) {
            int[] weights = new int[2];
            if (Util.isFixedHeight(detailsSection)) {
                weights[0] = -1;
                left.setSashEnabled(false);
            } else {
                weights[0] = Util.guessWeight(detailsSection);
            }
            if (Util.isFixedHeight(quickInfo)) {
                weights[1] = -1;
                left.setSashEnabled(false);
            } else {
                weights[1] = Util.guessWeight(quickInfo);
            }
            left.setWeights(weights);
        } else {
            // A single section fills the whole column.
            left.setWeights(new int[] {1});
        }
        
        // Set weighting for right
        if (fDescriptionSection == null && fCommentsSection == null) {
            right.dispose();
        } else if (fDescriptionSection != null && fCommentsSection != null) {
            int[] weights = new int[2];
            if (Util.isFixedHeight(fDescriptionSection)) {
                weights[0] = -1;
            } else {
                weights[0] = Util.guessWeight(fDescriptionSection);
            }
            // The comments part is wrapped in a container so the same Util checks used for the
            // other sections can be applied to it.
            TeamFormSectionContainer comments = new TeamFormSectionContainer(fCommentsSection, fCommentsSection.getSection());
            if (Util.isFixedHeight(comments)) {
                weights[1] = -1;
            } else {
                weights[1] = Util.guessWeight(comments);
            }
            right.setWeights(weights);
            // determine the description weight to allow for scrolling to the end
            // of the description for simple descriptions
            right.setLayout(new TeamSashFormLayout() {
                private boolean fUpdateWeights = true;

                @Override
                protected void layout(Composite composite, boolean flushCache) {
                    Rectangle clientArea = composite.getClientArea();
                    // Runs only once, on the first layout whose client area is larger than 1x1, so
                    // later user resizing of the sash is kept.
                    if (fUpdateWeights && clientArea.width > 1 && clientArea.height > 1) {
                        fUpdateWeights = false;
                        // Applies only when the description section holds exactly one part and
                        // that part is an HTML attribute part.
                        if (fDescriptionSection.getFormPart() instanceof WorkItemTeamFormSectionPart &&
                                ((WorkItemTeamFormSectionPart)fDescriptionSection.getFormPart()).getParts().length==1 &&
                                ((WorkItemTeamFormSectionPart)fDescriptionSection.getFormPart()).getParts()[0] instanceof HTMLAttributePart) {
                            HTMLAttributePart part= (HTMLAttributePart)((WorkItemTeamFormSectionPart)fDescriptionSection.getFormPart()).getParts()[0];
                            // Minimum hints are switched off only long enough to measure the
                            // description's natural height at the current width; changed() makes
                            // the composite recompute the cached sizes both times.
                            Control changed= part.setMinHints(false);
                            composite.changed(new Control[] { changed });
                            int descHeight = fDescriptionSection.getLayoutControl().computeSize(clientArea.width, SWT.DEFAULT, false).y;
                            changed= part.setMinHints(true);
                            composite.changed(new Control[] { changed });
                            if (descHeight > 0) {
                                TeamSashForm sashForm = (TeamSashForm) composite;
                                Sash[] sashes = sashForm.sashes;
                                // The sash width counts the first sash's border on both sides when
                                // a sash exists; available is the height left after one sash and
                                // two spacings.
                                int sashwidth = sashes.length > 0 ? sashForm.SASH_WIDTH + sashes[0].getBorderWidth() * 2
                                        : sashForm.SASH_WIDTH;
                                int available = clientArea.height - (sashwidth + 2*sashForm.SPACING);
                                if (available > 0) {
                                    // The description share is scaled to 10000 and capped at 3000.
                                    // Example: descHeight 98 and available 500 give 100*10000/500
                                    // = 2000, so weights {2000, 8000}; descHeight 298 gives 6000,
                                    // capped to {3000, 7000}.
                                    int descWeight = ((descHeight+2) * 10000)/available;
                                    descWeight = Math.min(descWeight, 3000);
                                    right.updateWeights(new int[] { descWeight, 10000 - descWeight });
                                }
                            }
                        }
                    }
                    // The normal sash layout always runs, whether or not the weights were
                    // adjusted.
                    super.layout(composite, flushCache);
                }
            });
        } else {
            right.setWeights(new int[] {1});
        }
            
        // Set weighting for body
        if (!left.isDisposed() && !right.isDisposed()) {
            // With both columns present the left one gets -1 and the right one 1; with only one
            // left, it fills the tab.
            tab.setWeights(new int[] { -1, 1 });
        } else if(!left.isDisposed() || !right.isDisposed()){
            tab.setWeights(new int[] {1});
        }
        HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.work_item_editor_overview_page"); //$NON-NLS-1$
   }

    /**
     * Returns focus to the part that was last active; if there is none, the description section
     * gets it, and with neither nothing is focused.
     */
    public void setFocus() {
        if (getLastActivePart() != null) {
            getLastActivePart().setFocus();
        } else if (fDescriptionSection != null){
            fDescriptionSection.getFormPart().setFocus();
        }
    }

    /**
     * First DiscussionPart inside the comments section, or null when there is no discussion
     * section.
     */
    private DiscussionPart fDiscussionPart;

    public void dispose() {
        // References to the sections and the discussion part are cleared before the base tab
        // disposes its parts.
        fDescriptionSection = null;
        fCommentsSection = null;
        fDiscussionPart = null;
        super.dispose();
    }

}
