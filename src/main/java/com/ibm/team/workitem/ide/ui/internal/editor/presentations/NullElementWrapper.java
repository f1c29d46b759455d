package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

/**
 * Stands for an attribute value that may be unset where a hyperlink needs an element: the link of
 * an unassigned owner, release or iteration gets the wrapper instead of null.
 */
class NullElementWrapper {

	private final Object fElement;

	NullElementWrapper() {
		this(null);
	}

	NullElementWrapper(Object element) {
		fElement = element;
	}

	/**
	 * The wrapped element, or this wrapper when the value is unset.
	 */
	Object ensureElement() {
		// Callers always get a non-null element; an unset value becomes this wrapper.
		return fElement != null ? fElement : this;
	}

	/**
	 * The wrapper of an unset value shows no text.
	 */
	public String toString() {
		// An unset value shows an empty text instead of "null".
		return fElement != null ? fElement.toString() : ""; //$NON-NLS-1$
	}
}
