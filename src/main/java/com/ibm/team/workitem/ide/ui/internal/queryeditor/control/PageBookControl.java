/*
 * Wraps an SWT PageBook with a map from caller-chosen keys to page composites, so pages are
 * created and shown by key, and the key of the page last shown is remembered.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.PageBook;

/**
 * A page book control for displaying simple Controls. Useful to show progress
 * information etc.
 */
public class PageBookControl {

	private final PageBook fPageBook;
	private final HashMap<Object, Composite> fPages;
	private Object fCurrentKey;
	
	public PageBookControl(Composite parent, int style) {
		fPageBook = new PageBook(parent, style);
		fPages= new HashMap<Object, Composite>();
	}
	
	public PageBook getPageBook() {
		return fPageBook;
	}
	
	public Composite createPage(Object key) {
		Composite page = createPage();
		// A repeated key replaces the mapping, but the earlier composite stays in the page book.
		fPages.put(key, page);
		return page;
	}
	
	public Composite getPage(Object key) {
		return fPages.get(key);
	}

	public void showPage(Object key) {
		Composite page= fPages.get(key);
		// An unknown key is ignored, leaving both the shown page and the current key unchanged.
		if (page!=null) {
			this.fCurrentKey= key;
			fPageBook.showPage(page);
		}
	}
	
	public Object getCurrentPageKey() {
		return fCurrentKey;
	}
	
	private Composite createPage() {
		// Copies the book's colors and menu so that a new page matches its surroundings.
		Composite page= new Composite(fPageBook, SWT.NONE);
		page.setBackground(fPageBook.getBackground());
		page.setForeground(fPageBook.getForeground());
		page.setMenu(fPageBook.getMenu());
		return page;
	}
}
