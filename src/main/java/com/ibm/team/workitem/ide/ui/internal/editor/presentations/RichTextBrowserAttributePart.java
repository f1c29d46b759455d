/*
 * Shows a work item's HTML rich-text attribute in an SWT Browser inside a team form editor, with a
 * label, a required marker and a read-only link. setInput stores the working copy and registers a
 * presentation updater, and readAttribute builds the page: links are rewritten through a link
 * detector, then a script block and a style block are prepended before the HTML goes into the
 * browser. When extended rich text is enabled and the content has images, checkLogin loads an
 * attachment URL in a hidden login browser and shows its shell only if the server redirects to a
 * login page. Once the attachment URL loads again, every queued callback runs and the content is
 * set again. Display-wide key and focus filters switch the editor's context, status-text events
 * schedule delayed link hovers, clicked links are sent to external hyperlink handlers, and dispose
 * detaches the filters and the hidden login shell.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.linkdetection.SimpleWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.internal.util.RichTextHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.actions.ExtractWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.editor.IWorkItemFindReplaceTarget;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorFindReplaceTarget;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.ide.ui.internal.editor.richtext.BrowserTextSourceTransformer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.osgi.framework.Bundle;

/**
 * Editor part for one rich-text attribute; it also takes part in the editor's find/replace through
 * IWorkItemFindReplaceTarget, reporting the browser's text length and a find target built on the
 * browser.
 */
@SuppressWarnings("deprecation")
public class RichTextBrowserAttributePart extends AttributePart implements IWorkItemFindReplaceTarget {

    private static final String HYPERLINK_COLOR_PREFERENCE_ID = "HYPERLINK_COLOR"; //$NON-NLS-1$
    /**
     * Context the editor switches to while Ctrl or F2 is pressed in the browser; resetContext
     * switches back on the next key release or focus change.
     */
    private static final String EXTENDED_RICH_TEXT_CONTEXT_ID = "com.ibm.team.workitem.extendedRichText.context"; //$NON-NLS-1$

    /**
     * Data key put on the section-header required indicator, so a second part for the same toolbar
     * finds it and does not add another.
     */
    private static final String DESCRIPTION_REQUIRED_PROPERTY_KEY = "descriptionRequiredProperty"; //$NON-NLS-1$
    
    /**
     * Path fragment that identifies attachment URLs; it is appended to the trimmed repository URL
     * both to build the probe URL and to recognise it when the login browser returns to it.
     */
    private static final String ATTACHMENT_NAMED_LOC_URL_PART = "/resource/itemName/com.ibm.team.workitem.Attachment/"; //$NON-NLS-1$
    /**
     * URL fragments that mark the server's authentication pages; a navigation containing either
     * one makes the login shell visible.
     */
    private static final String AUTH_REQUIRED_URL_PART = "/auth/authrequired"; //$NON-NLS-1$
    private static final String FORM_LOGIN_URL_PART = "/form/login"; //$NON-NLS-1$

    private static final int GRIDDATA_HEIGHTHINT = 100;
    /**
     * Script text shared by all instances, loaded once from the bundle on first use and prepended
     * to every page.
     */
    private static String fgScripts;
    /**
     * CSS rules built from workbench preferences in the constructor: the body font rule and the
     * hyperlink colour rule, each an empty string when the preference gives nothing.
     */
    private String fFontBodyRule;
    private String fLinkColorRule;
    /**
     * Extra CSS taken from the editor input in setInput and appended in the middle of the style
     * block.
     */
    private String fExtendedRichTextStylingData = null;
    private static final int GRIDDATA_HEIGHTMIN = 100;

    private Browser fBrowser;
    private RequiredPropertyLabel fAttributeName;
    private Composite fContainer;
    private Control fRequiredPropertyIndicator;

    private RichTextTooltipSupport fTooltipSupport;

    /**
     * Timer that fires delayed hovers; cancelHover replaces it, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer statusTextListenerTimer = new Timer();
    /**
     * Milliseconds a status text must stay unchanged before its hover opens.
     */
    private final long HOVER_DELAY = 500L;
    /**
     * Set when a click opens a link externally, so the next status-text event after the click
     * shows no hover; it is cleared by that event.
     */
    private boolean fLocationChanged;
    private Display fDisplay;
    /**
     * True while the extended rich text context is active, which also stops hovers from being
     * scheduled.
     */
    private boolean fERTContextActive;
    private Listener fKeyDownListener;
    private Listener fResetContextListener;
    private Tooltip fHover;
    private Hyperlink fReadOnlyLink;

    private IFindReplaceTarget fFindReplaceTarget;

