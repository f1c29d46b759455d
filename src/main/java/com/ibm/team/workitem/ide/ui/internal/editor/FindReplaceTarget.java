/*
 * Presents the visible source viewers of a pane to the find/replace framework as one concatenated
 * text. A global offset is the sum of the character counts of the visible viewers before a viewer
 * plus the local offset inside it, and getViewerOffset converts in both directions. A search
 * starts in the viewer holding the offset and moves to neighbouring visible viewers that can find
 * until one matches. The matching viewer becomes the pane's last active viewer, which the
 * selection, replace, scope and validation calls then address, while session, colour and
 * replace-all calls go to every viewer that supports them.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

/**
 * FindReplaceTarget searches the viewers contained
 * in a SourceViewerPane. If found, it makes that
 * viewer the last active one and forwards the find request.
 * If not found, it returns -1.
 */
public class FindReplaceTarget
    implements IFindReplaceTarget, IFindReplaceTargetExtension, IFindReplaceTargetExtension2,
               IFindReplaceTargetExtension3
{

    /**
     * Fallback for editability and input validation when no visible last active viewer exists.
     */
    private ITextEditorExtension2 fEditor;
    private SourceViewerPane      fPane;

    public FindReplaceTarget(ITextEditorExtension2 editor,
                             SourceViewerPane pane)
    {
        fEditor = editor;
        fPane = pane;
    }

    public boolean canPerformFind()
    {
        // Checks every viewer of the pane, hidden ones included, whereas the search itself only
        // walks visible viewers.
        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            if (viewers[i].getFindReplaceTarget().canPerformFind())
                return true;
        }
        return false;
    }

    public int findAndSelect(int offset,
                             String findString,
                             boolean searchForward,
                             boolean caseSensitive,
                             boolean wholeWord)
    {

        // A plain search is a regular-expression search with the flag off.
        return findAndSelect(offset, findString, searchForward, caseSensitive, wholeWord, false);
    }

    public int findAndSelect(int offset,
                             String findString,
                             boolean searchForward,
                             boolean caseSensitive,
                             boolean wholeWord,
                             boolean regExSearch)
    {

        // getFirstViewer picks the visible viewer containing the offset, moving on in the search
        // direction past viewers whose target cannot find; null means no viewer qualifies.
        ISourceViewer viewer = getFirstViewer(offset, searchForward);
        if (viewer != null)
        {
            int targetOffset = -1;
            while (true)
            {
                // Converts the global offset to a local one: with visible viewers of 10 and 20
                // characters, global 15 lands in the second viewer as local 5. A negative offset
                // is passed through unshifted.
                targetOffset = findAndSelect(viewer,
                                             offset > -1
                                                 ? offset - getViewerOffset(viewer)
                                                 : -1,
                                             findString,
                                             searchForward,
                                             caseSensitive,
                                             wholeWord,
                                             regExSearch);
                // The delegate returns a local match offset, or -1 when this viewer has no match.
                if (targetOffset > -1)
                    break;

                // Only the next visible viewer in the search direction that can find is tried;
                // null means the ends of the text were reached without a match.
                viewer = getNextViewer(viewer, searchForward);
                if (viewer == null)
                    break;
                // following viewers are searched from their start (or end)
                offset = -1;
            }

            if (targetOffset > -1)
            {
                // Recording the matching viewer is what makes the following getSelection and
                // replaceSelection calls address it.
                fPane.setLastActiveSourceViewer(viewer);
                // Converts back to global: a local match at 3 in the second viewer of the example
                // above is returned as 13.
                return targetOffset + getViewerOffset(viewer);
            }

            return -1;
        }

        return -1;
    }

    public Point getSelection()
    {

        // Null when the pane's last active viewer is not currently visible.
        ISourceViewer viewer = getLastActiveViewer();
        if (viewer != null)
        {
            Point p = viewer.getFindReplaceTarget().getSelection();
            // Only x is an offset and is shifted; y is the selection length and stays as is.
            return new Point(p.x + getViewerOffset(viewer), p.y);
        }
        return new Point(0, 0);
    }

    public String getSelectionText()
    {

        ISourceViewer viewer = getLastActiveViewer();
        // Without a document the delegate is not asked, and an empty string is returned.
        if (viewer != null && viewer.getDocument() != null)
        {
            return viewer.getFindReplaceTarget().getSelectionText();
        }
        return ""; //$NON-NLS-1$
    }

    public boolean isEditable()
    {

        ISourceViewer viewer = getLastActiveViewer();
        // Asks the active viewer's own target; otherwise falls back to whether the editor input
        // can be modified.
        if (viewer != null)
        {
            return viewer.getFindReplaceTarget().isEditable();
        }
        return fEditor.isEditorInputModifiable();
    }

    public void replaceSelection(String text)
    {

        replaceSelection(text, false);
    }

    public void replaceSelection(String text,
                                 boolean regExReplace)
    {

        // Replacement goes only to the last active visible viewer, normally the one the last
        // search selected in.
        ISourceViewer viewer = getLastActiveViewer();
        IFindReplaceTarget target = viewer != null
            ? viewer.getFindReplaceTarget()
            : null;
        // Nothing happens when there is no active viewer or its target is read-only.
        if (target != null && target.isEditable())
        {
            // A regular-expression replace needs the third extension; without it only a plain
            // replace is carried out and a regex replace is skipped.
            if (target instanceof IFindReplaceTargetExtension3)
            {
                ((IFindReplaceTargetExtension3) target).replaceSelection(text, regExReplace);
            }
            else if (!regExReplace)
            {
                target.replaceSelection(text);
            }
        }
    }

    public void beginSession()
    {

        // Sessions are begun on all viewers of the pane, hidden ones included, so the later
        // endSession reaches the same set.
        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            IFindReplaceTarget target = viewers[i].getFindReplaceTarget();
            if (target instanceof IFindReplaceTargetExtension)
            {
                ((IFindReplaceTargetExtension) target).beginSession();
            }
        }
    }

    public void endSession()
    {

        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            IFindReplaceTarget target = viewers[i].getFindReplaceTarget();
            if (target instanceof IFindReplaceTargetExtension)
            {
                ((IFindReplaceTargetExtension) target).endSession();
            }
        }
    }

    public IRegion getScope()
    {

        // getLastActiveExtension only returns viewers whose target implements
        // IFindReplaceTargetExtension, so the cast below holds.
        ISourceViewer viewer = getLastActiveExtension();
        if (viewer != null)
        {
            IRegion region = ((IFindReplaceTargetExtension) viewer.getFindReplaceTarget()).getScope();
            if (region != null)
            {
                // The delegate's scope is local; it is shifted into global coordinates with its
                // length unchanged.
                return new Region(region.getOffset() + getViewerOffset(viewer), region.getLength());
            }
        }
        return null;
    }

    public void setScope(IRegion scope)
    {

        ISourceViewer viewer = getLastActiveExtension();
        if (viewer != null)
        {
            // A global scope is turned back into a local region for the active viewer; null is
            // passed on to clear the scope.
            IRegion relative = scope != null
                ? new Region(scope.getOffset() - getViewerOffset(viewer), scope.getLength())
                : null;
            ((IFindReplaceTargetExtension) viewer.getFindReplaceTarget()).setScope(relative);
        }
    }

    public Point getLineSelection()
    {

        ISourceViewer viewer = getLastActiveExtension();
        if (viewer != null)
        {
            // Like getSelection, only the start offset is shifted to global.
            Point p = ((IFindReplaceTargetExtension) viewer.getFindReplaceTarget()).getLineSelection();
            return new Point(p.x + getViewerOffset(viewer), p.y);
        }
        return new Point(0, 0);
    }

    public void setSelection(int offset,
                             int length)
    {

        // The global offset is made local by subtracting the start of the active viewer; the
        // length is kept.
        ISourceViewer viewer = getLastActiveExtension();
        if (viewer != null)
        {
            ((IFindReplaceTargetExtension) viewer.getFindReplaceTarget()).setSelection(offset - getViewerOffset(viewer), length);
        }
    }

    public void setScopeHighlightColor(Color c)
    {

        // The colour is applied to every viewer so that a scope shown in any of them looks the
        // same.
        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            IFindReplaceTarget target = viewers[i].getFindReplaceTarget();
            if (target instanceof IFindReplaceTargetExtension)
            {
                ((IFindReplaceTargetExtension) target).setScopeHighlightColor(c);
            }
        }
    }

    public void setReplaceAllMode(boolean replaceAll)
    {

        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            IFindReplaceTarget target = viewers[i].getFindReplaceTarget();
            // Replace-all mode is only switched on targets that are currently editable.
            if (target instanceof IFindReplaceTargetExtension && target.isEditable())
            {
                ((IFindReplaceTargetExtension) target).setReplaceAllMode(replaceAll);
            }
        }
    }

    public boolean validateTargetState()
    {

        ISourceViewer viewer = getLastActiveViewer();
        // The delegate validates its own state when it supports IFindReplaceTargetExtension2;
        // otherwise the editor validates its input.
        if (viewer != null && viewer.getFindReplaceTarget() instanceof IFindReplaceTargetExtension2)
            return ((IFindReplaceTargetExtension2) viewer.getFindReplaceTarget()).validateTargetState();
        return fEditor.validateEditorInputState();
    }

    // private methods

    private int findAndSelect(ISourceViewer viewer,
                              int offset,
                              String findString,
                              boolean searchForward,
                              boolean caseSensitive,
                              boolean wholeWord,
                              boolean regExSearch)
    {

        // Uses the regex-capable call when available; a regular-expression search on a target
        // without that extension returns -1, so it counts as no match and the search moves on.
        IFindReplaceTarget target = viewer.getFindReplaceTarget();
        if (target instanceof IFindReplaceTargetExtension3)
        {
            return ((IFindReplaceTargetExtension3) target).findAndSelect(offset,
                                                                         findString,
                                                                         searchForward,
                                                                         caseSensitive,
                                                                         wholeWord,
                                                                         regExSearch);
        }
        else if (!regExSearch)
        {
            return target.findAndSelect(offset, findString, searchForward, caseSensitive, wholeWord);
        }
        return -1;
    }

    private ISourceViewer getLastActiveViewer()
    {
        // The pane may report a viewer that is hidden now; indexOf only finds visible viewers, so
        // such a viewer is treated as absent.
        ISourceViewer viewer = fPane.getLastActiveSourceViewer();
        if (indexOf(viewer) != -1)
            return viewer;
        return null;
    }

    private ISourceViewer getLastActiveExtension()
    {

        ISourceViewer viewer = getLastActiveViewer();
        if (viewer != null && viewer.getFindReplaceTarget() instanceof IFindReplaceTargetExtension)
            return viewer;
        return null;
    }

    private ISourceViewer[] getVisibleViewers()
    {
        // Keeps the pane's order, and all indexes and global offsets in this class are based on
        // this filtered list.
        List visibleViewers = new ArrayList();
        ISourceViewer[] viewers = fPane.getSourceViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            ISourceViewer viewer = viewers[i];
            if (viewer.getTextWidget().isVisible())
                visibleViewers.add(viewer);
        }
        return (ISourceViewer[]) visibleViewers.toArray(new ISourceViewer[visibleViewers.size()]);
    }

    private ISourceViewer getNextViewer(ISourceViewer viewer,
                                        boolean searchForward)
    {

        viewer = getSucceedingViewer(viewer, searchForward);
        // Skips neighbours whose target cannot find, returning null once the first or last visible
        // viewer is passed.
        while (viewer != null && !viewer.getFindReplaceTarget().canPerformFind())
            viewer = getSucceedingViewer(viewer, searchForward);
        return viewer;
    }

    private ISourceViewer getFirstViewer(int offset,
                                         boolean searchForward)
    {

        ISourceViewer viewer = getViewerAtOffset(offset, searchForward);
        // The viewer at the offset may be unable to find, so the search then starts in the next
        // suitable viewer in the search direction.
        while (viewer != null && !viewer.getFindReplaceTarget().canPerformFind())
        {
            viewer = getSucceedingViewer(viewer, searchForward);
        }
        return viewer;
    }

    private ISourceViewer getSucceedingViewer(ISourceViewer viewer,
                                              boolean forward)
    {

        // The index is relative to the visible list, which is rebuilt on each call so it matches
        // the list used just below.
        int index = indexOf(viewer);
        if (index == -1)
            return null;

        ISourceViewer[] viewers = getVisibleViewers();

        if (forward && index + 1 < viewers.length)
            return viewers[index + 1];
        if (!forward && index > 0)
            return viewers[index - 1];

        return null;
    }

    private ISourceViewer getViewerAtOffset(int offset,
                                            boolean forward)
    {

        ISourceViewer[] viewers = getVisibleViewers();

        // A negative offset searching backward starts in the last visible viewer; a negative
        // offset searching forward falls into the loop and matches the first viewer at once.
        if (offset < 0 && !forward && viewers.length > 0)
            return viewers[viewers.length - 1];

        for (int i = 0; i < viewers.length; i++)
        {
            ISourceViewer viewer = viewers[i];
            int count = viewer.getTextWidget().getCharCount();
            // With counts 10 and 20, forward offset 10 fails the first check, becomes 0 and
            // selects the second viewer; backward offset 30 only matches the last viewer through
            // offset == count. A forward offset at or past the total end returns null.
            if (offset < count || (!forward && offset == count && i == viewers.length - 1))
                return viewer;
            offset -= count;
        }
        return null;
    }

    /**
     * This sums char counts over the visible viewers only, as the navigation methods do; both must
     * agree for global offsets to map back correctly.
     */
    private int getViewerOffset(ISourceViewer viewer)
    {
        // Walks in the same visible order as getViewerAtOffset, adding each earlier viewer's
        // character count.
        ISourceViewer[] viewers = getVisibleViewers();
        int offset = 0;
        for (int i = 0; i < viewers.length; i++)
        {
            if (viewer == viewers[i])
                return offset;
            offset += viewers[i].getTextWidget().getCharCount();
        }

        // Reached only when the viewer is not among the visible viewers at this moment.
        throw new IllegalArgumentException();
    }

    private int indexOf(ISourceViewer viewer)
    {
        ISourceViewer[] viewers = getVisibleViewers();
        for (int i = 0; i < viewers.length; i++)
        {
            // Viewers are compared by identity, not equals.
            if (viewer == viewers[i])
                return i;
        }
        return -1;
    }
}
