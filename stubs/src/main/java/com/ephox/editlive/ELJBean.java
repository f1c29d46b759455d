// Stand-in for the rich-text editing component's editor bean (not served by any registry): only what this plug-in calls.
package com.ephox.editlive;

import com.ephox.editlive.common.TextEvent;
import com.ephox.editlive.java2.editor.actionhandler.ActionController;
import com.ephox.editlive.java2.editor.actionhandler.EphoxAction;
import com.ephox.editlive.plugins.EventBroadcaster;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A small WYSIWYG HTML editor on Swing's HTML editor kit: a tool bar made from the configuration
 * file (an element "toolbar" whose children "action" and "customAction" name the buttons, and
 * "separator") above the editor pane. Commands (numbers, as the events the bean raises) are
 * performed through the event broadcaster: 2 redo, 3 undo, 31 cut, 32 copy, 33 paste, 34 select
 * all, 38 underline, 39 italic, 40 bold, 77 find; a custom action raises 82 with its name; a paste
 * of HTML raises 252 and goes through the paste filters.
 */
public class ELJBean extends javax.swing.JPanel {

    public static final int REDO = 2;
    public static final int UNDO = 3;
    public static final int CUT = 31;
    public static final int COPY = 32;
    public static final int PASTE = 33;
    public static final int SELECT_ALL = 34;
    public static final int UNDERLINE = 38;
    public static final int ITALIC = 39;
    public static final int BOLD = 40;
    public static final int FIND = 77;
    public static final int CUSTOM_ACTION = 82;
    public static final int PASTE_HTML = 252;

    private static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html;class=java.lang.String", "HTML"); //$NON-NLS-1$ //$NON-NLS-2$

    private final JTextPane fPane = new JTextPane();
    private final UndoManager fUndoManager = new UndoManager();
    private final EventBroadcaster fBroadcaster = new EventBroadcaster(this);
    private final ActionController fActionController = new ActionController();
    private final CustomTagController fCustomTagController = new CustomTagController();
    private final List<PasteFilter> fPasteFilters = new ArrayList<PasteFilter>();
    private URL fConfigurationURL;
    private URL fDownloadDirectory;
    private boolean fInitFinished;
    private boolean fDirty;
    private javax.swing.undo.UndoableEdit fShownOver; // a rewrite shown over the document of the edits to redo (see setBody)