    /**
     * Static, so one login attempt is shared by all instances: while true, further login pages
     * close their own shells instead of showing a second one.
     */
    private static boolean fLoginInProgress = false;
    /**
     * Callbacks from every instance waiting for a login to finish; they all run, then the list is
     * cleared, when any login browser reaches the attachment URL a second time.
     */
    private static List<Consumer<Void>> fPostLoginCalls = new ArrayList<Consumer<Void>>();
    /**
     * This instance's most recent login shell and callback, kept so a shell that never had to be
     * shown can be disposed and its callback taken off the shared list.
     */
    private Shell fLoginShell;
    private Consumer<Void> fPendingPostLoginCall;

    /**
     * Reacts to presentation changes from the PresentationHandlerManager; setInput registers it,
     * and both setInput and removeListeners unregister it.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
        @Override
        public void setVisible(boolean visible) {
            // Collects only the controls that exist and are not disposed, so the form layout is
            // recomputed just for those.
            List<Control> changedControls = new ArrayList<Control>();
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, visible);
                changedControls.add(fContainer);
            }
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            // retrigger form layout
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        @Override
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }

        @Override
        public void setRequired(boolean required) {
            // The required state shows on the label when it is visible; otherwise it shows on the
            // section-header indicator, which exists only when createSectionHeader added it.
            if (isLabelVisible()) {
                if (fAttributeName != null && !fAttributeName.isDisposed()) {
                    fAttributeName.setRequired(required);
                }
            } else {
                if (fRequiredPropertyIndicator != null && !fRequiredPropertyIndicator.isDisposed()) {
                    fRequiredPropertyIndicator.setVisible(required);
                }
            }
        }

        @Override
        public void attributeChanged(WorkItemChangeEvent event) {
            // Any change to the work item reloads the whole page from the current attribute value.
            readAttribute();
        }
    };

    /**
     * Loads the script once and caches it; when loading fails the trace is printed, null is
     * returned, and the next call tries again because the cache is still null.
     */
    private static String getScripts() {
        if (fgScripts == null) {
            try {
                fgScripts = loadScripts();
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
        }
        return fgScripts;
    }

    /**
     * Reads resources/RichTextBrowserScripts.js from this plug-in's bundle as UTF-8, one character
     * at a time, and rebuilds it as a String; I/O failures, including a failed close, are wrapped
     * in TeamRepositoryException.
     */
    private static String loadScripts() throws TeamRepositoryException {
        Bundle thisBundle = Platform.getBundle("com.ibm.team.workitem.ide.ui"); //$NON-NLS-1$
        URL iconUrl = FileLocator.find(thisBundle, new Path("resources/RichTextBrowserScripts.js"), null); //$NON-NLS-1$
        InputStream contentStream = null;
        try {
            URLConnection connection = iconUrl.openConnection();
            contentStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(contentStream, "UTF-8")); //$NON-NLS-1$
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(baos, "UTF-8"); //$NON-NLS-1$
            int c = reader.read();
            while (c != -1) {
                writer.write(c);
                c = reader.read();
            }
            writer.flush();
            writer.close();
            byte[] baBytes = baos.toByteArray();
            return new String(baBytes, "UTF-8"); //$NON-NLS-1$
        } catch (IOException x) {
            throw new TeamRepositoryException(x); // wrap
        } finally {
            // The stream is closed in finally, so it is released whether reading succeeds or
            // fails.
            try {
                if (contentStream != null) {
                    contentStream.close();
                }
            } catch (IOException x) {
                throw new TeamRepositoryException(x); // wrap
            }
        }
    }

    /**
     * Default constructor
     */
    public RichTextBrowserAttributePart() {
        // Builds the font and link-colour CSS once, when the part is created, so later preference
        // changes do not reach this part.
        refreshStylingRulesFromEclipsePreferences();
    }

