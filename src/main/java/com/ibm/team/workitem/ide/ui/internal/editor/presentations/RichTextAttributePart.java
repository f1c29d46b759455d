/*
 * Edits one HTML-valued work item attribute in an embedded Swing HTML editor bean, and passes
 * values both ways between the work item working copy and the editor. Values come in through
 * setInput and readAttribute, which run the stored text through RichTextSourceTransformer and the
 * link detector and then replace the editor body on the Swing thread. Edits go back out through a
 * document listener that queues updateAttribute, which normalizes the body, writes it to the
 * working copy and re-renders detected links when needed. Key, event-broadcaster, drop and mouse
 * listeners set shared flags and caret fields (paste, undo/redo, drop, element removal, tab, caret
 * targets), and the next updateAttribute run reads them. init must run before setInput, because
 * readAttribute uses the transformer that init creates.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ephox.editlive.ELJBean;
import com.ephox.editlive.PasteFilter;
import com.ephox.editlive.common.EventListener;
import com.ephox.editlive.common.TextEvent;
import com.ephox.editlive.java2.editor.actionhandler.EphoxAction;
import com.ephox.editlive.plugins.EventBroadcaster;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.HTMLHandler;
import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.TeamJFaceURIUtils;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.linkdetection.SimpleWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.actions.ExtractWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.AttachmentHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.WorkItemHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.ide.ui.internal.editor.richtext.RichTextSourceTransformer;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;
import com.ibm.team.workitem.swingintegration.EmbeddedSwingComposite;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TooManyListenersException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * State is read and written from both the Swing event thread and the SWT display thread. The code
 * hands work across with SwingUtilities.invokeLater, Display.asyncExec and Display.syncExec, so
 * the flag fields below are meant to be read on the thread where the queued runnable finally runs.
 */
public class RichTextAttributePart extends AttributePart {
	
	private ELJBean fELJbean;
	private LinkDetector fLinkDetector;
	/**
	 * Set to true just before the bean's init(). The first changedUpdate seen after init has
	 * finished clears it and is otherwise ignored, so that event does not write the attribute
	 * back.
	 */
	private boolean fIsInitialLoad;
	/**
	 * True from the start of a drop until the queued work for that drop has run. While it is set,
	 * updateAttribute still writes the value but skips the link re-rendering branches.
	 */
	private boolean fIsDrop;
	/**
	 * True only while the update queued by removeUpdate runs, and only if the removal took out a
	 * child element with a non-empty name attribute. Like fIsDrop, it makes updateAttribute skip
	 * link re-rendering.
	 */
	private boolean fIsElementRemoval = false;
	/**
	 * Set by keyPressed for a Tab without the menu shortcut modifier. The next queued insert
	 * update moves its caret target 3 positions further and then clears the flag.
	 */
	private boolean fIsTab = false;
	/**
	 * -1 means no target. insertUpdate sets it only while its queued update runs and resets it
	 * afterwards, so setCaretPosition honours it only for that one update.
	 */
	private int fCaretPositionAfterInsert = -1;
	/**
	 * Computed in insertUpdate when text was selected while the insert happened. updateAttribute
	 * uses it when the text did not change the stored value, and the queued removal update resets
	 * it to -1.
	 */
	private int fCaretPositionAfterReplacement = -1;
	private Composite fContainer;
	private DocumentListener fDocumentListener;
	private RichTextSourceTransformer fSourceTransformer;
	private Shell fShell;
	private RequiredPropertyLabel fAttributeName;
	private Control fRequiredPropertyIndicator;
	/**
	 * Set by EditLiveEventListener for paste commands. It forces updateAttribute to write even
	 * when the transformed text equals the stored value, and updateAttribute clears it in its
	 * paste branch.
	 */
	private boolean fIsPasteAction = false;
	/**
	 * Set when an undo or redo command is raised. It lets document changes at offset 0 through
	 * shouldUpdateAttributeForEvent, and the typing branch of updateAttribute clears it.
	 */
	private boolean fIsUndoRedoAction = false;
	private RichTextTooltipSupport fTooltipSupport;
	/**
	 * URI whose hover was opened last. Together with fHoverIsVisible it stops the same hover from
	 * being reopened while it is still showing.
	 */
	private String fHoveredItemUri;
	/**
	 * Last value read from or written to the work item. readAttribute skips reloading when the
	 * stored value equals it, and updateAttribute skips writing when the transformed body equals
	 * it.
	 */
	private String fAttributeValue;
	private IWorkItem fLinkedWorkItem;
	private Tooltip fHover;
	private boolean fHoverIsVisible;
	/**
	 * Filled by the background step of insertLink and compared case-insensitively with the word at
	 * the cursor in the UI step. It keeps the last fetched list between calls.
	 */
	private List<String> fWorkItemTypesAndAliases; 
	/**
	 * Hand-offs between the background and UI steps of the click and insert jobs. Each is written
	 * in runInBackground and read in runInUI.
	 */
	private IContributorHandle fContributorHandle;
	private IItem fWorkItemBeingInserted;
	private String fWorkItemLinkText;
	/**
	 * Preferred and minimum heights in pixels for the GridData of the embedded composite.
	 */
	private static final int GRIDDATA_HEIGHTHINT= 250;
	private static final int GRIDDATA_HEIGHTMIN= 200;
	/**
	 * HOVER_DELAY is the Swing Timer delay in milliseconds before a link hover opens.
	 * HOVER_ALLOWANCE is how many pixels the pointer may drift on each axis during that delay.
	 */
	private static final int HOVER_DELAY = 500;
	private static final int HOVER_ALLOWANCE = 4;
	/**
	 * getBody cuts the editor text between the first BODY_BEGIN and the last BODY_END.
	 */
	private static final String BODY_END = "</body>";
	private static final String BODY_BEGIN = "<body>";
	/**
	 * Markers searched for in the comma-separated sections of an anchor's attribute text.
	 * mouseClicked uses them to choose how a clicked link opens.
	 */
	private static final String WORKITEM_LINK_ATTRIBUTE = "dynamicworkitemlink=1";
	private static final String WORKITEM_URI_LINK_ATTRIBUTE = "workitemurilink=1";
	private static final String AT_USER_LINK_ATTRIBUTE = "dynamicatuserlink=1";
	private static final String URI_TEXT_LINK_ATTRIBUTE = "uritextlink=1";
	private static final String ATTACHMENT_LINK = "attachmentlink=1";
	private static final String COMMENT_LINK = "dynamiccommentlink";
	/**
	 * The leading space matches a section produced by splitting the anchor text on commas. For
	 * example, a section " workitemid=42" gives "42" after splitting on '='.
	 */
	private static final String COMMENT_LINK_WORKITEM_ID = " workitemid=";
	/**
	 * Context id that the focus listener hands to WorkItemEditor.switchContext when the HTML pane
	 * gains focus.
	 */
	private static final String EXTENDED_RICH_TEXT_CONTEXT_ID = "com.ibm.team.workitem.extendedRichText.context";
	/**
	 * Clicked links whose URI contains this text are ignored.
	 */
	private static final String FEED_LINK = "com.ibm.team.repository.common.internal.IFeedService";
	/**
	 * Character 160, the non-breaking space. getWordAtCursor treats it like a plain space.
	 */
	private static final String NON_BREAKING_SPACE = new String(Character.toChars(160));
	private boolean fKeyMappingsCreated = false;
	
	/**
	 * Maps each command id below to the key strokes currently bound to it. It is built on the
	 * first key press and is not rebuilt after that.
	 */
	private HashMap<String, Set<KeyStroke>> fKeyStrokeMappings = null;
	private final String KEYSTROKE_MAPPING_CUT = "com.ibm.team.workitem.extendedRichText.command.cut";
	private final String KEYSTROKE_MAPPING_COPY = "com.ibm.team.workitem.extendedRichText.command.copy";
	private final String KEYSTROKE_MAPPING_PASTE = "com.ibm.team.workitem.extendedRichText.command.paste";
	private final String KEYSTROKE_MAPPING_UNDO = "com.ibm.team.workitem.extendedRichText.command.undo";
	private final String KEYSTROKE_MAPPING_REDO = "com.ibm.team.workitem.extendedRichText.command.redo";
	private final String KEYSTROKE_MAPPING_BOLD = "com.ibm.team.workitem.extendedRichText.command.bold";
	private final String KEYSTROKE_MAPPING_ITALIC = "com.ibm.team.workitem.extendedRichText.command.italic";
	private final String KEYSTROKE_MAPPING_UNDERLINE = "com.ibm.team.workitem.extendedRichText.command.underline";
	private final String KEYSTROKE_MAPPING_SELECTALL = "com.ibm.team.workitem.extendedRichText.command.selectall";
	private final String KEYSTROKE_MAPPING_FIND = "com.ibm.team.workitem.extendedRichText.command.find";
	private final String KEYSTROKE_MAPPING_INSERTLINK = "com.ibm.team.workitem.extendedRichText.command.insertlink";
	private final String KEYSTROKE_MAPPING_INSERTWORKITEMLINK = "com.ibm.team.workitem.extendedRichText.command.insertworkitemlink";
	/**
	 * Fixed at construction from the os.name system property.
	 */
	private final boolean fIsMac  = isMac();
	/**
	 * Static and shared by all instances. It is written asynchronously on the display thread, so
	 * it may still be null when addCustomStyles runs; in that case no body font rule is added.
	 */
	private static FontData fDefaultFontData;
	/**
	 * Stays null if the DataFlavor constructor throws ClassNotFoundException in the static block.
	 */
	private static DataFlavor fFragmentDataFlavor;
	/**
	 * Links found in the last content loaded by readAttribute, or last accepted by linksChanged.
	 * The typing branch of updateAttribute compares newly matched links against it.
	 */
	List<DetectedTextLink> fDetectedLinks;
	
	public RichTextAttributePart() {
		// The font lookup is queued on the workbench display, so the constructor can run off the
		// UI thread.
		refreshDefaultFontDataFromPreferences();
	}

