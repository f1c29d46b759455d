package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Iterates over the annotations of an annotation model, optionally leaving out those marked as
 * deleted.
 */
class AnnotationIterator implements Iterator<Annotation> {

	/**
	 * Null when there is no model; skip then finds nothing.
	 */
	private final Iterator<Annotation> fIterator;
	private final boolean fSkipIrrelevants;
	/**
	 * The next annotation to return, found ahead of time; null once there are no more.
	 */
	private Annotation fNext;

	/**
	 * @param model the model, may be null (then there are no annotations)
	 * @param skipIrrelevants whether annotations marked as deleted are left out
	 * @param returnAllAnnotations kept for the callers; every other annotation is returned
	 */
	public AnnotationIterator(IAnnotationModel model, boolean skipIrrelevants, boolean returnAllAnnotations) {
		fIterator = model == null ? null : model.getAnnotationIterator();
		fSkipIrrelevants = skipIrrelevants;
		// Looks ahead now so that hasNext is right before the first call to next.
		skip();
	}

	private void skip() {
		fNext = null;
		while (fIterator != null && fIterator.hasNext()) {
			Annotation next = fIterator.next();
			if (!fSkipIrrelevants || !next.isMarkedDeleted()) {
				fNext = next;
				return;
			}
		}
	}

	public boolean hasNext() {
		return fNext != null;
	}

	public Annotation next() {
		if (fNext == null) {
			throw new NoSuchElementException();
		}
		Annotation result = fNext;
		// Finds the following annotation before returning, so hasNext stays right.
		skip();
		return result;
	}

	public void remove() {
		// The underlying iterator is already past the returned annotation, so removing through it
		// would remove the wrong one.
		throw new UnsupportedOperationException();
	}
}
