/*
 * Hard-wraps the text of a viewer's document to the width of its widget by writing "\n" delimiters
 * into the document itself. Each delimiter is recorded as a synthetic delimiter position that
 * remembers the whitespace it replaced, so the original text can be put back later. When a
 * document becomes the viewer's input, the inner listener registers the position categories and
 * wraps the whole text; when it stops being the input, every synthetic delimiter is reverted. User
 * edits trigger a deferred rewrap of the edited lines, and widget resizes schedule a delayed full
 * rewrap through the updater job. The fUpdating counter marks the wrapper's own edits, so the edit
 * listener ignores them while the position setter records them.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.rcp.core.internal.text.SyntheticDelimiterPosition;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.jface.internal.util.TextViewerDecorator;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.LineBasedSubstitutionScannerRegistry;

import java.text.BreakIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * A line wrapper / unwrapper for the text editor based on a styled text widget.
 */
public class TextLineWrapper extends TextViewerDecorator {
    /**
     * Category whose positions mark the inserted delimiters together with the text each one
     * replaced; its updater keeps them in place as the document changes.
     */
    private static final String SYNTHETIC_DELIMITER_CATEGORY = SyntheticDelimiterPosition.SYNTHETIC_DELIMITER_CATEGORY;
    /**
     * Holds positions needed only for one operation: an edited range waiting for its deferred
     * rewrap, and the focus position kept during a wrap.
     */
    private static final String TEMPORARY_CATEGORY = TextLineWrapper.class.getName() + "_temporary"; //$NON-NLS-1$

    /**
     * Inserted at each wrap point; during an update, any replacement whose text is exactly this
     * string is recorded by the position setter as a new synthetic delimiter.
     */
    private static final String SYNTHETIC_DELIMITER = "\n";
    
    /** the listener instance */
    private class InternalListener implements IDocumentListener, ITextInputListener, ControlListener {

        /** the position updater for synthetic delimiters */
        private IPositionUpdater fSyntheticDelimiterUpdater= new DefaultPositionUpdater(SYNTHETIC_DELIMITER_CATEGORY);
        /** the position updater for temporary positions */
        private IPositionUpdater fTemporaryUpdater= new DefaultPositionUpdater(TEMPORARY_CATEGORY);

        /** the position setter for synthetic delimiter positions */
        private IDocumentListener fPositionSetter= new IDocumentListener() {

            /** the delimiter text which is about to be replaced */
            private String fOriginal= ""; //$NON-NLS-1$

            // Runs as a prenotified listener before the change is applied, so the text about to be
            // replaced can still be read; for "aaa bbb" broken after "aaa", fOriginal becomes the
            // single space.
            public void documentAboutToBeChanged(DocumentEvent event) {
                if (fUpdating>0 && SYNTHETIC_DELIMITER.equals(event.getText())) {
                    try {
                        fOriginal= event.getDocument().get(event.getOffset(), event.getLength());
                    } catch (BadLocationException x) {
                        WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_UNEXPECTED_EXCEPTION, x);
                    }
                }
            }

