/*
 * Moves the selection in a part's source viewers to the next or previous annotation that the
 * editor preferences mark as a navigation target. run delegates to gotoAnnotation with the
 * direction fixed at construction. setPart must be called first, since gotoAnnotation does nothing
 * while the part is null. gotoAnnotation picks a viewer from the part's SourceViewerPane and asks
 * getNextAnnotation for a target starting from the current selection. If none is found, it moves
 * on through the pane's other visible viewers until it comes back to the first one.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;

import java.util.Iterator;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;

/**
 * Goto the next or previous annotation
 */
public class GotoAnnotationAction extends Action {

	/**
	 * Part that is adapted to a SourceViewerPane on each run; it is set through setPart and stays
	 * null until then.
	 */
	private IWorkbenchPart fPart;
	
	private boolean fForward;

	public GotoAnnotationAction(String prefix, boolean forward) {
		super();
		// Direction used by run; true searches toward the document end.
		fForward= forward;
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		gotoAnnotation(fForward);
	}

	public void gotoAnnotation(boolean forward) {
		if (fPart == null)
			return;
		SourceViewerPane pane = fPart.getAdapter(SourceViewerPane.class);
		if (pane == null)
			return;
		// Prefer the viewer that last had focus, and fall back to the first visible one so the
		// action still works before any viewer was focused.
		ISourceViewer viewer = pane.getLastActiveSourceViewer();
		if (viewer == null) {
			viewer = pane.getFirstVisibleSourceViewer();
		}
		if (viewer == null)
			return;
		
		ISourceViewer startViewer = viewer;
		ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();
		Position position= getNextAnnotation(viewer, selection.getOffset(), selection.getLength(), forward, false);
		// Nothing was found from the selection, so visit the following visible viewers in pane
		// order. The walk stops when it returns to the start viewer or the pane reports no further
		// viewer. Forward searches start at offset 0 and backward ones at the document end, so the
		// first or last target of that viewer is chosen.
		while (position == null) {
			viewer = pane.getNextVisibleSourceViewer(viewer);
			if (viewer == startViewer || viewer == null)
				break;
			if (forward) {
				position = getNextAnnotation(viewer, 0, 0, forward, false);
			}
			else {
				position = getNextAnnotation(viewer, viewer.getDocument().getLength(), 0, forward, false);
			}
		}

		if (position != null) {
			// Focus moves to the viewer holding the target before the range is revealed and
			// selected there.
			if (!viewer.getTextWidget().isFocusControl())
				viewer.getTextWidget().setFocus();
			viewer.revealRange(position.getOffset(), position.getLength());
			viewer.setSelectedRange(position.getOffset(), position.getLength());
		}
	}
	
	/**
	 * Returns the position of the nearest annotation, <code>null</code> if
	 * there is none and wrapping is disabled.
	 * 
	 * @param offset the start of the range to check
	 * @param length the length of text to check
	 * @param forward successively consider annotation positions in forward or backward order
	 * @param annotationAtOffset whether annotations before the range wrap around the end of the document
	 * @return the position of the next annotation, or <code>null</code> if there is none
	 */
	private Position getNextAnnotation(ISourceViewer viewer, final int offset, int length, boolean forward, boolean annotationAtOffset) {

		Position nextPosition= null;
		Position containingPosition= null;
		boolean currentAnnotation= false;

		IDocument d= viewer.getDocument();
		int endOfDocument= d.getLength();
		// Smallest distance seen so far; it starts at MAX_VALUE so the first candidate always
		// wins.
		int distance= Integer.MAX_VALUE;

		IAnnotationModel model= viewer.getAnnotationModel();
		Iterator e= new AnnotationIterator(model, true, true);
		while (e.hasNext()) {
			Annotation a= (Annotation) e.next();
			
			// Only consider navigation target annotations
			if (!isNavigationTarget(a))
				continue;
			
			Position p= model.getPosition(a);
			if (p == null)
				continue;

			// An annotation that starts at the selection start (forward) or ends at the selection
			// end (backward) touches the current selection. The longest such annotation is kept,
			// and currentAnnotation records whether its length equals the selection length,
			// meaning it is already selected.
			if ((forward && p.offset == offset) || (!forward && p.offset + p.getLength() == offset + length)) {
				if (containingPosition != null) {
					if (forward) {
						if (p.length >= containingPosition.length) {
							containingPosition= p;
							currentAnnotation= p.length == length;
						}
					}
					else {
						if (p.length >= containingPosition.length) {
							containingPosition= p;
							currentAnnotation= p.length == length;
						}
					}
				} else {
						containingPosition= p;
						currentAnnotation= p.length == length;
				}
			} else {

				int currentDistance= 0;

				if (forward) {
					// Forward distance from the selection start; for example, a selection at 10
					// and an annotation at 25 give 15. Annotations before the start are skipped,
					// because every call here passes false for annotationAtOffset.
					currentDistance= p.getOffset() - offset;
					if (currentDistance < 0) {
						if (annotationAtOffset)
							currentDistance= endOfDocument + currentDistance;
						else
							continue;
					}

					// When distances are equal, the shorter annotation is preferred.
					if (currentDistance < distance || currentDistance == distance && p.length < nextPosition.length) {
						distance= currentDistance;
						nextPosition= p;
					}
				} else {
					// Backward distance from the selection end to the annotation end; for example,
					// a selection 30..35 and an annotation ending at 20 give 15.
					currentDistance= offset + length - (p.getOffset() + p.length);
					if (currentDistance < 0) {
						if (annotationAtOffset)
							currentDistance= endOfDocument + currentDistance;
						else
							continue;
					}

					if (currentDistance < distance || currentDistance == distance && p.length < nextPosition.length) {
						distance= currentDistance;
						nextPosition= p;
					}
				}
			}
		}
		
		// A touching annotation wins unless it is exactly the selection. For example, a caret at
		// 10 with an annotation at 10 of length 5 returns 10..15, while selecting 10..15 again
		// moves on to the nearest other target. Either way a new Position with the same offset and
		// length is returned.
		if (containingPosition != null && !currentAnnotation)
			return new Position(containingPosition.getOffset(), containingPosition.getLength());
		
		else if (nextPosition != null)
			return new Position(nextPosition.getOffset(), nextPosition.getLength());
		
		return null;
	}
	
	/**
	 * Is the annotation a navigation target?
	 * 
	 * @param annotation the annotation
	 * @return <code>true</code> iff this is a navigation target
	 */
	private boolean isNavigationTarget(Annotation annotation) {
		// Returns true only when the annotation type has a preference entry with a go-to-next key
		// and that boolean preference is set. Annotations with no entry are never targets.
		Preferences preferences= EditorsUI.getPluginPreferences();
		AnnotationPreference preference= EditorsUI.getAnnotationPreferenceLookup().getAnnotationPreference(annotation);
		String key= preference == null ? null : preference.getIsGoToNextNavigationTargetKey();
		if (key != null && preferences.getBoolean(key))
			return true;
		return false;
	}
	
	public IWorkbenchPart getPart() {
		return fPart;
	}
	
	public void setPart(IWorkbenchPart fPart) {
		this.fPart = fPart;
	}
}