    @Override
    public void setInput(Object input) {
        // Unregisters the updater first, so calling setInput again does not leave two
        // registrations.
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
        // Unresolved or non-work-item input is ignored and keeps the previous state.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            // Tooltip support needs the browser's shell, so it exists only if createContent made
            // the browser; with fTooltipSupport null, hovers are never scheduled.
            if (fBrowser != null) {
                fTooltipSupport = new RichTextTooltipSupport(fBrowser.getShell(), true, true, fWorkingCopy.getTeamRepository());
            }
            fExtendedRichTextStylingData = workItemEditorInput.getExtendedRichTextStylingData();

            if (getSite() != null) {
                PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
                if (mgr != null) {
                    mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
                }
            }
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            // The read-only link to the web editor is shown only when an open work item editor for
            // this item is found on the site's page.
            readAttribute();
            fReadOnlyLink.setVisible(getWorkItemEditor(false) != null);
        }
    }

    /**
     * Builds the label, a bordered container and the browser; this must run before setInput for
     * the page to be filled, since readAttribute does nothing without a browser.
     */
    public void createContent(ITeamFormLayout formLayout) {
        // cache display for later use
        fDisplay = formLayout.getContainer().getDisplay();
        Composite parent = formLayout.getContainer();
        createLabel(parent, formLayout);
        fContainer = new Composite(parent, SWT.BORDER);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = 3;
        gridLayout.marginHeight = 2;
        fContainer.setLayout(gridLayout);
        TeamFormLayouts.setLayoutData(fContainer, ITeamFormData.MULTI_LINE_TEXT);
        formLayout.add(fContainer, "wideContent"); //$NON-NLS-1$
        try {
            fBrowser = new Browser(fContainer, SWT.NULL);
            addListeners(fBrowser);
            // A plain menu is set first; hookContextMenu then replaces it with the one built by
            // its MenuManager.
            fBrowser.setMenu(new Menu(fBrowser));
            hookContextMenu(getSite());
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
            gridData.heightHint = GRIDDATA_HEIGHTHINT;
            gridData.minimumHeight = GRIDDATA_HEIGHTMIN;
            fContainer.setLayoutData(gridData);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(fBrowser);
            Util.addWidthHint(fContainer);
            // add this part to the editor's find and replace targets
            IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget) getSite().getAdapter(IFindReplaceTarget.class);
            if (findReplaceTarget instanceof WorkItemEditorFindReplaceTarget) {
                WorkItemEditorFindReplaceTarget workItemFindTargets = (WorkItemEditorFindReplaceTarget) findReplaceTarget;
                workItemFindTargets.addTarget(this);
            }
        } catch (Throwable e) {
            // the browser widget can fail to be created; show a message instead
            FoundationLog logger = FoundationLog.getLog(RichTextBrowserAttributePart.class);
            logger.error(e.getLocalizedMessage(), e);
            Link apology = new Link(fContainer, SWT.WRAP | SWT.CENTER);
            apology.setText(Messages.RichTextAttributePart_UNABLE_TO_CREATE_BROWSER);
        }
    }

    /**
     * True only while the browser exists, is not disposed and has focus.
     */
    public boolean hasFocus() {
        if (fBrowser != null && !fBrowser.isDisposed() && fBrowser.isFocusControl()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the selection as HTML by running getSelectionHTML in the page, which depends on the
     * prepended script defining it; returns null when the script returns nothing.
     */
    public String getSelectedText() {
        Object result = fBrowser.evaluate("return getSelectionHTML();"); //$NON-NLS-1$
        if (result != null) {
            return result.toString();
        }
        return null;
    }

    /**
     * The link opens the work item in the web editor, using the shell of the container it was
     * created in.
     */
    private void createReadOnlyLink(final Composite container, WorkItemEditorToolkit toolkit) {
        fReadOnlyLink = Util.createReadOnlyLink(container, toolkit);
        fReadOnlyLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                Util.navigateToWebEditor(fWorkingCopy, container.getShell());
            }
        });
    }

    /**
     * Chooses where the read-only link goes: the section toolbar for a Description attribute whose
     * label is hidden, else a required-property label when the label is visible, else an empty
     * composite in the label slot.
     */
    private void createLabel(Composite parent, ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite container = null;
        if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier()) && !isLabelVisible()) {
            if (createSectionHeader(parent, toolkit)) {
                container = Util.getLinkDisplayComposite(parent, toolkit);
            }
        }
        // Reached when the attribute is not the description, the label is visible, or
        // createSectionHeader refused.
        if (container == null) {
            if (isLabelVisible()) {
                fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
                container = (Composite) fAttributeName.getLayoutControl();
                formLayout.add(container, "label"); //$NON-NLS-1$
            } else {
                container = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
                TeamFormLayouts.setLayoutData(container, ITeamFormData.HYPERLINK);
                GridLayoutFactory.fillDefaults().applyTo(container);
                formLayout.add(container, "label"); //$NON-NLS-1$
            }
        }
        createReadOnlyLink(container, toolkit);
    }

    /**
     * Adds a hidden required indicator to the section toolbar and returns true; returns false
     * without a workbench page, or when the toolbar already holds an indicator marked with
     * DESCRIPTION_REQUIRED_PROPERTY_KEY.
     */
    private boolean createSectionHeader(Composite parent, WorkItemEditorToolkit toolkit) {
        if (getSite().getWorkbenchPage() == null) {
            return false;
        }
        Composite container = Util.getToolbar(parent, toolkit).getControl().getParent();
        for (Control control : container.getChildren()) {
            if (control.getData(DESCRIPTION_REQUIRED_PROPERTY_KEY) != null) {
                return false;
            }
        }
        ((GridLayout) container.getLayout()).numColumns++;
        fRequiredPropertyIndicator = RequiredPropertyLabel.createIndicator(container, toolkit, getBackgroundStyle());
        fRequiredPropertyIndicator.setData(DESCRIPTION_REQUIRED_PROPERTY_KEY, true);
        // moveAbove(null) puts the indicator first among the toolbar's children.
        fRequiredPropertyIndicator.moveAbove(null);
        fRequiredPropertyIndicator.setBackground(null);
        // Stays hidden until the presentation updater's setRequired shows it.
        fRequiredPropertyIndicator.setVisible(false);
        fRequiredPropertyIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return true;
    }

    /**
     * Listeners on the browser handle navigation, hovers and closing hovers; the key and focus
     * listeners are Display filters, so they see events from every widget and must check that the
     * browser has focus.
     */
    private void addListeners(Browser browser) {
        browser.addLocationListener(createLocationListener());
        browser.addStatusTextListener(createStatusTextListener());
        browser.addMouseTrackListener(createMouseTrackListener());
        browser.addMouseListener(createMouseListener());
        // Pressing Ctrl or F2 in the browser switches to the extended rich text context,
        // releasing a key or a focus change switches back to the default context
        fKeyDownListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Ctrl and F2 have the same effect: the context is switched only when the browser
                // holds focus and an open work item editor is found.
                if (e.keyCode == SWT.CONTROL && !fBrowser.isDisposed() && fBrowser.isFocusControl()) {
                    fERTContextActive = true;
                    WorkItemEditor editor = getWorkItemEditor(false);
                    if (editor != null) {
                        editor.switchContext(EXTENDED_RICH_TEXT_CONTEXT_ID, null);
                    }
                }
                if (e.keyCode == SWT.F2 && !fBrowser.isDisposed() && fBrowser.isFocusControl()) {
                    fERTContextActive = true;
                    WorkItemEditor editor = getWorkItemEditor(false);
                    if (editor != null) {
                        editor.switchContext(EXTENDED_RICH_TEXT_CONTEXT_ID, null);
                    }
                }
            }
        };
        fDisplay.addFilter(SWT.KeyDown, fKeyDownListener);
        fResetContextListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Any key release or focus change anywhere cancels a pending hover, and resets the
                // context only if this part switched it.
                cancelHover();
                if (fERTContextActive) {
                    fERTContextActive = false;
                    WorkItemEditor editor = getWorkItemEditor(false);
                    if (editor != null) {
                        editor.resetContext();
                    }
                }
            }
        };
        fDisplay.addFilter(SWT.FocusIn, fResetContextListener);
        fDisplay.addFilter(SWT.KeyUp, fResetContextListener);
    }

    /**
     * Rebuilds the page in a fixed order: link replacement, then script, then styles, each later
     * step prepending to the previous result, so the page reads style block, script block, then
     * content.
     */
    private void readAttribute() {
        if (fBrowser == null) {
            return;
        }
        // The attribute value is taken to be a String; getWorkingCopy must already hold a working
        // copy, which setInput provides.
        String currentAttributeValue = (String) getWorkingCopy().getWorkItem().getValue(getAttribute());
        BrowserTextSourceTransformer sourceTransformer = new BrowserTextSourceTransformer();
        LinkDetector linkDetector = createLinkDetector();
        String content = sourceTransformer.replaceLinks(currentAttributeValue, linkDetector);
        content = addScriptData(content);
        content = addStyleData(content);
        String formattedContent = content;

        // The text is set at once, so the content shows even if a login has to happen before
        // images can load.
        fBrowser.setText(formattedContent);
        // A failure while counting images is logged and the count stays 0, so no login check
        // follows.
        int imgTagCount = 0;
        try {
            imgTagCount = RichTextHelper.getImgTagCount(formattedContent);
        } catch (IOException e) {
            FoundationLog logger = FoundationLog.getLog(RichTextBrowserAttributePart.class);
            logger.error(Messages.RichTextBrowserAttributePart_EXCEPTION_DURING_IMAGE_CHECK, e);
        }

        // With images present, the same HTML is set again after login, so images from the
        // repository load with an authenticated session; the callback checks fBrowser because
        // dispose may have cleared it.
        if (WorkItemEditorInput.isExtendedRichTextEnabled() && imgTagCount > 0) {
            Consumer<Void> setTextAfterLogin = ignored -> {
                if (fBrowser != null) {
                    fBrowser.setText(formattedContent);
                }
            };
            checkLogin(setTextAfterLogin);
        }
    }

    /**
     * Prepends the cached script in a script element ahead of the content.
     */
    private String addScriptData(String content) {
        return new StringBuilder("<script>").append(getScripts()).append("</script>").append(content).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Fixed rules are placed in a single style element ahead of the content; the preference rules,
     * the input's styling data and then the image and table rules follow in that order, so later
     * rules override earlier ones of equal specificity.
     */
    private String addStyleData(String content) {
        String pMarginRule = "p { margin:0 }"; //$NON-NLS-1$
        String imgStylingRule = "img { margin-top:5px; max-width:100%; display:flex; }"; //$NON-NLS-1$
        String imgAltStylingRule = "img[alt] { width:fit-content; box-shadow:3px 0px 3px 0px lightgrey; }"; //$NON-NLS-1$
        String tblStylingRule = "table { border-collapse: collapse; max-width: 100%; display: block; overflow-x: auto; border: none; }"; //$NON-NLS-1$
        String tblHeaderStylingRule = "table th { padding: 5px; font-weight: bold; border: 1px solid gray; word-break: normal; text-align: center; }"; //$NON-NLS-1$
        String tblCellStylingRule = "table td { border: 1px solid gray; padding: 5px; word-break: normal; }"; //$NON-NLS-1$

        String result = wrapStyleDataWithStyleTags(new StringBuilder().append(fFontBodyRule)
                .append(pMarginRule)
                .append(fLinkColorRule)
                .append(fExtendedRichTextStylingData)
                .append(imgStylingRule)
                .append(imgAltStylingRule)
                .append(tblStylingRule)
                .append(tblHeaderStylingRule)
                .append(tblCellStylingRule)
                .toString()) + content;
        return result;
    }

    /**
     * Returns an empty string when there is no style data, so no empty style element is added.
     */
    private String wrapStyleDataWithStyleTags(String styleData) {
        if (styleData == null || "".equals(styleData)) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
        return "<style>" + styleData + "</style>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * CSS pixels are derived from points except on macOS; for example a 10 pt font gives round(10
     * × 1.333) = 13 px, and 10 px on macOS.
     */
    private int determineFontSize(FontData fontData) {
        if (isMac()) {
            return Math.round(fontData.getHeight());
        } else {
            // Font size has to be converted from points into pixels
            return Math.round(fontData.getHeight() * 1.333f);
        }
    }
    
    private boolean isMac() {
    	// Matches any os.name containing "mac" in any case.
    	if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) { //$NON-NLS-2$ //$NON-NLS-1$
    		return true;
    	}
    	return false;
    }

    /**
     * Uses the site's ContextProvider when it has one; otherwise it builds a context from the work
     * item's absolute location in the repository and its project area, so relative work item
     * references can resolve.
     */
    private LinkDetector createLinkDetector() {
        LinkDetector linkDetector = TextLinkDetectorManager.getDefault().createLinkDetector(false);
        ContextProvider adapter = (ContextProvider) getSite().getAdapter(ContextProvider.class);
        if (adapter == null) {
            URI baseURI = Location.itemLocation(fWorkingCopy.getWorkItem(),
                getWorkingCopy().getTeamRepository().getRepositoryURI()).toAbsoluteUri();
            linkDetector.setContext(new SimpleWorkItemLinkDetectorContextProvider(baseURI, fWorkingCopy.getWorkItem()
                .getProjectArea()));
        } else {
            linkDetector.setContext((ContextProvider) getSite().getAdapter(ContextProvider.class));
        }
        return linkDetector;
    }

    private LocationListener createLocationListener() {
        return new LocationListener() {
            @Override
            public void changing(LocationEvent event) {
                // A null location is let through unchanged.
                final String location = event.location;
                if (location == null) {
                    return;
                } else if (shouldOpenInNewWindow(location)) {
                    // open the link outside of this browser instead of navigating inside it
                    event.doit = false;
                    closeHover();
                    fLocationChanged = true;
                    StandardContextProvider provider = new StandardContextProvider(null);
                    Location resolvedLocation = resolveLocation(location);
                    if (resolvedLocation != null) {
                        Hyperlinks.open(resolvedLocation.toAbsoluteUri(), provider);
                    } else {
                        final URI uri = URI.create(location);
                        Hyperlinks.open(uri, provider);
                    }
                }
            }

            // Rewrites user links to contributor item-name links when "users" is the
            // second-to-last path segment; for example a URL ending in /ccm/users/u1 becomes one
            // ending in /ccm/resource/itemName/com.ibm.team.repository.Contributor/u1.
            // String.replace changes every "/users/" in the URL.
            private String adjustLocationUrl(String locationUrl) {
                String[] pathSegments = locationUrl.split("/"); //$NON-NLS-1$
                if ((pathSegments.length > 2 && "users".equals(pathSegments[pathSegments.length - 2]))) { //$NON-NLS-1$
                    locationUrl = locationUrl.replace("/users/", "/resource/itemName/com.ibm.team.repository.Contributor/"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return locationUrl;
            }

            // Asks the hyperlink registry for a Location after the user-URL rewrite; null means no
            // handler resolved it.
            private Location resolveLocation(String locationUrl) {
                locationUrl = adjustLocationUrl(locationUrl);
                URI currentURI = URI.create(locationUrl);
                return HyperlinkHandlerRegistry.getDefault().getLocation(currentURI);
            }

            @Override
            public void changed(LocationEvent event) {
                // nothing to do
            }
        };
    }

    /**
     * Navigation stays in the browser only when it has no current URL, or the target is
     * about:blank or a data: URL; setText content counts as about:blank in SWT, so pages loaded by
     * readAttribute are not redirected.
     */
    private boolean shouldOpenInNewWindow(String newURL) {
        String currentURL = fBrowser.getUrl();
        if (currentURL == null || ("about:blank").equals(newURL) || newURL.startsWith("data:")) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        return true;
    }

    private StatusTextListener createStatusTextListener() {
        return new StatusTextListener() {
            @Override
            public void changed(final StatusTextEvent event) {
                // The status text is the link under the pointer; no hover is scheduled without
                // tooltip support, while the extended context is active, or for text that is not a
                // link.
                if (fTooltipSupport == null || fERTContextActive || !isHoverTarget(event.text)) {
                    cancelHover();
                } else {
                    // The first status event after an external link opens is ignored, so no hover
                    // pops up right after the click.
                    if (fLocationChanged) {
                        fLocationChanged = false;
                    } else {
                        scheduleHover(event);
                    }
                }
            }

            private boolean isHoverTarget(String text) {
                if (text.length() > 4 && "http".equalsIgnoreCase(text.substring(0, 4))) { //$NON-NLS-1$
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    private MouseTrackListener createMouseTrackListener() {
        return new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent e) {
            }

            @Override
            public void mouseExit(MouseEvent e) {
                // Leaving the browser or pressing a mouse button closes any open hover.
                closeHover();
            }

            @Override
            public void mouseEnter(MouseEvent e) {
            }
        };
    }

    private MouseListener createMouseListener() {
        return new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                closeHover();
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        };
    }

    /**
     * Discards every pending hover by cancelling the timer, then creates a fresh one, since a
     * cancelled Timer cannot schedule again.
     */
    private void cancelHover() {
        statusTextListenerTimer.cancel();
        statusTextListenerTimer = new Timer();
    }

    /**
     * After HOVER_DELAY on the timer thread, the work moves to the UI thread with asyncExec; the
     * hover opens only if the browser still exists and is not disposed.
     */
    private void scheduleHover(final StatusTextEvent event) {
        final Shell shell = fBrowser.getShell();
        statusTextListenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                shell.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (fBrowser != null && !fBrowser.isDisposed()) {
                            showHover(shell, event.text);
                        }
                    }
                });
            }
        }, HOVER_DELAY);
    }

    /**
     * Builds the attachment URL that checkLogin loads in the login browser: the trimmed repository
     * URL, the attachment path and the name "dummy".
     */
    private String getDummyAttachmentUrl() {
        return new StringBuilder(HttpUtil.trimTrailingSlash(getRepositoryUrl())).append(ATTACHMENT_NAMED_LOC_URL_PART)
            .append("dummy") //$NON-NLS-1$
            .toString();
    }

    /**
     * Prefers the public URI root, falls back to the repository URI, and throws
     * IllegalStateException when neither gives a usable value.
     */
    private String getRepositoryUrl() {
        String repositoryUrl;
        repositoryUrl = fWorkingCopy.getTeamRepository().publicUriRoot();
        if (repositoryUrl != null) {
            return repositoryUrl;
        }
        repositoryUrl = fWorkingCopy.getTeamRepository().getRepositoryURI();
        if (repositoryUrl != null && !repositoryUrl.isEmpty()) {
            return repositoryUrl;
        }
        throw new IllegalStateException("repositoryUrl cannot be empty"); //$NON-NLS-1$
    }

    /**
     * Creates the shell hidden and centred on the display's client area using the shell's default
     * size; the login browser opens it only if a login page appears.
     */
    private Shell getLoginShell() {
        Shell shell = new Shell(fDisplay);
        shell.setLayout(new FillLayout());
        int width = fDisplay.getClientArea().width;
        int height = fDisplay.getClientArea().height;
        shell.setLocation((width - shell.getSize().x) / 2, (height - shell.getSize().y) / 2);
        return shell;
    }

    /**
     * True when the location contains the repository's attachment path; a null location is never
     * an attachment URL.
     */
    private boolean isAttachmentUrl(String location) {
        if (location != null && location
            .contains(new StringBuilder(HttpUtil.trimTrailingSlash(getRepositoryUrl())).append(ATTACHMENT_NAMED_LOC_URL_PART).toString())) {
            return true;
        }
        return false;
    }

    /**
     * Watches the login browser's navigation: the first load of the attachment URL is the probe
     * itself, and reaching it a second time means the server sent the browser back after login.
     */
    private Browser getLoginBrowserInstance(final Shell shell, final String attachmentUrl) {
        Browser loginBrowser = new Browser(shell, SWT.NULL);
        loginBrowser.addLocationListener(new LocationAdapter() {

            boolean attachmentUrlHitForFirstTime = true;

            @Override
            public void changing(LocationEvent event) {
                // On that second hit, navigation stops, the shared flag is cleared, the shell
                // closes, and every waiting callback from every instance runs before the list is
                // emptied.
                if (event.location.equals(attachmentUrl) || isAttachmentUrl(event.location)) {
                    if (!attachmentUrlHitForFirstTime) {
                        event.doit = false;
                        fLoginInProgress = false;
                        shell.close();
                        shell.dispose();
                        for (Consumer<Void> postLoginCall : fPostLoginCalls) {
                            postLoginCall.accept(null);
                        }
                        fPostLoginCalls.clear();
                        return;
                    }
                    attachmentUrlHitForFirstTime = false;

                } else if (event.location.contains(AUTH_REQUIRED_URL_PART) || event.location.contains(FORM_LOGIN_URL_PART)) {
                    if (fLoginInProgress) {
                        shell.close();
                        shell.dispose();
                        return;
                    }
                    fLoginInProgress = true;
                    shell.open();
                }
            }
        });
        return loginBrowser;
    }

    /**
     * Queues the callback on the shared list, then starts a probe of the attachment URL in a new
     * hidden shell; disposing that shell in any way clears the shared login flag.
     */
    private synchronized void checkLogin(Consumer<Void> runPostLogin) {
        // A shell left over from an earlier probe that was never shown is dropped first, together
        // with its callback.
        releaseHiddenLoginShell();
        fPostLoginCalls.add(runPostLogin);
        fPendingPostLoginCall = runPostLogin;
        String attachmentUrl = getDummyAttachmentUrl();
        Shell shell = getLoginShell();
        fLoginShell = shell;
        Browser loginBrowser = getLoginBrowserInstance(shell, attachmentUrl);
        shell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                fLoginInProgress = false;
            }
        });
        loginBrowser.setUrl(attachmentUrl);
    }

    /**
     * Disposes this instance's previous login shell only if it still exists, was never made
     * visible and no login is in progress; its callback is taken off the shared list so it will
     * not run. The references are cleared in every case.
     */
    private void releaseHiddenLoginShell() {
        if (fLoginShell != null && !fLoginShell.isDisposed() && !fLoginShell.isVisible() && !fLoginInProgress) {
            fPostLoginCalls.remove(fPendingPostLoginCall);
            fLoginShell.dispose();
        }
        fLoginShell = null;
        fPendingPostLoginCall = null;
    }

    /**
     * Runs on the UI thread: closes any old hover, then opens the tooltip for the link text at the
     * cursor when showHover returns one.
     */
    private void showHover(final Shell shell, final String eventText) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                closeHover();
                Point location = shell.getDisplay().getCursorLocation();
                fTooltipSupport.setInput(eventText);
                fTooltipSupport.setLocation(location);
                fHover = fTooltipSupport.showHover(eventText);
                if (fHover != null) {
                    fHover.open(location);
                }
                // A one-shot listener: the next status-text change, such as moving off the link,
                // removes it and closes the hover.
                StatusTextListener hoverCloseListener = new StatusTextListener() {
                    @Override
                    public void changed(final StatusTextEvent event) {
                        fBrowser.removeStatusTextListener(this);
                        closeHover();
                    }
                };
                fBrowser.addStatusTextListener(hoverCloseListener);
            }
        });
    }

    /**
     * Closes the hover if it is still open and always clears the reference.
     */
    private void closeHover() {
        if (fHover != null && !fHover.isDisposed()) {
            fHover.close();
        }
        fHover = null;
    }

    private void refreshStylingRulesFromEclipsePreferences() {
        // Runs synchronously on the workbench display thread, because the JFace font and colour
        // registries need it and the constructor must have both rules before returning.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                Font font = JFaceResources.getFont("com.ibm.team.workitem.text"); //$NON-NLS-1$
                FontData[] datas = font.getFontData();
                if (datas[0] != null) {
                    String fontName = datas[0].getName();
                    int fontSize = determineFontSize(datas[0]);
                    // For example, a 10 pt font on a non-Mac system gives body { font-family:
                    // "Name"; font-size: 13px; }.
                    fFontBodyRule = String.format("body { font-family: \"%s\"; font-size: %dpx; }", fontName, fontSize);
                } else {
                    fFontBodyRule = "";
                }
                // A registered colour such as (0,0,238) gives a { color: rgb(0,0,238); }; with
                // none registered, links keep the browser's default colour.
                Color color = JFaceResources.getColorRegistry().get(HYPERLINK_COLOR_PREFERENCE_ID);
                if (color != null) {
                    StringBuilder colorCSS = new StringBuilder();
                    colorCSS.append("a { color: rgb("); //$NON-NLS-1$
                    colorCSS.append(color.getRed()).append(","); //$NON-NLS-1$
                    colorCSS.append(color.getGreen()).append(","); //$NON-NLS-1$
                    colorCSS.append(color.getBlue()).append("); }"); //$NON-NLS-1$ 
                    fLinkColorRule = colorCSS.toString();
                } else {
                    fLinkColorRule = "";
                }
            }
        });
    }

    /**
     * Unregisters the presentation updater and the three Display filters; all of this happens only
     * when the part still has a site.
     */
    private void removeListeners() {
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
            if (fDisplay != null && !fDisplay.isDisposed()) {
                fDisplay.removeFilter(SWT.KeyDown, fKeyDownListener);
                fDisplay.removeFilter(SWT.FocusIn, fResetContextListener);
                fDisplay.removeFilter(SWT.KeyUp, fResetContextListener);
            }
        }
    }

    @Override
    public void dispose() {
        // Filters are removed and the hidden login shell released before fDisplay and the other
        // fields are nulled, because both steps need those fields.
        removeListeners();
        releaseHiddenLoginShell();
        fDisplay = null;
        fBrowser = null;
        fWorkingCopy = null;
        // The hover timer is cancelled so no pending task fires after disposal.
        statusTextListenerTimer.cancel();
        statusTextListenerTimer = null;
        fKeyDownListener = null;
        fResetContextListener = null;
        fReadOnlyLink = null;
        super.dispose();
    }

    /**
     * Finds the open work item editor for this part's item by adapting the item handle to an
     * editor input and looking it up on the site's page; returns null at the first missing piece.
     * With activate true, the editor is also brought to front.
     */
    private WorkItemEditor getWorkItemEditor(boolean activate) {
        if (fWorkingCopy == null) {
            return null;
        }
        IWorkItemHandle handle = fWorkingCopy.getWorkItem();
        if (handle == null) {
            return null;
        }
        IEditorInput editorInput = (IEditorInput) Platform.getAdapterManager().loadAdapter(handle, IEditorInput.class.getName());
        if (editorInput == null) {
            return null;
        }
        IWorkbenchPage page = getSite().getWorkbenchPage();
        IEditorPart editor = page == null ? null : page.findEditor(editorInput);
        if (editor == null) {
            return null;
        }
        if (activate) {
            if (!editor.equals(page.getActiveEditor())) {
                page.activate(editor);
            }
        }
        return (WorkItemEditor) editor;
    }

    /**
     * With remove-all-when-shown, the menu is emptied each time it opens and refilled by the
     * listener, so the extract action always uses the current selection.
     */
    private void hookContextMenu(ITeamFormPartSite site) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(createMenuListener());
        Menu menu = menuMgr.createContextMenu(fBrowser);
        fBrowser.setMenu(menu);
        site.registerContextMenu(site.getId(null), menuMgr, new SelectionProvider());
    }

    private IMenuListener createMenuListener() {
        IMenuListener listener;
        listener = new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // Each opening builds a new extract action for the active editor, seeded with the
                // selected HTML.
                ExtractWorkItemAction extractAction = new ExtractWorkItemAction(getSite().getWorkbenchPage().getActiveEditor(), null);
                extractAction.setSelectedText(getSelectedText());
                manager.add(extractAction);
            }
        };
        return listener;
    }

    /**
     * Created on first use and reused afterwards, bound to the browser that existed at that first
     * call.
     */
    @Override
    public IFindReplaceTarget getFindReplaceTarget() {
        if (fFindReplaceTarget == null) {
            fFindReplaceTarget = new RichTextBrowserFindReplaceTarget(fBrowser);
        }
        return fFindReplaceTarget;
    }

    /**
     * Counts the characters of the browser's full HTML text, markup included; 0 when there is no
     * usable browser.
     */
    @Override
    public int getCharCount() {
        if (fBrowser != null && !fBrowser.isDisposed()) {
            return fBrowser.getText().length();
        }
        return 0;
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

}