    public ELJBean(boolean applet) {
        super(new BorderLayout());
        // the HTML is read back as it is kept, not pretty-printed (no indentation and no line breaks added)
        fPane.setEditorKit(new HTMLEditorKit() {
            @Override
            public void write(java.io.Writer out, Document doc, int pos, int len) throws java.io.IOException, BadLocationException {
                java.io.StringWriter html = new java.io.StringWriter();
                new javax.swing.text.html.HTMLWriter(html, (HTMLDocument) doc, pos, len) {
                    {
                        setCanWrapLines(false);
                        setIndentSpace(0);
                        setLineSeparator(""); //$NON-NLS-1$
                    }
                }.write();
                // an attribute without a value is written as name="name"; custom tags keep the case they were registered in
                String text = html.toString().replaceAll(" ([\\w-]+)=\"" + HTML.NULL_ATTRIBUTE_VALUE + "\"", " $1=\"$1\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                for (String tag : fCustomTagController.getCustomInlineTags()) {
                    text = text.replaceAll("(?i)<(/?)" + tag + "(?=[\\s/>])", "<$1" + tag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                out.write(text);
            }

            @Override
            public Document createDefaultDocument() {
                return new CustomTagDocument(((HTMLDocument) super.createDefaultDocument()).getStyleSheet());
            }

            @Override
            protected void createInputAttributes(javax.swing.text.Element element, MutableAttributeSet set) {
                super.createInputAttributes(element, set);
                // text typed before or after a link is not the link's, nor in the custom tag around it
                if (element.getEndOffset() == fPane.getCaretPosition() || element.getStartOffset() == fPane.getCaretPosition()) {
                    for (Object name : java.util.Collections.list(set.getAttributeNames())) {
                        if (name == HTML.Tag.A || name instanceof HTML.UnknownTag && fCustomTagController.isCustomInlineTag(name.toString())) {
                            set.removeAttribute(name);
                        }
                    }
                }
            }

            @Override
            public void install(javax.swing.JEditorPane pane) {
                super.install(pane);
                // the kit makes the input attributes anew only when the caret enters another run; made at each move, text typed at a
                // link's end is not the link's also when the caret came there through the link (e.g. with the arrow keys)
                pane.addCaretListener(e -> {
                    javax.swing.text.StyledDocument doc = (javax.swing.text.StyledDocument) pane.getDocument();
                    int start = Math.min(e.getDot(), e.getMark());
                    boolean here = e.getDot() != e.getMark() || doc.getParagraphElement(start).getStartOffset() == start;
                    createInputAttributes(doc.getCharacterElement(here ? start : start - 1), getInputAttributes());
                });
            }
        });
        fUndoManager.setLimit(-1); // as many edits as were made: Undo takes back all typed (Swing keeps 100, a rewrite of setBody one of them)
        fPane.getDocument().addUndoableEditListener(fUndoManager);
        fPane.addPropertyChangeListener("document", e -> ((Document) e.getNewValue()).addUndoableEditListener(fUndoManager)); //$NON-NLS-1$
        final TransferHandler plain = fPane.getTransferHandler();
        fPane.setTransferHandler(new TransferHandler() {
            @Override
            public boolean importData(JComponent component, Transferable transferable) {
                if (transferable.isDataFlavorSupported(HTML_FLAVOR)) {
                    try {
                        String html = (String) transferable.getTransferData(HTML_FLAVOR);
                        fBroadcaster.broadcastEvent(new TextEvent(PASTE_HTML, null));
                        for (PasteFilter filter : fPasteFilters) {
                            html = filter.filterIn(html);
                        }
                        insertHTMLAtCursor(html);
                        return true;
                    } catch (Exception e) {
                        // not readable as HTML: paste it as text
                    }
                }
                return plain.importData(component, transferable);
            }

            @Override
            public boolean canImport(JComponent component, DataFlavor[] flavors) {
                return plain.canImport(component, flavors);
            }

            @Override
            public int getSourceActions(JComponent c) {
                return plain.getSourceActions(c);
            }

            @Override
            public void exportToClipboard(JComponent comp, java.awt.datatransfer.Clipboard clip, int action) {
                plain.exportToClipboard(comp, clip, action);
            }
        });
        addAction("undo", () -> fBroadcaster.broadcastSimpleEvent(UNDO)); //$NON-NLS-1$
        addAction("redo", () -> fBroadcaster.broadcastSimpleEvent(REDO)); //$NON-NLS-1$
        addAction("cut", () -> fBroadcaster.broadcastSimpleEvent(CUT)); //$NON-NLS-1$
        addAction("copy", () -> fBroadcaster.broadcastSimpleEvent(COPY)); //$NON-NLS-1$
        addAction("paste", () -> fBroadcaster.broadcastSimpleEvent(PASTE)); //$NON-NLS-1$
        addAction("select", () -> fBroadcaster.broadcastSimpleEvent(SELECT_ALL)); //$NON-NLS-1$
        addAction("find", () -> fBroadcaster.broadcastSimpleEvent(FIND)); //$NON-NLS-1$
        addAction("bold", () -> fBroadcaster.broadcastSimpleEvent(BOLD)); //$NON-NLS-1$
        addAction("italic", () -> fBroadcaster.broadcastSimpleEvent(ITALIC)); //$NON-NLS-1$
        addAction("underline", () -> fBroadcaster.broadcastSimpleEvent(UNDERLINE)); //$NON-NLS-1$
        addAction("strike", () -> toggle(StyleConstants.StrikeThrough)); //$NON-NLS-1$
        addAction("removeformatting", () -> fPane.setCharacterAttributes(new SimpleAttributeSet(), true)); //$NON-NLS-1$
        addAction("hrule", () -> insertHTMLAtCursor("<hr>")); //$NON-NLS-1$ //$NON-NLS-2$
        addAction("orderedlist", () -> insertHTMLAtCursor("<ol><li>" + getSelectedText() + "</li></ol>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addAction("unorderedlist", () -> insertHTMLAtCursor("<ul><li>" + getSelectedText() + "</li></ul>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addAction("hlink", this::insertLink); //$NON-NLS-1$
    }

    private void addAction(String name, Runnable run) {
        fActionController.addAction(new EphoxAction(name, run));
    }

    /** The configuration file (its tool bar). */
    public void setConfigurationURL(URL url) {
        fConfigurationURL = url;
    }

    /** Where the editor keeps what it downloads (this editor downloads nothing). */
    public void setDownloadDirectory(URL url) {
        fDownloadDirectory = url;
    }

    /** Builds the tool bar from the configuration and shows the editor. */
    public void init() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        if (fConfigurationURL != null) {
            try (InputStream in = fConfigurationURL.openStream()) {
                Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                for (Node bar = root.getFirstChild(); bar != null; bar = bar.getNextSibling()) {
                    if (!"toolbar".equals(bar.getNodeName())) { //$NON-NLS-1$
                        continue;
                    }
                    for (Node item = bar.getFirstChild(); item != null; item = item.getNextSibling()) {
                        if ("separator".equals(item.getNodeName())) { //$NON-NLS-1$
                            toolbar.addSeparator();
                        } else if (item instanceof Element) {
                            final String name = ((Element) item).getAttribute("name"); //$NON-NLS-1$
                            if ("customAction".equals(item.getNodeName()) && fActionController.getAction(name) == null) { //$NON-NLS-1$
                                addAction(name, () -> fBroadcaster.broadcastEvent(new TextEvent(CUSTOM_ACTION, name)));
                            }
                            EphoxAction action = fActionController.getAction(name);
                            if (action != null) {
                                JButton button = toolbar.add(action);
                                button.setHideActionText(action.getValue(Action.SMALL_ICON) != null);
                                button.setFocusable(false); // the keyboard stays in the text, for typing and the editor's keys
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // without a readable configuration the editor has no tool bar
            }
        }
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(fPane), BorderLayout.CENTER);
        fInitFinished = true;
    }

    public boolean isInitFinished() {
        return fInitFinished;
    }

    public JTextPane getEditorPane() {
        return fPane;
    }

    public JTextPane getHTMLPane() {
        return fPane;
    }

    public ActionController getActionController() {
        return fActionController;
    }

    public EventBroadcaster getEventBroadcaster() {
        return fBroadcaster;
    }

    public CustomTagController getCustomTagController() {
        return fCustomTagController;
    }

    /** The whole HTML document. */
    public String getDocument() {
        return fPane.getText();
    }

    /**
     * Replaces the body of the document: a new document (with the style sheet of the old one) is
     * loaded with it and takes the old one's place, which a load reports as one change at the start.
     */
    public void setBody(String body) {
        HTMLDocument doc = new CustomTagDocument(((HTMLDocument) fPane.getDocument()).getStyleSheet());
        // a space at the end of a paragraph stays, as typed (the parser drops it as white space of the markup)
        body = body.replaceAll(" (?=(</\\w+>)*</(p|li)>)", "&#32;"); //$NON-NLS-1$ //$NON-NLS-2$
        putBackShownOver();
        try {
            fPane.getEditorKit().read(new java.io.StringReader("<html><head></head><body>" + body + "</body></html>"), doc, 0); //$NON-NLS-1$ //$NON-NLS-2$
            // after an Undo, the body the document holds already changes nothing: the edits undone stay to be redone
            if (fUndoManager.canRedo()) {
                java.io.StringWriter html = new java.io.StringWriter();
                fPane.getEditorKit().write(html, doc, 0, doc.getLength());
                if (html.toString().equals(fPane.getText()))
                    return;
            }
        } catch (java.io.IOException | BadLocationException e) {
            throw new IllegalStateException(e);
        }
        final Document old = fPane.getDocument();
        final int caret = fPane.getCaretPosition();
        fPane.setDocument(doc);
        doc.removeUndoableEditListener(fUndoManager); // the load's change at the start is no edit
        doc.setParagraphAttributes(0, 0, new SimpleAttributeSet(), false);
        doc.addUndoableEditListener(fUndoManager);
        // the edits stay undoable (clearUndos drops them): undone with the edit before it, the rewrite puts the old document back
        final boolean redo = fUndoManager.canRedo();
        javax.swing.undo.UndoableEdit edit = new javax.swing.undo.AbstractUndoableEdit() {
            @Override
            public void undo() {
                super.undo();
                fPane.setDocument(old);
                old.removeUndoableEditListener(fUndoManager); // it listens still, and a new document gets it once more
                fPane.setCaretPosition(Math.min(caret, old.getLength()));
            }

            @Override
            public void redo() {
                super.redo();
                fPane.setDocument(doc);
                doc.removeUndoableEditListener(fUndoManager);
            }

            @Override
            public boolean isSignificant() {
                return false;
            }
        };
        // an edit added now would drop the edits to redo (made in the document shown before): the rewrite is only shown over it, put back
        // before an Undo or Redo, and becomes an edit when the next edit (a key typed) drops them
        if (redo) {
            fShownOver = edit;
        } else {
            fUndoManager.addEdit(edit);
        }
        doc.addUndoableEditListener(e -> {
            if (fShownOver != null)
                fUndoManager.addEdit(fShownOver);
            fShownOver = null;
        });
    }

    /** Shows again the document of the edits to redo (no edit), where a rewrite was shown over it. */
    private void putBackShownOver() {
        if (fShownOver != null)
            fShownOver.undo();
        fShownOver = null;
    }

    /**
     * A document in which a registered custom tag marks its text, as a link's &lt;a&gt; does, and
     * takes no position of its own: an offset in the text stays where it was when the tag is put
     * around the text.
     */
    private class CustomTagDocument extends HTMLDocument {

        CustomTagDocument(javax.swing.text.html.StyleSheet styles) {
            super(styles);
        }

        @Override
        public HTMLEditorKit.ParserCallback getReader(int pos) {
            return new CustomTagReader(pos, 0, 0, null);
        }

        @Override
        public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
            return new CustomTagReader(pos, popDepth, pushDepth, insertTag);
        }

        private class CustomTagReader extends HTMLReader {

            CustomTagReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
                super(pos, popDepth, pushDepth, insertTag);
            }

            @Override
            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                // the parser hands on each mark of a tag it does not know as a simple tag, the end mark with ENDTAG
                if (tag instanceof HTML.UnknownTag && fCustomTagController.isCustomInlineTag(tag.toString())) {
                    if (attributes.isDefined(HTML.Attribute.ENDTAG)) {
                        new CharacterAction().end(tag);
                    } else {
                        new CharacterAction().start(tag, attributes);
                    }
                } else {
                    super.handleSimpleTag(tag, attributes, pos);
                }
            }
        }
    }

    /** Inserts the HTML at the caret. */
    public void insertHTMLAtCursor(String html) {
        try {
            HTMLDocument doc = (HTMLDocument) fPane.getDocument();
            int offset = fPane.getSelectionStart();
            if (fPane.getSelectionEnd() > offset) {
                doc.remove(offset, fPane.getSelectionEnd() - offset);
            }
            if (!insertInline(doc, offset, html)) {
                ((HTMLEditorKit) fPane.getEditorKit()).insertHTML(doc, offset, html, 0, 0, html.trim().startsWith("<a") ? HTML.Tag.A : null); //$NON-NLS-1$
            }
        } catch (Exception e) {
            fPane.replaceSelection(html.replaceAll("<[^>]*>", "")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Inserts HTML that is text of one paragraph (with links, custom tags, bold...) into the line
     * at the offset, as the runs of text it reads as; false (and nothing inserted) for other HTML.
     */
    private boolean insertInline(HTMLDocument doc, int offset, String html) throws java.io.IOException, BadLocationException {
        HTMLDocument read = new CustomTagDocument(doc.getStyleSheet());
        fPane.getEditorKit().read(new java.io.StringReader("<html><head></head><body>" + html + "</body></html>"), read, 0); //$NON-NLS-1$ //$NON-NLS-2$
        javax.swing.text.Element body = read.getDefaultRootElement().getElement(read.getDefaultRootElement().getElementCount() - 1);
        javax.swing.text.Element line = body.getElementCount() == 1 ? body.getElement(0) : null;
        for (int i = 0; line != null && i < line.getElementCount(); i++) {
            if (line.getElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.CONTENT) {
                return false;
            }
        }
        for (int i = 0; line != null && i < line.getElementCount(); i++) {
            javax.swing.text.Element run = line.getElement(i);
            int end = Math.min(run.getEndOffset(), line.getEndOffset() - 1); // without the line's end
            doc.insertString(offset, read.getText(run.getStartOffset(), end - run.getStartOffset()), run.getAttributes().copyAttributes());
            offset += end - run.getStartOffset();
        }
        return line != null;
    }

    /** The selected text, "" for none. */
    public String getSelectedText() {
        String text = fPane.getSelectedText();
        return text == null ? "" : text; //$NON-NLS-1$
    }

    /** The word (letters, digits, '@', '_', '-' and '.') that the caret is in or just after. */
    public String getWordAtCursor() {
        try {
            Document doc = fPane.getDocument();
            String text = doc.getText(0, doc.getLength());
            int caret = Math.min(fPane.getCaretPosition(), text.length());
            int start = caret;
            while (start > 0 && isWordChar(text.charAt(start - 1))) {
                start--;
            }
            int end = caret;
            while (end < text.length() && isWordChar(text.charAt(end))) {
                end++;
            }
            return text.substring(start, end);
        } catch (BadLocationException e) {
            return ""; //$NON-NLS-1$
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '@' || c == '_' || c == '-' || c == '.';
    }

    public void clearUndos() {
        fShownOver = null;
        fUndoManager.discardAllEdits();
    }

    public void setDirty(boolean dirty) {
        fDirty = dirty;
    }

    public boolean isDirty() {
        return fDirty;
    }

    public void addPasteFilter(PasteFilter filter) {
        fPasteFilters.add(filter);
    }

    public PasteFilter[] getPasteFilters() {
        return fPasteFilters.toArray(new PasteFilter[fPasteFilters.size()]);
    }

    /** Performs a command (see the class comment); called by the event broadcaster. */
    public void perform(int command) {
        ActionEvent event = new ActionEvent(fPane, ActionEvent.ACTION_PERFORMED, null);
        switch (command) {
        case UNDO:
            putBackShownOver();
            if (fUndoManager.canUndo()) {
                fUndoManager.undo();
            }
            break;
        case REDO:
            putBackShownOver();
            if (fUndoManager.canRedo()) {
                fUndoManager.redo();
            }
            break;
        case CUT:
            fPane.cut();
            break;
        case COPY:
            fPane.copy();
            break;
        case PASTE:
            fPane.paste();
            break;
        case SELECT_ALL:
            fPane.selectAll();
            break;
        case BOLD:
            new StyledEditorKit.BoldAction().actionPerformed(event);
            break;
        case ITALIC:
            new StyledEditorKit.ItalicAction().actionPerformed(event);
            break;
        case UNDERLINE:
            new StyledEditorKit.UnderlineAction().actionPerformed(event);
            break;
        case FIND:
            find();
            break;
        default:
            break;
        }
        fPane.requestFocus();
    }

    private void toggle(Object attribute) {
        MutableAttributeSet attributes = new SimpleAttributeSet();
        boolean set = Boolean.TRUE.equals(fPane.getInputAttributes().getAttribute(attribute));
        attributes.addAttribute(attribute, Boolean.valueOf(!set));
        fPane.setCharacterAttributes(attributes, false);
    }

    private void insertLink() {
        String url = JOptionPane.showInputDialog(this, "URL:"); //$NON-NLS-1$
        if (url != null && url.length() > 0) {
            String text = getSelectedText().length() > 0 ? getSelectedText() : url;
            insertHTMLAtCursor("<a href=\"" + url.replace("\"", "&quot;") + "\">" + text.replace("<", "&lt;") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        }
    }

    /** Selects the next occurrence (case ignored) of a text the user enters, from the caret on. */
    private void find() {
        String search = JOptionPane.showInputDialog(this, "Find:"); //$NON-NLS-1$
        if (search == null || search.length() == 0) {
            return;
        }
        try {
            Document doc = fPane.getDocument();
            String text = doc.getText(0, doc.getLength()).toLowerCase();
            int index = text.indexOf(search.toLowerCase(), fPane.getSelectionEnd());
            if (index < 0) {
                index = text.indexOf(search.toLowerCase());
            }
            if (index >= 0) {
                fPane.select(index, index + search.length());
            }
        } catch (BadLocationException e) {
            // the document changed meanwhile
        }
    }
}