            // After the change, records the delimiter's offset, its length of 1 and the text it
            // replaced, so removeSyntheticDelimiters can restore it; outside an update a typed
            // "\n" is not recorded.
            public void documentChanged(DocumentEvent event) {
                if (fUpdating>0 && SYNTHETIC_DELIMITER.equals(event.getText())) {
                    try {
                        event.getDocument().addPosition(SYNTHETIC_DELIMITER_CATEGORY, new SyntheticDelimiterPosition(event.getOffset(), event.getText().length(), fOriginal));
                    } catch (BadLocationException x) {
                        WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_UNEXPECTED_EXCEPTION, x);
                    } catch (BadPositionCategoryException x) {
                        WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_UNEXPECTED_EXCEPTION, x);
                    }
                }
            }

        };

        /*
         * @see IDocumentListener#documentAboutToBeChanged(DocumentEvent)
         */
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        /*
         * @see IDocumentListener#documentChanged(DocumentEvent)
         */
        public void documentChanged(DocumentEvent event) {
            // Edits made by the wrapper itself raise fUpdating and are skipped here, so they don't
            // trigger another rewrap.
            if (fUpdating>0)
                return;
            try {
                // Covers the inserted text and lives in the temporary category, so its updater
                // shifts it with any later change until the deferred replace runs.
                final Position position= new Position(event.getOffset(), event.getText().length());
                event.getDocument().addPosition(TEMPORARY_CATEGORY, position);
                ((IDocumentExtension)event.getDocument()).registerPostNotificationReplace(this, new IDocumentExtension.IReplace() {

                    /*
                     * @see org.eclipse.jface.text.IDocumentExtension.IReplace#perform(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.IDocumentListener)
                     */
                    public void perform(IDocument document, IDocumentListener owner) {
                        // Runs after all listeners have been notified, when the document may be
                        // modified again; the edited range is rewrapped from its start to the end
                        // of its logical line.
                        try {
                            document.removePosition(TEMPORARY_CATEGORY, position);
                            // The inserted text was removed by a later change, so there is nothing
                            // left to rewrap.
                            if (position.isDeleted())
                                return;
                            int line= document.getLineOfOffset(position.getOffset() + position.getLength());
                            int endOffset= getLineEndOffset(document, line);
                            // The scan relies on the delimiters being ordered by offset: a
                            // delimiter sitting exactly at the current line end means the text
                            // continues on the next line, so the end moves one line further; an
                            // edit whose line ends at a delimiter at offset 120 is extended to the
                            // end of the following line.
                            Position[] positions= document.getPositions(SYNTHETIC_DELIMITER_CATEGORY);
                            for (int i= 0; i < positions.length; i++) {
                                if (positions[i].isDeleted())
                                    continue;
                                if (endOffset == positions[i].getOffset()) { // line end moved back relative to wrapped line endings 
                                    line++;
                                    endOffset= getLineEndOffset(document, line); // jump to next line
                                }
                                // Once a delimiter lies past the current end, no later one can
                                // match, so the scan stops.
                                if (endOffset < positions[i].getOffset()) // found no matching synthetic delimiters for the edit region
                                    break;
                            }
                            wrap(fTextViewer, new Region(position.getOffset(), endOffset-position.getOffset()));
                        } catch (BadLocationException x) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x);
                        } catch (BadPositionCategoryException x) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x);
                        }
                    }

                    /*
                     * @param document the document
                     * @param line the line
                     * @return the offset of the line end offset
                     * @throws BadLocationException
                     */
                    private int getLineEndOffset(IDocument document, int line) throws BadLocationException {
                        // The returned end excludes the line's own delimiter, because the line
                        // information length does not include it.
                        IRegion info= document.getLineInformation(line);
                        int endOffset= info.getOffset()+info.getLength();
                        return endOffset;
                    }

                });
            } catch (BadLocationException x) {
                // Failures while registering the deferred rewrap are rethrown unchecked to the
                // notifying document rather than logged.
                throw new RuntimeException(x);
            } catch (BadPositionCategoryException x) {
                throw new RuntimeException(x);
            }
        }

        /*
         * @see ITextInputListener#inputDocumentAboutToBeChanged(IDocument, IDocument)
         */
        public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
            // Only documents with both extensions were set up by inputDocumentChanged, so only
            // those are torn down; with a null old input, as passed by install, nothing happens.
            if (oldInput instanceof IDocumentExtension && oldInput instanceof IDocumentExtension4) {
                try {
                    // The listeners are detached first so that restoring the original text below
                    // is neither recorded as delimiters nor rewrapped.
                    oldInput.removePrenotifiedDocumentListener(fPositionSetter);
                    oldInput.removeDocumentListener(this);
                    // Reverts every synthetic delimiter, leaving the old input with its unwrapped
                    // text.
                    removeSyntheticDelimiters(oldInput, new Region(0, oldInput.getLength()));
                    StyledText text= fTextViewer.getTextWidget();
                    if (text != null && !text.isDisposed()) {
                        // Moves the scroll position up by one pixel when the view is not at the
                        // very top.
                        if (text.getTopPixel() > 0) {
                            text.setTopPixel(text.getTopPixel() - 1);
                        }
                    }
                    // Each category is removed only if present, together with its updater.
                    if (oldInput.containsPositionCategory(SYNTHETIC_DELIMITER_CATEGORY)) {
                        oldInput.removePositionCategory(SYNTHETIC_DELIMITER_CATEGORY);
                        oldInput.removePositionUpdater(fSyntheticDelimiterUpdater);
                    }
                    if (oldInput.containsPositionCategory(TEMPORARY_CATEGORY)) {
                        oldInput.removePositionCategory(TEMPORARY_CATEGORY);
                        oldInput.removePositionUpdater(fTemporaryUpdater);
                    }
                } catch (BadPositionCategoryException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_REMOVING_POSITION_CATEGORY, x);
                }
            }
        }

        /*
         * @see ITextInputListener#inputDocumentChanged(IDocument, IDocument)
         */
        public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
            // Mirrors the teardown: only documents with both extensions get categories, listeners
            // and a wrap; a null new input, as passed by uninstall, does nothing.
            if (newInput instanceof IDocumentExtension && newInput instanceof IDocumentExtension4) {
                try {
                    // Updaters and categories must exist before the position setter is attached
                    // and before the first wrap, which adds positions to both categories.
                    newInput.addPositionUpdater(fSyntheticDelimiterUpdater);
                    newInput.addPositionCategory(SYNTHETIC_DELIMITER_CATEGORY);
                    newInput.addPositionUpdater(fTemporaryUpdater);
                    newInput.addPositionCategory(TEMPORARY_CATEGORY);
                    newInput.addPrenotifiedDocumentListener(fPositionSetter);
                    // The initial full wrap reads the viewer's document, so the new input must
                    // already be set on the viewer.
                    wrap(fTextViewer, new Region(0, fTextViewer.getDocument().getLength()));
                    // The edit listener is attached only after the initial wrap, so it reacts to
                    // later edits only.
                    newInput.addDocumentListener(this);
                } catch (BadLocationException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x);
                } catch (BadPositionCategoryException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x);
                }
            }
        }

        /*
         * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
         */
        public void controlMoved(ControlEvent e) {}

        /*
         * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
         */
        public void controlResized(ControlEvent e) {
            // A resize that keeps the width used by the last wrap, such as a change in height
            // alone, needs no rewrap.
            if (fTextViewer.getTextWidget().getClientArea().width == fClientWidth)
                return;
            // throttle resizes, update only after user has stopped resizing for DELAY ms 
            fUpdater.schedule(DELAY);
        }
    }

    /** the delay used to throttle resizes */
    private static final int DELAY= 500;
    
    /** the text viewer */
    private ITextViewer fTextViewer;
    /** the listener */
    private InternalListener fInternalListener= new InternalListener();
    /** the updater */
    private UIUpdaterJob fUpdater= new UIUpdaterJob(Messages.TextLineWrapper_LINE_WRAPPING_UPDATE) {
        /*
         * @see com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse.core.runtime.IProgressMonitor)
         */
        public IStatus runInUI(IProgressMonitor monitor) {
            try {
                // After uninstall fTextViewer is null, so a run that was still pending ends with a
                // cancel status.
                if (fTextViewer == null || fTextViewer.getDocument() == null)
                    return Status.CANCEL_STATUS;
                // A resize always rewraps the whole document for the current width.
                wrap(fTextViewer, new Region(0, fTextViewer.getDocument().getLength()));
                return Status.OK_STATUS;
            } catch (BadLocationException x) {
                // Failures become the job's error status instead of being logged here.
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x); //$NON-NLS-1$
            } catch (BadPositionCategoryException x) {
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, Messages.TextLineWrapper_EXCEPTION_WRAPPING_LINES, x); //$NON-NLS-1$
            }
        }
    };
    /** the break iterator */
    private BreakIterator fWordBreakIterator= BreakIterator.getWordInstance();
    /** the number of updates in progress */
    private int fUpdating= 0;
    /** the last known client area width */
    private int fClientWidth= 0;

    /**
     * Installs this decorator on the given text viewer.
     * 
     * @param textViewer the text viewer
     */
    public void install(TextViewer textViewer) {
        fTextViewer= textViewer;
        fTextViewer.addTextInputListener(fInternalListener);
        fTextViewer.getTextWidget().addControlListener(fInternalListener);
        // Listeners are attached first so later input changes are handled; with a null old input
        // the first call does nothing, and the second registers the categories and wraps the
        // existing text.
        if (fTextViewer.getDocument() != null) {
            fInternalListener.inputDocumentAboutToBeChanged(null, fTextViewer.getDocument());
            fInternalListener.inputDocumentChanged(null, fTextViewer.getDocument());
        }
    }

    /**
     * Uninstalls this decorator from the previously installed text viewer.
     */
    public void uninstall() {
        if (fTextViewer != null) {
            // The current document is restored to its unwrapped text before detaching; the second
            // call gets a null new input and does nothing.
            if (fTextViewer.getDocument() != null) {
                fInternalListener.inputDocumentAboutToBeChanged(fTextViewer.getDocument(), null);
                fInternalListener.inputDocumentChanged(fTextViewer.getDocument(), null);
            }
            fTextViewer.removeTextInputListener(fInternalListener);
            StyledText text= fTextViewer.getTextWidget();
            // The control listener is removed only from a widget that still exists.
            if (text != null && !text.isDisposed())
                text.removeControlListener(fInternalListener);
            // Clearing the viewer makes any pending updater run return a cancel status.
            fTextViewer= null;
        }
    }

    /**
     * Wrap (insert synthetic delimiters) or unwrap (eliminate synthetic delimiters) the given region.
     * 
     * @param textViewer the text viewer
     * @param region the region to modify
     * @throws BadLocationException
     * @throws BadPositionCategoryException
     */
    private void wrap(ITextViewer textViewer, IRegion region) throws BadLocationException, BadPositionCategoryException {
        IDocument document= textViewer.getDocument();
        StyledText textWidget= textViewer.getTextWidget();

        // A zero width means the widget has no usable area yet, so nothing is wrapped and
        // fClientWidth keeps its earlier value.
        int clientWidth= textWidget.getClientArea().width;
        if (clientWidth == 0)
            return;
        // Remembered so controlResized can skip resizes that keep this width.
        fClientWidth= clientWidth;
        
        // The largest indent of any widget line is subtracted from the width, so every line wraps
        // at the same width regardless of its own indent.
        int maxIndent= 0;
        int n= textWidget.getLineCount();
        for (int i= 0; i < n; i++)
            maxIndent= Math.max(textWidget.getLineIndent(i), maxIndent);
        
        // The middle visible line is kept in a tracked position, so the same text can be revealed
        // after the edits have shifted offsets.
        Position focusPosition= storeFocusPosition(textViewer);
        
        // a rewrite session is used when the whole document is wrapped
        DocumentRewriteSession session = null;
        // A whole-document wrap, as on input change or resize, runs inside one rewrite session.
        if (region.getOffset() == 0 && region.getLength() == document.getLength()) {
            session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.UNRESTRICTED);
        }
        // The GC uses the widget font so string widths are measured in the widget's pixels; it is
        // disposed in the finally block.
        GC gc= new GC(textWidget);
        gc.setFont(textWidget.getFont());
        try {
            // Delimiters in the region are reverted first so the lines are measured as unwrapped
            // text; delta is the number of characters removed, used to map the region's end into
            // the restored text.
            int delta= removeSyntheticDelimiters(document, region);
            MultiTextEdit edit= new MultiTextEdit();
            int line= document.getLineOfOffset(region.getOffset());
            // For example, a region 0..50 containing one delimiter that had replaced no text gives
            // delta 1, so the last line is looked up at offset 49.
            int endLine = document.getLineOfOffset(region.getOffset() + region.getLength() - delta);
            for (; line <= endLine; line ++) {
                IRegion lineRegion= document.getLineInformation(line);
                String line_text= document.get(lineRegion.getOffset(), lineRegion.getLength());
                ReferencePosition[] references = LineBasedSubstitutionScannerRegistry.getDefault().scan(line_text);
                // Lines in which the substitution scanner finds references are left unwrapped.
                if (references == null || references.length == 0) {
                    // Example: width 600 and max indent 20 give 600-20-1 = 579; if a space
                    // measures 5 pixels the floor of 40 spaces is 200, so 579 is used, while a
                    // width of 150 would fall back to 200.
                    int ws= clientWidth;
                    ws -= maxIndent;
                    ws--;
                    ws= Math.max(ws, 40 * gc.stringExtent(" ").x); //$NON-NLS-1$
                    wrapLine(document, lineRegion, gc, ws, edit);
                }
            }
            // All line edits are applied in one pass; fUpdating is raised so the position setter
            // records each new delimiter and the edit listener ignores the change.
            if (edit.getChildrenSize() > 0) {
                try {
                    fUpdating++;
                    edit.apply(document, TextEdit.UPDATE_REGIONS);
                } catch (BadLocationException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_DOCUMENT, x);
                } finally {
                    fUpdating--;
                }
            }
        } finally {
            gc.dispose();
            if (session != null)
                ((IDocumentExtension4)document).stopRewriteSession(session);
        }
        
        // The focus line is revealed again only after the rewrite session has ended.
        restoreFocusPosition(textViewer, focusPosition);
    }

    /**
     * Add edits for hard wrapping the given line region.
     * 
     * @param document the document to operate on
     * @param region the line region
     * @param gc the graphics context
     * @param maxWidth the maximum width to wrap at
     * @param edit the edit to which hard wrappings of the line should be appended.
     * @throws BadLocationException
     * @throws BadPositionCategoryException
     */
    private void wrapLine(IDocument document, IRegion region, GC gc, int maxWidth, MultiTextEdit edit) throws BadLocationException, BadPositionCategoryException {
        // Greedy fill: the segments between word breaks are added to a running width until one
        // would overflow, and then the whitespace before that segment is replaced by a delimiter.
        int docOffset= region.getOffset();
        int docLength= region.getLength();
        String text= document.get(docOffset, docLength);
            
        fWordBreakIterator.setText(text);
        // first() returns 0, so the first loop pass measures an empty segment.
        int offset= fWordBreakIterator.first();
        int lastOffset= 0;
        int baseOffset= 0;
        int width= 0;
        while (offset != BreakIterator.DONE) {
            int dwidth= getHorizontalExtent(gc, text.substring(lastOffset, offset));
            // The segment would overflow, so the break goes before it.
            if (width + dwidth > maxWidth) {
                offset= lastOffset;
                // When the overflowing segment starts the line, there is no earlier break point,
                // so the line is split character by character instead.
                if (offset == BreakIterator.DONE || offset == baseOffset) {
                    // word longer than line. cannot have last space on the line
                    offset= baseOffset+1;
                    lastOffset= baseOffset;
                    while (offset <= text.length()) {
                        dwidth= getHorizontalExtent(gc, text.substring(lastOffset, offset));
                        // Whitespace is accepted even past the limit, so a break never lands just
                        // before a space; other characters are accepted while they fit.
                        if (Character.isWhitespace(text.charAt(lastOffset)) || width + dwidth <= maxWidth) {
                            width += dwidth;
                            lastOffset= offset;
                            offset++;
                        } else {
                            offset= lastOffset;
                            // At least one character is kept per line, so wrapping still advances
                            // when a single character is wider than the limit.
                            if (offset == baseOffset)
                                // word longer than line. cannot have last space on the line
                                offset++;
                            break;
                        }
                    }
                }
                // No break is placed at or past the end of the line; the remaining text stays
                // where it is and the scan stops.
                if (offset >= text.length())
                    return;
                // pos backs up over the whitespace before the break, so the whole run is replaced
                // by one delimiter; for "aaa bbb" with only "aaa " fitting, offset is 4, pos is 3,
                // and the single space becomes "\n".
                int pos= offset;
                while (pos > 0 && Character.isWhitespace(text.charAt(pos-1)))
                    pos--;
                edit.addChild(new ReplaceEdit(docOffset+pos, offset-pos, SYNTHETIC_DELIMITER));
                // The next line starts at the break with an empty width.
                baseOffset= offset;
                width= 0;
            } else {
                width += dwidth;
            }
            lastOffset= offset;
            offset= next(fWordBreakIterator, text);
        }
    }

    /**
     * The next position of the iterator.
     * 
     * @param iter the iterator
     * @param text the underlying text that the iterator points into
     * @return the next logical position
     */
    private int next(BreakIterator iter, String text) {
        // Whitespace right after a break is skipped, so it is measured with the preceding segment
        // and no wrapped line starts with it; in "aaa bbb" the break at 3 is returned as 4.
        int next= iter.next();
        // skip whitespace following the break
        while (next != BreakIterator.DONE && next < text.length() && Character.isWhitespace(text.charAt(next)))
            next++;
        return next;
    }

    /**
     * @param gc the GC
     * @param s the string
     * @return the horizontal extent of the given string in the given GC
     */
    private int getHorizontalExtent(GC gc, String s) {
        // Width in pixels of the string in the GC's current font.
        return gc.stringExtent(s).x;
    }
    
    /**
     * Remove all synthetic delimiters from <code>document</code> which are in <code>region</code>.
     * 
     * @param document the document to operate on
     * @param region the region to operate on
     * @return the amount of characters by which the document length changed
     */
    private int removeSyntheticDelimiters(IDocument document, IRegion region) {
        int delta= 0;
        
        // A document that was never set up has no delimiters to remove.
        if (!document.containsPositionCategory(SYNTHETIC_DELIMITER_CATEGORY))
            return delta;
        
        try {
            MultiTextEdit edit = new MultiTextEdit();
            Position[] positions = document.getPositions(SYNTHETIC_DELIMITER_CATEGORY);
            for (int i = 0; i < positions.length; i++) {
                Position position = positions[i];
                // Zero-length positions, whose delimiter has been deleted by an edit, are skipped;
                // every other one touching the region is replaced by the text it originally
                // replaced.
                if (position.getLength() > 0 && position.overlapsWith(region.getOffset(), region.getLength())) {
                    String original= SyntheticDelimiterPosition.getOriginal(position);
                    edit.addChild(new ReplaceEdit(position.getOffset(), position.getLength(), original));
                    // The position is deleted and taken out of its category before the edit runs,
                    // so the restore does not move it.
                    position.delete();
                    // Adds the delimiter length minus the original length: a delimiter that
                    // replaced one space adds 0, one that replaced nothing adds 1, and one that
                    // replaced three spaces adds -2.
                    delta += position.getLength() - original.length();
                    document.removePosition(SYNTHETIC_DELIMITER_CATEGORY, position);
                }
            }
            if (edit.getChildrenSize() > 0) {
                DocumentRewriteSession session = null;
                try {
                    // Raised so the edit listener does not schedule a rewrap of the restored text.
                    fUpdating++;
                    // A session is opened only when none is active, because wrap may already hold
                    // one for a whole-document pass.
                    if (document instanceof IDocumentExtension4 && ((IDocumentExtension4)document).getActiveRewriteSession() == null) {
                        session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.UNRESTRICTED);
                    }
                    edit.apply(document, TextEdit.NONE);
                } catch (MalformedTreeException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_DOCUMENT, x);
                } catch (BadLocationException x) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_DOCUMENT, x);
                } finally {
                    fUpdating--;
                    if (session != null)
                        ((IDocumentExtension4)document).stopRewriteSession(session);
                }
            }
        } catch (BadPositionCategoryException x) {
            WorkItemIDEUIPlugin.getDefault().log(Messages.TextLineWrapper_EXCEPTION_WRAPPING_DOCUMENT, x);
        }
        
        return delta;
    }

    /**
     * Store the visual location of the text editor in a temporary position.
     * 
     * @param textViewer the text viewer
     * @return the focus position
     * @throws BadLocationException
     * @throws BadPositionCategoryException
     */
    private Position storeFocusPosition(ITextViewer textViewer) throws BadLocationException, BadPositionCategoryException {
        IDocument document= textViewer.getDocument();
        int topIndex= textViewer.getTopIndex();
        int bottomIndex= textViewer.getBottomIndex();
        int focusLine= 0;
        if (topIndex >= 0 && bottomIndex >= 0)
            focusLine= topIndex + (bottomIndex - topIndex)/2;
        int focusOffset= document.getLineOffset(focusLine);
        // A zero-length position at the start of that line, moved by the temporary category's
        // updater as the wrap edits change offsets.
        Position focusPosition= new Position(focusOffset, 0);
        document.addPosition(TEMPORARY_CATEGORY, focusPosition);
        return focusPosition;
    }

    /**
     * Restore the visual location of the text editor based on the stored temporary position.
     *  
     * @param textViewer the text viewer
     * @param focusPosition the stored position
     * @throws BadPositionCategoryException
     */
    private void restoreFocusPosition(ITextViewer textViewer, Position focusPosition) throws BadPositionCategoryException {
        // A position whose text was deleted is not revealed; the position is removed from its
        // category either way.
        if (!focusPosition.isDeleted()) {
            textViewer.revealRange(focusPosition.getOffset(), 0);
        }
        IDocument document= textViewer.getDocument();
        document.removePosition(TEMPORARY_CATEGORY, focusPosition);
    }

}