	/**
	 * Takes only the first FontData of the registry font. The result is stored in the static
	 * field, so all parts share the latest value.
	 */
	private void refreshDefaultFontDataFromPreferences() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				Font font = JFaceResources.getFont("com.ibm.team.workitem.text");
				FontData[] datas = font.getFontData();
				fDefaultFontData = datas[0];
			}
		});
	}
	
	/**
	 * Registered with the site's PresentationHandlerManager in setInput and removed again in
	 * setInput and dispose. It maps presentation changes onto this part's controls.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
			/**
			 * {@inheritDoc}
			 */
			public void setVisible(boolean visible) {
				// Only controls that exist and are not disposed are toggled, and only those are
				// passed to the form layout update.
				List<Control> changedControls= new ArrayList<Control>();
				if (fContainer != null && !fContainer.isDisposed()) {
					TeamFormUtil.setVisible(fContainer, visible);
					changedControls.add(fContainer);
				}
				if (fAttributeName != null && !fAttributeName.isDisposed()) {
					TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
					changedControls.add(fAttributeName.getLayoutControl());
				}
				Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
			}
			
			/**
			 * {@inheritDoc}
			 */
			public void setReadOnly(boolean readOnly) {
				updateReadOnly(readOnly);
			}
			
			/**
			 * {@inheritDoc}
			 */
			public void setRequired(boolean required) {
				// When the label is shown, the required marker lives on the label. Otherwise it
				// lives in the separate indicator made by createSectionHeader, which exists only
				// for the description attribute.
				if (isLabelVisible()) {
					if (fAttributeName != null && !fAttributeName.isDisposed())
						fAttributeName.setRequired(required);
				} else {
					if (fRequiredPropertyIndicator != null && !fRequiredPropertyIndicator.isDisposed()) {
						fRequiredPropertyIndicator.setVisible(required);
					}
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			public void attributeChanged(WorkItemChangeEvent event) {
				// Every work item change triggers a re-read. readAttribute returns early when the
				// stored value still equals fAttributeValue, so the part's own writes do not
				// reload the editor.
				readAttribute();
			}
		};

		static {
			// Flavor for HTML fragments dropped as Unicode strings. If construction fails, the
			// exception is swallowed and the field stays null.
			try {
				fFragmentDataFlavor = new DataFlavor("text/html; class=java.lang.String;document=fragment;charset=Unicode");
			} catch (ClassNotFoundException e) {
			}
		}
		
		/**
		 * Called from every keyPressed, but the flag limits the work to the first call. Later
		 * changes to the key bindings are not picked up.
		 */
		private void createKeyMappings() {
			if(fKeyMappingsCreated == false) {
				IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
				fKeyStrokeMappings = new HashMap<String, Set<KeyStroke>>();
				// Each command's active trigger sequences are flattened into a set of single key
				// strokes by createKeyMapping.
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_CUT,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_CUT)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_COPY,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_COPY)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_PASTE,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_PASTE)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_UNDO,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_UNDO)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_REDO,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_REDO)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_BOLD,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_BOLD)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_ITALIC,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_ITALIC)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_UNDERLINE,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_UNDERLINE)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_SELECTALL,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_SELECTALL)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_FIND,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_FIND)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_INSERTLINK,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_INSERTLINK)));
				fKeyStrokeMappings.put(KEYSTROKE_MAPPING_INSERTWORKITEMLINK,createKeyMapping(bindingService.getActiveBindingsFor(KEYSTROKE_MAPPING_INSERTWORKITEMLINK)));
				
				// Must run after the paste, cut and copy entries exist, because it changes those
				// three sets in place.
				removeDefaultMappingsForSpecialCases();


				fKeyMappingsCreated = true;
			}
		}

	//drops the plain Ctrl/Command+V, X and C strokes from the paste, cut and copy mappings
	private void removeDefaultMappingsForSpecialCases() {
		removeMapping(fKeyStrokeMappings.get(KEYSTROKE_MAPPING_PASTE), 86, (fIsMac)?1<<22:1<<18);
		removeMapping(fKeyStrokeMappings.get(KEYSTROKE_MAPPING_CUT), 88, (fIsMac)?1<<22:1<<18);
		removeMapping(fKeyStrokeMappings.get(KEYSTROKE_MAPPING_COPY), 67, (fIsMac)?1<<22:1<<18);							
	}

	/**
	 * Collects matches into a separate set before calling removeAll, so the set is not changed
	 * while it is being iterated. A match needs both the natural key and the full modifier value
	 * to be equal.
	 */
	private void removeMapping(Set<KeyStroke> keys, int keyCode, int modifiers) {
		Set<KeyStroke> keysToRemove = new HashSet<KeyStroke>();
		for (KeyStroke keyStroke : keys) {
			if (keyStroke.getNaturalKey() == keyCode && keyStroke.getModifierKeys() == modifiers)
				keysToRemove.add(keyStroke);
		}
		keys.removeAll(keysToRemove);
		
	}

	/**
	 * Every KeyStroke of a multi-stroke sequence is added on its own. Digits, letters and space
	 * are kept only with a modifier other than Shift alone: for example Ctrl+A is kept, Shift+A
	 * and plain A are dropped, and F5 with no modifier is kept.
	 */
	private HashSet<KeyStroke> createKeyMapping(TriggerSequence[] activeBindings) {
		HashSet<KeyStroke> strokes = new HashSet<KeyStroke>();
		for(TriggerSequence sequence:activeBindings) {
			for(Trigger trigger:sequence.getTriggers()) {
				if(trigger instanceof KeyStroke) {
					KeyStroke stroke = (KeyStroke) trigger;
					//digits, letters and space only count with a modifier other than Shift alone
					int naturalKey = stroke.getNaturalKey(); 
					if(naturalKey >= KeyEvent.VK_0 && naturalKey <= KeyEvent.VK_9 || naturalKey >= KeyEvent.VK_A && naturalKey <= KeyEvent.VK_Z || naturalKey == KeyEvent.VK_SPACE) {
						if(stroke.getModifierKeys() > 0 && stroke.getModifierKeys() != SWT.SHIFT)
							strokes.add((KeyStroke) trigger);
					} else
						strokes.add((KeyStroke) trigger);
				}
			}
		}
		return strokes;
	}

	/**
	 * Builds the optional label and the embedded Swing composite, lays them out and records the
	 * composite in fContainer last. The presentation updater skips the container while that field
	 * is still null.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		
		Composite parent= formLayout.getContainer();

		// Kept for the listeners, which reach the SWT display through it from the Swing thread.
		fShell = parent.getShell();
				
		WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit) getSite().getToolkit();
	    // The label is created only when the part shows labels. Otherwise the required state goes
	    // to the indicator.
	    if (isLabelVisible()) {
			fAttributeName= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label");
	    }
	    
		EmbeddedSwingComposite embeddedComposite = new EmbeddedSwingComposite(parent, SWT.BORDER) {
			// Creates and configures the editor bean, then installs the key, mouse, document,
			// property, focus, paste-filter and broadcaster listeners. It returns the bean as the
			// Swing component to embed.
			protected JComponent createSwingComponent() {
				// The configuration file comes from this part's bundle, and the download directory
				// comes from the bundle that holds ELJBean.
				Bundle selfBundle = FrameworkUtil.getBundle(this.getClass());
				Bundle editliveBundle = FrameworkUtil.getBundle(ELJBean.class);
				
				fELJbean = new ELJBean(false);
				fELJbean.setConfigurationURL(selfBundle.getEntry("/eljconfig.xml"));
				fELJbean.setDownloadDirectory(editliveBundle.getEntry("/resources/ephox/editlivejavabean"));
				// Set before init so that the first changedUpdate after initialization is
				// swallowed.
				fIsInitialLoad = true;
				fELJbean.init();

				fELJbean.getEditorPane().addKeyListener(new KeyListener() {

					public void keyTyped(KeyEvent e) {
						// NOTHING
					}

					public void keyPressed(KeyEvent e) {
						// Builds the mappings lazily, because the workbench binding service is
						// first needed here.
						createKeyMappings();
						// The branches are tried in order and the first match wins, so a stroke
						// bound to two commands triggers only the earlier one. Each matched
						// command raises its numeric event on the bean's broadcaster.
						if (shouldCheckShortcuts(e)) {
							if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_BOLD))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(40);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_ITALIC))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(39);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_UNDERLINE))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(38);						
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_UNDO))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(3);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_REDO))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(2);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_CUT))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(31);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_COPY))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(32);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_PASTE))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(33);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_SELECTALL))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(34);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_FIND))) {
								fELJbean.getEventBroadcaster().broadcastSimpleEvent(77);
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_INSERTLINK))) {
								insertLink();
							} else if (isEventInMappedKeyStrokes(e,fKeyStrokeMappings.get(KEYSTROKE_MAPPING_INSERTWORKITEMLINK))) {
								insertWorkItemLink();
							} else if (e.getKeyCode() == KeyEvent.VK_S && (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) {
								if (fWorkingCopy != null && fWorkingCopy.isDirty()) {
									fWorkingCopy.save(null);
								}
							}
						} else if (e.getKeyChar() == '\t' && (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 0) {
							fIsTab = true;
						}
					}
					// Digits, letters and space count only with a modifier other than Shift alone.
					// Other keys count unless the key code is 0 or the key is a bare Ctrl, Alt,
					// Shift or Meta. For example, Shift+A gives false, Ctrl+A gives true, F5 gives
					// true and Ctrl alone gives false.
					private boolean shouldCheckShortcuts(KeyEvent e) {
						int keycode = e.getKeyCode();
						if(keycode >= KeyEvent.VK_0 && keycode <= KeyEvent.VK_9 || keycode >= KeyEvent.VK_A && keycode <= KeyEvent.VK_Z || keycode == KeyEvent.VK_SPACE)
							return e.getModifiers() > 0 && e.getModifiers() != KeyEvent.SHIFT_MASK;
					else
						return (keycode > 0 && keycode != KeyEvent.VK_CONTROL && keycode != KeyEvent.VK_ALT && keycode != KeyEvent.VK_SHIFT && keycode != KeyEvent.VK_META);
					}

					// Each of the four modifiers must be present or absent in both the event and
					// the mapping, so a Ctrl+Shift+Z event does not match a Ctrl+Z stroke. The key
					// codes must also be equal after translation.
					private boolean isEventInMappedKeyStrokes(KeyEvent e, Set<KeyStroke> keyStrokes) {
						boolean isEventMaskCtrl=(e.getModifiers() & KeyEvent.CTRL_MASK) != 0;
						boolean isEventMaskShift=e.isShiftDown();
						boolean isEventMaskAlt=(e.getModifiers() & KeyEvent.ALT_MASK) != 0;
						boolean isEventMaskMeta=(e.getModifiers() & KeyEvent.META_MASK) != 0;
						// For non-character keys, AWT virtual key codes differ from SWT key
						// constants, so those keys are mapped to SWT before comparing with
						// getNaturalKey. Every other code passes through unchanged.
						int translatedEventKeycode = translateEventKeycode(e.getKeyCode());

						for(KeyStroke keyStroke: keyStrokes) {
							int modifierKeys=keyStroke.getModifierKeys();
							boolean isMappedMaskCtrl = (modifierKeys & SWT.CTRL) != 0;
							boolean isMappedMaskShift = (modifierKeys & SWT.SHIFT) != 0;
							boolean isMappedMaskAlt = (modifierKeys & SWT.ALT) != 0;
							boolean isMappedMaskMeta = (modifierKeys & SWT.COMMAND) != 0;
							// Ctrl is 2, Alt is 8, Shift is 1, ALT_GRAPH is 32, Command/Meta is 4
							if((isEventMaskCtrl ^ isMappedMaskCtrl)) 
								continue;
							if((isEventMaskAlt  ^ isMappedMaskAlt)) 
								continue;
							if((isEventMaskShift ^ isMappedMaskShift)) 
								continue;
							if((isEventMaskMeta ^ isMappedMaskMeta)) 
								continue;
							if(translatedEventKeycode != keyStroke.getNaturalKey()) 
								continue;
							
							return true;
						}
						return false;
					}

					private int translateEventKeycode(int eventKeycode) {
						switch (eventKeycode) {
						case (KeyEvent.VK_PAUSE):
							return SWT.PAUSE;
						case (KeyEvent.VK_LEFT):							
							return SWT.ARROW_LEFT;
						case (KeyEvent.VK_RIGHT):							
							return SWT.ARROW_RIGHT;
						case (KeyEvent.VK_UP):							
							return SWT.ARROW_UP;
						case (KeyEvent.VK_DOWN):							
							return SWT.ARROW_DOWN;
						case (KeyEvent.VK_HOME):							
							return SWT.HOME;
						case (KeyEvent.VK_END):							
							return SWT.END;
						case (KeyEvent.VK_PAGE_UP):							
							return SWT.PAGE_UP;
						case (KeyEvent.VK_PAGE_DOWN):							
							return SWT.PAGE_DOWN;
						case (KeyEvent.VK_DELETE):							
							return SWT.DEL;
						case (KeyEvent.VK_INSERT):							
							return SWT.INSERT;
						case (KeyEvent.VK_SCROLL_LOCK):
							return SWT.SCROLL_LOCK;
						case (KeyEvent.VK_PRINTSCREEN):
							return SWT.PRINT_SCREEN;
						case (KeyEvent.VK_F1):							
							return SWT.F1;
						case (KeyEvent.VK_F2):							
							return SWT.F2;
						case (KeyEvent.VK_F3):							
							return SWT.F3;
						case (KeyEvent.VK_F4):							
							return SWT.F4;
						case (KeyEvent.VK_F5):							
							return SWT.F5;
						case (KeyEvent.VK_F6):							
							return SWT.F6;
						case (KeyEvent.VK_F7):							
							return SWT.F7;
						case (KeyEvent.VK_F8):							
							return SWT.F8;
						case (KeyEvent.VK_F9):							
							return SWT.F9;
						case (KeyEvent.VK_F10):							
							return SWT.F10;
						case (KeyEvent.VK_F11):							
							return SWT.F11;
						case (KeyEvent.VK_F12):							
							return SWT.F12;
						case (KeyEvent.VK_F13):							
							return SWT.F13;
						case (KeyEvent.VK_F14):							
							return SWT.F14;
						case (KeyEvent.VK_F15):							
							return SWT.F15;
						case (KeyEvent.VK_F16):
							return SWT.F16;
						case (KeyEvent.VK_F17):
							return SWT.F17;
						case (KeyEvent.VK_F18):
							return SWT.F18;
						case (KeyEvent.VK_F19):
							return SWT.F19;
						case (KeyEvent.VK_F20):
							return SWT.F20;
						// passed through unchanged
						case (KeyEvent.VK_SPACE):
						case (KeyEvent.VK_BACK_SPACE):
						case (KeyEvent.VK_TAB):
						case (KeyEvent.VK_ESCAPE):
						case (KeyEvent.VK_ENTER):
						default:
							return eventKeycode;	
						}
					}

					public void keyReleased(KeyEvent e) {
						// NOTHING
					}
					
					// If the word is "@" itself, it is returned as is. Otherwise the character
					// just before the word is read. For example, with "hi @bob" and the caret at
					// 7, the position is 7-3-1=3, the character there is '@', so 3..7 is selected
					// and "@bob" is returned. A negative position, a different character or a
					// BadLocationException gives null.
					private String selectUserMentionAtCursor(String wordAtCursor) {
						if("@".equals(wordAtCursor)) {
							fELJbean.getWordAtCursor();
							return wordAtCursor;
						}

						int caretPosition = fELJbean.getEditorPane().getCaretPosition();
						int possibleAtSymbolPosition = caretPosition - wordAtCursor.length() - 1;
						if(possibleAtSymbolPosition >= 0) {
							try {
								String characterBeforeCurrentWord = fELJbean.getEditorPane().getText(possibleAtSymbolPosition, 1);
								if(!"@".equals(characterBeforeCurrentWord))
									return null;
								else {
									fELJbean.getEditorPane().select(possibleAtSymbolPosition, possibleAtSymbolPosition+wordAtCursor.length()+1);
									return '@' + wordAtCursor;
								}
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
						}
						return null;
					}

					// Tries an @-mention first. Otherwise it fetches the project area's work item
					// type names in the background. In the UI step, a word at the cursor that
					// equals a type name or alias (case-insensitively) is selected and replaced
					// through the work item picker; any other word opens the user picker. If the
					// list is still null, nothing is inserted.
					private void insertLink() {
						// The trimmed word without space handling feeds the mention check. The
						// word read at 562 may end with an added space, and its full length is
						// used for the selection at 580.
						final String userNameAtCursor = getWordAtCursor(false).trim();
						String userMentionTextAtCursor = selectUserMentionAtCursor(userNameAtCursor);
						if(userMentionTextAtCursor != null) {
							insertUserLink();
							return;
						}
						// The client library is resolved on the calling thread, before the job is
						// scheduled.
						final IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);

						final String wordAtCursor = getWordAtCursor(true);
						UIUpdaterJob job = new UIUpdaterJob("fetchTypesAndAliases") {
							@Override
							public IStatus runInBackground(IProgressMonitor monitor) {							
								try {
									fWorkItemTypesAndAliases = workItemClient.fetchAllWorkItemTypesNames(fWorkingCopy.getWorkItem().getProjectArea(),monitor);
								} catch (TeamRepositoryException e1) {
									e1.printStackTrace();
								}
								return Status.OK_STATUS;
							}

							@Override
							public IStatus runInUI(IProgressMonitor monitor) {
								String wordAtCursorTrimmed = wordAtCursor.trim().toLowerCase();
								if(fWorkItemTypesAndAliases != null) {
									for(ListIterator<String> iterator = fWorkItemTypesAndAliases.listIterator(); iterator.hasNext();) {
										if(iterator.next().toLowerCase().equals(wordAtCursorTrimmed)) {
											// Selects the word that ends at the caret, so the
											// inserted work item link replaces the typed type
											// name.
											fELJbean.getEditorPane().select(fELJbean.getEditorPane().getCaretPosition() - wordAtCursor.length(), fELJbean.getEditorPane().getCaretPosition());
											insertWorkItemLink();
											return Status.OK_STATUS;
										}
									}
									insertUserLink();
								}
								return Status.OK_STATUS;
							}						
						};
						job.schedule();
					}
				});
				//Uses isolated mouseMoved events to show a hover on link elements
				fELJbean.getEditorPane().addMouseMotionListener(new MouseMotionListener() {
					
					// Maps the pointer to a model offset and to that character's view rectangle.
					// Only when the pointer lies inside the narrowed rectangle and the character
					// has an anchor attribute does a one-shot timer start; every such move starts
					// a new timer. A pointer in the area but not on a link dismisses the tooltip.
					public void mouseMoved(final MouseEvent event) {
						int indexOfPointer = fELJbean.getEditorPane().viewToModel(event.getPoint());
						Rectangle elementRectangle = null;
						try {
							elementRectangle = fELJbean.getEditorPane().modelToView(indexOfPointer);
						} catch(BadLocationException e) {
							e.printStackTrace();
						}
						StyledDocument document = fELJbean.getEditorPane().getStyledDocument();
						final Element elementAtPointer = document.getCharacterElement(indexOfPointer);
						
						//the hover area is limited to 40 px from the position of the pointed character
						if (elementRectangle != null) {
							elementRectangle.setBounds(elementRectangle.x, elementRectangle.y, 40, elementRectangle.height);
							if (elementRectangle.contains(event.getPoint())) {
								final AttributeSet attributes = elementAtPointer.getAttributes();
								if (attributes.getAttribute(HTML.Tag.A) != null) {
									Timer timer = new Timer(HOVER_DELAY, new ActionListener() {
										//Only display the hover if the mouse didn't move more than HOVER_ALLOWANCE in x-y
										Point originalPoint = MouseInfo.getPointerInfo().getLocation();
										public void actionPerformed(ActionEvent e) {
											Point newPoint = MouseInfo.getPointerInfo().getLocation();
											
											if(originalPoint.x-HOVER_ALLOWANCE <= newPoint.x && newPoint.x <= originalPoint.x+HOVER_ALLOWANCE &&
													originalPoint.y-HOVER_ALLOWANCE <= newPoint.y && newPoint.y <= originalPoint.y+HOVER_ALLOWANCE) {
												// The URI starts five characters after "href" (past
												// "href" and one separator) and stops before the
												// last character of the attribute text.
												String tagValue = attributes.getAttribute(HTML.Tag.A).toString();
												int beginIndex = attributes.getAttribute(HTML.Tag.A).toString().indexOf("href") + 5;
												String uri = tagValue.substring(beginIndex, tagValue.length()-1);
												// The tooltip is an SWT widget, so its visibility is
												// read on the display thread and stored in
												// fHoverIsVisible before the comparison below.
												fShell.getDisplay().syncExec(new Runnable() {
													public void run() {
														
														if(fHover == null) {
															fHoverIsVisible = false;
														}
														else {
															fHoverIsVisible = fHover.isVisible();
														}	
													}
												});	
												
												if(uri.equals(fHoveredItemUri) && fHoverIsVisible)
													return; //do nothing if we're already hovering over the same link
												else {
													fHoveredItemUri = uri;
												}
												try {
													String appendedId = null;
													// Internal comment links are rewritten. The query is
													// dropped, the last path segment is replaced by the
													// anchor's work item id ("0" means this work item),
													// and itemOid becomes itemName. For example, with id
													// 0 in work item 17: "a/itemOid/c?q" becomes
													// "a/itemOid/c", then "a/itemOid", then
													// "a/itemOid/17", then "a/itemName/17".
													if(uri.contains("internalComment")) {
														String[] anchorSections = tagValue.split(",");
														String workItemId = null;
														for(String value:anchorSections) {
															if(value.startsWith(COMMENT_LINK_WORKITEM_ID)) {
																workItemId = value.split("=")[1];
															}
														}
														uri = uri.split("\\?")[0];
														if(workItemId != null) {
															uri = uri.substring(0, uri.lastIndexOf("/"));
															appendedId = ("0".equals(workItemId))? Integer.toString(fWorkingCopy.getWorkItem().getId()):workItemId;
															uri += "/"+appendedId;
															uri = uri.replace("itemOid", "itemName");
														}
													}
													if(!"-1".equals(appendedId)) { //no hover for links whose work item id is -1
														final String lookupUri = uri;
														// Goes to the Swing thread and from there
														// synchronously to the display thread, where a new
														// RichTextTooltipSupport is made and its hover is
														// opened at the cursor location.
														SwingUtilities.invokeLater(new Runnable() {
															public void run() {
																fShell.getDisplay().syncExec(new Runnable() {
																	public void run() {
																		fTooltipSupport = new RichTextTooltipSupport(fContainer.getShell(), true, true, fWorkingCopy.getTeamRepository());
																		fHover = fTooltipSupport.showHover(lookupUri);																		
																		fHover.open(fShell.getDisplay().getCursorLocation());
																	}
																});
															}
														});
													}
												} catch (NumberFormatException e1) {
													e1.printStackTrace();
												}
											}
										}
									});
									// A one-shot timer, so each qualifying mouse move opens at
									// most one hover.
									timer.setRepeats(false);
									timer.start();
								}
								else {
									dismissTooltip();
								}
							}
						}
					}
					
					public void mouseDragged(MouseEvent e) {
						// NOTHING
					}
				});
				// These run after the bean's init, so the style sheet, actions and editor pane
				// they change already exist.
				addCustomStyles();
				handleCustomToolbarAndShortcutEntries();
				externalizeBuiltInActionStrings();
				
				addDropTargetListener();
				fELJbean.getEditorPane().addMouseListener(new MouseListener() {

					// A right click only closes an open hover, and other non-left buttons do
					// nothing. A left click reads the anchor under the pointer, takes the URI from
					// its last comma-separated section, ignores feed links, and opens the link
					// according to the marker found in its sections.
					public void mouseClicked(MouseEvent event) {
						if (isRightClick(event) | event.getButton() != MouseEvent.BUTTON1) {
							//close the hover on right click
							if (isRightClick(event)) {
								fShell.getDisplay().asyncExec(new Runnable() {
									public void run() {
										if (fHover != null && !fHover.isDisposed()) {
											fHover.close();
										}
									}
								});
							}
						} 
						else {
							int indexOfPointer = fELJbean.getEditorPane().viewToModel(event.getPoint());
							StyledDocument document = fELJbean.getEditorPane().getStyledDocument();
							Element elementAtPointer = document.getCharacterElement(indexOfPointer);
							
							AttributeSet attributes = elementAtPointer.getAttributes();
							if (attributes.getAttribute(HTML.Tag.A) != null) {
								String tagValue = attributes.getAttribute(HTML.Tag.A).toString();
								String[] anchorSections = tagValue.split(",");
								int beginIndex = 0;
								String uri = null;
								// Same href extraction as the hover, but applied to the last
								// section, so the other sections do not shift the offset.
								beginIndex = anchorSections[anchorSections.length-1].indexOf("href") + 5;
								uri = anchorSections[anchorSections.length-1].substring(beginIndex, anchorSections[anchorSections.length-1].length()-1);
								if (uri.contains(FEED_LINK)) {
									return;
								}
								// An anchor with no commas carries no marker and is opened
								// directly as a hyperlink.
								if (anchorSections.length == 1) {
									final String uriLink = uri;
									fShell.getDisplay().asyncExec(new Runnable() {
										public void run() {
											Hyperlinks.open(URI.create(uriLink), null);
										}
									});
									return;
								}
								// Section 2 is read only when the anchor has more than two
								// sections.
								if (anchorSections[1].contains(WORKITEM_LINK_ATTRIBUTE) || (anchorSections.length > 2 && anchorSections[2].contains(WORKITEM_URI_LINK_ATTRIBUTE))) {
									final String uriLink = uri;
									fShell.getDisplay().asyncExec(new Runnable() {
										public void run() {
											Hyperlinks.open(URI.create(uriLink), null);
										}
									});	
									
								} else if (anchorSections[1].contains(AT_USER_LINK_ATTRIBUTE)) {
									// The contributor is resolved in the background. The editor is
									// opened on the display thread in the active page, and only
									// when resolution produced a handle.
									final URI contributorUri = URI.create(uri);
									UIUpdaterJob job = new UIUpdaterJob("userLinkClick") {

										public IStatus runInBackground(IProgressMonitor monitor) {
											try {
												fContributorHandle = (IContributorHandle) Hyperlinks.resolve(contributorUri, null, monitor);
											} catch (CoreException e) {
												e.printStackTrace();
											}

											return Status.OK_STATUS;
										}

										public IStatus runInUI(IProgressMonitor monitor) {
											if (fContributorHandle != null) {
												Display display = PlatformUI.getWorkbench().getDisplay();
												if (display.isDisposed())
													return Status.OK_STATUS;

												display.syncExec(new Runnable() {
													public void run() {
														IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
														if (window != null) {
															IWorkbenchPage page = window.getActivePage();
															if (page != null) {															 
																EditorUtilities.openContributorEditor(page, fContributorHandle, "contributorOverview");
															}
														}
													}
												});
											}

											return Status.OK_STATUS;
										}
										
									};
									job.schedule();
								} else if (anchorSections[1].contains(URI_TEXT_LINK_ATTRIBUTE)){
									final String uriLink = uri;
									fShell.getDisplay().asyncExec(new Runnable() {
										public void run() {
											Hyperlinks.open(URI.create(uriLink), null);
										}
									});
								} else if (anchorSections[1].contains(ATTACHMENT_LINK)) {
									// The attachment is opened in the job's background step. A
									// malformed URI is only logged.
									final AttachmentHyperlinkHandler attachmentHandler = new AttachmentHyperlinkHandler();
									final String attachmentUri = uri;
									UIUpdaterJob job = new UIUpdaterJob("attachmentClick") {
										public IStatus runInBackground(IProgressMonitor monitor) {
											try {
												attachmentHandler.open2(new URI(attachmentUri), null, monitor);
											} catch (URISyntaxException e) {
												e.printStackTrace();
											}
											return Status.OK_STATUS;
										}
										
									};
									job.schedule();
								} else if (anchorSections[1].contains(COMMENT_LINK)) {
									String workItemId = null;
									for(String value: anchorSections) {
										if(value.startsWith(COMMENT_LINK_WORKITEM_ID)) {
											workItemId = value.split("=")[1];
										}
									}
									final String commentUri = uri;
									final String linkedWorkItemId = workItemId;
									// Runs synchronously on the display thread to fetch the client
									// library, then schedules the lookup-and-reveal job from
									// there.
									fShell.getDisplay().syncExec(new Runnable() {
										public void run() {
											final IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
											try {
												UIUpdaterJob job = new UIUpdaterJob("commentClick") {

													public IStatus runInBackground(IProgressMonitor monitor) {
														fLinkedWorkItem = null;
														try {
															fLinkedWorkItem = workItemClient.findWorkItemById(Integer.valueOf(linkedWorkItemId), IWorkItem.SMALL_PROFILE, monitor);
														} catch (NumberFormatException e) {
															e.printStackTrace();
														} catch (TeamRepositoryException e) {
															e.printStackTrace();
														}
														return Status.OK_STATUS;
													}

													public IStatus runInUI(IProgressMonitor monitor) {
														IEditorPart part = null;
														if (!"0".equals(linkedWorkItemId)) {
															// fLinkedWorkItem is set in the background step. It
															// stays null if the lookup failed or the id was not
															// a number, and then nothing opens.
															if (fLinkedWorkItem == null) {
																return Status.OK_STATUS;
															}
															part = WorkItemUI.openEditor(getSite().getWorkbenchPage(), fLinkedWorkItem.getItemHandle());
														} else {
															// Id "0" means the comment belongs to the work item
															// open in the active editor, so no lookup is needed.
															part = getSite().getWorkbenchPage().getActiveEditor();
														}
														if (part != null) {
															try {
																WorkItemHyperlinkHandler.revealComment(part, new URI(commentUri));
															} catch (URISyntaxException e) {
																e.printStackTrace();
															}
														}	

														return Status.OK_STATUS;
													}
												};
												job.schedule();
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									});								
								}
							}
						}
					}

					public void mouseEntered(MouseEvent event) {
						// Do nothing						
					}

					public void mouseExited(MouseEvent event) {
						// Do nothing					
					}

					public void mousePressed(MouseEvent event) {
						// Do nothing						
					}

					public void mouseReleased(MouseEvent event) {
						// Do nothing
					}
				});
				// Marks the freshly built bean clean, so start-up does not count as an edit.
				fELJbean.setDirty(false);
				fDocumentListener = new DocumentListener() {
					
					// Ignored until the bean reports that init has finished. The first event after
					// that is swallowed because of fIsInitialLoad.
					public void changedUpdate(DocumentEvent docEvent) {
						if (fELJbean.isInitFinished()) {
							if (fIsInitialLoad) {
								fIsInitialLoad = false;
								return;
							}
							if (shouldUpdateAttributeForEvent(docEvent)) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										updateAttribute();
									}
								});
							} else {
								return;
							}
						}
					}

					// Computes caret targets while the event is current, then queues the update.
					// For a selection 10..15 replaced by one character, dot=15 and mark=10 give
					// 15-5+1=11. For the same selection made right to left, mark=15 gives the same
					// 11. The insert target is offset plus length.
					public void insertUpdate(DocumentEvent docEvent) {
						if (shouldUpdateAttributeForEvent(docEvent)) {
							//update caret position if item has been selected
							int caretPositionAfterReplacement = -1;
							String selectedText = fELJbean.getEditorPane().getSelectedText();
							if(selectedText != null && selectedText.length() > 0) {
								int mark = fELJbean.getEditorPane().getCaret().getMark();
								int dot = fELJbean.getEditorPane().getCaret().getDot();
								if(mark > dot) //selection ran from right to left												
									caretPositionAfterReplacement = mark-selectedText.length()+docEvent.getLength();
								else //selection ran from left to right
									caretPositionAfterReplacement = dot-selectedText.length()+docEvent.getLength();					
							}
							final int caretPositionAfterInsert = docEvent.getLength() + docEvent.getOffset();
							// The replacement target is stored at once, but the insert target is
							// set only inside the queued runnable. That keeps each insert's target
							// limited to its own update.
							fCaretPositionAfterReplacement = caretPositionAfterReplacement;
							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									fCaretPositionAfterInsert = caretPositionAfterInsert;	

									// A Tab insert moves the target 3 further. The flag is
									// consumed here, so only one insert is shifted.
									if(fIsTab && fCaretPositionAfterInsert != -1) {
										fCaretPositionAfterInsert += 3;
										fIsTab = false;
									}
									updateAttribute();
									//we need to reset this value in case the user is inserting something elsewhere
									fCaretPositionAfterInsert = -1;
								}
							});
						}	
					}

					public void removeUpdate(DocumentEvent docEvent) {
						if (shouldUpdateAttributeForEvent(docEvent)) {
							// Computed now, because the event's element changes are read against
							// the document as it is at this moment, not when the queued runnable
							// runs.
							final boolean elementRemoval = isElementRemoval(docEvent);
													
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									fIsElementRemoval = elementRemoval;
									updateAttribute();
									fIsElementRemoval = false;
									fCaretPositionAfterReplacement = -1;
								}
							});
						}
					}
					// Walks every element of the HTML document and asks the event for that
					// element's change. It stops at the first removed child whose name attribute
					// is non-empty.
					private boolean isElementRemoval(DocumentEvent docEvent) {
						boolean result = false;
						ElementIterator iter = new ElementIterator(fELJbean.getHTMLPane().getDocument());
						Element element;
						while ((element = iter.next()) != null && !result) {
							DocumentEvent.ElementChange change = docEvent.getChange(element);
						if (change != null) {
							for (Element child : change.getChildrenRemoved()) {
								Object name= child.getAttributes().getAttribute(StyleConstants.NameAttribute);
								if (name.toString().length() > 0) {
									result = true;
									break;
								}
							}
						}
						}
						return result;
					}

					/**
					 * Ignores changes at offset 0 unless they are caused by undo or redo.
					 * @param documentEvent
					 * @return whether the attribute should be updated for the event
					 */
					private boolean shouldUpdateAttributeForEvent(DocumentEvent documentEvent) {
						if (documentEvent.getOffset() == 0 && !fIsUndoRedoAction) {
							return false;
						}
						return true;
						
					}
				};
				// The listener is attached to the HTML pane's document. The property listener
				// below moves it whenever the pane gets a new document.
				fELJbean.getHTMLPane().getDocument().addDocumentListener(fDocumentListener);
				fELJbean.getHTMLPane().addPropertyChangeListener(new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent event) {
						if ("document".equalsIgnoreCase(event.getPropertyName())) {
							Document oldDocument = (Document) event.getOldValue();
							if (oldDocument != null) {
								// The listener is removed from both the old and the current
								// document before being added, so it is never registered twice on
								// the same document.
								oldDocument.removeDocumentListener(fDocumentListener);
							}
							fELJbean.getHTMLPane().getDocument().removeDocumentListener(fDocumentListener);
							fELJbean.getHTMLPane().getDocument().addDocumentListener(fDocumentListener);
						}
					}
				});
				// On the first focus gain of the embedded frame, the work item editor is activated
				// and focused. The flag is set only after an editor has been found, so a failed
				// lookup is retried on the next focus gain.
				getFrame().addWindowFocusListener(new WindowFocusListener() {

					private boolean fFocusInitialized = false;

					public void windowGainedFocus(WindowEvent e) {
						if (!fFocusInitialized) {
							fShell.getDisplay().asyncExec(new Runnable() {
								public void run() {
									// set focus on the editor
									WorkItemEditor workItemEditor = getWorkItemEditor(true);
									if (workItemEditor == null) {
										return;
									}
									workItemEditor.setFocus();
									fFocusInitialized = true;
								}
							});
						}
					}

					public void windowLostFocus(WindowEvent e) {
					}
				});
				fELJbean.getHTMLPane().addFocusListener(new FocusListener() {

					private RichTextActionWrappers fActionWrappers;

					// Switching happens on the display thread. The action wrappers are created
					// once per listener and reused on later focus gains.
					public void focusGained(FocusEvent e) {
						fShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								WorkItemEditor workItemEditor = getWorkItemEditor(true);
								if (workItemEditor == null) {
									return;
								}
								workItemEditor.switchContext(EXTENDED_RICH_TEXT_CONTEXT_ID, getRichTextActionWrappers().getActions());																											
							}
						});						
					}

					public void focusLost(FocusEvent e) {	
						fShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								WorkItemEditor workItemEditor = getWorkItemEditor(false);
								if (workItemEditor != null) {
									workItemEditor.resetContext();
								}
							}
						});
					}

					private RichTextActionWrappers getRichTextActionWrappers() {
						if (fActionWrappers == null) {
							fActionWrappers = new RichTextActionWrappers(fELJbean);
						}
						return fActionWrappers;
					}
				});
				fELJbean.addPasteFilter(new PasteFilter() {
					// Removes <img> tags from pasted HTML, case-insensitively. [^>]* stops at the
					// first '>', and DOTALL lets a tag span lines. For example, "a<IMG src=x/>b"
					// becomes "ab".
					public String filterIn(String source) {
						// remove images
						String regex = "<img[^>]*";
						regex += "/?>";
						Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
						Matcher matcher = pattern.matcher(source);
						return matcher.replaceAll("");
					}
				});
				// Applies the read-only state at creation. Later changes arrive through
				// doUpdateReadOnly.
				if (isReadOnly()) {
					fELJbean.getHTMLPane().setEditable(false);
				}
				// The constructor registers the listener with the bean's broadcaster, so no
				// reference needs to be kept here.
				new EditLiveEventListener(fELJbean);
				return fELJbean;
			}
			
			private Color getHyperlinkColorFromPreferences() {
			   return JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR);
			}

			// Adds CSS rules to the document's style sheet. The body font comes from
			// fDefaultFontData only once that has loaded, and anchors take the preference
			// hyperlink colour. dynamicLink and uriTextLink are registered as custom inline tags;
			// pasteReference wraps links in uriTextLink.
			private void addCustomStyles() {
				HTMLDocument doc = (HTMLDocument)fELJbean.getEditorPane().getDocument();
				StyleSheet styles = doc.getStyleSheet();
				String dynamicLinkRule = "dynamicLink{ display: inline; visibility: hidden; }";
				String uriTextLinkRule = "uriTextLink{ display: inline; visibility: hidden; }";
				String pRule = "p{ line-height: normal; margin-top: 0px; margin-bottom: 0px; }";
				if (fDefaultFontData != null) {
					String bodyRule = "body { font-family: " + fDefaultFontData.getName() + "; font-size: " + determineFontSize(fDefaultFontData) + "px; }";
					styles.addRule(bodyRule);
				}
				Color color = getHyperlinkColorFromPreferences();
				String aRule = "a { color: rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "); }";
				styles.addRule(aRule);
				styles.addRule(pRule);
				styles.addRule(dynamicLinkRule);
				styles.addRule(uriTextLinkRule);
				fELJbean.getCustomTagController().registerCustomInlineTag("dynamicLink", null, null, null, null, null);
				fELJbean.getCustomTagController().registerCustomInlineTag("uriTextLink", null, null, null, null, null);
			}

			private int determineFontSize(FontData fontData) {				
				// convert from points to CSS px (96 px/inch)
				if (isMac()) {
					// On macOS the point height is used as is. Elsewhere it is scaled, so a 10 pt
					// font becomes round(13.33) = 13 px.
					return Math.round(fontData.getHeight());
				}
				return Math.round(fontData.getHeight() * 1.333f);
			}
			
			// Sets tooltips and icons on the custom toolbar actions. Action ids missing from the
			// bean's configuration are skipped. The ids match the extra strings handled in
			// EditLiveEventListener.
			private void handleCustomToolbarAndShortcutEntries() {
				Icon userIcon = new ImageIcon(this.getClass().getResource("/icons/elcl16/add_user.gif"));
				EphoxAction act1 = fELJbean.getActionController().getAction("insertUserLink");
				if (act1 != null) {
					act1.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_INSERT_USER_LINK);
					act1.putValue(Action.SMALL_ICON, userIcon);
				}
					
				Icon workItemIcon = new ImageIcon(this.getClass().getResource("/icons/elcl16/crtworkitem.gif"));
				EphoxAction act2 = fELJbean.getActionController().getAction("insertWorkItemLink");
				if (act2 != null) {
					act2.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_INSERT_WORKITEM_LINK);
					act2.putValue(Action.SMALL_ICON, workItemIcon);
				}
				EphoxAction act3 = fELJbean.getActionController().getAction("extractWorkItem");
				if (act3 != null) 
					act3.putValue(Action.NAME, Messages.RichTextAttributePart_EXTRACT_WORKITEM);
			}
			
			/** Customize the edit live configuration so that we can see descriptions in the toolbars and popups and menu items
			 */ 
			private void externalizeBuiltInActionStrings() {
				// Every action is looked up by id and skipped when absent. Some get only a
				// tooltip, others also a menu name.
				EphoxAction action = fELJbean.getActionController().getAction("undo");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_UNDO);
					action.putValue(Action.NAME, Messages.RichTextAttributePart_UNDO);
				}
				action = fELJbean.getActionController().getAction("redo");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_REDO);
				}
				action = fELJbean.getActionController().getAction("cut");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_CUT);
					action.putValue(Action.NAME, Messages.RichTextAttributePart_CUT);
				}
				action = fELJbean.getActionController().getAction("copy");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_COPY);
					action.putValue(Action.NAME, Messages.RichTextAttributePart_COPY);
				}
				action = fELJbean.getActionController().getAction("paste");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_PASTE);
					action.putValue(Action.NAME, Messages.RichTextAttributePart_PASTE);
				}
				action = fELJbean.getActionController().getAction("face");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_FONT);
				}
				action = fELJbean.getActionController().getAction("size");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_SIZE);
				}
				action = fELJbean.getActionController().getAction("color");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_FONT_COLOR);
				}
				action = fELJbean.getActionController().getAction("highlightcolor");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_HIGHLIGHT_COLOR);
				}
				action = fELJbean.getActionController().getAction("bold");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_BOLD);
				}
				action = fELJbean.getActionController().getAction("italic");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_ITALIC);
				}
				action = fELJbean.getActionController().getAction("underline");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_UNDERLINE);
				}
				action = fELJbean.getActionController().getAction("strike");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_STRIKETHROUGH);
				}
				action = fELJbean.getActionController().getAction("removeformatting");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_REMOVE_FORMATTING);
				}
				action = fELJbean.getActionController().getAction("hrule");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_HORIZONTAL_RULE);
				}
				action = fELJbean.getActionController().getAction("increaseindent");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_INCREASE_INDENT);
				}
				action = fELJbean.getActionController().getAction("decreaseindent");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_DECREASE_INDENT);
				}
				action = fELJbean.getActionController().getAction("orderedlist");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_ORDERED_LIST);
				}
				action = fELJbean.getActionController().getAction("unorderedlist");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_UNORDERED_LIST);
				}
				action = fELJbean.getActionController().getAction("hlink");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_INSERT_HYPERLINK);
				}
				action = fELJbean.getActionController().getAction("helpmenu");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_HELP);
				}
				action = fELJbean.getActionController().getAction("showHelp");
				if (action != null) {
					action.putValue(Action.NAME, Messages.RichTextAttributePart_SHOW_HELP);
					action.setEnabled(false); // help is disabled
				}
				action = fELJbean.getActionController().getAction("eljAboutELJ");
				if (action != null) {
					action.putValue(Action.NAME, Messages.RichTextAttributePart_ABOUT_EDITLIVE);
				}
				action = fELJbean.getActionController().getAction("enableDebug");
				if (action != null) {
					action.putValue(Action.NAME, Messages.RichTextAttributePart_ENABLE_DEBUG);
				}
				action = fELJbean.getActionController().getAction("find");
				if (action != null) {
					action.putValue(Action.SHORT_DESCRIPTION, Messages.RichTextAttributePart_FIND);
				}
				action = fELJbean.getActionController().getAction("select");
				if (action != null) {
					action.putValue(Action.NAME, Messages.RichTextAttributePart_SELECT);
				}
			}
			
			// Replaces the editor pane's drop target with one whose listener takes workbench
			// selections, HTML fragments and plain strings, in that order of preference.
			private void addDropTargetListener() {
				DropTarget dropTarget = new DropTarget();
				try {
					dropTarget.addDropTargetListener(new DropTargetListener() {
						public void dragEnter(DropTargetDragEvent dragEvent) {
							// NOTHING
						}

						public void dragExit(DropTargetEvent event) {
							// NOTHING
						}

						public void dragOver(DropTargetDragEvent dragEvent) {
							// NOTHING
						}

						public void drop(DropTargetDropEvent dropEvent) {
							// The drop flag stays set until ReferencesUpdaterJob.runInUI runs or,
							// for a plain string drop, until the update queued by the insert has
							// run.
							fIsDrop = true;
							
							// A workbench drag leaves its selection in LocalSelectionTransfer, so
							// that selection is checked before the AWT transferable.
							ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
							if (selection instanceof IStructuredSelection) {
								dropStructuredSelection(selection);
							} else{
								if (dropEvent.getTransferable().isDataFlavorSupported(fFragmentDataFlavor)) {
									dropHtmlFragment(dropEvent);
								} else if (dropEvent.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor)) {
									dropString(dropEvent);
								}
							}
						}

						// Inserts the text through pasteText and clears fIsDrop two event-queue
						// hops later. The queue is [insert, reset1]. The insert queues the update,
						// giving [reset1, update]. reset1 queues reset2, giving [update, reset2].
						// So the update still sees fIsDrop set.
						private void dropString(DropTargetDropEvent dropEvent) {
							final Transferable transferable = dropEvent.getTransferable();
							dropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
							try {
								final String textToPaste = (String)transferable.getTransferData(DataFlavor.stringFlavor);
								pasteText(textToPaste);
								dropEvent.getDropTargetContext().dropComplete(true);
							} catch (UnsupportedFlavorException e) {
								e.printStackTrace();
								dropEvent.rejectDrop();
							} catch (IOException e) {
								e.printStackTrace();
								dropEvent.rejectDrop();
							} finally {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												fIsDrop = false;
											}
										});
									}
								});
							}
						}

						// If the fragment cannot be read, the drop is rejected but the job still
						// runs with an empty string. The parser collects each anchor's href and
						// inner text as a URIReference for runInUI to paste.
						private void dropHtmlFragment(DropTargetDropEvent dropEvent) {
							final Transferable transferable = dropEvent.getTransferable();
							dropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
							String fragmentData = "";
							try {
								fragmentData =  (String) transferable.getTransferData(fFragmentDataFlavor);
							} catch (UnsupportedFlavorException e) {
								e.printStackTrace();
								dropEvent.rejectDrop();
							} catch (IOException e) {
								e.printStackTrace();
								dropEvent.rejectDrop();
							}
							final String fragmentDataToPaste = fragmentData;
							ReferencesUpdaterJob job = new ReferencesUpdaterJob() {
								public IStatus runInBackground(IProgressMonitor monitor) {
									try {
										XMLString xmlString = XMLString.createFromXMLText(fragmentDataToPaste);
										XMLConverter.parseHTML(xmlString, new HTMLHandler() {

											
											private URI fReference;
											private StringBuilder fLabel;

											// A malformed href leaves fReference null, so that
											// anchor's text and end are ignored.
											public void beginReference(CharSequence reference) {
												try {
													this.fReference= new URI(reference.toString());
													this.fLabel= new StringBuilder();
												} catch (URISyntaxException e) {
												}
											}

											public void text(CharSequence text) {
												if (fLabel != null) {
													fLabel.append(text.toString());
												}
											}

											// Fields are cleared in finally, so a failure while
											// adding does not carry this reference's state into
											// the next anchor.
											public void endReference() {
												if (fReference != null) {
													try {
														references.add(new URIReference(fLabel.toString(), "", fReference)); //$NON-NLS-1$
													} finally {
														this.fReference= null;
														this.fLabel= null;
													}
												}
											}
											
										});
									} catch (RuntimeException x)  {
										x.printStackTrace();
										dropEvent.rejectDrop();
									}	
									return Status.OK_STATUS;
								}
								
							};
							job.schedule();		
						}

						// Converts each selected object into a URI reference in the background.
						// The UI step pastes them in selection order.
						private void dropStructuredSelection(ISelection selection) {
							final IStructuredSelection structured= (IStructuredSelection) selection;
							ReferencesUpdaterJob job = new ReferencesUpdaterJob() {
								public IStatus runInBackground(IProgressMonitor monitor) {					
									references.addAll(Arrays.asList(TeamJFaceURIUtils.createURIReferences(structured.toArray(), null)));
									return Status.OK_STATUS;
								}
								
							};
							job.schedule();
						}

						public void dropActionChanged(DropTargetDragEvent dragEvent) {
							// NOTHING
						}
						
					});
				} catch (TooManyListenersException e) {
					e.printStackTrace();
				}
				// Installing the new drop target replaces the pane's existing drop handling with
				// the listener above.
				fELJbean.getEditorPane().setDropTarget(dropTarget);
			}
		};
		formLayout.add(embeddedComposite, "wideContent");	
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 3;
		gridLayout.marginHeight = 2;
		embeddedComposite.setLayout(gridLayout);
		TeamFormLayouts.setLayoutData(embeddedComposite, ITeamFormData.MULTI_LINE_TEXT);
		Util.addWidthHint(embeddedComposite);
		formLayout.add(embeddedComposite, "wideContent");
		// Fills and grows in both directions across five columns. The preferred height is 250 px
		// and the minimum is 200 px.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gridData.heightHint = GRIDDATA_HEIGHTHINT;
		gridData.minimumHeight = GRIDDATA_HEIGHTMIN;
		embeddedComposite.setLayoutData(gridData);
		// The required indicator in the toolbar is created only for the description attribute.
		if (IWorkItem.DESCRIPTION_PROPERTY.equals(getAttribute().getIdentifier())) {
			createSectionHeader(parent, toolkit);		
		}
		embeddedComposite.createFocusProxy(parent);
		embeddedComposite.populate();
		// Assigned last, so the presentation updater treats the container as absent until layout
		// and population are done.
		fContainer = embeddedComposite;
	}
	
	
	@Override
        protected void doUpdateReadOnly(boolean readOnly) {
	    // Queued to the Swing thread. It does nothing if the bean or its pane does not exist yet.
	    final boolean ro= readOnly;
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    if (fELJbean != null) {
			if ( fELJbean.getHTMLPane() != null ) {
			    fELJbean.getHTMLPane().setEditable(!ro);
			}
		    }
		}});
        }
	
	/**
	 * Base for drop jobs. Subclasses fill references in runInBackground, and runInUI pastes them
	 * in order and then clears fIsDrop.
	 */
	private class ReferencesUpdaterJob extends UIUpdaterJob {
		final List<URIReference> references = new ArrayList<URIReference>();

		public ReferencesUpdaterJob() {
			super(Messages.RichTextAttributePart_PASTING_REFERENCES);
		}

		public IStatus runInUI(IProgressMonitor monitor) {
			for (URIReference reference : references) {
				pasteReference(reference);
			}
			fIsDrop = false;
			return Status.OK_STATUS;					
		}
	}
	
	/**
	 * Work item references are inserted as their name. Others become an anchor with the
	 * uritextlink marker that mouseClicked recognises, pointing at the public repository URI. For
	 * example, name "Plan" with URI u gives <uriTextLink><a ... href="u">Plan</a></uriTextLink>. A
	 * space is inserted after the reference and the caret moves past it.
	 */
	protected void pasteReference(URIReference reference) {
		String content = null;
		if ("com.ibm.team.workitem.WorkItem".equals(reference.getType())) {
			content = reference.getName();
		} else {
			URI publicRepositoryURI = ClientURIUtils.toPublicRepositoryURI(reference.getURI());
			content = "<uriTextLink><a ephoxclickable=\"#DEFAULT\" uritextlink=\"1\" href=\"" + publicRepositoryURI + "\">" + reference.getName() + "</a></uriTextLink>";
		}
		final String htmlToInsert = content;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fELJbean.insertHTMLAtCursor(htmlToInsert);
				try {
					int caretPosition = fELJbean.getEditorPane().getCaretPosition();
					fELJbean.getEditorPane().getDocument().insertString(caretPosition, " ", null);
					fELJbean.getEditorPane().setCaretPosition(++caretPosition);
				} catch (BadLocationException ignore) {
					ignore.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Queued to the Swing thread. The dropped string goes in as HTML at the caret, and the
	 * resulting document events drive updateAttribute.
	 */
	protected void pasteText(final String textToPaste) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
					fELJbean.insertHTMLAtCursor(textToPaste);
			}
		});
	}
	
	/**
	 * Adds one column to the toolbar's parent grid and puts a hidden indicator first in it.
	 * setRequired shows it later. Nothing is created when the site has no workbench page.
	 */
	private void createSectionHeader(Composite parent, WorkItemEditorToolkit toolkit) {
		if (getSite().getWorkbenchPage() == null)
			return;
				
		Composite container = Util.getToolbar(parent, toolkit).getControl().getParent();
		((GridLayout)container.getLayout()).numColumns++;
		fRequiredPropertyIndicator= RequiredPropertyLabel.createIndicator(container, toolkit, getBackgroundStyle());
		fRequiredPropertyIndicator.moveAbove(null);
		fRequiredPropertyIndicator.setBackground(null);
		fRequiredPropertyIndicator.setVisible(false);	
		fRequiredPropertyIndicator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}
	
	/**
	 * Unregisters the presentation updater first, so repeated inputs never leave it registered
	 * twice. Only a resolved WorkItemEditorInput is taken. Its working copy gets a link detector
	 * whose context comes from the site's ContextProvider or from the work item's absolute
	 * location and project area. Then the value is read and the label is refreshed.
	 */
	@Override
	public void setInput(Object input) {
		if (getSite() != null) {
			PresentationHandlerManager mgr= (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
		}
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			
			if (getSite() != null) {
				PresentationHandlerManager mgr= (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
				if (mgr != null)
					mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
			if (fWorkingCopy != null) {
				fLinkDetector = TextLinkDetectorManager.getDefault().createLinkDetector(false);
				Object adapter = (ContextProvider) getSite().getAdapter(ContextProvider.class);
				if (adapter == null) {
					URI baseURI = Location.itemLocation(fWorkingCopy.getWorkItem(), getWorkingCopy().getTeamRepository().getRepositoryURI()).toAbsoluteUri();
					fLinkDetector.setContext(new SimpleWorkItemLinkDetectorContextProvider(baseURI, fWorkingCopy.getWorkItem().getProjectArea()));
				} else {
					fLinkDetector.setContext((ContextProvider) getSite().getAdapter(ContextProvider.class));
				}
				
				// Needs the link detector set just above and the transformer from init.
				readAttribute();
			}
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
		}
	}
	
	
	@Override
	public void dispose() {
		// Mirrors the registration in setInput. Nothing else is released here.
		if (getSite() != null) {
			PresentationHandlerManager mgr= (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}
	
	/**
	 * Loads the stored value only when it differs from fAttributeValue. The value goes through
	 * style, link, line-break and whitespace transforms in that order. The detected links become
	 * the new baseline, and the body is replaced on the Swing thread with undo history cleared and
	 * the caret kept.
	 */
	protected void readAttribute() {
		String currentAttributeValue = (String) getWorkingCopy().getWorkItem().getValue(getAttribute());
		currentAttributeValue = fSourceTransformer.replaceNbsp(currentAttributeValue);
		if (!currentAttributeValue.equals(fAttributeValue)) { 
			fAttributeValue = currentAttributeValue;
			String content = null;
			content = fSourceTransformer.replaceWithEclipseStyle(currentAttributeValue);
			content = fSourceTransformer.replaceLinks(content, fLinkDetector, true);
			content = fSourceTransformer.replaceLineBreaks(content);
			content = fSourceTransformer.replaceWhiteSpace(content);
			final String editorContent = content;
			fDetectedLinks = fLinkDetector.match(editorContent);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int caretLocation = fELJbean.getEditorPane().getCaretPosition();
					setBody(editorContent, true);
					setCaretPosition(caretLocation);				
				}
			});
		}
	}
    
    /**
     * Clears the hovered URI, so the next hover over the same link opens again even if no tooltip
     * support exists yet.
     */
    private void dismissTooltip() {
    	fHoveredItemUri = null;
    	if(fTooltipSupport != null) {
    		fTooltipSupport.setVisible(false);
    		fHoverIsVisible = false;
    	}
    }
	
	/*
	 * Entry point for underlying Swing code to dispatch changes into the SWT model
	 */
	protected void updateAttribute() {
		// Returns at once when no input has been set.
		if (fWorkingCopy == null)
			return;
			
		String body = getBody();
		String transformedBody = fELJbean.getPasteFilters()[0].filterIn(body);//filter out images
		// A difference means the body held <img> tags. The paste branch then replaces the body
		// with undo history cleared.
		boolean suppressUndosOnPaste = !body.equals(transformedBody);
		
		fSourceTransformer.setOutput(body); //set previous output for comparison if necessary
		int caretLocation = fELJbean.getEditorPane().getCaretPosition();
		transformedBody = fSourceTransformer.transformOutput(body); //transform to remove unneccessary attributes and format links
		// An unchanged value outside a paste only moves the caret to the replacement target, if
		// one exists.
		if (transformedBody.equals(fAttributeValue) && !fIsPasteAction) {
			if (fCaretPositionAfterReplacement != -1) {
				setCaretPosition(fCaretPositionAfterReplacement);
			}
		} else {
			// The selection is saved before setBody may reset it, and restoreSelection puts it
			// back at the end.
			int[] selectionParameters = getCurrentSelectionParameters();
			// Noted before the write too: its change event may reach readAttribute (UI thread) before setValue returns.
			fAttributeValue = transformedBody;
			fWorkingCopy.getWorkItem().setValue(getAttribute(), transformedBody);
			// Re-read after the write, so fAttributeValue holds exactly what the work item stored.
			fAttributeValue = (String) fWorkingCopy.getWorkItem().getValue(getAttribute());
			if (fIsDrop || fIsElementRemoval) {				
				// drop and removal do not need a dynamic link update
			} else if (!fIsPasteAction) { // typing
				fIsUndoRedoAction = false;
				String transformedBodyWhileEditing = fSourceTransformer.transformWhileEditing(body); // transform to format required while editing
				List<DetectedTextLink> match = fLinkDetector.match(transformedBodyWhileEditing);
				String content = transformedBodyWhileEditing;
				// The body is re-rendered only when the set of detected links changed or the
				// transformer asks for dynamic link normalization. When no links match but
				// clickable anchors remain in the document, the plain transformed body is
				// restored.
				if (match.size() > 0) { // links found
					if (fDetectedLinks != null) {
						if (linksChanged(match) || fSourceTransformer.requiresDynamicLinkNormalization(body)) {
							content = fSourceTransformer.replaceDetectedLinks(transformedBodyWhileEditing, match, false);  // replace detected links and set output
							content = fSourceTransformer.replaceWhiteSpace(content);
							setBody(content, false);
							setCaretPosition(caretLocation);
						}
					}			
				} else if (match.size() == 0 && fELJbean.getDocument().contains("ephoxclickable")) { //$NON-NLS-1$ // links have been deleted
					setBody(fSourceTransformer.replaceWhiteSpace(transformedBody), false);
					setCaretPosition(caretLocation);
				}
			} else { // paste				
				// Pasted content is cleared of the paste flag and then goes through link,
				// line-break and whitespace transforms like loaded content.
				fIsPasteAction = false;
				transformedBody = fSourceTransformer.replaceLinks(transformedBody, fLinkDetector, false);  // replace detected links and set output
				transformedBody = fSourceTransformer.replaceLineBreaks(transformedBody);
				transformedBody = fSourceTransformer.replaceWhiteSpace(transformedBody);
				setBody(transformedBody, suppressUndosOnPaste);								
				setCaretPosition(caretLocation);
			}
			restoreSelection(selectionParameters);
		}
		// The bean's dirty state is reset after every update. Dirtiness is tracked by the working
		// copy instead.
		fELJbean.setDirty(false);
	}

	/**
	 * Restores only when setBody collapsed the selection and a real range was saved. For example,
	 * saved [4,9] and current [12,12] gives select(4,9).
	 */
	private void restoreSelection(int[] selectionParameters) {
		if (fELJbean.getEditorPane().getSelectionStart() == fELJbean.getEditorPane().getSelectionEnd() && selectionParameters[0] != selectionParameters[1]) {
			 fELJbean.getEditorPane().select(selectionParameters[0], selectionParameters[1]);
		}
	}

	private int[] getCurrentSelectionParameters() {
		int[] parameters = new int[2];
		parameters[0] = fELJbean.getEditorPane().getSelectionStart();
		parameters[1] = fELJbean.getEditorPane().getSelectionEnd();
		return parameters;
	}
	
	/**
	 * Returns comment text without leading and trailing body tags
	 * @return the body content
	 */
	private String getBody() {
		String fullText = fELJbean.getEditorPane().getText();		
		// "&#160;" right before a closing paragraph tag becomes a plain space. For example,
		// "<p>x&#160;</p>" becomes "<p>x </p>".
		String body = fullText.substring(fullText.indexOf(BODY_BEGIN) + BODY_BEGIN.length(), fullText.lastIndexOf(BODY_END));
		body = body.replaceAll("&#160;</p>", " </p>");
		return body;
	}

	/**
	 * Passing true clears the undo history, so the replaced body cannot be undone back to the
	 * earlier text.
	 */
	private void setBody(String body, boolean suppressUndos) {
		fELJbean.setBody(body);
		if (suppressUndos) {
			fELJbean.clearUndos();
		}
	}
	
	/**
	 * The document's end position is one past its last offset, so the largest valid caret is one
	 * less. With end 21 the maximum is 20. An original of 25 is clamped to 20, and an insert
	 * target of 12 with an original of 10 wins.
	 */
	private void setCaretPosition(int originalLocation) {
		int endOffset = fELJbean.getEditorPane().getDocument().getEndPosition().getOffset();
		int maxPosition = endOffset - 1;
		if (fCaretPositionAfterInsert != -1 && fCaretPositionAfterInsert <= maxPosition && fCaretPositionAfterInsert > originalLocation) {
			fELJbean.getEditorPane().setCaretPosition(fCaretPositionAfterInsert);
		} else if (originalLocation > maxPosition) {
			fELJbean.getEditorPane().setCaretPosition(maxPosition);
		} else {
			fELJbean.getEditorPane().setCaretPosition(originalLocation);
		}
	}
	
	public boolean stretchVertically() {
	    return true;
	}
	
	public void init(ITeamFormPartSite site) {
		super.init(site);
		// Creates the transformer that readAttribute and updateAttribute use, so it must run
		// before setInput.
		fSourceTransformer = new RichTextSourceTransformer();
	}

	/**
	 * Returns the matched links missing from fDetectedLinks, using DetectedTextLink equality, or
	 * null when there are none. For example, matched {a,b,c} against detected {a,b} gives [c].
	 */
	private List<DetectedTextLink> getNewLinks(List<DetectedTextLink> matchedLinks) {
		List<DetectedTextLink> newLinks = new ArrayList<DetectedTextLink>(matchedLinks);
		newLinks.removeAll(fDetectedLinks);
		if (newLinks.size() > 0) {
			return newLinks;
		}
		return null;
	}

	/**
	 * <p>Compares the matched links to the previously detected links to see if there a change</p>
	 * <p>If different, sets fDetectedLinks to matchedLinks   
	 * @param matchedLinks The list of currently matched links
	 * @return true if links changed, false otherwise
	 */
	private boolean linksChanged(List<DetectedTextLink> matchedLinks) {
		// A shorter list counts as a change even when no new link appeared. For example, 3
		// detected and 2 matched gives true.
		if (fDetectedLinks.size() > matchedLinks.size() || getNewLinks(matchedLinks) != null) {
			fDetectedLinks = matchedLinks;
			return true;
		}
		return false;
	}
	
	/**
	 * Registers itself with the bean's broadcaster in its constructor. Command 82 carries the
	 * custom action id as its extra string. Commands 33 and 252 mark a paste; 33 is also what the
	 * paste shortcut broadcasts. Commands 3 and 2 mark undo or redo, matching the undo and redo
	 * shortcut events.
	 */
	private class EditLiveEventListener implements EventListener {
		ELJBean fELJBean;

		public EditLiveEventListener(ELJBean bean) {
			fELJBean = bean;
			EventBroadcaster broadcaster = fELJBean.getEventBroadcaster();
			broadcaster.registerBeanEditorListener(this);
		}

		public void raiseEvent(TextEvent textEvent) {
			if (textEvent.getActionCommand() == 82) {
				String extraString = textEvent.getExtraString();
				if ("insertUserLink".equals(extraString)) {
					insertUserLink();
				} else if ("insertWorkItemLink".equals(extraString)) {
					insertWorkItemLink();
				} else if ("extractWorkItem".equals(extraString)) {
					extractWorkItem();
				}
			} else if (textEvent.getActionCommand() == 33 || textEvent.getActionCommand() == 252) {
				fIsPasteAction = true;
			} else if (textEvent.getActionCommand() == 3 || textEvent.getActionCommand() == 2) {
				fIsUndoRedoAction = true;
			}
		}
	}

	private void extractWorkItem() {
		// Runs on the display thread. It builds the action on the active editor and passes it the
		// bean's selected text.
		fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				ExtractWorkItemAction extractAction = new ExtractWorkItemAction(getSite().getWorkbenchPage().getActiveEditor());				
				extractAction.setSelectedText(fELJbean.getSelectedText());
				extractAction.run();
			}
		});
	}

	/**
	 * The selection is captured before the dialog opens, so the mention replaces the text that was
	 * selected then. Full contributors are fetched in the background, and the user ids of all
	 * fetched contributors are joined. An id with a space is quoted, so "a b" becomes @"a b".
	 * Cancelling collapses the selection to the caret.
	 */
	private void insertUserLink() {
		final ITeamRepository repository = getWorkingCopy().getTeamRepository();
		final int[] selectionParameters = getCurrentSelectionParameters();
		fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fShell, repository, 
					Collections.EMPTY_LIST, false);				
				dialog.setTitle(Messages.RichTextAttributePart_SELECT_USER);
				dialog.setShellTitle(Messages.RichTextAttributePart_SELECT_USER);
				dialog.setMessage(Messages.RichTextAttributePart_SELECT_USER_TO_MENTION);
				if (dialog.open() == Window.OK) {
					final List[] fetchResult = new List[1];
					final IContributorHandle[] selected = dialog.getContributorResult();
					if (selected != null && selected.length > 0) {
						UIUpdaterJob job = new UIUpdaterJob("insertContributorLink") {

							public IStatus runInBackground(
									IProgressMonitor monitor) {
								try {
									fetchResult[0] = repository.itemManager().fetchCompleteItems(Arrays.asList(selected), IItemManager.DEFAULT, monitor);
								} catch (TeamRepositoryException e) {
									e.printStackTrace();
								}
								return Status.OK_STATUS;
							}

							public IStatus runInUI(IProgressMonitor monitor) {								
								String selectedUser = new String();
								if (fetchResult[0] != null) {
									for (Iterator i = fetchResult[0].iterator(); i.hasNext(); ) {
										IContributor contrib = (IContributor) i.next();  										 
										if (contrib != null) {
											selectedUser += contrib.getUserId();
										}
									}							
								}
								
								if (selectedUser != null && selectedUser.length() > 0) {
									final String userForEditor = selectedUser.contains(" ") ? "\"" + selectedUser + "\"" : selectedUser; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											fELJbean.getEditorPane().requestFocus();
											fELJbean.getEditorPane().select(selectionParameters[0], selectionParameters[1]);
											fELJbean.getEditorPane().replaceSelection("@" + userForEditor);
											appendSpaceIfNeeded();
										}
									});
							 			
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();					
					}
				} else {
					// Dialog was cancelled, collapse the selection to the caret
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fELJbean.getEditorPane().requestFocus();
                            fELJbean.getEditorPane().select(fELJbean.getEditorPane().getCaretPosition(), fELJbean.getEditorPane().getCaretPosition());
                        }
				    });					
				}
			}
		});
	}
	
	/**
	 * Like insertUserLink, but for a single picked work item. Its link HTML comes from
	 * Hyperlinks.create and is inserted over the selection saved before the picker opened.
	 * Cancelling collapses the selection. If the fetch fails, fWorkItemLinkText keeps whatever
	 * value it held before.
	 */
	private void insertWorkItemLink() {		
		final ITeamRepository repository = getWorkingCopy().getTeamRepository();
		final int[] selectionParameters = getCurrentSelectionParameters();
		fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(fShell, fWorkingCopy.getWorkItem().getProjectArea(), false);
				final IWorkItemHandle selected = dialog.getSingleWorkItem();
				if (selected != null) {
					UIUpdaterJob job = new UIUpdaterJob("insertWorkItemLink") {

						public IStatus runInBackground(IProgressMonitor monitor) {
							try {
								fWorkItemBeingInserted = repository.itemManager().fetchCompleteItem(selected, IItemManager.DEFAULT, monitor);
								fWorkItemLinkText = Hyperlinks.create(fWorkItemBeingInserted, monitor).getName();
							} catch (TeamRepositoryException e) {
								e.printStackTrace();
							}
							return Status.OK_STATUS;
						}

						public IStatus runInUI(IProgressMonitor monitor) {
							if (fWorkItemLinkText != null) {
								SwingUtilities.invokeLater(new Runnable() {
	
									public void run() {
										fELJbean.getEditorPane().select(selectionParameters[0], selectionParameters[1]);
										fELJbean.insertHTMLAtCursor(fWorkItemLinkText);
										appendSpaceIfNeeded();
									}
								});
							}
							return Status.OK_STATUS;
						}};
					job.schedule();
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fELJbean.getEditorPane().requestFocus();
                            fELJbean.getEditorPane().select(fELJbean.getEditorPane().getCaretPosition(), fELJbean.getEditorPane().getCaretPosition());
						}
					});
				}
			}
		});
	}

	/**
	 * Reads the one character at the caret and inserts a space only if that character is not
	 * whitespace. The caret then moves past the space, so typing continues after it.
	 */
	private void appendSpaceIfNeeded() {
		try {
			int caretPosition = fELJbean.getEditorPane().getCaretPosition();
			String nextCharacter = fELJbean.getEditorPane().getStyledDocument().getText(caretPosition, 1);
			if (!Character.isWhitespace(nextCharacter.charAt(0))) {				
				fELJbean.getEditorPane().getDocument().insertString(caretPosition, " ", null); //$NON-NLS-1$
				fELJbean.getEditorPane().setCaretPosition(++caretPosition);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isMac() {
	// Matches any os.name that contains "mac", ignoring case.
	return (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0);		
	}
	
	/**
	 * Turns the bean's word at the cursor from XML text into plain text. With ignoreSpaces, a lone
	 * space or non-breaking space makes it ask again and append a space to the result. The caret
	 * position saved beforehand is restored through setCaretPosition, which also clamps it.
	 */
	private String getWordAtCursor(boolean ignoreSpaces) {
		int caretLocation = fELJbean.getEditorPane().getCaretPosition();		
		String wordAtCursor = fELJbean.getWordAtCursor();
		XMLString xmlString = XMLString.createFromXMLText(wordAtCursor);
		wordAtCursor = xmlString.getPlainText();
		if(ignoreSpaces && (" ".equals(wordAtCursor) || NON_BREAKING_SPACE.equals(wordAtCursor))) {
			wordAtCursor = fELJbean.getWordAtCursor();
			xmlString = XMLString.createFromXMLText(wordAtCursor);
			wordAtCursor = xmlString.getPlainText() + ' ';
		}
		setCaretPosition(caretLocation);
		return wordAtCursor;
	}
	
	private boolean isRightClick(MouseEvent e) {
		// Button 3 always counts as a right click. On macOS, a button-1 press with Ctrl also
		// counts.
		if (e.getButton() == MouseEvent.BUTTON3 || (fIsMac & (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && (e.getModifiers() & InputEvent.CTRL_MASK) != 0)) {
			return true;
		}
		return false;
	}
	
	public boolean isAvailable(ITeamRepository repository) {
		// Depends only on the global extended rich text setting. The repository argument is not
		// used.
		return WorkItemEditorInput.isExtendedRichTextEnabled();
	}
	
	/**
	 * Finds the open editor for this work item through the adapter-provided editor input,
	 * activating it first if requested. It returns null when the handle, input, page or editor is
	 * missing.
	 */
	private WorkItemEditor getWorkItemEditor(boolean activate) {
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

}
